package com.lornelia.cloud.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lornelia.cloud.util.AppCacheHelper;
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

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stream screen's network report asks the stand-in for the cloud PC's test server, then the sampling
 * service measures the server (its delay through the stream's speed-test port) and uploads the result.
 */
@RunWith(RobolectricTestRunner.class)
public class DLNetWorkSamplingServiceTest {
    private Backend backend;
    private DatagramSocket speedPort;
    private final AtomicInteger echoed = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // the cloud PC's speed-test port: takes the ENet handshake and echoes each delay probe
        speedPort = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread echo = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    speedPort.receive(packet);
                    if (packet.getLength() == 1) {
                        buffer[0] = 'A';
                    } else {
                        echoed.incrementAndGet();
                    }
                    speedPort.send(packet);
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        echo.setDaemon(true);
        echo.start();
    }

    @After
    public void tearDown() {
        speedPort.close();
        backend.stop();
    }

    @Test
    public void streamReportSamplesTheServerAndUploads() throws Exception {
        reportTheNetwork("c1");
        assertTrue(echoed.get() >= 55);
    }

    @Test
    public void reportWithoutTestServerStillUploads() throws Exception {
        reportTheNetwork(""); // no client id: the service is started without a test server
    }

    /** As the stream screen reports its network: the sampling service starts, measures and uploads its result. */
    private void reportTheNetwork(String clientId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCacheHelper.putString("key_sampling_service_ip", "127.0.0.1");
        AppCacheHelper.putString("key_connect_cid", clientId);
        app.sendBroadcast(new Intent("com.lornelia.gamestream.KEY_ACTION_POST_NETWORK_INFO")
                .setComponent(new ComponentName(app, "com.lornelia.cloud.receiver.AppBroadCastReceiver"))
                .putExtra("com.lornelia.gamestream.KEY_TEST_NET_DELAY_PORT", "" + speedPort.getLocalPort()));
        final Intent[] sampling = new Intent[1];
        assertTrue(StreamSession.await(() -> (sampling[0] = shadowOf(app).getNextStartedService()) != null, 5000));
        Robolectric.buildService(DLNetWorkSamplingService.class, sampling[0]).create().startCommand(0, 1);

        assertTrue(StreamSession.await(() -> backend.requests().contains("stat.example/log/sampling_network"), 20000));
    }
}
