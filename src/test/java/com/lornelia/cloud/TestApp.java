package com.lornelia.cloud;

import android.Manifest;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.fennevia.basic.cache.CacheManager;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * The application Robolectric runs in place of App (by its name), for the tests and the run: the host
 * has none of Fresco's native libraries, so its loader is put in test mode first, and once App has
 * set Fresco up, the image pipeline is set up again on Java memory with native code off. The network-state
 * permissions, normal ones that a device grants at install, are granted first. Robolectric keeps static fields from
 * one test to the next: the app's cache is let go, so that App keeps it in this application's storage, as a fresh
 * install does.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // This must come before super.onCreate, which is where App sets Fresco up.
        SoLoader.setInTestMode();
        try {
            // The name must match CacheManager's static field. If the field is renamed, startup
            // fails here.
            Field cache = CacheManager.class.getDeclaredField("instance");
            cache.setAccessible(true);
            // The cache is reset before super.onCreate, so App builds a new one.
            cache.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // App's pipeline is shut down first, and the one set up below replaces it.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
