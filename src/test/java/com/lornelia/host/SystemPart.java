package com.lornelia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the system does for the app under Robolectric: a service up for whoever binds it, the screens it starts. */
public class SystemPart {

    /**
     * Creates the service and hands its binder to the app's bindService calls. The file provider's paths, cached
     * per process, are dropped: each test has its own storage folders.
     */
    public static <T extends Service> ServiceController<T> bindable(Class<T> type) throws ReflectiveOperationException {
        // sCache is a private static field of the support library's FileProvider, so this
        // reflection throws if that field is renamed or removed.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<T> service = Robolectric.buildService(type).create();
        // onBind gets a null intent, so the service must not read it; every bindService for this
        // component receives this one binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.get().onBind(null));
        return service;
    }

    /** Waits for the next screen the app starts; null if none comes in time. */
    public static Intent awaitStarted() throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        StreamSession.await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // getNextStartedActivity removes the intent it returns, so a start seen here is
                // gone for any later wait.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        }, 5000);
        return started[0];
    }

    /** Waits (up to 15 s: a connect tests its IDC first) for the app to start a screen of the given class; its intent. */
    public static Intent awaitStarted(final Class<? extends Activity> screen) throws InterruptedException {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        StreamSession.await(() -> {
            // Starts of other screens are taken off the queue and dropped while waiting.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        }, 15000);
        if (started[0] == null) {
            throw new AssertionError(screen.getSimpleName() + " not started");
        }
        return started[0];
    }
}
