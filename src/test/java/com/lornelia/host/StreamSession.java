package com.lornelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lornelia.base.communication.nvstream.http.GStreamApp;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.binding.input.driver.USBDriverService;
import com.lornelia.gamestream.core.ui.dialog.ControlPanelDialog;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.standin.Backend;
import com.lornelia.standin.SessionDesk;
import com.lornelia.standin.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part of a stream session under Robolectric: a stand-in streaming host, the backend
 * stand-in with the session a connect would have opened, the stream screen started from the Intent
 * the app builds, and the surface the device would create.
 */
public class StreamSession {
    public final StreamHost host = new StreamHost();
    /**
     * Set by start(); stays null until then, which stop() allows for.
     */
    public Backend backend;
    /** The backend's session for this stream. */
    public SessionDesk.Session backendSession;
    /**
     * Set by open(); awaitConnected and openControlPanel call controller.get() and so need it.
     */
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
        backend = TestBackend.start();
        // The user, cid and type match the user name, cid and CType given to the app below.
        backendSession = backend.sessions.open("user1", "c1", "1");
        // The ports are read before any stop, so with hostUp false the app is still given the
        // host's ports, now closed.
        int controlPort = host.getControlPort();
        int mousePort = host.getMousePort();
        if (!hostUp) {
            host.stop();
        }
        // -Dstream.host overrides the address; otherwise the loopback address is used as text,
        // such as 127.0.0.1.
        String address = System.getProperty("stream.host", InetAddress.getLoopbackAddress().getHostAddress());
        // The ports must be the host's so the app's control and mouse connections reach it; the
        // session key 1001 is what the hello line carries, as in "hello 1001 800x450 ...".
        GStreamApp app = new GStreamApp.Builder().setHost(address).setControlPort(controlPort)
                .setMousePort(mousePort).setSessionKey("1001").setCid("c1").setCType("1")
                .setUserType(1).setTourists("0").setUserName("user1").setUseTip("欢迎使用云电脑").build();
        Application context = RuntimeEnvironment.getApplication();
        // Robolectric records the started Intent instead of starting the activity;
        // getNextStartedActivity takes it back, so open() builds the activity from the exact
        // Intent the app made.
        GameStreamActivity.launchForGameStreamActivity(context, app);
        return open(shadowOf(context).getNextStartedActivity());
    }

    /** Brings up the stream screen the app's intent names, with the surface the device would create. */
    public GameStreamActivity open(Intent intent) {
        Application context = RuntimeEnvironment.getApplication();
        // the system's part of binding the app's own USB driver service
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, USBDriverService.class),
                Robolectric.setupService(USBDriverService.class).onBind(null));
        // setup() runs create, start, postCreate, resume and visible, so the surface view exists
        // afterwards.
        controller = Robolectric.buildActivity(GameStreamActivity.class, intent).setup();
        GameStreamActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.sufaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks on its own, so each registered callback is
        // told that the surface was created, as the device would.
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
        // The deadline is kept on the wall clock because this loop moves the looper's clock
        // itself, so that clock cannot time the wait.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling before the first check lets posted work run, so a condition that already
            // holds returns true at once, even with a timeout of 0.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline each round. With 5000 ms, the round
            // that starts past 5000 ms still checks once and only then gives up.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The sleep gives the connection's own threads real time for network work; idleFor
            // then moves the looper's clock by the same 20 ms so delayed posts fall due at about
            // real pace.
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
                // Every line is scanned on each poll, so a matching line received earlier in the
                // session counts too, not only a new one.
                for (String line : host.received()) {
                    if (line.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        }, timeoutMs);
    }

    /**
     * Waits until the stream is connected: the host has heard from it and the loading view is gone.
     */
    public boolean awaitConnected() throws InterruptedException {
        // The view is looked up once before waiting, so the activity must already be open.
        final View loading = controller.get().findViewById(R.id.dl_gamestream_loading);
        return await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both must hold: a line at the host shows the stream reached it, and the loading
                // view being GONE shows the screen moved on.
                return !host.received().isEmpty() && loading.getVisibility() == View.GONE;
            }
        }, 10000);
    }

    /**
     * Opens the control panel as the device's Back key does; the panel once it shows.
     */
    public ControlPanelDialog openControlPanel() throws InterruptedException {
        GameStreamActivity activity = controller.get();
        long now = SystemClock.uptimeMillis();
        // Back key down with repeat 0, no meta state, device 0 and scan code 158; changeAction
        // keeps these fields and the times for the matching up event.
        KeyEvent back = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 158);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
        final android.app.FragmentManager fragments = activity.getFragmentManager();
        // The wait's result is not checked: after 2000 ms the fragment is looked up anyway, so the
        // result may be null or a panel that is not yet showing.
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Object panel = fragments.findFragmentByTag("ControlPanelDialog");
                return panel != null && ((ControlPanelDialog) panel).isShowing();
            }
        }, 2000);
        return (ControlPanelDialog) fragments.findFragmentByTag("ControlPanelDialog");
    }

    /**
     * Waits until the latest dialog shown is of this type and passes the check; that dialog, or
     * null.
     */
    public static <T extends Dialog> T awaitDialog(final Class<T> type, final Predicate<T> check) throws InterruptedException {
        return awaitDialog(type, check, 5000);
    }

    /** As awaitDialog(type, check), waiting up to timeoutMs. */
    public static <T extends Dialog> T awaitDialog(final Class<T> type, final Predicate<T> check, long timeoutMs) throws InterruptedException {
        boolean shown = await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Only the latest dialog is tested, so a matching dialog covered by a newer one
                // doesn't count.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing() && check.test(type.cast(dialog));
            }
        }, timeoutMs);
        // Null when the wait timed out.
        return shown ? type.cast(ShadowDialog.getLatestDialog()) : null;
    }

    /**
     * The text of the latest toast the app's ToastUtil showed.
     */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown; otherwise the text comes from the tv_toast_msg view
        // inside the toast's own view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    public static void idle() {
        // Runs everything already due on the paused main looper without moving its clock; delayed
        // posts stay queued until await() advances time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<String> received() {
        return host.received();
    }

    public void stop() {
        if (controller != null) {
            // The activity is paused, stopped and destroyed in lifecycle order before the host
            // closes, so the app's teardown runs while the host is still up.
            controller.pause().stop().destroy();
        }
        host.stop();
        if (backend != null) {
            backend.stop();
        }
    }
}
