package com.soldara.backgroundservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.soldara.objects.TriggerEvent;

class WifiConnectionChecker implements Runnable {

    final BackgroundService service;

    WifiConnectionChecker(BackgroundService backgroundService) {
        service = backgroundService;
    }

    /**
     * Runs as a delayed check after a wifi disconnect. When still disconnected, lastNetworkId is
     * reset to -1 so a reconnect to the same network is reported again.
     */
    public void run() {

        WifiManager wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            service.lastNetworkId = -1;
            // wifi trigger event: no network connected
            TriggerEvent event = new TriggerEvent(4, new String[1], false);
            service.applyTriggerMatch(event);
        }
        // Cleared whether or not an event was raised.
        service.recheckPending = false;
    }
}
