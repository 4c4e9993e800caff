/*
 * Reads facts about the app's own package through PackageManager, resources and ActivityManager.
 * These include version name and code, icon, manifest meta-data, string resources, a
 * signing-certificate digest, the launcher activity name and whether the app's main process is in
 * the foreground. Several lookups catch their failures, log them through the shared logger and
 * return null, so a null result means the value could not be read.
 */
package com.brareno.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;

import com.brareno.base.exception.PPInitException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class PPAppUtil {

    private static PPLogger logger = PPLoggerManager.getLogger(PPAppUtil.class);

    /**
     * The package info is fetched with flag 0, meaning no extra sections are requested.
     */
    public static String getAppVerName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getAppVerCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static Drawable getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationIcon(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            logger.w("Unable to get PackageInfo e: ", e);
            return null;
        }
    }

    /**
     * A null result means the class could not be found on the classpath.
     */
    public static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            logger.w(e);
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        return getPackageInfo(context, 0);
    }

    /**
     * The flag is passed straight to PackageManager, for example GET_SIGNATURES from
     * getAppSignature. A NameNotFoundException is logged and turned into null.
     */
    private static PackageInfo getPackageInfo(Context context, int flag) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            logger.w("Unable to get PackageInfo e: ", e);
            return null;
        }
    }

    public static String getAppMetadata(Context context, String key) {
        try {
            // GET_META_DATA is needed here because without it metaData stays null and every key
            // would look missing.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data at all returns null without logging, unlike a single
            // missing key, which is logged below.
            if(appInfo == null || appInfo.metaData == null) return null;

            // Example: a String value "PPabc" lowercases to "ppabc", which starts with "pp", so
            // "abc" is returned. An Integer value 42 is returned as "42".
            Object value = appInfo.metaData.get(key);

            if (value != null) {
                if (value instanceof String) {
                    String strValue = (String) value;
                    // values prefixed with "pp" (any case) are returned without the prefix
                    if (strValue.toLowerCase(Locale.ROOT).startsWith("pp")) {
                        return strValue.substring(2);
                    } else {
                        return strValue;
                    }
                } else {
                    return value.toString();
                }
            }

            // This line is reached only when the key is absent. The exception is caught right
            // below, so the caller sees a warning in the log and a null return.
            throw new PPInitException(String.format("Metadata['%s'] cannot be found, Please specify in the AndroidManifest", key));
        } catch (Exception e) {
            logger.w("MetaData key Exception: %s", e, key);
        }
        return null;
    }

    /**
     * @param name string resource name, ex: google_app_id
     * @return value
     */
    public static String getString(Context context, String name) {
        String value = null;
        try {
            Resources res = context.getResources();
            // getIdentifier returns 0 when no string resource has this name. That case throws into
            // the catch below, which logs an error and leaves value null.
            int strId = res.getIdentifier(name, "string", context.getPackageName());

            if(strId != 0) {
                value = context.getString(strId);
            }
            else {
                throw new PPInitException(String.format("'%s' cannot be found, Please specify in the strings.xml", name));
            }

        } catch (Exception e) {
            logger.e("'%s' import failed", e, name);
        }

        return value;
    }

    public static String getAppSignature(Context context) {
        PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null) return null;

        // Only one signature is digested, because the return inside the loop ends it after the
        // first success. A later signature is tried only if the digest algorithm is unavailable.
        // NO_WRAP keeps the Base64 text free of line breaks.
        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                logger.w("Unable to get MessageDigest. signature: %s, e: ", e, signature);
            }
        }
        return null;
    }

    public static String getLauncherClassName(Context context) {
        // create a launcher Intent
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // find activities handling the given Intent
        PackageManager pm = context.getPackageManager();
        // The query can return launcher activities from every installed package, so the loop keeps
        // the first one whose package name matches this app, ignoring case. It returns null if
        // none matches.
        List<ResolveInfo> activities = pm.queryIntentActivities(launcherIntent, 0);

        // use the first match in this package
        for (ResolveInfo info : activities) {
            if (info.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return info.activityInfo.name;
        }

        return null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isAppForeground(Context context) {
        boolean rs = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // API 21 and later use the process list. Only a process named exactly like the package
        // counts, so a ":suffix" process never matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // A null process list is treated as not in the foreground.
            if (processes == null) return rs;

            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && packageName.equals(process.processName)) {
                    rs = true;
                    break;
                }
            }
        }
        //Below API 21
        else {
            // getRunningTasks(1) returns only the topmost task. The app counts as foreground when
            // that task's top activity belongs to this package.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (packageName.equals(taskInfo.get(0).topActivity.getPackageName())) {
                rs = true;
            }
        }

        return rs;
    }
}
