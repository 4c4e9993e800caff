/*
 * Sits between a notification tap and PPPushImpl.clickPush. It passes the "push_click_info" extra
 * on and finishes at once, so it shows nothing.
 */
package com.brareno.ui.activity.pushactivity;

import android.app.Activity;
import android.os.Bundle;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.push.PPPush;

/**
 * Opened by a push notification's click: hands the click info on and closes.
 */
public class PPPushClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before clickPush, which may read the cache.
        PPDataCacheManager.init(this);
        PPPush.Factory.getInstance().clickPush(this, getIntent().getStringExtra("push_click_info"));
        finish();
    }
}
