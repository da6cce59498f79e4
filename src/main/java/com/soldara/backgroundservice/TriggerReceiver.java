/*
 * Turns system and app broadcasts into trigger state changes on BackgroundService. Tag intents and
 * alarm intents set one trigger's state directly, and geofence transitions set the trigger of each
 * geofence involved. Every other action is parsed into a TriggerEvent and passed to
 * applyTriggerMatch. TriggerUtils decides which system actions belong to which trigger code. The
 * receiver also keeps the service's wifi bookkeeping, lastNetworkId and the pending recheck, in
 * step with connection changes.
 */
package com.soldara.backgroundservice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.soldara.R;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerEvent;
import com.soldara.objects.TriggerUtils;
import com.soldara.util.LauncherUtils;

import java.util.List;

public class TriggerReceiver extends BroadcastReceiver {

    final BackgroundService service;

    private final String activateAction;
    private final String deactivateAction;

    public TriggerReceiver(BackgroundService backgroundService) {
        service = backgroundService;
        // Both tag action names are read from string resources once, here, and stay fixed for this
        // receiver's life.
        activateAction = service.getApplicationContext().getResources().getString(R.string.config_intent_trigger_action_activate);
        deactivateAction = service.getApplicationContext().getResources().getString(R.string.config_intent_trigger_action_deactivate);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(activateAction) || action.equals(deactivateAction)) {
            // An intent without extras has no tag and matches no trigger.
            String tagExtra = intent.getStringExtra("t");
            boolean state = action.equals(activateAction);
            Trigger trigger = null;
            // last trigger of type 8 whose first filter matches the tag
            for (Trigger t : service.triggers) {
                // The length check keeps a type-8 trigger with no filters from throwing. A null
                // tag matches nothing, because equals(null) is false.
                if (t.type == 8 && t.activateFilters.length > 0 && t.activateFilters[0].equals(tagExtra)) {
                    trigger = t;
                }
            }
            if (trigger != null) {
                if (state) {
                    // Activating clears any dismissal and saves the updated set, and it removes
                    // the id from activeTriggers before setTriggerState runs. Deactivating skips
                    // both steps and only calls setTriggerState.
                    if (service.dismissedTriggers.contains(trigger.triggerId)) {
                        service.dismissedTriggers.remove(trigger.triggerId);
                        service.triggerStore.setDismissedTriggers(service.dismissedTriggers);
                    }
                    if (service.activeTriggers.contains(trigger.triggerId)) {
                        service.activeTriggers.remove(trigger.triggerId);
                    }
                }
                service.setTriggerState(trigger, state);
            }

        } else if (action.equals("alarm_trigger_activate") || action.equals("alarm_trigger_deactivate")) {

            Bundle extras = intent.getExtras();
            // Missing extras read as 0. The fired alarm's stored record is removed by alarmId
            // before the trigger is looked up, even when no matching trigger exists.
            long triggerId = extras.getLong("t");
            int alarmId = extras.getInt("alarmid");

            boolean state = (action.equals("alarm_trigger_activate"));
            if (state) service.triggerStore.removeActivateAlarm(alarmId);
            else service.triggerStore.removeDeactivateAlarm(alarmId);

            Trigger trigger = service.findTrigger(triggerId);
            // 7: scheduled trigger
            if (trigger != null && trigger.type == 7) {

                // The schedule is checked again against the current time, so an alarm that
                // disagrees with it changes nothing. An activate takes effect only inside the
                // window, and a deactivate only outside it. For example, an activate alarm with
                // isWithinSchedule false leaves the state as it was.
                boolean inSchedule = LauncherUtils.isWithinSchedule(trigger.activateFilters);

                if (state && inSchedule) {
                    service.setTriggerState(trigger, true);
                } else if (!state && !inSchedule) {
                    service.setTriggerState(trigger, false);
                }

                // Each deactivate alarm for a type-7 trigger schedules its windows again, even
                // when its state was left unchanged.
                if (!state) {
                    service.scheduleTimeWindows(trigger.triggerId, trigger.activateFilters);
                }
            }
        } else if (action.equals("geo_fence")) {

            com.google.android.gms.location.GeofencingEvent geofencingEvent = com.google.android.gms.location.GeofencingEvent.fromIntent(intent);

            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            List<com.google.android.gms.location.Geofence> triggerList = geofencingEvent.getTriggeringGeofences();
            // Only an enter transition counts as active; every other code deactivates.
            boolean state = (geofenceTransition == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER);

            for (com.google.android.gms.location.Geofence t : triggerList) {
                // Request ids are trigger ids written as decimal strings. Integer.valueOf parses
                // only ids within int range. The trigger found, possibly null, is passed to
                // setTriggerState unchecked.
                int triggerId = Integer.valueOf(t.getRequestId());
                Trigger trigger = service.findTrigger(triggerId);
                service.setTriggerState(trigger, state);
            }

        } else {

            TriggerEvent event = parseEvent(intent);
            if (event != null) service.applyTriggerMatch(event);
        }
    }

    private TriggerEvent parseEvent(Intent intent) {

        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        TriggerEvent event = null;

        // trigger codes: 3 bluetooth device, 4 wifi network, 1 headset, 2 power, 6 phone call
        if (isActionOfType(action, 3)) {
            BluetoothDevice btDevice = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            event = new TriggerEvent(3);
            event.args = new String[1];
            event.args[0] = btDevice.getAddress();
            // An ACL connect sets active. Any other action listed for code 3 reports inactive. The
            // device address is the only argument.
            event.active = action.equals(BluetoothDevice.ACTION_ACL_CONNECTED);
        } else if (isActionOfType(action, 4)) {
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo netInfo = extras.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                // A connect is reported only for a valid id that differs from lastNetworkId, and
                // any connect cancels a pending recheck. For example, with lastNetworkId 5, id 5
                // gives no event, while id 7 gives args ["7"] and sets lastNetworkId to 7.
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    service.cancelRecheck();
                    WifiInfo wifiInfo = extras.getParcelable(WifiManager.EXTRA_WIFI_INFO);
                    int networkId = wifiInfo.getNetworkId();
                    if (networkId!=-1 && networkId!=service.lastNetworkId) {
                        event = new TriggerEvent(4);
                        event.args = new String[1];
                        event.args[0] = String.valueOf(wifiInfo.getNetworkId());
                        event.active = true;
                        service.lastNetworkId = networkId;
                    }
                } else if (service.lastNetworkId!=-1 && netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    WifiManager wifi = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);
                    if (wifi.isWifiEnabled()) {
                        service.scheduleRecheck();
                    }
                }
            } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = extras.getInt(WifiManager.EXTRA_WIFI_STATE);
                // Disabling wifi reports inactive at once with a single null argument, cancels a
                // pending recheck and clears lastNetworkId. The next connect to any network is
                // then reported.
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    service.cancelRecheck();
                    event = new TriggerEvent(4);
                    event.args = new String[1];
                    event.active = false;
                    service.lastNetworkId = -1;
                }
            }
        } else if (isActionOfType(action, 1)) {
            event = new TriggerEvent(1);
            event.args = new String[1];
            // args[0] is the microphone extra as text, and the event is active when state is 1.
            // Missing extras read as 0, giving "0" and inactive.
            event.args[0] = String.valueOf(extras.getInt("microphone"));
            event.active = (extras.getInt("state") == 1);
        } else if (isActionOfType(action, 2)) {
            event = new TriggerEvent(2);
            event.args = new String[0];
            // Has no arguments. It is active only for ACTION_POWER_CONNECTED, and every other
            // power action is inactive.
            event.active = action.equals(Intent.ACTION_POWER_CONNECTED);
        } else if (isActionOfType(action, 6)) {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);
            event = new TriggerEvent(6);
            event.args = new String[0];
            // Only off-hook counts as active, so ringing and idle both report inactive.
            event.active = (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK));
        }

        return event;
    }

    /**
     * Compares the action against the list configured for one code. parseEvent tests codes in the
     * order 3, 4, 1, 2, 6, so an action listed under several codes takes the first code that
     * matches.
     */
    private boolean isActionOfType(String intentAction, int triggerCode) {
        boolean match = false;
        String[] actions = TriggerUtils.getTriggerActions(service.getApplicationContext(), triggerCode);
        for (String action : actions) {
            if (action.equals(intentAction)) {
                match = true;
                break;
            }
        }
        return match;
    }

}
