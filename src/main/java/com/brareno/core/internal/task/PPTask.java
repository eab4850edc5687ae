/*
 * Runs doWork on a background executor and posts onSuccess or onFailure to the main looper; by
 * default these forward to the callback. execute queues tasks on one shared single thread, so they
 * run one at a time in submission order. executeDefaultTaskPool runs tasks concurrently on a
 * shared cached pool.
 */
package com.brareno.core.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.brareno.base.exception.PPException;
import com.brareno.core.PPCallbackAdapter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs {@link #doWork} off the main thread and delivers its result or error on the main thread.
 */
public abstract class PPTask<P, R> {
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Executor DEFAULT_TASK_POOL = Executors.newCachedThreadPool();

    private final PPCallbackAdapter<R> mCallback;

    public PPTask(PPCallbackAdapter<R> callback) {
        mCallback = callback;
    }

    protected abstract R doWork(P param) throws PPException;

    protected void onSuccess(R result) {
        mCallback.onSuccess(result);
    }

    protected void onFailure(PPException e) {
        mCallback.onFailure(e);
    }

    public void execute(P param) {
        run(SERIAL_EXECUTOR, param);
    }

    public void executeDefaultTaskPool(P param) {
        run(DEFAULT_TASK_POOL, param);
    }

    private void run(Executor executor, final P param) {
        // The handler is bound to the main looper, so run may be called from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                final R result = doWork(param);
                mainHandler.post(() -> onSuccess(result));
            } catch (final PPException e) {
                mainHandler.post(() -> onFailure(e));
            }
        });
    }
}
