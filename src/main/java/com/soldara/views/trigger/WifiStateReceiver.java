/*
 * Reacts to wifi being switched on or off for the wifi trigger view, reading and writing that
 * view's package-visible fields directly. When wifi comes on, it fills an empty network list from
 * the configured networks and hides the enable-wifi row. If the view turned wifi on only for that,
 * it switches wifi back off; otherwise it registers a NetworkStateReceiver to follow the
 * connection. When wifi goes off, it clears the highlighted network and unregisters that receiver.
 */
package com.soldara.views.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

public class WifiStateReceiver extends BroadcastReceiver {
    final WifiTriggerConfigView configView;

    public WifiStateReceiver(WifiTriggerConfigView configView) {
        this.configView = configView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int wifiState = intent.getExtras().getInt(WifiManager.EXTRA_WIFI_STATE);
            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                // The list is loaded only when it is empty; a list that is already filled, e.g.
                // restored from saved state, is kept.
                if (configView.apns.size() == 0) {
                    configView.loadConfiguredNetworks(configView.wifiManager
                            .getConfiguredNetworks());
                    configView.enableWifiRow.setVisibility(View.GONE);
                }
                if (configView.enablingWifi) {
                    // wifi was switched on only to read the configured networks
                    configView.wifiManager.setWifiEnabled(false);
                    configView.enablingWifi = false;
                } else {
                    // Created once and kept in the view, so both this receiver and
                    // onDetachedFromWindow can unregister it.
                    if (configView.networkReceiver == null) {
                        configView.networkReceiver = new NetworkStateReceiver(configView);
                    }
                    configView.getContext().registerReceiver(
                            configView.networkReceiver,
                            new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                }
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                // The invalid id clears the highlight, since no network is connected while wifi is
                // off.
                configView.apnAdapter.setSelectedApnId(WifiConfiguration.INVALID_NETWORK_ID);
                configView.apnAdapter.notifyDataSetChanged();
                // The null check is needed because the network receiver exists only after a wifi
                // enable that was not the temporary one.
                if (configView.networkReceiver != null) {
                    configView.getContext().unregisterReceiver(configView.networkReceiver);
                    configView.networkReceiver = null;
                }
            }
        }
    }
}
