/*
 * Checks the message center end to end for a member. Three server messages are posted and one push
 * is stored in the cache before the screen opens from the mine tab. The test then reads row titles
 * to check ordering, a push arriving while the screen is open, per-row deletion, click reporting
 * and the read mark on leaving. Row indexes shift after every deletion, so each remove call
 * targets the row as the list stands at that moment. The tall screen qualifier keeps every row
 * laid out as a child, so a child index matches a list position.
 */
package com.lornelia.cloud.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.bean.PushMessage;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.app.home.MemberHome;
import com.lornelia.cloud.app.setting.SettingActivityTest;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.host.Views;
import com.lornelia.standin.Backend;
import com.lornelia.standin.MessageDesk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A stored member opens the message center from the mine tab; the server's notices and a stored push
 * share the first tab newest first, the rest the second, and a push that comes in while it is open goes on top;
 * the second row's delete reaches that message on the server, a push is deleted from the cache, a tap reports the
 * click and opens the page, and leaving marks the viewed tab read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class MessageActivityTest extends MemberHome {

    @Test
    public void listsDeletesTheRightOneReportsClicksAndMarksRead() throws Exception {
        Backend backend = session.backend;
        // Two type "1" notices and one type "3" message. The first tab is expected to hold the
        // type "1" notices and the second tab the type "3" one.
        MessageDesk.Message notice = backend.messages.post(PHONE, "1", "维护通知", "今晚维护", null);
        MessageDesk.Message second = backend.messages.post(PHONE, "1", "充值活动", "充值送云豆", "http://www.cloudgame.example/act");
        MessageDesk.Message system = backend.messages.post(PHONE, "3", "系统消息", "欢迎使用", null);
        // stored as the push receiver stores it, dated tomorrow: it sorts first
        String tomorrow = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
        // Gson's lenient reader accepts the unquoted keys and single-quoted values in this JSON.
        AppCacheHelper.addPushMessage(new Gson().fromJson("{mId:7,strUnicast:'no',strTime:'" + tomorrow + "',"
                + "strTitle:'推送消息',strContent:'新活动上线',strAction:'none'}", PushMessage.class));

        // The shared helper taps the msg entry on the mine tab and returns the MessageActivity it
        // starts.
        MessageActivity activity = (MessageActivity) SettingActivityTest.openFromMineTab(session, R.id.minetab_msg, MessageActivity.class);
        final ViewPager pager = activity.findViewById(R.id.message_viewpager);
        Views.awaitText(pager, "推送消息");
        RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.message_rv);
        assertEquals("[推送消息, 维护通知, 充值活动]", titles(list).toString());

        // This push's strTime is epoch seconds rather than a formatted date. It is still expected
        // on top once the broadcast below makes the open screen reload the cache.
        AppCacheHelper.addPushMessage(new Gson().fromJson("{mId:8,strUnicast:'no',strTime:'" + (System.currentTimeMillis() / 1000)
                + "',strTitle:'新推送',strContent:'限时活动'}", PushMessage.class));
        activity.sendBroadcast(new Intent("com.lornelia.cloud.MESSAGE_RECEIVED_ACTION"));
        assertEquals("[新推送, 推送消息, 维护通知, 充值活动]", titles(list).toString());
        assertEquals(1001, shadowOf(activity).getResultCode());
        // Removes the new push at row 0, which brings the list back to the three rows listed
        // before it arrived.
        remove(list, 0);

        // Row 1 is now the first server notice. Its delete must reach that message on the server
        // and not the neighbouring one, which the next two asserts check.
        remove(list, 1);
        assertTrue(StreamSession.await(notice::deleted, 5000));
        assertFalse(second.deleted());
        // Row 0 is the stored push. Deleting it empties the push cache, and only the second notice
        // remains.
        remove(list, 0);
        assertTrue(AppCacheHelper.getPushMessages().isEmpty());
        assertEquals("[充值活动]", titles(list).toString());

        // One tap reports one click on the server for that message and opens its link in a
        // WebViewActivity.
        list.getChildAt(0).performClick();
        assertTrue(StreamSession.await(() -> second.clicks() == 1, 5000));
        SystemPart.awaitStarted(WebViewActivity.class);

        // Makes the second tab the viewed one, so closing the screens marks only its message read
        // while the remaining first-tab notice stays unread.
        pager.setCurrentItem(1);
        Views.awaitText(pager, "系统消息");
        session.closeScreens();
        assertTrue(StreamSession.await(system::read, 5000));
        assertFalse(second.read());
    }

    /**
     * Long-presses the row, taps remove in the dialog that opens, then idles the looper so the
     * adapter change is applied before the next read.
     */
    private static void remove(RecyclerView list, int row) {
        list.getChildAt(row).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        StreamSession.idle();
    }

    /**
     * Idles first so pending adapter changes are laid out, then reads each child's title in
     * on-screen order.
     */
    private static List<String> titles(RecyclerView list) {
        StreamSession.idle();
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.message_title_)).getText().toString());
        }
        return titles;
    }
}
