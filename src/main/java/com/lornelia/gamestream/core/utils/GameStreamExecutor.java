package com.lornelia.gamestream.core.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for the library's file work (saving images).
 */
public class GameStreamExecutor {
    private static final GameStreamExecutor INSTANCE = new GameStreamExecutor();
    /**
     * One thread, so tasks run one at a time in the order they are given.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static GameStreamExecutor getInstance() {
        return INSTANCE;
    }

    public Executor getExecutor() {
        return executor;
    }
}
