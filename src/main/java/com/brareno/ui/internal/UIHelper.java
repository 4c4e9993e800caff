/*
 * Starts the in-app browser on a URL from any context.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.content.Intent;

import com.brareno.ui.activity.PPWebViewActivity;

public class UIHelper {

    /**
     * Opens the URL in PPWebViewActivity. The context may be the application's, so the activity
     * starts in a new task.
     */
    public static void openUrlWithInternalBrowser(Context context, String url) {
        Intent intent = new Intent(context, PPWebViewActivity.class);
        intent.putExtra(PPWebViewActivity.EXTRA_URL, url);
        // Without this flag, startActivity from a non-activity context throws
        // AndroidRuntimeException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
