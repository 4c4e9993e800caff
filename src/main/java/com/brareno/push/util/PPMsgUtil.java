/*
 * Downloads notification images. Every call needs a fresh executor from newNetworkImgExecutor,
 * because getDownloadBitmap shuts its executor down whatever the outcome.
 */
package com.brareno.push.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PPMsgUtil {

    private static final PPLogger logger = PPLoggerManager.getLogger(PPMsgUtil.class);

    private static final long DOWNLOAD_TIMEOUT_SECONDS = 10;

    public static ExecutorService newNetworkImgExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Downloads and decodes the image on the executor, then shuts it down. Waits at most
     * DOWNLOAD_TIMEOUT_SECONDS; null for an empty URL or any failure.
     */
    public static Bitmap getDownloadBitmap(ExecutorService executor, final String url) {
        try {
            if (TextUtils.isEmpty(url)) return null;
            // get blocks the caller for at most 10 seconds. A slow server gives a
            // TimeoutException, which is caught below and treated as a failure.
            return executor.submit(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data that is not an image, and that null is
                    // returned as is.
                    return BitmapFactory.decodeStream(in);
                }
            }).get(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            logger.w("getDownloadBitmap failed, url : %s", e, url);
            return null;
        } finally {
            // Also runs on the empty-URL return. shutdownNow interrupts a download that is still
            // running after a timeout.
            executor.shutdownNow();
        }
    }
}
