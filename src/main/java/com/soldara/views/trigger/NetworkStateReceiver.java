/*
 * Keeps the wifi trigger view's list highlight in step with the live connection. On each network
 * state broadcast it reads the network info extra, then either marks the connected network's id in
 * the view's adapter or sets the invalid id, and asks the list to redraw.
 */
package com.soldara.views.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkStateReceiver extends BroadcastReceiver {

    final WifiTriggerConfigView configView;

    public NetworkStateReceiver(WifiTriggerConfigView configView) {
        this.configView = configView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo netInfo = intent.getExtras()
                .getParcelable(WifiManager.EXTRA_NETWORK_INFO);
        // Only CONNECTED and DISCONNECTED change the highlight; transitional states such as
        // CONNECTING leave the current mark as it is.
        if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
            WifiInfo wifiInfo = intent.getExtras()
                    .getParcelable(WifiManager.EXTRA_WIFI_INFO);
            // The id comes from the WifiInfo extra of the same broadcast, the same kind of network
            // id that loadConfiguredNetworks stores in each WifiApn.
            configView.apnAdapter.setSelectedApnId(wifiInfo.getNetworkId());
            configView.apnAdapter.notifyDataSetChanged();
        } else if (netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            // No network has this id, so the highlight is cleared.
            configView.apnAdapter.setSelectedApnId(WifiConfiguration.INVALID_NETWORK_ID);
            configView.apnAdapter.notifyDataSetChanged();
        }
    }
}
