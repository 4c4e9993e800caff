/*
 * For each FCM message, sets up the cache and passes the data map, as JSON object text, to PPPush
 * with the type "remote".
 */
package com.brareno.push;

import com.brareno.base.manager.PPDataCacheManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Receives remote pushes from FCM and hands their data payload on as JSON text.
 */
public class PPFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Done first, since the push code reads the cache.
        PPDataCacheManager.init(this);
        String message = new JSONObject(remoteMessage.getData()).toString();
        PPPush.Factory.getInstance().notifyPush(this, message, "remote");
    }
}
