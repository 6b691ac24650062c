package com.lornelia.cloud;

import com.facebook.soloader.SoLoader;

/**
 * The application Robolectric runs in place of App (by its name): Fresco's native loader is put in
 * test mode first, as the host must under Robolectric.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
