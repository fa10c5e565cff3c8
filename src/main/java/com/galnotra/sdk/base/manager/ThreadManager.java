/*
 * Holds the SDK's thread helpers: one Handler on the main looper, made on first use, and a cached
 * pool that starts a thread for each concurrent task and reuses idle ones.
 */
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's threads: the main-thread handler and a pool for short background tasks.
 */
public class ThreadManager {
    private static final ThreadManager sInstance = new ThreadManager();
    private static volatile Handler sUIHandler;
    private final ExecutorService mShortTaskExecutor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return sInstance;
    }

    public static Handler getUIHandler() {
        // Two threads racing here may each make a Handler, but both wrap the main looper, so
        // whichever is kept posts to the same thread.
        if (sUIHandler == null) {
            sUIHandler = new Handler(Looper.getMainLooper());
        }
        return sUIHandler;
    }

    public Executor getShortTaskExecutor() {
        return mShortTaskExecutor;
    }
}
