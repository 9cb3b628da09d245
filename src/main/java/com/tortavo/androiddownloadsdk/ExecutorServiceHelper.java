package com.tortavo.androiddownloadsdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download SDK's one worker pool (file deletion runs on it).
 */
public enum ExecutorServiceHelper {
    instance;

    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
