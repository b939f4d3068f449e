/*
 * Stand-in for Huawei's HMF task library (com.huawei.hmf.tasks): runs a callable on a background
 * thread and completes its Task with the result or the exception thrown.
 */
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Tasks {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "hmf-tasks");
        thread.setDaemon(true);
        return thread;
    });

    private Tasks() {
    }

    public static <TResult> Task<TResult> callInBackground(Callable<TResult> callable) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        BACKGROUND.execute(() -> {
            try {
                source.setResult(callable.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
