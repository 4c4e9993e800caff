/*
 * All tasks share one cached pool, which makes threads as needed and reuses idle ones, so execute
 * never waits behind another task. The callback's Handler then brings the outcome back to the main
 * thread.
 */
package com.brareno.core.internal.task;

import com.brareno.base.exception.PPException;
import com.brareno.core.task.PPTaskCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doWork off the main thread, then onSuccess or onFail through the callback, on the main
 * thread. Any exception of doWork reaches onFail, as a PPException with code -1 unless it is one.
 */
public abstract class PPTask<P, R> {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final PPTaskCallback callback;

    public PPTask(PPTaskCallback callback) {
        this.callback = callback;
    }

    protected abstract R doWork(P param) throws Exception;

    protected abstract void onSuccess(R result);

    protected abstract void onFail(PPException error);

    public void execute(final P param) {
        executor.execute(() -> {
            try {
                final R result = doWork(param);
                // onSuccess does not run here; it runs later, when the main thread reaches the
                // posted message.
                callback.post(() -> onSuccess(result));
            } catch (Exception e) {
                // For example, an IOException "HTTP 500" becomes code -1 with that message and is
                // kept as the cause.
                final PPException error = e instanceof PPException ? (PPException) e : new PPException(-1, e.getMessage(), e);
                callback.post(() -> onFail(error));
            }
        });
    }
}
