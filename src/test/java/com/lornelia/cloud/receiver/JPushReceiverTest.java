/*
 * Sends the push library's notification-received broadcast, with an id, title, alert and extra
 * JSON, while the message list is open. It then checks that the title shows in the list and that
 * the first cached push message has id 7. The backend is started and stopped around each test.
 */
package com.lornelia.cloud.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lornelia.cloud.app.message.MessageActivity;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.host.Views;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push notification is kept as a push message and shows in the open message list. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void receivedPushIsStoredAndListed() throws Exception {
        // The list is opened before the broadcast, so the title showing means the open screen
        // refreshed by itself.
        MessageActivity messages = Robolectric.setupActivity(MessageActivity.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "维护通知")
                .putExtra("cn.jpush.android.ALERT", "今晚零点维护")
                .putExtra("cn.jpush.android.EXTRA", "{\"unicast\":\"no\"}"));
        Views.awaitText(messages.getWindow().getDecorView(), "维护通知");
        // The notification id from the extra becomes the stored message's id, and the new message
        // is first in the cache.
        assertEquals(7, AppCacheHelper.getPushMessages().get(0).getmId());
    }
}
