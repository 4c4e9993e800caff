/*
 * Fetches the Firebase Cloud Messaging registration token and hands it to a callback, after
 * checking that Google Play Services is usable and that the required Firebase string resources
 * exist. getFcmToken runs checkPlayServices first and then reads both resources through
 * PPAppUtil.getString. It creates the default FirebaseApp if none is registered, and only then
 * asks FirebaseMessaging for the token. Each failure path reports a PPException with code -1
 * through onFail.
 */
package com.brareno.push.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.ui.PPAppUtil;

public class PPFcmUtil {
    private static final PPLogger logger = PPLoggerManager.getLogger(PPFcmUtil.class);

    private PPFcmUtil() {}

    /**
     * The callback fires right away for a missing resource or a Play Services problem, and
     * otherwise later from the token task listener. The try block covers only the synchronous
     * steps, so it has already finished by the time the listener runs.
     */
    public static void getFcmToken(Context context, final PPCallbackAdapter<String> callback) {
        try {
            if (checkPlayServices(context)) {
                // getString returns null when the resource is absent, and TextUtils.isEmpty treats
                // null and "" alike, so a missing or blank value both fail here.
                if (TextUtils.isEmpty(PPAppUtil.getString(context, "google_app_id"))) {
                    callback.onFail(new PPException(-1, "if you want use Firebase, set 'google_app_id' in the string.xml"));
                    return;
                }
                if (TextUtils.isEmpty(PPAppUtil.getString(context, "gcm_defaultSenderId"))) {
                    callback.onFail(new PPException(-1, "if you want use Firebase, set 'gcm_defaultSenderId' in the string.xml"));
                    return;
                }
                // FirebaseMessaging.getInstance() works on the default app, so one is created here
                // when no app has been registered yet.
                if (FirebaseApp.getApps(context).isEmpty()) {
                    FirebaseApp.initializeApp(context);
                }
                // The task completes asynchronously. A failed task is reported with its exception
                // attached as the cause.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        callback.onFail(new PPException(-1, "Fetching FCM registration token failed", task.getException()));
                        return;
                    }
                    callback.onSuccess(task.getResult());
                });
            } else {
                callback.onFail(new PPException(-1, "Firebase error, Google Play service is not available."));
            }
        } catch (Exception e) {
            callback.onFail(new PPException(-1, "Failed to complete fcm token", e));
        }
    }

    /**
     * Checks the device to make sure Google Play Services is usable.
     * A user-resolvable error is only logged and still counts as usable.
     * @return boolean
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // This returns false only when the result code is neither SUCCESS nor user-resolvable.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                logger.w("checkPlayService, resultCode : %d", resultCode);
            } else {
                logger.e("checkPlayService, This device is not supported.");
                return false;
            }
            return true;
        }
        return true;
    }
}
