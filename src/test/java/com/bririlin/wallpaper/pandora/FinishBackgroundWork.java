package com.bririlin.wallpaper.pandora;

import app.task.TaskExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric calls this before it sets up each test. The last test's work on TaskExecutor's pool (the app start's
 * subscription query and what it posts to the main looper) ends first, so none of it lands in this test's setup; the
 * setup then clears the main looper, and the app gets a new pool.
 */
public class FinishBackgroundWork implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        TaskExecutor last = TaskExecutor.instance;
        if (last != null) {
            last.executor.shutdown();
            try {
                last.executor.awaitTermination(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            TaskExecutor.instance = null;
        }
    }
}
