package com.lornelia.base;

import android.os.Bundle;

/**
 * The activity lifecycle steps that a screen hands on to its presenter.
 */
public interface ActivityLifecycle {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onPause();

    /**
     * Implementations must use this exact spelling, onDestory.
     */
    void onDestory();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
