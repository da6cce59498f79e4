/*
 * Reports the wifi radio to BackgroundService as state code 1: enabled gives 1 and disabled gives
 * 0. The enabling, disabling and unknown states are ignored, so only settled states are reported.
 */
package com.soldara.backgroundservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

public class WifiStateReceiver extends BroadcastReceiver {

    final BackgroundService service;

    public WifiStateReceiver(BackgroundService backgroundService) {
        service = backgroundService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // A missing extra reads as 0, which is WIFI_STATE_DISABLING and is ignored.
        int state = extras.getInt(WifiManager.EXTRA_WIFI_STATE);
        // 1: wifi on/off setting
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            service.notifyStateChanged(1, 1);
        } else if (state == WifiManager.WIFI_STATE_DISABLED) {
            service.notifyStateChanged(1, 0);
        }

    }

}
