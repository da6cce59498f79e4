package com.soldara.backgroundservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * Collects the addresses of connected devices from each profile proxy into the service.
 */
class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

    final BackgroundService service;
    final BluetoothAdapter adapter;

    BluetoothProfileListener(BackgroundService backgroundService, BluetoothAdapter bluetoothAdapter) {
        service = backgroundService;
        adapter = bluetoothAdapter;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // reportedProfiles counts the proxies that have reported. Devices from every proxy
        // accumulate in connectedDevices.
        service.reportedProfiles++;
        for (BluetoothDevice device : proxy.getDevicesMatchingConnectionStates(new int[] {BluetoothProfile.STATE_CONNECTED})) {
            service.connectedDevices.add(device.getAddress());
        }

        // once five profile proxies have reported, the collected devices are applied
        if (service.reportedProfiles>=5) service.updateBluetoothTriggers(service.connectedDevices);
        // The proxy is closed as soon as its devices are read; nothing keeps it afterwards.
        adapter.closeProfileProxy(profile, proxy);
    }

    @Override
    public void onServiceDisconnected(int profile) {

    }

}
