package com.soldara.objects;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.soldara.R;

/**
 * Utility class for dealing with Trigger types and getting appropriate info for them.
 * Types: 1 HEADSET_PLUG, 2 POWER_PLUG, 3 BLUETOOTH_DEVICE_CONNECT, 4 WIFI_CONNECT,
 * 5 GEO_FENCE, 6 TELEPHONE_OFFHOOK, 7 TIMED, 8 DIRECT_INTENT, 9 ALL_DAY_ALL_NIGHT,
 * 10 NOTIFICATION.
 */
public class TriggerUtils {

    /**
     * Returns an array of available trigger types.
     */
    public static int[] getTriggerTypes() {
        // Type 10 (NOTIFICATION) is only offered from JELLY_BEAN_MR2 on. Entries are returned in
        // this order, not sorted by number.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                ? new int[] {
                        1,
                        4,
                        9,
                        3,
                        5,
                        2,
                        6,
                        7,
                        8,
                        10 }
                : new int[] {
                        1,
                        4,
                        9,
                        3,
                        5,
                        2,
                        6,
                        7,
                        8
                };
    }


    public static String[] getTriggerActions(Context context, int type) {
        // Types 9, 10 and unknown types return this empty array.
        String[] actions = new String[] {};

        switch (type) {

            case 4: // WIFI_CONNECT
                actions = new String[] {
                        WifiManager.NETWORK_STATE_CHANGED_ACTION,
                        WifiManager.WIFI_STATE_CHANGED_ACTION };
                break;

            case 2: // POWER_PLUG
                actions = new String[] {
                        Intent.ACTION_POWER_CONNECTED,
                        Intent.ACTION_POWER_DISCONNECTED };
                break;

            case 3: // BLUETOOTH_DEVICE_CONNECT
                actions = new String[] {
                        BluetoothDevice.ACTION_ACL_CONNECTED,
                        BluetoothDevice.ACTION_ACL_DISCONNECTED };
                break;

            case 1: // HEADSET_PLUG
                actions = new String[] {
                        Intent.ACTION_HEADSET_PLUG };
                break;

            case 6: // TELEPHONE_OFFHOOK
                actions = new String[] {
                        TelephonyManager.ACTION_PHONE_STATE_CHANGED };
                break;

            case 7: // TIMED
                actions = new String[] {
                        "alarm_trigger_activate",
                        "alarm_trigger_deactivate"};
                break;

            case 8: // DIRECT_INTENT
                // DIRECT_INTENT actions come from string resources, not constants.
                actions = new String[] {
                        context.getResources().getString(R.string.config_intent_trigger_action_activate),
                        context.getResources().getString(R.string.config_intent_trigger_action_deactivate) };
                break;

            case 5: // GEO_FENCE
                actions = new String[] {
                        "geo_fence" };
 break;
        }

        return actions;
    }

    /**
     * Returns true for triggers that need to be polled
     */
    public static boolean needsPolling(int triggerType) {
        switch (triggerType) {
            case 1: // HEADSET_PLUG
            case 4: // WIFI_CONNECT
            case 9: // ALL_DAY_ALL_NIGHT
                return false;

            default:
                // Every type not listed above, including unknown ones, returns true.
                return true;
        }
    }

    /**
     * Returns the key (really just a name) for the given trigger type.
     */
    public static String getTriggerKey(int triggerType) {
        switch (triggerType) {
            case 3:
                return "BLUETOOTH_DEVICE_CONNECT";

            case 4:
                return "WIFI_CONNECT";

            case 1:
                return "HEADSET_PLUG";

            case 2:
                return "POWER_PLUG";

            case 6:
                return "TELEPHONE_OFFHOOK";

            case 5:
                return "GEO_FENCE";

            case 9:
                return "ALL_DAY_ALL_NIGHT";

            case 10:
                return "NOTIFICATION";

            case 8:
                return "DIRECT_INTENT";

            case 7:
                return "TIMED";

            default:
                // Unknown types fall back to the number, so type 11 gives "Trigger 11".
                return "Trigger " + triggerType;
        }
    }

    /**
     * Returns true if the given trigger type is able to be deactivated.
     */
    public static boolean canDeactivate(int triggerType) {
        switch (triggerType) {
            case 9: // ALL_DAY_ALL_NIGHT
                return false;

            case 1: // HEADSET_PLUG
            case 6: // TELEPHONE_OFFHOOK
            case 2: // POWER_PLUG
                return false;

            default:
                // Types 3, 4, 5, 7, 8, 10 and any unknown type return true.
                return true;
        }
    }

    /**
     * Returns true if this is a "compound" type.
     */
    public static boolean isCompound(int triggerType) {
        switch (triggerType) {
            case 9: // ALL_DAY_ALL_NIGHT
            case 2: // POWER_PLUG
            case 6: // TELEPHONE_OFFHOOK
            case 3: // BLUETOOTH_DEVICE_CONNECT
            case 7: // TIMED
            case 8: // DIRECT_INTENT
            case 10: // NOTIFICATION
                return true;

            default:
                // Types 1, 4, 5 and any unknown type return false.
                return false;
        }
    }

    public static String getTriggerName(Context context, int triggerType) {
        // Type 3 looks up trigger_name_3. getIdentifier returns 0 when it is absent, which gives
        // "Trigger 3".
        int strId = context.getResources().getIdentifier("trigger_name_" + triggerType,
                "string", context.getPackageName());
        return strId != 0 ? context.getResources().getString(strId) : "Trigger " + triggerType;
    }

    public static String getTriggerDescription(Context context, int triggerType) {
        int strId = context.getResources().getIdentifier("trigger_desc_" + triggerType,
                "string", context.getPackageName());
        return strId != 0 ? context.getResources().getString(strId) : "Description " + triggerType;
    }

    public static String getTriggerDefaultName(Context context, int triggerType) {
        // Falls back to the shared trigger_default_name string when no per-type name exists.
        int strId = context.getResources().getIdentifier("trigger_default_name_" + triggerType,
                "string", context.getPackageName());
        return strId != 0 ? context.getResources().getString(strId)
                : context.getResources().getString(R.string.trigger_default_name);
    }

    public static int getTriggerIconRes(int triggerType, Context context) {
        // Returns 0 when no drawable named trigger_<type> exists, so type 5 looks up trigger_5.
        return context.getResources().getIdentifier("trigger_" + triggerType, "drawable",
                context.getPackageName());
    }

    // Marks which event args are still matched against the activation filters
    // when an event deactivates the trigger; null for types without a mask.
    public static boolean[] getFilterMask(int triggerType) {
        // matchEvent reads mask[i] for every compared position, so a mask must be at least as long
        // as the args it is compared against.
        switch (triggerType) {
            case 3: // BLUETOOTH_DEVICE_CONNECT
                // Only the first argument is checked
                return new boolean[]{ true };
            case 5: // GEO_FENCE
                // Only the first argument is checked
                return new boolean[]{ true, false, false, false };
            case 10: // NOTIFICATION
                // Only the first argument (the package) is checked
                return new boolean[]{ true };
            default:
                return null;
        }
    }
}
