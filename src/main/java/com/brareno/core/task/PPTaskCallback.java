/*
 * Wraps a Handler bound to the main Looper, so post works from any thread.
 */
package com.brareno.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Where a PPTask delivers its result: the main thread.
 */
public class PPTaskCallback {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(Runnable result) {
        handler.post(result);
    }
}
