/*
 * Keeps SettingsManager state in step with system and app broadcasts. Bluetooth connections of
 * devices outside the discoverable set are tracked as active hidden devices. Boot and this app's
 * own update start BackgroundService when the service is enabled and has triggers. Package removal
 * and replacement keep the triggers and the icon pack in line, CHANGE_THEME selects a new icon
 * pack, and the two configurable trigger actions add or remove a directly triggered action.
 */
package com.soldara.broadcastreceiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldara.R;
import com.soldara.backgroundservice.BackgroundService;
import com.soldara.settings.SettingsManager;

import java.util.HashSet;

public class GlobalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Resolved on every broadcast so the last branch can match the configured activate and
        // deactivate actions.
        String actionActivate = context.getResources().getString(R.string.config_intent_trigger_action_activate);
        String actionDeactivate = context.getResources().getString(R.string.config_intent_trigger_action_deactivate);

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

            HashSet<String> discoverableDevices = settingsManager.getDiscoverableBtDevices();
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            String deviceAddress = device.getAddress();

            // Devices already in the discoverable set are skipped; for the rest, connect adds the
            // address to the active hidden set and disconnect removes it.
            if (!discoverableDevices.contains(deviceAddress)) {
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    settingsManager.addActiveHiddenBtDevice(deviceAddress);
                } else {
                    settingsManager.removeActiveHiddenBtDevice(deviceAddress);
                }
            }

        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

            // Both conditions must hold: an enabled service with no enabled triggers is not
            // started.
            if (settingsManager.isServiceEnabled()) {
                if (settingsManager.getEnabledTriggers().size() > 0) {
                    Intent i = new Intent(context, BackgroundService.class);
                    context.startService(i);
                }
            }

        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {

            // EXTRA_REPLACING is true when the removal is part of an update, so triggers and the
            // icon pack survive updates.
            boolean replaced = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // For package broadcasts the data URI's scheme-specific part is the package name.
            String packagename = intent.getData().getSchemeSpecificPart();
            String iconpack = settingsManager.getIconPack();

            if (packagename != null && packagename.length() > 0 && !replaced) {
                settingsManager.removeAppFromTriggers(packagename);
                if (iconpack != null && iconpack.equals(packagename)) {
                    settingsManager.setIconPack(null);
                }
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            String packagename = intent.getData().getSchemeSpecificPart();
            String iconpack = settingsManager.getIconPack();
            if (iconpack != null && iconpack.equals(packagename)) {
                // The name is unchanged; setIconPack is simply called again with it after the icon
                // pack package itself was updated.
                settingsManager.setIconPack(iconpack);
            }

            // Only this app's own update restarts the service, under the same
            // enabled-and-has-triggers rule as boot.
            if (packagename.equals(context.getPackageName())) {
                if (settingsManager.getEnabledTriggers().size() > 0) {
                    if (settingsManager.isServiceEnabled()) {
                        if (settingsManager.getEnabledTriggers().size() > 0) {
                            Intent i = new Intent(context, BackgroundService.class);
                            context.startService(i);
                        }
                    }
                }
            }
        } else if (action.equals("com.soldara.CHANGE_THEME")) {
            String packagename = intent.getStringExtra("packagename");
            String iconpack = settingsManager.getIconPack();
            // A null name or the already selected pack leaves the setting untouched.
            if (packagename != null && !packagename.equals(iconpack)) {
                settingsManager.setIconPack(packagename);
            }
        } else if (action.equals(actionActivate) || action.equals(actionDeactivate)) {
            // An intent without extras names no trigger and is ignored.
            if (settingsManager.isServiceEnabled() && extras != null) {
                // A missing t entry yields a null id, which is passed on as it is.
                String id = extras.getString("t");
                if (action.equals(actionActivate)) {
                    settingsManager.addDirectTriggeredAction(id);
                } else {
                    settingsManager.removeDirectTriggeredAction(id);
                }
            }
        }

    }

}
