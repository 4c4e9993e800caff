/*
 * Writes error messages to Log under the fixed tag "PPLog".
 */
package com.brareno.core.internal.util;

import android.util.Log;

public class PPLog {

    private static final String TAG = "PPLog";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
