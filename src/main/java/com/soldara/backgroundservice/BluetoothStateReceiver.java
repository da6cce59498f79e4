/*
 * Turns Bluetooth adapter state broadcasts into state code 2 on BackgroundService: on reports 1
 * and off reports 0. The transitional states, turning on and turning off, report nothing.
 */
package com.soldara.backgroundservice;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BluetoothStateReceiver extends BroadcastReceiver {

    final BackgroundService service;

    public BluetoothStateReceiver(BackgroundService backgroundService) {
        service = backgroundService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // A missing EXTRA_STATE reads as 0, which matches neither branch, so nothing is reported.
        int state = extras.getInt(BluetoothAdapter.EXTRA_STATE);
        // 2: bluetooth on/off setting
        if (state == BluetoothAdapter.STATE_ON) {
            service.notifyStateChanged(2, 1);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            service.notifyStateChanged(2, 0);
        }
    }
}
