/*
 * Builds a GStreamApp, puts it into an Intent, and writes the Intent through a Parcel. It then
 * reads the Intent back as the receiving screen would and checks that the fields survive.
 */
package com.lornelia.base.communication.nvstream.http;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GStreamAppTest {

    /** The stream screen gets its session as a Parcelable extra; a VIP grade above 127 must survive it. */
    @Test
    public void sessionSurvivesTheIntentParcel() {
        // 200 is above 127, the largest signed byte, so a value narrowed to a byte on the way
        // would come back as -56 and fail the check.
        GStreamApp app = new GStreamApp.Builder().setHost("127.0.0.1").setControlPort(47999)
                .setMousePort(58005).setSessionKey("k").setCid("c1").setCType("2")
                .setUserType(200).setTourists("0").setUserName("u1").setAppId(7).build();
        Intent sent = new Intent().putExtra("com.lornelia.gamestream.KEY_GSTREAM_KEY", app);

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start, since reading would otherwise begin after the written data.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Intent extras are unparcelled lazily, so the loader must be set before
        // getParcelableExtra for GStreamApp to be found.
        received.setExtrasClassLoader(GStreamApp.class.getClassLoader());
        GStreamApp got = received.getParcelableExtra("com.lornelia.gamestream.KEY_GSTREAM_KEY");

        assertEquals(200, got.getUserType());
        assertEquals("u1", got.getUserName());
        assertEquals(58005, got.getMousePort());
        assertEquals(7, got.getAppId());
    }
}
