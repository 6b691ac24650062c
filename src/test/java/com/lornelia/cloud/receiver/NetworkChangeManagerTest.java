/*
 * Feeds lost and available events straight into every network callback registered with the shadow
 * ConnectivityManager while the account info screen is open. It then counts how often the backend
 * was asked for the user info path. A loss followed at once by availability must cause no load,
 * while a loss held just past a second followed by availability must cause exactly one. loads
 * reads the backend's request log, so it counts every request to that path since the backend
 * started.
 */
package com.lornelia.cloud.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.lornelia.cloud.app.accountinfo.AccountInfoActivity;
import com.lornelia.host.StreamSession;
import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/** When the network comes back after a loss, the open screen loads its data again; a blip under a second doesn't count. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeManagerTest {
    private static final String USER_INFO = "wap.example/api/tech/userdetail.php";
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
    public void screenReloadsWhenTheNetworkComesBack() throws Exception {
        Robolectric.setupActivity(AccountInfoActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any network object works, as long as the callbacks get the same one for the loss and the
        // return.
        Network network = ShadowNetwork.newInstance(1);

        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
            callback.onAvailable(network);
        }
        // Waits 500 ms so that a reload, if the blip had started one, would have reached the
        // backend before the count.
        StreamSession.await(() -> false, 500);
        assertEquals(0, loads());

        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        // 1100 ms puts the gap past the one-second threshold.
        Thread.sleep(1100);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // The count must be exactly one, so the earlier blip still must not have added a load.
        assertTrue(StreamSession.await(() -> loads() == 1, 5000));
    }

    private int loads() {
        int loads = 0;
        for (String request : backend.requests()) {
            // Compares the whole request string, so the same path with anything extra would not
            // count.
            loads += request.equals(USER_INFO) ? 1 : 0;
        }
        return loads;
    }
}
