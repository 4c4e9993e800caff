/*
 * Declares cancelling and click lookup. Factory returns the concrete PPPushImpl, so callers also
 * reach its notifyPush and clickPush.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushImpl;

/**
 * Remote and local push messages: their notifications and their clicks.
 */
public interface PPPush {

    void cancelNotification(Context context, String pushType);

    String getPushClickInfo();

    class Factory {
        private static final PPPushImpl instance = new PPPushImpl();

        public static PPPushImpl getInstance() {
            return instance;
        }
    }
}
