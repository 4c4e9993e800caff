/*
 * Parses one push's JSON payload once, in the constructor, into final fields. A missing key gives
 * "", 0 or false unless a default is given. Lists and colours are converted from text here. Title
 * and content are turned from HTML into styled text only when read.
 */
package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;

import org.json.JSONObject;

/**
 * One push payload. FCM delivers every value as text, so numbers, true/false, #RRGGBB colours and
 * comma-separated number lists are all read from text.
 */
public class PushContainer {

    private final int alarmId;
    private final long id;
    private final String type;
    private final String title;
    private final String content;
    private final String url;
    private final String extraInfo;
    private final int badge;
    private final boolean incr;
    private final int defaults;
    private final long[] vibrates;
    private final int[] lights;
    private final int priority;
    private final boolean onGoing;
    private final boolean autoCancel;
    private final boolean onlyAlertOnce;
    private final String largeIcon;
    private final boolean customView;
    private final int titleColor;
    private final int contentColor;
    private final int bgColor;
    private final String topBgImageUrl;
    private final String bgImageUrl;

    public PushContainer(Context context, JSONObject json) {
        alarmId = json.optInt("id");
        // optLong also reads a number given as text, so a send_id of "1001" gives 1001. A missing
        // or non-number value gives 0.
        id = json.optLong("send_id");
        type = json.optString("type");
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("url");
        extraInfo = json.optString("extra_info");
        badge = json.optInt("badge");
        incr = json.optBoolean("incr");
        // When absent, all system sound, vibration and lights are asked for; a value of 0 asks for
        // none.
        defaults = json.optInt("defaults", Notification.DEFAULT_ALL);
        vibrates = toLongArray(json.optString("vibrates"));
        // Read as longs so a full ARGB colour above Integer.MAX_VALUE still parses; the int cast
        // keeps its 32 bits. "0xFF00FF00,500,1000" gives a green light, 500 ms on and 1000 ms off.
        // Numbers after the third are ignored.
        long[] lightValues = toLongArray(json.optString("lights"));
        lights = lightValues == null ? null
                : new int[]{(int) lightValues[0], (int) lightValues[1], (int) lightValues[2]};
        // PRIORITY_DEFAULT is 0; NotificationCompat priorities run from -2 to 2.
        priority = json.optInt("priority", NotificationCompat.PRIORITY_DEFAULT);
        onGoing = json.optBoolean("ongoing");
        // The one flag that is on unless the payload says "false", so by default a tap removes the
        // notification.
        autoCancel = json.optBoolean("auto_cancel", true);
        onlyAlertOnce = json.optBoolean("only_alert_once");
        largeIcon = json.optString("large_icon");
        customView = json.optBoolean("custom_view");
        titleColor = toColor(json.optString("title_color"), Color.BLACK);
        contentColor = toColor(json.optString("content_color"), Color.DKGRAY);
        // 0 is fully transparent.
        bgColor = toColor(json.optString("bg_color"), 0);
        topBgImageUrl = json.optString("top_bg_image_url");
        bgImageUrl = json.optString("bg_image_url");
    }

    /**
     * Numbers separated by commas, each decimal or 0x/# hexadecimal; null for an empty text.
     */
    private static long[] toLongArray(String text) {
        // isEmpty covers both null and "", and a missing key gives "" from optString, so the
        // result is null rather than an empty array.
        if (TextUtils.isEmpty(text)) return null;
        String[] items = text.split(",");
        long[] values = new long[items.length];
        // decode reads "500", "0x1F4" and "#1F4" alike, and trim allows "0, 250, 500". A
        // non-number item throws NumberFormatException out of the constructor.
        for (int i = 0; i < items.length; i++) values[i] = Long.decode(items[i].trim());
        return values;
    }

    /**
     * parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name, and throws
     * IllegalArgumentException for anything else. That exception leaves the constructor.
     */
    private static int toColor(String text, int defaultColor) {
        return TextUtils.isEmpty(text) ? defaultColor : Color.parseColor(text);
    }

    /**
     * There is a title or a content to show.
     */
    public boolean isAvailable() {
        // Either one is enough; a payload with only a title counts.
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content);
    }

    public int getAlarmId() {
        return alarmId;
    }

    /**
     * The send id; 0 when the payload has none.
     */
    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public CharSequence getTitleForHtml() {
        // Parsed anew on every call; "<b>50%</b> off" comes back with a bold span.
        return HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public CharSequence getContentForHtml() {
        return HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public String getUrl() {
        return url;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getBadge() {
        return badge;
    }

    public boolean isIncr() {
        return incr;
    }

    public int getDefaults() {
        return defaults;
    }

    public long[] getVibrates() {
        return vibrates;
    }

    /**
     * Colour, on-time and off-time in milliseconds.
     */
    public int[] getLights() {
        return lights;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isOnGoing() {
        return onGoing;
    }

    public boolean isAutoCancel() {
        return autoCancel;
    }

    public boolean isOnlyAlertOnce() {
        return onlyAlertOnce;
    }

    public String getGcmNotificationLargeIcon() {
        return largeIcon;
    }

    public boolean isCustomView() {
        return customView;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getContentColor() {
        return contentColor;
    }

    public int getNotifyBgColor() {
        return bgColor;
    }

    public String getNotifyTopBgImageUrl() {
        return topBgImageUrl;
    }

    public String getNotifyBgImageUrl() {
        return bgImageUrl;
    }
}
