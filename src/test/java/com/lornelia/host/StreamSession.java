package com.lornelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.binding.input.driver.USBDriverService;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a stream session under Robolectric: a stand-in streaming host, the stream
 * screen started from the Intent the app builds, and the surface the device would create.
 */
public class StreamSession {
    public final StreamHost host = new StreamHost();
    public ActivityController<GameStreamActivity> controller;

    /**
     * Starts the host and the stream screen for a session on it. The host's address comes from
     * the stream.host setting, this machine's loopback by default.
     */
    public GameStreamActivity start() throws IOException {
        return start(true);
    }

    /**
     * As start(), with a host that has gone away (its ports closed) when hostUp is false.
     */
    public GameStreamActivity start(boolean hostUp) throws IOException {
        host.start();
        int controlPort = host.getControlPort();
        int mousePort = host.getMousePort();
        if (!hostUp) {
            host.stop();
        }
        String address = System.getProperty("stream.host", InetAddress.getLoopbackAddress().getHostAddress());
        GStreamApp app = new GStreamApp.Builder().setHost(address).setControlPort(controlPort)
                .setMousePort(mousePort).setSessionKey("1001").setCid("c1").setCType("1")
                .setUserType(1).setTourists("0").setUserName("user1").setUseTip("欢迎使用云电脑").build();
        Application context = RuntimeEnvironment.getApplication();
        // the system's part of binding the app's own USB driver service
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, USBDriverService.class),
                Robolectric.setupService(USBDriverService.class).onBind(null));
        GameStreamActivity.launchForGameStreamActivity(context, app);
        Intent intent = shadowOf(context).getNextStartedActivity();
        controller = Robolectric.buildActivity(GameStreamActivity.class, intent).setup();
        GameStreamActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.sufaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until condition holds; false if
     * it still doesn't after timeoutMs.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Waits until the host has received a line starting with prefix.
     */
    public boolean awaitReceived(final String prefix, long timeoutMs) throws InterruptedException {
        return await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                for (String line : host.received()) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        }, timeoutMs);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<String> received() {
        return host.received();
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        host.stop();
    }
}
