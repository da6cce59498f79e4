/*
 * Wraps one private SharedPreferences file named "prefs" with typed getters and setters for flags,
 * counters, overlay and notification settings, alarm codes, trigger ids and device lists. Each
 * write opens its own editor and calls apply, so the value is visible to readers in this process
 * at once while the disk write happens in the background. Sets are not stored as native string
 * sets: they are joined with "||" into one string and split back on load, so elements must not
 * contain "||". The add and remove helpers load the whole set, change it, and rewrite it only when
 * membership actually changed.
 */
package com.soldara.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soldara.objects.ParsedIntFloat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // Every instance opens the same file by name, so separate AppPreferences objects read and
        // write shared state.
        this.prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void disableNagging() {
        // Only this method writes stop_nagging, and only ever as true.
        putBoolean("stop_nagging", true);
    }

    public boolean isStopNagging() {
        return prefs.getBoolean("stop_nagging", false);
    }

    public int getStartCount() {
        return prefs.getInt("startcount", 0);
    }

    public void setStartCount(int startCount) {
        putInt("startcount", startCount);
    }

    public long getLastCheckTime() {
        // Defaults to the current time when never set
        return prefs.getLong("liapq", System.currentTimeMillis());
    }

    public void setLastCheckTime(long value) {
        putLong("liapq", value);
    }

    public boolean isPurchased() {
        return prefs.getBoolean("p", false);
    }

    /**
     * Turning the flag on also stores the code; turning it off removes only "p", so isPurchased
     * falls back to false while any stored unlock_code stays in place.
     */
    public void setPurchased(boolean value, String code) {
        if (value) {
            putBoolean("p", true);
            putString("unlock_code", code);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("p");
            editor.apply();
        }
    }

    public boolean isOverlayVisible() {
        // An unset key reads as visible.
        return prefs.getBoolean("overlay_visible", true);
    }

    public void setOverlayVisible(boolean value) {
        putBoolean("overlay_visible", value);
    }

    public String getOverlayTheme() {
        return prefs.getString("overlay_theme", null);
    }

    public void setOverlayTheme(String value) {
        putString("overlay_theme", value);
    }

    /**
     * Removing the key makes getOverlayTheme return null again, the same as before any theme was
     * set.
     */
    public void clearOverlayTheme() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("overlay_theme");
        editor.apply();
    }

    public String getNotificationTheme() {
        return prefs.getString("notification_theme", null);
    }

    public void setNotificationTheme(String value) {
        putString("notification_theme", value);
    }

    public void clearNotificationTheme() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("notification_theme");
        editor.apply();
    }

    public boolean isTriggerCountChanged() {
        return prefs.getBoolean("triggercount_changed", false);
    }

    public void setTriggerCountChanged(boolean value) {
        putBoolean("triggercount_changed", value);
    }

    /**
     * Uses its own key, separate from triggercount_changed, so the two flags are set and read
     * independently.
     */
    public void setTriggerChanged(boolean value) {
        putBoolean("trigger_changed", value);
    }

    public boolean isTriggerChanged() {
        return prefs.getBoolean("trigger_changed", false);
    }

    public boolean isServiceStarted() {
        // An unset key reads as started, unlike the other boolean flags here that default to
        // false.
        return prefs.getBoolean("service_started", true);
    }

    public void setServiceStarted(boolean value) {
        putBoolean("service_started", value);
    }

    /**
     * Returns null until setOverlayPosition has stored the "side;percentY" pair, which is split
     * back into its two parts.
     */
    public ParsedIntFloat getOverlayPosition() {
        String serialized = prefs.getString("overlay_pos", null);
        if (serialized != null) {
            // Splitting the stored text yields the side first and the percentY text second, e.g.
            // "1;0.76" gives the array {"1", "0.76"}.
            return new ParsedIntFloat(serialized.split(";"));
        } else {
            return null;
        }
    }

    public void setOverlayPosition(int side, float percentY) {
        // percentY is kept to two decimals, e.g. side 1 and percentY 0.756f give Math.round(75.6f)
        // = 76, then 0.76, stored as "1;0.76".
        String serialized = side + ";" + Math.round(percentY * 100f) / 100f;
        putString("overlay_pos", serialized);
    }

    public HashSet<Long> getDismissedTriggers() {
        return loadLongSet("dismissed_trigger");
    }

    public void clearDismissedTriggers() {
         // Removing the key and saving an empty set both read back as an empty set.
         removeKey("dismissed_trigger");
    }

    public void addDismissedTrigger(Long triggerId) {
        addToLongSet("dismissed_trigger", triggerId);
    }

    public void setDismissedTriggers(HashSet<Long> dismissedTriggers) {
        saveLongSet("dismissed_trigger", dismissedTriggers);
    }

    public void removeDismissedTrigger(long triggerId) {
        removeFromLongSet("dismissed_trigger", triggerId);
    }

    public HashSet<Integer> getActivateAlarms() {
        return loadIntSet("activate_alarms");
    }

    public void setActivateAlarms(HashSet<Integer> alarms) {
        saveIntSet("activate_alarms", alarms);
    }

    public void removeActivateAlarm(int alarmCode) {
        removeFromIntSet("activate_alarms", alarmCode);
    }

    public void removeDeactivateAlarm(int alarmCode) {
        removeFromIntSet("deactivate_alarms", alarmCode);
    }

    public void setDeactivateAlarms(HashSet<Integer> alarms) {
        saveIntSet("deactivate_alarms", alarms);
    }

    public HashSet<Integer> getDeactivateAlarms() {
        return loadIntSet("deactivate_alarms");
    }

    /**
     * Both keys go through one editor, so a single apply removes them together.
     */
    public void clearAlarms() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("activate_alarms");
        editor.remove("deactivate_alarms");
        editor.apply();
    }

    public HashSet<String> getDirectTriggeredActions() {
        return loadStringSet("direct_triggered_actions");
    }

    public void clearDirectTriggeredActions() {
        removeKey("direct_triggered_actions");
    }

    public void addDirectTriggeredAction(String action) {
        addToStringSet("direct_triggered_actions", action);
    }

    public void removeDirectTriggeredAction(String action) {
        removeFromStringSet("direct_triggered_actions", action);
    }

    public void addActiveNotification(String activeNotification) {
        addToStringSet("active_notification", activeNotification);
    }

    public void removeActiveNotification(String activeNotification) {
        removeFromStringSet("active_notification", activeNotification);
    }

    public HashSet<String> getActiveNotifications() {
        return loadStringSet("active_notification");
    }

    public HashSet<String> getDiscoverableBtDevices() {
        return loadStringSet("discoverable_bt_devices");
    }

    public void setDiscoverableBtDevices(HashSet<String> prevDiscoverableBtDevices) {
        saveStringSet("discoverable_bt_devices", prevDiscoverableBtDevices);
    }

    public HashSet<String> getActiveHiddenBtDevices() {
        return loadStringSet("active_hidden_bt_devices");
    }

    public void addActiveHiddenBtDevice(String device) {
        addToStringSet("active_hidden_bt_devices", device);
    }

    public void removeActiveHiddenBtDevice(String device) {
        removeFromStringSet("active_hidden_bt_devices", device);
    }

    public void setActiveHiddenBtDevices(HashSet<String> activeHiddenBtDevices) {
        saveStringSet("active_hidden_bt_devices", activeHiddenBtDevices);
    }

    private void removeFromStringSet(String key, String value) {
        // Writes back only when the value was present, so removing an absent value causes no
        // write.
        HashSet<String> hashSet = loadStringSet(key);
        if (hashSet.contains(value)) {
            hashSet.remove(value);
            saveStringSet(key, hashSet);
        }
    }

    private void removeFromIntSet(String key, int value) {
        HashSet<Integer> hashSet = loadIntSet(key);
        if (hashSet.contains(value)) {
            // HashSet has only remove(Object), so the int is boxed to Integer and matches the
            // stored Integer elements.
            hashSet.remove(value);
            saveIntSet(key, hashSet);
        }
    }

    private void removeFromLongSet(String key, long value) {
        HashSet<Long> hashSet = loadLongSet(key);
        if (hashSet.contains(value)) {
            // The long is boxed to Long here, which is the element type the set was loaded with,
            // so equality holds.
            hashSet.remove(value);
            saveLongSet(key, hashSet);
        }
    }

    private void addToStringSet(String key, String value) {
        HashSet<String> hashSet = loadStringSet(key);
        if (!hashSet.contains(value)) {
            hashSet.add(value);
            saveStringSet(key, hashSet);
        }
    }

    private void addToLongSet(String key, Long value) {
        HashSet<Long> hashSet = loadLongSet(key);
        if (!hashSet.contains(value)) {
            hashSet.add(value);
            saveLongSet(key, hashSet);
        }
    }

    private void saveStringSet(String key, HashSet<String> set) {
        SharedPreferences.Editor editor = prefs.edit();
        // TextUtils.join uses each element's toString in HashSet iteration order; an empty set
        // gives an empty string, which the loaders read back as an empty set.
        String serialized = TextUtils.join("||", set);
        editor.putString(key, serialized);
        editor.apply();
    }

    private void saveLongSet(String key, HashSet<Long> set) {
        SharedPreferences.Editor editor = prefs.edit();
        String serialized = TextUtils.join("||", set);
        editor.putString(key, serialized);
        editor.apply();
    }

    private void saveIntSet(String key, HashSet<Integer> set) {
        SharedPreferences.Editor editor = prefs.edit();
        String serialized = TextUtils.join("||", set);
        editor.putString(key, serialized);
        editor.apply();
    }

    private void removeKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    private HashSet<String> loadStringSet(String key) {
        HashSet<String> set = new HashSet<>();
        // The empty-string default makes a missing key and a saved empty set both produce an empty
        // set, and trim also treats whitespace-only text as empty.
        String serialized = prefs.getString(key, "");
        if (serialized.trim().length() > 0) {
            // The pipes are escaped because split takes a regular expression where a bare | means
            // alternation; "a||b" gives {"a", "b"}.
            Collections.addAll(set, serialized.split("\\|\\|"));
        }
        return set;
    }

    private HashSet<Long> loadLongSet(String key) {
        HashSet<Long> set = new HashSet<>();
        String serialized = prefs.getString(key, "");
        if (serialized.trim().length() > 0) {
            for (String sid : serialized.split("\\|\\|")) {
                // A piece that is not a valid long throws NumberFormatException and stops the
                // load.
                set.add(Long.valueOf(sid));
            }
        }
        return set;
    }

    private HashSet<Integer> loadIntSet(String key) {
        HashSet<Integer> alarms = new HashSet<>();
        String serialized = prefs.getString(key, "");
        if (serialized.trim().length() > 0) {
            for (String sid : serialized.split("\\|\\|")) {
                // As with the long set, a non-numeric piece throws NumberFormatException.
                alarms.add(Integer.valueOf(sid));
            }
        }
        return alarms;
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        // SharedPreferences treats a null value as removing the key, so setOverlayTheme(null)
        // behaves like clearOverlayTheme.
        editor.putString(key, value);
        editor.apply();
    }

    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setIconPack(String s) {
        putString("icon_pack", s);
    }

    public String getIconPack() {
        return prefs.getString("icon_pack", null);
    }

    public boolean isHideFullscreen() {
        return prefs.getBoolean("hide_fullscreen", false);
    }

    public void setHideFullscreen(boolean hideFullscreen) {
        putBoolean("hide_fullscreen", hideFullscreen);
    }

    public boolean isShortcutSecureMode() {
        return prefs.getBoolean("shortcut_secure_mode", true);
    }

    public void setShortcutSecureMode(boolean value) {
        putBoolean("shortcut_secure_mode", value);
    }

    public int getDisplayMode() {
        // -1 is what callers receive when no display mode has been stored yet.
        return prefs.getInt("displaymode", -1);
    }

    public void setDisplayMode(int value) {
        putInt("displaymode", value);
    }

    public HashSet<String> getNotificationTriggers() {
        return loadStringSet("notification_trigger");
    }

    public void removeNotificationTrigger(long triggerId, String appName) {
        // Entries are stored as "triggerId:appName", e.g. 5 and "Mail" become "5:Mail", so removal
        // needs exactly the same pair that was added.
        removeFromStringSet("notification_trigger", triggerId + ":" + appName);
    }

    public void addNotificationTrigger(long triggerId, String appName) {
        addToStringSet("notification_trigger", triggerId + ":" + appName);
    }

    public void setActiveTriggers(LinkedHashSet<Long> triggers) {
        // Writes directly through putString instead of the set helpers, so the LinkedHashSet
        // iteration order is kept in the stored text.
        putString("active_trigger", TextUtils.join("||", triggers));
    }


    /**
     * Rebuilds the ids in stored order; a repeated id keeps only its first position because the
     * result is a LinkedHashSet.
     */
    public LinkedHashSet<Long> getActiveTriggers() {

        LinkedHashSet<Long> triggers = new LinkedHashSet<>();
        String serialized = prefs.getString("active_trigger", "");
        if (serialized.trim().length() > 0) {
            ArrayList<String> sidList = new ArrayList<>();
            Collections.addAll(sidList, serialized.split("\\|\\|"));
            for (String sid : sidList) {
                triggers.add(Long.valueOf(sid));
            }
        }
        return triggers;
    }
}
