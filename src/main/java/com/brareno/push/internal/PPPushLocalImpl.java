/*
 * Schedules local pushes as AlarmManager broadcasts to PPReceiver and keeps a persisted map from
 * push id to PushSaveData so alarms can be rebuilt or cancelled later. registerPush and cancelPush
 * update both the alarm and that map. reRegisterPush re-arms stored entries whose fire time is
 * still ahead and drops expired ones, while cancelAllPush cancels every stored id. The map is kept
 * as Gson JSON under one cache key and is rewritten whole on each change. PPPushImpl consults the
 * allow flag from isPushAllow before showing a local push.
 */
package com.brareno.push.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.brareno.PPReceiver;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.push.PPPushLocal;
import com.brareno.push.model.PushSaveData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPushLocalImpl implements PPPushLocal {

    private static final PPLogger logger = PPLoggerManager.getLogger(PPPushLocalImpl.class);

    private static final String KEY_LOCAL_PUSH_ALLOW = "isLocalPushAllow";
    private static final String KEY_LOCAL_PUSH = "KEY_SHARED_ALARM";

    public static final String ACTION_PUSH_LOCAL = "com.brareno.push.local";

    @Override
    public void setPushAllow(boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH_ALLOW, Boolean.toString(allow));
    }

    @Override
    public boolean isPushAllow() {
        // Stored as a string; an unset value reads as "true", so local pushes are allowed until
        // setPushAllow(false) is called.
        return "true".equals(PPDataCacheManager.getString(KEY_LOCAL_PUSH_ALLOW, "true"));
    }

    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_LOCAL_PUSH_ALLOW);
    }

    @Override
    public void registerPush(Context context, int pushId, long intervalTime, String jsonMessage) {
        logger.i("registerPush, pushId : %d, intervalTime : %d, jsonMessage : %s", pushId, intervalTime, jsonMessage);

        try {
            // The push id is written into the payload as "id"; if jsonMessage is not valid JSON
            // the error is logged and the text is scheduled unchanged.
            JSONObject info = new JSONObject(jsonMessage);
            info.put("id", pushId);
            jsonMessage = info.toString();
        } catch (JSONException e) {
            logger.e("invalid jsonMessage format: ", e);
        }

        Intent alarmIntent = new Intent(context, PPReceiver.class);
        alarmIntent.setAction(ACTION_PUSH_LOCAL);
        alarmIntent.putExtra("push_id", pushId);
        alarmIntent.putExtra("message", jsonMessage);
        int flagPendingIntent = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flagPendingIntent |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is pushId, so each id gets its own PendingIntent. Registering the same
        // id again updates its extras and replaces the earlier alarm. FLAG_IMMUTABLE is added from
        // M upward.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, alarmIntent, flagPendingIntent);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // intervalTime is a delay in milliseconds from now. The absolute time is what gets saved,
        // so reRegisterPush can work out the remaining delay.
        long aliveTime = System.currentTimeMillis() + intervalTime;
        alarmManager.set(AlarmManager.RTC_WAKEUP, aliveTime, pendingIntent);
        logger.d("Local push registered , pushId : %d, intervalTime :%d, jsonMessage %s", pushId, intervalTime, jsonMessage);
        savePushMsg(pushId, aliveTime, jsonMessage);
    }

    @Override
    public void cancelPush(Context context, int pushId) {
        logger.i("cancelPush, pushId : %d", pushId);
        Intent alarmIntent = new Intent(context, PPReceiver.class);
        alarmIntent.setAction(ACTION_PUSH_LOCAL);
        // FLAG_NO_CREATE returns the existing PendingIntent or null. Extras are not part of intent
        // matching, so the action, component and request code pushId are enough to find the alarm.
        // The stored record is removed even when no alarm was found.
        int flagPendingIntent = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flagPendingIntent |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, alarmIntent, flagPendingIntent);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        logger.d("Local push cancel, pushId : %d", pushId);
        removePushMsg(pushId);
    }

    public void reRegisterPush(Context context) {
        Map<Integer, PushSaveData> pushMap =  getPushMsg();
        for (Map.Entry<Integer, PushSaveData> entry : pushMap.entrySet()) {
            PushSaveData pushSaveData = entry.getValue();
            // Example: an entry due 5000 ms from now is re-armed with interval 5000 and saved
            // again at about the same absolute time; one due 1000 ms ago gets interval -1000 and
            // is cancelled and removed.
            long interval = pushSaveData.getAliveTime() - System.currentTimeMillis();
            if (interval < 0) {
                cancelPush(context, entry.getKey());
            } else {
                registerPush(context, entry.getKey(), interval, pushSaveData.getJsonMessage());
            }
        }
    }

    public void cancelAllPush(Context context) {
        Map<Integer, PushSaveData> pushMap =  getPushMsg();
        Set<Integer> pushIdSet = pushMap.keySet();
        // Iterates a map read before the loop; each cancelPush rewrites the store but not this
        // copy.
        for (int pushId : pushIdSet) {
            cancelPush(context, pushId);
        }
    }

    private void savePushMsg(int pushId, long registerTime, String jsonMessage) {
        Map<Integer, PushSaveData> pushMap =  getPushMsg();
        // A repeated pushId overwrites its earlier entry; registerTime receives the absolute fire
        // time from registerPush.
        pushMap.put(pushId, new PushSaveData(pushId, registerTime, jsonMessage));
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(pushMap));
    }

    public void removePushMsg(int pushId) {
        Map<Integer, PushSaveData> pushMap =  getPushMsg();
        pushMap.remove(pushId);
        PPDataCacheManager.putString(KEY_LOCAL_PUSH, PPGsonManager.getInstance().toJson(pushMap));
    }

    private Map<Integer, PushSaveData> getPushMsg() {
        String json = PPDataCacheManager.getString(KEY_LOCAL_PUSH, null);
        // With nothing stored, a new empty HashMap is returned so callers can put into it.
        // Otherwise Gson turns the JSON object's string keys back into Integer ids through the
        // TypeToken.
        if (json == null) return new HashMap<>();
        Type type = new TypeToken<Map<Integer, PushSaveData>>(){}.getType();
        return PPGsonManager.getInstance().fromJson(json, type);
    }
}
