/*
 * Lazily builds one process-wide thread pool and returns that same instance from every getInstance
 * call; callers submit their work to the executor that forBackgroundTasks returns.
 */
package com.mitabex.util.threadPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for background work (car image downloads).
 */
public class DefaultExecutorSupplier {

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static DefaultExecutorSupplier sInstance;

    private final ThreadPoolExecutor mForBackgroundTasks;

    public static synchronized DefaultExecutorSupplier getInstance() {
        if (sInstance == null)
            sInstance = new DefaultExecutorSupplier();
        return sInstance;
    }

    private DefaultExecutorSupplier() {
        // Core and maximum size are both twice the processor count, e.g. 8 threads on 4 cores, and
        // the queue is unbounded, so extra tasks wait in the queue instead of adding threads and
        // no thread is removed by the 60-second idle limit.
        mForBackgroundTasks = new ThreadPoolExecutor(NUMBER_OF_CORES * 2, NUMBER_OF_CORES * 2,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public ThreadPoolExecutor forBackgroundTasks() {
        return mForBackgroundTasks;
    }
}
