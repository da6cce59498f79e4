/*
 * Gathers the app's settings and trigger records behind one shared object that reads and writes a
 * preference store and a trigger database, then announces changes as local broadcasts. Themes are
 * kept as JSON strings and fall back to resource defaults when absent or unparsable. Trigger saves
 * and deletes keep side data in step: shortcut image files, "triggerId:app" notification-trigger
 * entries, dismissed ids, the trigger-count flag and widgets. Scheduled alarms record their
 * request codes in two preference sets, positive for activation and negative for deactivation, so
 * cancelAllAlarms can rebuild matching PendingIntents later.
 */
package com.soldara.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.soldara.R;
import com.soldara.storage.AppPreferences;
import com.soldara.storage.TriggerDatabase;
import com.soldara.objects.NotificationTheme;
import com.soldara.objects.OverlayTheme;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerUtils;
import com.soldara.widget.WidgetUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {
    private static SettingsManager instance = null;
    private final Context context;
    private final TriggerDatabase triggerStore;
    private final AppPreferences preferenceStore;

    /**
     * Lazily creates the single instance on the first call; later calls ignore their context
     * argument and return the object built from the first one.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null)
            instance = new SettingsManager(context);

        return instance;
    }

    private SettingsManager(Context context) {
        this.context = context;
        this.triggerStore = TriggerDatabase.getInstance(context);
        this.preferenceStore = new AppPreferences(context);
    }

    public boolean isEnabled() {
        return preferenceStore.isPurchased();
    }

    /**
     * The purchase flag and order id are stored first. Only when turning off are stored triggers
     * of every polling type deactivated.
     */
    public void setEnabled(boolean value, String orderId) {
        preferenceStore.setPurchased(value, orderId);

        if (!value) {
            // Keeps just the types for which needsPolling is true, boxing them because
            // deactivateTriggersByType takes an Integer array.
            int[] types = TriggerUtils.getTriggerTypes();
            ArrayList<Integer> collapsed = new ArrayList<>();

            for (int type : types) {
                if (TriggerUtils.needsPolling(type))
                    collapsed.add(type);
            }

            Integer[] array = collapsed.toArray(new Integer[collapsed.size()]);

            // The broadcast and widget refresh happen only when the database reports that it
            // changed something.
            if (triggerStore.deactivateTriggersByType(array))
                notifyTriggersChanged(true);
        }
    }

    /**
     * A missing entry or a JSONException leaves selected null, so the caller gets the resource
     * defaults instead. A parse failure is swallowed silently.
     */
    public OverlayTheme getOverlayTheme() {
        String theme = preferenceStore.getOverlayTheme();
        OverlayTheme selected = null;

        if (theme != null) {
            try {
                selected = new OverlayTheme(new JSONObject(theme));

                // -1 marks an unset color. It is also the int value of opaque white (0xFFFFFFFF),
                // so a stored white toggle color reads back as the default toggle color.
                if (selected.toggleColor == -1)
                    selected.toggleColor = context.getResources().getColor(R.color.theme_toggle_default);

                // When the active color is unset, the inactive color is overwritten too, even if
                // it was stored. For example, with toggleColor 0xFF112233 and toggleActiveColor
                // -1, both active and inactive become 0xFF112233.
                if (selected.toggleActiveColor == -1) {
                    selected.toggleActiveColor = selected.toggleColor;
                    selected.toggleInactiveColor = selected.toggleColor;
                }
            } catch (JSONException ex) {
            }
        }

        return selected == null ? createDefaultOverlayTheme() : selected;
    }

    /**
     * The "theme_updated" broadcast is sent even when serialising fails, so listeners reload
     * whatever theme is still stored.
     */
    public void saveOverlayTheme(OverlayTheme theme) {
        try {
            preferenceStore.setOverlayTheme(theme.toJson().toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("theme_updated"));
    }

    /**
     * Clears the stored JSON and re-reads it, which yields the resource defaults when the cleared
     * entry comes back as null.
     */
    public OverlayTheme resetOverlayTheme() {
        preferenceStore.clearOverlayTheme();
        return getOverlayTheme();
    }

    public OverlayTheme createDefaultOverlayTheme() {
        OverlayTheme defaults = new OverlayTheme();
        defaults.backgroundColor = context.getResources().getColor(R.color.theme_background_default);
        defaults.triggerIconColor = context.getResources().getColor(R.color.theme_trigger_icon_default);
        defaults.textColor = context.getResources().getColor(R.color.theme_text_default);
        defaults.toggleColor = context.getResources().getColor(R.color.theme_toggle_default);
        defaults.toggleActiveColor = context.getResources().getColor(R.color.theme_toggle_active_default);
        defaults.toggleInactiveColor = context.getResources().getColor(R.color.theme_toggle_inactive_default);

        return defaults;
    }

    /**
     * Unlike the overlay theme, the parsed notification theme gets no -1 sentinel fix-ups. Missing
     * or bad JSON still falls back to the defaults.
     */
    public NotificationTheme getNotificationTheme() {
        String theme = preferenceStore.getNotificationTheme();
        NotificationTheme selected = null;

        if (theme != null) {
            try {
                selected = new NotificationTheme(new JSONObject(theme));
            } catch (JSONException ex) {
            }
        }

        return selected == null ? createDefaultNotificationTheme() : selected;
    }

    public void saveNotificationTheme(NotificationTheme theme) {
        try {
            preferenceStore.setNotificationTheme(theme.toJson().toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("theme_updated"));
    }

    public NotificationTheme resetNotificationTheme() {
        preferenceStore.clearNotificationTheme();
        return getNotificationTheme();
    }

    /**
     * Besides colors, the defaults include an action count and an accent alpha, both read as
     * integer resources.
     */
    public NotificationTheme createDefaultNotificationTheme() {
        NotificationTheme defaults = new NotificationTheme();


        defaults.actionCount = context.getResources().getInteger(R.integer.notificationtheme_actioncount_default);
        defaults.backgroundColor = context.getResources().getColor(R.color.notificationtheme_background_default);
        defaults.iconColor = context.getResources().getColor(R.color.notificationtheme_trigger_icon_default);
        defaults.quickToggleColor = context.getResources().getColor(R.color.notificationtheme_quick_toggle_background_default);
        defaults.quickToggleActiveColor = context.getResources().getColor(R.color.notificationtheme_quick_toggle_active_default);
        defaults.quickToggleInactiveColor = context.getResources().getColor(R.color.notificationtheme_quick_toggle_inactive_default);
        defaults.pageBackgroundColor = context.getResources().getColor(R.color.notificationtheme_paging_background_default);
        defaults.accentColor = context.getResources().getColor(R.color.notificationtheme_accent_default);
        defaults.accentLightAlpha = context.getResources().getInteger(R.integer.notificationtheme_accentcolorlight_alpha_default);

        return defaults;
    }

    public boolean isTriggerCountChanged() {
        return preferenceStore.isTriggerCountChanged();
    }

    public void setTriggerCountChanged(boolean value) {
        preferenceStore.setTriggerCountChanged(value);
    }

    public boolean isTriggerChanged() {
        return preferenceStore.isTriggerChanged();
    }

    /**
     * Always stores the flag. Passing false only clears it with no broadcast, while true also
     * sends "trigger_changed" and refreshes widgets, passing 0L as the trigger id.
     */
    public void notifyTriggersChanged(boolean update) {
        preferenceStore.setTriggerChanged(update);

        if (update) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("trigger_changed"));
            WidgetUpdater.notifyTriggerChanged(context, 0L);
        }
    }

    public boolean isServiceEnabled() {
        return preferenceStore.isServiceStarted();
    }

    public void setServiceEnabled(boolean value) {
        preferenceStore.setServiceStarted(value);
    }

    public ArrayList<Trigger> getTriggers() {
        return triggerStore.getAllTriggers();
    }

    public ArrayList<Trigger> getEnabledTriggers() {
        return triggerStore.getEnabledTriggers();
    }

    public Trigger getTrigger(long id) {
        return triggerStore.getTrigger(id);
    }

    /**
     * The trigger is read before the database delete so its shortcut image filenames are still
     * known. The id must refer to a stored trigger, because old is used without a null check.
     */
    public void deleteTrigger(long id) {
        Trigger old = getTrigger(id);

        triggerStore.deleteTrigger(id);

        //Delete the shortucts that are no longer needed
        for (Shortcut shortcut : old.shortcuts) {
            if (shortcut.imageFilename != null) {
                // Shortcut images kept with a trigger live in the files directory, where
                // saveTrigger moves them from the cache.
                File image = new File(context.getFilesDir(), shortcut.imageFilename);

                if (image.exists())
                    image.delete();
            }
        }

        HashSet<String> triggered = getNotificationTriggers();

        for (String trigger : triggered) {
            // Entries have the form "triggerId:app". An entry without a colon or with a
            // non-numeric id throws here.
            String[] info = trigger.split(":");
            long entryTrigger = Long.valueOf(info[0]);
            String entryApp = info[1];

            if (entryTrigger == id)
                removeNotificationTrigger(entryTrigger, entryApp);
        }

        // Deleting always marks the trigger count as changed, then broadcasts. The widget updater
        // gets the removed trigger object, not only its id.
        setTriggerCountChanged(true);
        notifyTriggersChanged(true);

        WidgetUpdater.onTriggerDeleted(context, old);
    }

    /**
     * Rebuilds trigger.shortcuts from the "sc:"-prefixed app entries. For example, "sc:42" parses
     * to 42 and picks every shortcut in the given list whose shortcutId is 42. An entry with a
     * non-numeric id after the prefix throws.
     */
    public void saveTrigger(Trigger trigger, ArrayList<Shortcut> shortcuts, boolean switchedOff) {
        trigger.shortcuts.clear();

        for (String app : trigger.apps) {
            if (app.indexOf("sc:") == 0) {
                long id = Long.valueOf(app.substring(3));

                for (Shortcut shortcut : shortcuts) {
                    if (shortcut.shortcutId == id) {
                        trigger.shortcuts.add(shortcut);

                        // Images of shortcuts not yet stored are moved from the cache into the
                        // files directory. The cache sweep further down would otherwise delete
                        // them.
                        if (!shortcut.stored && shortcut.imageFilename != null)
                            new File(context.getCacheDir(), shortcut.imageFilename).renameTo(new File(context.getFilesDir(), shortcut.imageFilename));
                    }
                }
            }
        }

        long id;

        // A triggerId of -1 marks a new trigger, and the id returned by insertTrigger is used for
        // the notification entry. Existing triggers are updated in place.
        if (trigger.triggerId == -1) {
            id = triggerStore.insertTrigger(trigger);
        } else {
            id = trigger.triggerId;

            triggerStore.updateTrigger(trigger);

            // Re-saving a switched-off trigger drops it from the dismissed set without
            // broadcasting.
            if (switchedOff)
                restoreTrigger(trigger.triggerId, false);

            HashSet<String> triggered = getNotificationTriggers();

            //Removed notification trigger
            for (String notif : triggered) {
                String[] info = notif.split(":");
                long entryTrigger = Long.valueOf(info[0]);
                String entryApp = info[1];

                // Drops this trigger's notification entries unless it is type 10 and the entry's
                // app equals its first activate filter. For example, trigger 7 of type 10 with
                // filter "a" and entries "7:a" and "7:b": only "7:b" is removed. For any other
                // type, all of trigger 7's entries go.
                if (entryTrigger == trigger.triggerId && (trigger.type != 10 || !trigger.activateFilters[0].equals(entryApp)))
                    removeNotificationTrigger(entryTrigger, entryApp);
            }
        }

        // Type 10 triggers always register their first activate filter, whether the trigger is new
        // or edited.
        if (trigger.type == 10)
            addNotificationTrigger(id, trigger.activateFilters[0]);

        // Runs after the renames above, so only cached "shortcut_" files not moved into the files
        // directory are deleted, such as images of shortcuts the user dropped.
        File dir = context.getCacheDir();

        //Remove any residue cached icons
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            for (File file : files) {
                if (file.getName().indexOf("shortcut_") == 0)
                    file.delete();
            }
        }

        // New triggers and saves of a trigger switched off raise the trigger count flag. Other
        // edits leave it unchanged.
        if (trigger.triggerId == -1 || switchedOff)
            setTriggerCountChanged(true);

        // Every save ends with the trigger-changed flag set and the broadcast sent.
        notifyTriggersChanged(true);
    }

    public HashSet<Long> getDismissedTriggerIds() {
        return preferenceStore.getDismissedTriggers();
    }

    public void clearDismissedTriggers() {
        preferenceStore.clearDismissedTriggers();
    }

    /**
     * Broadcasts "dismissed_trigger_changed" while dismissTrigger uses "TRIGGER_DISMISSED", so
     * listeners for one action do not see the other. Both carry the id as "triggerid".
     */
    public void restoreTrigger(Long id, boolean broadcast) {
        preferenceStore.removeDismissedTrigger(id);

        if (broadcast) {
            Intent intent = new Intent("dismissed_trigger_changed");
            intent.putExtra("triggerid", id);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void dismissTrigger(long id, boolean broadcast) {
        preferenceStore.addDismissedTrigger(id);

        if (broadcast) {
            Intent intent = new Intent("TRIGGER_DISMISSED");
            intent.putExtra("triggerid", id);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void setDismissedTriggers(HashSet<Long> ids) {
        preferenceStore.setDismissedTriggers(ids);
    }

    public HashSet<Integer> getActivateAlarmIds() {
        return preferenceStore.getActivateAlarms();
    }

    /**
     * The new request code is one above the highest recorded activate id, starting from 0. An
     * empty set gives 1, and {1, 3} gives 4, so activate ids stay positive and distinct.
     */
    public void scheduleActivateAlarm(long time, long trigger) {
        HashSet<Integer> alarms = getActivateAlarmIds();
        int id = 0;

        //Next id is one above the highest one in use
        for (Integer alarm : alarms) {
            if (alarm > id)
                id = alarm;
        }

        ++id;

        Intent intent = new Intent("alarm_trigger_activate");
        intent.putExtra("t", trigger);
        intent.putExtra("alarmid", id);

        // The id doubles as the PendingIntent request code, which keeps each alarm's intent
        // distinct so a new one does not replace an earlier pending alarm.
        PendingIntent pintent = PendingIntent.getBroadcast(context, id, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at the given wall-clock time in milliseconds but does not wake a sleeping
        // device.
        alarmManager.set(AlarmManager.RTC, time, pintent);

        // The id is recorded only after the alarm is set, by writing the whole set back.
        alarms.add(id);
        setActivateAlarmIds(alarms);
    }

    /**
     * Removes only the recorded id and does not cancel the AlarmManager alarm.
     */
    public void removeActivateAlarm(int id) {
        preferenceStore.removeActivateAlarm(id);
    }

    public void setActivateAlarmIds(HashSet<Integer> ids) {
        preferenceStore.setActivateAlarms(ids);
    }

    public void removeDeactivateAlarm(int id) {
        preferenceStore.removeDeactivateAlarm(id);
    }

    public void setDeactivateAlarmIds(HashSet<Integer> ids) {
        preferenceStore.setDeactivateAlarms(ids);
    }

    public HashSet<Integer> getDeactivateAlarmIds() {
        return preferenceStore.getDeactivateAlarms();
    }

    /**
     * Mirrors scheduleActivateAlarm downward: the new id is one below the lowest recorded,
     * starting from 0. An empty set gives -1, and {-1, -4} gives -5, so deactivate ids stay
     * negative.
     */
    public void scheduleDeactivateAlarm(long time, long trigger) {
        HashSet<Integer> alarms = getDeactivateAlarmIds();
        int id = 0;

        //Next id is one below the lowest one in use
        for (Integer alarm : alarms) {
            if (alarm < id)
                id = alarm;
        }

        --id;

        Intent intent = new Intent("alarm_trigger_deactivate");
        intent.putExtra("t", trigger);
        intent.putExtra("alarmid", id);

        PendingIntent pintent = PendingIntent.getBroadcast(context, id, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, time, pintent);

        alarms.add(id);
        setDeactivateAlarmIds(alarms);
    }

    /**
     * Rebuilds each PendingIntent from the same action and request code. Matching ignores extras,
     * so these intents without "t" or "alarmid" still cancel the scheduled alarms. Both id sets
     * are cleared afterwards.
     */
    public void cancelAllAlarms() {
        HashSet<Integer> alarms = getActivateAlarmIds();

        for (Integer id : alarms) {
            Intent intent = new Intent("alarm_trigger_activate");
            PendingIntent pintent = PendingIntent.getBroadcast(context, id, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pintent);
        }

        alarms = getDeactivateAlarmIds();

        for (Integer id : alarms) {
            Intent intent = new Intent("alarm_trigger_deactivate");
            PendingIntent pintent = PendingIntent.getBroadcast(context, id, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            alarmManager.cancel(pintent);
        }

        preferenceStore.clearAlarms();
    }

    public HashSet<String> getDirectTriggeredActions() {
        return preferenceStore.getDirectTriggeredActions();
    }

    public void clearDirectTriggeredActions() {
        preferenceStore.clearDirectTriggeredActions();
    }

    public void addDirectTriggeredAction(String action) {
        preferenceStore.addDirectTriggeredAction(action);
    }

    public void removeDirectTriggeredAction(String action) {
        preferenceStore.removeDirectTriggeredAction(action);
    }

    public HashSet<String> getActiveNotifications() {
        return preferenceStore.getActiveNotifications();
    }

    public HashSet<String> getNotificationTriggers() {
        return preferenceStore.getNotificationTriggers();
    }

    /**
     * Adds a "trigger:app" pairing that saveTrigger and deleteTrigger later split on ":" to match
     * by trigger id.
     */
    public void addNotificationTrigger(long trigger, String app) {
        preferenceStore.addNotificationTrigger(trigger, app);
    }

    public void removeNotificationTrigger(long trigger, String app) {
        preferenceStore.removeNotificationTrigger(trigger, app);
    }

    public HashSet<String> getDiscoverableBtDevices() {
        return preferenceStore.getDiscoverableBtDevices();
    }

    /**
     * Writes only when the set actually grew. Newly discoverable devices are taken out of the
     * active hidden ones so an address is not in both sets.
     */
    public void addDiscoverableBtDevices(HashSet<String> addresses) {
        HashSet<String> shown = getDiscoverableBtDevices();
        int count = shown.size();

        // Growth is detected by size. For example, shown {A} plus {A, B} goes from 1 to 2 and
        // triggers the write. The whole addresses set, including A, is then removed from the
        // hidden devices.
        shown.addAll(addresses);

        if (count != shown.size()) {
            removeActiveHiddenBtDevices(addresses);
            setDiscoverableBtDevices(shown);
        }
    }

    public void setDiscoverableBtDevices(HashSet<String> addresses) {
        preferenceStore.setDiscoverableBtDevices(addresses);
    }

    public HashSet<String> getActiveHiddenBtDevices() {
        return preferenceStore.getActiveHiddenBtDevices();
    }

    public void addActiveHiddenBtDevice(String address) {
        preferenceStore.addActiveHiddenBtDevice(address);
    }

    public void removeActiveHiddenBtDevice(String address) {
        preferenceStore.removeActiveHiddenBtDevice(address);
    }

    public void setActiveHiddenBtDevices(HashSet<String> addresses) {
        preferenceStore.setActiveHiddenBtDevices(addresses);
    }

    /**
     * Collects the given addresses that are currently hidden and writes the hidden set back only
     * when at least one matched.
     */
    public void removeActiveHiddenBtDevices(HashSet<String> addresses) {
        HashSet<String> hiddenDevices = getActiveHiddenBtDevices();
        HashSet<String> matches = new HashSet<>();

        for (String address : addresses) {
            if (hiddenDevices.contains(address))
                matches.add(address);
        }

        if (matches.size() > 0) {
            for (String match : matches)
                hiddenDevices.remove(match);

            setActiveHiddenBtDevices(hiddenDevices);
        }
    }

    /**
     * Each matching trigger's app list is rebuilt without pack. A trigger left with no apps is
     * deleted through deleteTrigger, which also cleans up its files and entries. Otherwise the
     * trigger is updated.
     */
    public void removeAppFromTriggers(String pack) {
        ArrayList<Trigger> triggers = triggerStore.getTriggersByApp(pack);

        for (Trigger trigger : triggers) {
            // The new array is sized for pack appearing exactly once in trigger.apps.
            String[] apps = new String[trigger.apps.length - 1];

            int i = 0;

            for (String app : trigger.apps) {
                if (!app.equals(pack))
                    apps[i++] = app;
            }

            trigger.apps = apps;

            if (trigger.apps.length == 0)
                deleteTrigger(trigger.triggerId);
            else
                triggerStore.updateTrigger(trigger);
        }

        // deleteTrigger already broadcasts, but this call also covers the updated triggers, once
        // per call.
        if (triggers.size() > 0)
            notifyTriggersChanged(true);
    }

    public boolean isOverlayShown() {
        return preferenceStore.isOverlayVisible();
    }

    /**
     * Stores visibility, then broadcasts "show_overlay" or "hide_overlay" to match the value.
     */
    public void setOverlayShown(boolean shown) {
        preferenceStore.setOverlayVisible(shown);

        if (shown)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("show_overlay"));
        else
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("hide_overlay"));
    }

    public long getLastUpdate() {
        return preferenceStore.getLastCheckTime();
    }

    public void setLastUpdate(long time) {
        preferenceStore.setLastCheckTime(time);
    }

    public int getLaunchCount() {
        return preferenceStore.getStartCount();
    }

    public void setLaunchCount(int value) {
        preferenceStore.setStartCount(value);
    }

    public void setRated() {
        preferenceStore.disableNagging();
    }

    public boolean hasRated() {
        return preferenceStore.isStopNagging();
    }

    /**
     * Writes the bitmap as PNG into the cache directory, where saveTrigger later moves a shortcut
     * image or deletes it if its name starts with "shortcut_". PNG is lossless, so the quality 100
     * has no effect. Returns false when opening, writing or closing throws an IOException.
     */
    public boolean saveBitmap(Bitmap bmp, String path) {
        File image = new File(context.getCacheDir(), path);
        boolean success = false;

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(image);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            success = true;
        } catch (IOException ex) {
            //No-op
        }

        return success;
    }

    /**
     * Stores the package name, broadcasts it as "iconpack_packagename", then refreshes widgets so
     * they pick up the new icons.
     */
    public void setIconPack(String packageName) {
        preferenceStore.setIconPack(packageName);

        Intent intent = new Intent("iconpack_changed");
        intent.putExtra("iconpack_packagename", packageName);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        WidgetUpdater.updateWidgets(context);
    }

    public String getIconPack() {
        return preferenceStore.getIconPack();
    }

    public boolean isHideInFullscreen() {
        return preferenceStore.isHideFullscreen();
    }

    public void setHideInFullscreen(boolean hideInFullscreen) {
        preferenceStore.setHideFullscreen(hideInFullscreen);
    }

    /**
     * -1 means no mode has been chosen yet. The first read picks 1 when any trigger exists and 0
     * otherwise, then persists that choice so later reads return it unchanged.
     */
    public int getDisplayMode() {
        int displayMode = preferenceStore.getDisplayMode();

        if (displayMode == -1) {
            displayMode = getTriggers().size() > 0 ? 1 : 0;
            preferenceStore.setDisplayMode(displayMode);
        }

        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        // The value is compared with the raw stored value, so setting the mode while it is still
        // -1 always counts as a change. The broadcast is sent only on a change.
        if (displayMode != preferenceStore.getDisplayMode()) {
            preferenceStore.setDisplayMode(displayMode);

            Intent intent = new Intent("displaymode_changed");
            intent.putExtra("displaymode", displayMode);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public boolean isShortcutSecureMode() {
        return preferenceStore.isShortcutSecureMode();
    }

    public void setShortcutSecureMode(boolean val) {
        preferenceStore.setShortcutSecureMode(val);
    }

    /**
     * The order is stored under the active-triggers preference. A LinkedHashSet keeps insertion
     * order and drops duplicate ids.
     */
    public void setTriggerOrder(LinkedHashSet<Long> order) {
        preferenceStore.setActiveTriggers(order);
    }

    public void clearTriggerOrder() {
        preferenceStore.setActiveTriggers(new LinkedHashSet<Long>());
    }

    public LinkedHashSet<Long> getTriggerOrder() {
        return preferenceStore.getActiveTriggers();
    }

    /**
     * Returns the trigger whose id is last in the stored order, or null when the order is empty.
     */
    public Trigger getLastTrigger() {
        LinkedHashSet<Long> order = getTriggerOrder();
        Trigger trigger = null;

        if (order.size() > 0) {
            ArrayList<Long> ordering = new ArrayList<>(order);
            trigger = getTrigger(ordering.get(ordering.size() - 1));
        }

        return trigger;
    }
}
