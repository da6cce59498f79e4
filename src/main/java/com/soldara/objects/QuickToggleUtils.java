package com.soldara.objects;

import android.content.Context;
import android.os.Build;

import com.soldara.R;

/**
 * Utility class for dealing with QuickToggle ids and getting appropriate info for them.
 * Ids: 1 wifi, 2 bluetooth, 3 volume, 4 flashlight, 5 rotation.
 */
public class QuickToggleUtils {

    /**
     * Returns an array of available quick toggle ids.
     */
    public static int[] getQuickToggleIds() {
        // From Lollipop on, id 3 (volume) is left out. Older versions offer all five toggles.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new int[] {
                        1,
                        2,
                        4,
                        5
                } : new int[] {
                        1,
                        2,
                        3,
                        4,
                        5
                };
    }

    public static String getQuickToggleName(Context context, int quickToggleId) {
        // The resource name is built from the id, so id 4 looks up quick_toggle_name_4.
        // getIdentifier returns 0 when the string is absent, which gives "Quick Toggle 4".
        int strId = context.getResources().getIdentifier("quick_toggle_name_" + quickToggleId,
                "string", context.getPackageName());
        return strId != 0 ? context.getResources().getString(strId) : "Quick Toggle " + quickToggleId;
    }

    /**
     * Returns true if the Quick Toggle state matches the given state.
     * The Volume Quick Toggle has a different state pattern, so it must be checked separately.
     */
    public static boolean matchesToggleState(int toggleId, int state) {
        switch (toggleId) {
            // Volume has three states (0, 1 for vibrate, and others for sound, per
            // getToggleIconRes); only 2 matches here. All other toggles match on 1.
            case 3: // volume
                return state == 2;

            default:
                return state == 1;
        }
    }

    /**
     * Returns an appropriate icon resource corresponding to the Quick Toggle's state
     */
    public static int getToggleIconRes(int quickToggleId, int state) {
        // Unknown toggle ids fall through and return -1.
        int iconRes = -1;
        switch (quickToggleId) {
            case 1: // wifi
                iconRes = state == 1 ? R.drawable.toggle_wifi_1 : R.drawable.toggle_wifi_0;
                break;

            case 2: // bluetooth
                iconRes = state == 1 ? R.drawable.toggle_bluetooth_1 : R.drawable.toggle_bluetooth_0;
                break;

            case 3: // volume
                if (state == 1) {
                    iconRes = R.drawable.toggle_vibrate_1;
                }
                else {
                    // Any volume state other than 0 or 1 gets the volume_1 icon.
                    iconRes = state == 0 ? R.drawable.toggle_volume_0 : R.drawable.toggle_volume_1;
                }
                break;

            case 4: // flashlight
                iconRes = state == 1 ? R.drawable.toggle_flashlight_1 : R.drawable.toggle_flashlight_0;
                break;

            case 5: // rotation
                iconRes = state == 1 ? R.drawable.toggle_rotation_1 : R.drawable.toggle_rotation_0;
                break;
        }
        return iconRes;
    }
}
