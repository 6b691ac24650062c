package com.lornelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lornelia.standin.Backend;
import com.lornelia.standin.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of running the cloud app under Robolectric: the backend stand-in in-process, the
 * launcher intent as the home screen sends it, and each screen the app starts brought up as the
 * system would.
 */
public class AppSession {
    public final Backend backend;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppSession() throws IOException {
        // Throws IOException if the backend cannot be started.
        backend = TestBackend.start();
    }

    /** Starts the app from its launcher entry. */
    public Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The same intent the launcher sends.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Brings up the screen the intent names, through its whole start (create, start, resume). */
    public Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded by name.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the screen through create, start and resume, and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Waits for the app to start its next screen of its own and brings it up; null if none comes in time. */
    public Activity next(long timeoutMs) throws Exception {
        final Intent[] started = new Intent[1];
        // The assignment keeps what was found, since each call takes intents off the started
        // queue.
        StreamSession.await(() -> (started[0] = nextStarted()) != null, timeoutMs);
        return started[0] == null ? null : start(started[0]);
    }

    /** The next screen the app has started of its own, or null: the system's screens (such as the permission request) are passed over. */
    public static Intent nextStarted() {
        Intent intent;
        // Intents without a component, such as the system's screens, are taken off the queue and
        // dropped; the loop has no body.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    /** Closes every screen brought up so far, as leaving the app does. */
    public void closeScreens() {
        for (ActivityController<? extends Activity> controller : controllers) {
            // A screen the app already finished is destroyed, and is skipped.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // So the next launch starts with an empty list.
        controllers.clear();
    }

    public void stop() {
        closeScreens();
        backend.stop();
    }
}
