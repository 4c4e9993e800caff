/*
 * Declares the local push calls. Factory returns the concrete PPPushLocalImpl, so PPReceiver also
 * reaches its removePushMsg and reRegisterPush.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.push.internal.PPPushLocalImpl;

/**
 * Local pushes, shown by an alarm after a delay.
 */
public interface PPPushLocal {

    void setPushAllow(boolean allow);

    boolean isPushAllow();

    void registerPush(Context context, int pushId, long intervalTime, String jsonMessage);

    void cancelPush(Context context, int pushId);

    class Factory {
        private static final PPPushLocalImpl instance = new PPPushLocalImpl();

        public static PPPushLocalImpl getInstance() {
            return instance;
        }
    }
}
