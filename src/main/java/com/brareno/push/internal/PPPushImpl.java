/*
 * Receives push payloads and push clicks, reports opens to the server and manages the app's posted
 * notifications. notifyPush parses a message into a PPPushMessage. It then reports or caches the
 * send id depending on whether the app is in the foreground, updates the badge, hands the payload
 * to the received listener on the main thread and, when allowed, posts the notification. clickPush
 * stores the click payload for a later getPushClickInfo read, reports a cached remote send id,
 * notifies the clicked listener, and then opens an ad URL or brings the app forward. The cached
 * click info and send id live in PPDataCacheManager and are removed once consumed or reported.
 */
package com.brareno.push.internal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.PPLog;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.ui.PPAppUtil;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushImpl implements PPPush {

    private static final PPLogger logger = PPLoggerManager.getLogger(PPPushImpl.class);

    private static final String KEY_PUSH_CLICK_INFO = "pp_push_click_info";
    private static final String KEY_PUSH_CLICK_ID = "pp_push_click_send_id";
    private static final String KEY_PUSH_REWARD_INFO = "pp_push_reward_info";

    private static final String REWARD = "reward";

    private static final String REMOTE = "remote";

    public static final String ACTION_PUSH_CLICK = "com.brareno.push.click";

    private PPCallbackAdapter<Void> clickedListener;
    private PPCallbackAdapter<String> receivedListener;

    @Override
    public void cancelNotification(Context context, String pushType) {
        logger.i("cancelNotification, pushType : %s", pushType);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A non-empty type cancels only the notification tagged with the package name, a colon and
        // that type, under id 0, which is the tag and id generateNotification uses for remote
        // pushes. An empty or null type clears every notification of the app.
        if (!TextUtils.isEmpty(pushType)) {
            notificationManager.cancel(context.getPackageName() + ":" + pushType, 0);
        } else {
            notificationManager.cancelAll();
        }
    }

    @Override
    public String getPushClickInfo() {
        logger.i("getPushClickInfoAndRemove");
        // The click info is read once: a non-empty value is removed after reading, so a second
        // call returns null until the next click stores a new one.
        String pushClickInfo = PPDataCacheManager.getString(KEY_PUSH_CLICK_INFO, null);
        if (!TextUtils.isEmpty(pushClickInfo)) {
            PPDataCacheManager.remove(KEY_PUSH_CLICK_INFO);
        }
        logger.i("getPushClickInfoAndRemove, pushClickInfo : %s", pushClickInfo);
        return pushClickInfo;
    }

    public void notifyPush(final Context context, final String message, String from) {
        try {
            PPLog.e("Message Received : " + message);
            final PPPushMessage ppPushMessage = new PPPushMessage(context, from, message);

            // In the foreground the open is counted at once, but only when the SDK instance and
            // its config are ready. In the background the send id is cached so clickPush can
            // report it when the user taps. A send id of "0" means the payload carried none, and
            // it is neither reported nor cached.
            if (PPAppUtil.isAppForeground(context)) {
                PPLog.e("PPPushService is app Foreground");
                String sendId = ppPushMessage.getSendId();
                if (!sendId.equals("0")) {
                    if (PPImpl.getInstanceIfValid() != null && PPCore.getInstance().getConfig() != null) {
                        sendPushOpenCount(sendId);
                    }
                }
            } else {
                PPLog.e("PPPushService cache sendId");
                if (!ppPushMessage.getSendId().equals("0")) {
                    PPDataCacheManager.putString(KEY_PUSH_CLICK_ID, ppPushMessage.getSendId());
                }
            }

            // The badge changes before the availability check, so a payload that is not shown
            // still updates the badge count.
            ppPushMessage.showBadge();

            if (!ppPushMessage.isAvailable()) return;

            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(() -> {
                // The field is read once so the null check and the call see the same listener even
                // if the setter runs in between.
                PPCallbackAdapter<String> listener = receivedListener;
                if (listener != null) {
                    listener.onSuccess(ppPushMessage.getPushInfo().toString());
                }
            });

            // Remote messages always produce a notification; local ones do so only while the local
            // push allow setting is on.
            if (!checkReceive(ppPushMessage.getPushType(), from)) return;

            ppPushMessage.generateNotification();
        } catch (Exception e) {
            logger.e("Message Received Error : ", e);
        }
    }

    /**
     * Caches the reward value only for JSON whose type is "reward" and whose extra_info string is
     * itself JSON holding a "reward" key; malformed JSON at either level is logged and nothing is
     * stored.
     */
    private void setReward(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (!jsonObject.has("type") || !jsonObject.has("extra_info")) {
                return;
            }
            String type = jsonObject.optString("type");
            if (!REWARD.equals(type)) return;
            String extraInfo = jsonObject.optString("extra_info");
            if (extraInfo.isEmpty()) return;
            JSONObject jsonObjectExtraInfo = new JSONObject(extraInfo);
            if (jsonObjectExtraInfo.has("reward")) {
                PPDataCacheManager.putString(KEY_PUSH_REWARD_INFO, jsonObjectExtraInfo.optString("reward"));
            }
        } catch (JSONException e) {
            logger.e("Check Reward Error ", e);
        }
    }

    public void removeReward() {
        PPDataCacheManager.remove(KEY_PUSH_REWARD_INFO);
    }

    public void clickPush(Context context, String message) {
        try {
            JSONObject info = new JSONObject(message);

            // Stored first so getPushClickInfo can return the payload even when a later step
            // returns early or throws.
            PPDataCacheManager.putString(KEY_PUSH_CLICK_INFO, info.toString());

            String pushClickId = PPDataCacheManager.getString(KEY_PUSH_CLICK_ID, null);

            // Only remote clicks report the open, using the send id notifyPush cached while the
            // app was in the background.
            if (info.optString("from").equals(REMOTE)) {
                if (PPImpl.getInstanceIfValid() != null && PPCore.getInstance().getConfig() != null) {
                    if (pushClickId != null) {
                        sendPushOpenCount(pushClickId);
                    }
                }
            }

            if (clickedListener != null) clickedListener.onSuccess(null);

            // An ad click with a URL opens the in-app browser and stops there; an ad without a URL
            // falls through to the normal app launch.
            if ("ad".equals(info.optString("type"))) {
                String url = info.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    UIHelper.openUrlWithInternalBrowser(context.getApplicationContext(), url);
                    return;
                }
            }

            if (PPAppUtil.isAppForeground(context)) {
                logger.i("push clicked but app is in foreground.");
                return;
            }

            // If the package has no launch activity the intent is null, setFlags throws and the
            // catch below logs it; the flags reuse the existing task's top activity instead of
            // stacking a new copy.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            logger.e("Click Push Error: ", e);
        }
    }

    public long getAndRemovePushClickId() {
        long sendId = PPDataCacheManager.getLong(KEY_PUSH_CLICK_ID, 0);
        if (sendId != 0) PPDataCacheManager.remove(KEY_PUSH_CLICK_ID);
        return sendId;
    }

    private boolean checkBadge() {
        return !TextUtils.isEmpty(PPCore.getInstance().getAccessToken());
    }

    private boolean checkReceive(String pushType, String from) {
        return REMOTE.equals(from) || PPPushLocal.Factory.getInstance().isPushAllow();
    }

    public void setOnReceivedListener(PPCallbackAdapter<String> receivedListener) {
        this.receivedListener = receivedListener;
    }

    public void setOnClickedListener(PPCallbackAdapter<Void> clickedListener) {
        this.clickedListener = clickedListener;
    }

    /**
     * Static and synchronized on the class, so calls from notifyPush and clickPush are dispatched
     * one at a time. The cached send id is removed on both success and error, so a failed report
     * is not retried.
     */
    public synchronized static void sendPushOpenCount(String sendId) {
        PPCore.getInstance().sendPushOpenCount(new ApiCallbackAdapter<String>() {
            @Override
            public void onSuccess(String result) {
                PPLog.e("sendPushOpenCount is success : " + result);
                PPDataCacheManager.remove(KEY_PUSH_CLICK_ID);
            }

            @Override
            public void onError(Throwable error) {
                PPLog.e("sendPushOpenCount is fail : " + error.getMessage());
                PPDataCacheManager.remove(KEY_PUSH_CLICK_ID);
            }
        }, sendId);
    }
}
