/*
 * Lets the user choose one saved wifi network as a trigger and returns its network id and SSID as
 * the config. The list comes from the wifi manager's configured networks, which are read only
 * while wifi is on. If wifi is off and no saved list exists, a row offers to switch wifi on, and
 * WifiStateReceiver loads the list once it is on. Both receivers and the adapter share this view's
 * package-visible fields, and the receivers are unregistered when the view leaves the window.
 */
package com.soldara.views.trigger;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soldara.R;
import com.soldara.adapters.WifiApnAdapter;
import com.soldara.objects.WifiApn;
import com.soldara.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiTriggerConfigView extends TriggerConfigView implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    // ##### CONTROLS #####
    private final ListView apnListView;
    private final LinearLayout emptyView;
    final LinearLayout enableWifiRow;

    // ##### VARIABLES #####
    final ArrayList<WifiApn> apns;
    /**
     * True while wifi is being switched on here only to read the networks; WifiStateReceiver turns
     * wifi back off and clears the flag.
     */
    boolean enablingWifi = false;
    private WifiApn selectedApn;

    // ##### RECEIVERS #####
    private final WifiStateReceiver stateReceiver;
    /**
     * Null unless wifi is on and connection changes are being watched; WifiStateReceiver sets and
     * clears it.
     */
    NetworkStateReceiver networkReceiver;

    // ##### ADAPTER #####
    final WifiApnAdapter apnAdapter;

    // ##### WIFI #####
    final WifiManager wifiManager;

    public WifiTriggerConfigView(Context context, String[] triggerConfig,
            TriggerConfigListener listener, Bundle instanceState) {
        super(context, triggerConfig, listener);
        inflater.inflate(R.layout.triggerconfig_wifi, this);

        apnListView = (ListView) findViewById(R.id.lv_apn_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        enableWifiRow = (LinearLayout) findViewById(R.id.ll_enable_wifi);

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A saved list is used only while wifi is off. With wifi on, the list starts empty and is
        // filled when the sticky wifi-state broadcast reaches WifiStateReceiver after
        // registration.
        if (instanceState != null && !wifiManager.isWifiEnabled()) {
            apns = instanceState.getParcelableArrayList("apnlist");
        } else {
            apns = new ArrayList<WifiApn>();
        }

        apnAdapter = new WifiApnAdapter(context, inflater, apns);
        apnListView.setAdapter(apnAdapter);
        apnListView.setOnItemClickListener(this);

        // With wifi off, an empty list shows the enable-wifi row, while a restored list is shown
        // with the configured network checked.
        if (!wifiManager.isWifiEnabled()) {
            if (apns.size() == 0) {
                enableWifiRow.setVisibility(View.VISIBLE);
            } else {
                selectCurrentApn();
            }
        }

        stateReceiver = new WifiStateReceiver(this);
        getContext().registerReceiver(stateReceiver,
                new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        findViewById(R.id.enable_wifi).setOnClickListener(this);
    }

    @Override
    public Bundle getInstanceState() {
        Bundle instanceState = new Bundle();
        instanceState.putParcelableArrayList("apnlist", apns);
        return instanceState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both receivers were registered on the context, so they are unregistered here when the
        // view goes away.
        getContext().unregisterReceiver(stateReceiver);
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    void loadConfiguredNetworks(List<WifiConfiguration> configs) {
        // mark the currently connected network in the adapter
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        apnAdapter.setSelectedApnId(wifiInfo.getNetworkId());

        apns.clear();
        if (configs.size() > 0) {
            for (WifiConfiguration conf : configs) {
                String apnName = conf.SSID;
                // A stored SSID wrapped in double quotes loses them, so a quoted Home becomes
                // Home; an unquoted name is kept as is.
                if (apnName.startsWith("\"") && apnName.endsWith("\"")) {
                    apnName = apnName.substring(1, apnName.length() - 1);
                }
                apns.add(new WifiApn(conf.networkId, apnName));
            }
            // Sorted before the adapter redraws, so list positions match the order that
            // selectCurrentApn counts in.
            Collections.sort(apns, new ApnNameComparator(this));
            apnAdapter.notifyDataSetChanged();
            selectCurrentApn();
        } else {
            // No configured networks: the empty view is shown instead of a list.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void selectCurrentApn() {
        // Finds the list position of the network whose id equals triggerConfig[0], the id that
        // getTriggerConfig writes; if several match, the last one wins.
        int current = 0;
        int position = AdapterView.INVALID_POSITION;
        for (WifiApn apn : apns) {
            if ((triggerConfig != null) && (apn.networkId == Integer.valueOf(triggerConfig[0]))) {
                selectedApn = apn;
                position = current;
            }
            current++;
        }
        if (position != AdapterView.INVALID_POSITION) {
            apnListView.setItemChecked(position, true);
            // Saving is allowed at once, since a network from the config is already chosen.
            setSaveEnabled(true);
        }
    }

    @Override
    public void onClick(View clicked) {
        switch (clicked.getId()) {
            case R.id.enable_wifi:
                enableWifi();
                break;
        }
    }

    private void enableWifi() {
        enablingWifi = true;
        // setWifiEnabled returns false when the request is refused; the flag is reset so a later
        // enable by other means is not switched back off.
        if (!wifiManager.setWifiEnabled(true)) {
            ToastHelper.showToastResource(getContext(), R.string.error_activate_wifi);
            enablingWifi = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clicked, int position, long id) {
        // The tapped row becomes the choice, and saving is enabled straight away.
        clicked.setActivated(true);
        selectedApn = apns.get(position);
        setSaveEnabled(true);
    }

    @Override
    public String[] getTriggerConfig() {
        String returnValue[];
        // Null when nothing is selected; otherwise [networkId, ssid], the form selectCurrentApn
        // reads back through triggerConfig[0].
        if (selectedApn != null) {
            returnValue = new String[] {
                    String.valueOf(selectedApn.networkId), selectedApn.ssid
            };
        } else {
            returnValue = null;
        }
        return returnValue;
    }

    @Override
    public String getTriggerName() {
        return selectedApn.ssid;
    }

    @Override
    public int getHelpText() {
        return R.string.help_select_wifi_apn;
    }

}
