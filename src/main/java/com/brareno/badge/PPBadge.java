/*
 * Declares the badge count calls; Factory hands every caller the same PPBadgeImpl.
 */
package com.brareno.badge;

import android.content.Context;

import com.brareno.badge.internal.PPBadgeImpl;

/**
 * The count shown on the app's launcher icon.
 */
public interface PPBadge {

    /**
     * Stores the count and shows it on the launcher icon; option is not read here.
     */
    void setBadgeCount(Context context, int count, int option);

    int getBadgeCount();

    class Factory {
        /**
         * Built when Factory is first loaded; the count itself lives in PPDataCacheManager, not in
         * this object.
         */
        private static final PPBadge instance = new PPBadgeImpl();

        public static PPBadge getInstance() {
            return instance;
        }
    }
}
