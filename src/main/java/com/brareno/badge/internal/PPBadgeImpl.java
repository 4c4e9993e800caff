/*
 * Saves the count as text under one cache key, then broadcasts it with the package and launcher
 * class names so a launcher that listens for the action can draw it. getBadgeCount reads the saved
 * text back.
 */
package com.brareno.badge.internal;

import android.content.Context;
import android.content.Intent;

import com.brareno.badge.PPBadge;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.ui.PPAppUtil;

/**
 * Keeps the count in PPDataCacheManager and tells the launcher with the BADGE_COUNT_UPDATE
 * broadcast.
 */
public class PPBadgeImpl implements PPBadge {

    private static final PPLogger logger = PPLoggerManager.getLogger(PPBadgeImpl.class);

    private static final String KEY_BADGE_COUNT = "pp_badge_count";

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    @Override
    public void setBadgeCount(Context context, int count, int option) {
        logger.i("setBadgeCount, count : %d", count);
        // Saved before broadcasting, so getBadgeCount already returns the new value when a
        // launcher reacts. A count of 5 is stored as "5".
        PPDataCacheManager.putString(KEY_BADGE_COUNT, String.valueOf(count));

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", PPAppUtil.getLauncherClassName(context));
        context.sendBroadcast(intent);
    }

    @Override
    public int getBadgeCount() {
        // Gives 0 before any count was set; getLong parses the stored text, so "5" gives 5 again.
        return (int) PPDataCacheManager.getLong(KEY_BADGE_COUNT, 0);
    }
}
