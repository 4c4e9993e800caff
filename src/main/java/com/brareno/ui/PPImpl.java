/*
 * A lazy singleton whose getInstance sets up the cache and the server URL again on every call, so
 * the first call must come before any use of the push or badge code.
 */
package com.brareno.ui;

import android.content.Context;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.internal.PPCore;

/**
 * The SDK's entry: the app sets it up once with getInstance(Context).
 */
public class PPImpl {

    private static PPImpl instance;

    private PPImpl() {
    }

    /**
     * Sets up PPDataCacheManager and PPCore, and makes the one instance on the first call.
     */
    public static synchronized PPImpl getInstance(Context context) {
        PPDataCacheManager.init(context);
        PPCore.getInstance().init(context);
        // synchronized keeps two threads from both seeing null and making two instances.
        if (instance == null) instance = new PPImpl();
        return instance;
    }

    /**
     * Null until the app has set up the SDK.
     */
    public static PPImpl getInstanceIfValid() {
        // Read without the lock; it only tells whether getInstance has run.
        return instance;
    }
}
