/*
 * Handles two broadcasts. When a local push's alarm fires, its "message" extra is shown as a
 * notification of type "local" and its saved record, found by "push_id", is dropped. After boot,
 * every saved local push is scheduled again.
 */
package com.brareno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.push.PPPush;
import com.brareno.push.PPPushLocal;
import com.brareno.push.internal.PPPushLocalImpl;

/**
 * Shows a local push when its alarm fires, and schedules the saved ones again after a reboot.
 */
public class PPReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run first, because the push calls below read the cache.
        PPDataCacheManager.init(context);
        if (PPPushLocalImpl.ACTION_PUSH_LOCAL.equals(intent.getAction())) {
            PPPush.Factory.getInstance().notifyPush(context, intent.getStringExtra("message"), "local");
            PPPushLocal.Factory.getInstance().removePushMsg(intent.getIntExtra("push_id", 0));
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PPPushLocal.Factory.getInstance().reRegisterPush(context);
        }
    }
}
