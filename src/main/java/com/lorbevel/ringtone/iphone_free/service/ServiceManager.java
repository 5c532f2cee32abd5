/*
 * Starts NotificationService after the device boots, unless it is already running. The incoming
 * action is lower-cased and looked up as a substring of a space-separated list of the two boot
 * actions, so matching is case-insensitive.
 */
package com.lorbevel.ringtone.iphone_free.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbevel.ringtone.iphone_free.Utils;

public class ServiceManager extends BroadcastReceiver {

    private Context mContext;
    private final String BOOT_ACTIONS = "android.intent.action.BOOT_COMPLETED android.intent.action.QUICKBOOT_POWERON".toLowerCase();

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction().toLowerCase();
        if (BOOT_ACTIONS.contains(action)) {
            if(!Utils.isMyServiceRunning(context, NotificationService.class))
                startService();
        }

    }

    private void startService() {
        Intent mServiceIntent = new Intent(mContext, NotificationService.class);
        mContext.startService(mServiceIntent);
    }
}
