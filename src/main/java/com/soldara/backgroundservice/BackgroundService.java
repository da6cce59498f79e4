/*
 * Keeps the enabled triggers loaded, checks each one against device state and marks it active or
 * inactive. The device state includes power source, call state, Wi-Fi network, Bluetooth devices,
 * daily time windows, location, stored action sets and notification sets. onCreate loads triggers,
 * schedules alarms and registers receivers. onStartCommand runs the first evaluation, and
 * reloadTriggers rebuilds everything whenever the stored triggers change. Every state change goes
 * through activateTrigger or deactivateTrigger. These keep activeTriggers, the stored order, the
 * overlay or notification, widgets and a local status broadcast in step. Quick toggles shown in
 * the overlay are backed by system monitors, a cached state per toggle and a camera torch, all
 * released in onDestroy.
 */
package com.soldara.backgroundservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.soldara.R;
import com.soldara.TriggerListActivity;
import com.soldara.notifications.NullNotifier;
import com.soldara.notifications.OverlayCallbacks;
import com.soldara.notifications.OverlayHost;
import com.soldara.notifications.SlothOverlay;
import com.soldara.notifications.TriggerNotifier;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerEvent;
import com.soldara.objects.TriggerMatch;
import com.soldara.objects.TriggerUtils;
import com.soldara.settings.SettingsManager;
import com.soldara.util.LauncherUtils;
import com.soldara.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * As the OverlayHost, the service answers the overlay's calls: queryState reads a quick toggle,
 * setState flips one, and onSlideEnd handles a swipe that dismisses everything.
 */
public class BackgroundService extends BaseLocationService implements OverlayHost {

    /**
     * Handed out unchanged by onBind to every client that binds.
     */
    private final IBinder binder = new BackgroundServiceBinder(this);
    /**
     * Backs every persisted value used here: enabled triggers, dismissed ids, activation order,
     * alarms, display mode and themes.
     */
    SettingsManager triggerStore;
    /**
     * Null while nothing is shown. showTriggerNotification creates it for the first visible
     * trigger, and stopOverlay sets it back to null.
     */
    OverlayCallbacks overlay;

    /**
     * Created when the service object is built and used only to post and cancel the delayed Wi-Fi
     * recheck.
     */
    private final Handler handler = new Handler();

    /**
     * The current enabled triggers. reloadTriggers changes this list in place rather than
     * replacing it, so iteration elsewhere always sees the latest set.
     */
    ArrayList<Trigger> triggers;
    /**
     * One geofence request per location trigger (type 5). It is rebuilt on each reload and handed
     * to the geofencing API once the location client connects.
     */
    private final ArrayList<Geofence> geofences = new ArrayList<Geofence>();
    /**
     * Insertion order is activation order. This order is what setTriggerOrder persists and what
     * refreshOverlay replays. Dismissed triggers stay in this set.
     */
    final LinkedHashSet<Long> activeTriggers = new LinkedHashSet<Long>();
    /**
     * Reset to -1 on every reload.
     */
    int lastNetworkId = -1;
    /**
     * Guards scheduleRecheck so that only one delayed recheck is queued at a time; cancelRecheck
     * clears it.
     */
    boolean recheckPending = false;
    /**
     * Null when no trigger type needs system broadcast actions. It is registered on the service
     * context, unlike the quick-toggle monitors.
     */
    private TriggerReceiver actionReceiver;

    private OverlayEventReceiver triggerChangeReceiver;
    private Runnable recheckRunnable;

    // State Change Objects
    HashSet<String> connectedDevices;

    private WifiStateReceiver wifiReceiver;
    private BluetoothStateReceiver bluetoothReceiver;
    private RingerModeReceiver ringerReceiver;
    private ContentObserver rotationObserver;
    private Camera camera;
    private Tracker tracker;

    /**
     * Reset to 0 before the five Bluetooth profile proxy requests. Each request the adapter
     * refuses is counted at once.
     */
    int reportedProfiles = 0;
    /**
     * Set by onStartCommand when a location trigger exists. onLocationClientReady reads it once to
     * fetch a first position.
     */
    private boolean wantsLocation = false;
    /**
     * Set in onCreate when no trigger is enabled, so the start command that follows returns at
     * once.
     */
    private boolean noTriggers = false;
    /**
     * Ids the user hid while they were active. Reloaded from the store on each start command and
     * cleared per trigger when that trigger deactivates.
     */
    HashSet<Long> dismissedTriggers = new HashSet<Long>();
    /**
     * Set when a location trigger is removed, so the next client connection first removes the
     * geofences registered under the shared broadcast intent.
     */
    private boolean locationChanged = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Last known value per quick toggle id. SparseIntArray.get returns 0 for an id never stored,
     * which notifyStateChanged relies on.
     */
    private SparseIntArray cachedStates = new SparseIntArray();
    /**
     * This maps a quick toggle id to the ids of triggers whose apps include
     * "qt:<id>". The toggle's monitor stays registered while its set is not empty.
     */
    private HashMap<Integer, HashSet<Long>> listenersByType = new HashMap<Integer, HashSet<Long>>();


    /**
     * Ends the service at once when nothing is enabled. Otherwise it cancels stale alarms,
     * schedules new time windows, builds geofence requests and registers one receiver for the
     * union of system actions the triggers need.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        triggerStore = SettingsManager.getInstance(this);
        triggers = triggerStore.getEnabledTriggers();
        // Only localBroadcastManager and the receivers are left unset on this path. onDestroy
        // checks localBroadcastManager for null for that reason.
        if (triggers.size() == 0) {
            noTriggers = true;
            triggerStore.clearTriggerOrder();
            stopSelf();
            return;
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_overlay_tracker);
        // Alarms are cancelled before scheduleTimeWindows sets new ones, so no alarm from an
        // earlier run survives.
        triggerStore.cancelAllAlarms();
        // activeTriggers starts empty, so the stored order is cleared to match.
        triggerStore.clearTriggerOrder();
        // A set removes duplicate actions. For example, two Wi-Fi triggers that need the same
        // action add it to the filter only once.
        HashSet<String> actions = new HashSet<String>();
        for (Trigger trigger : triggers) {
            if (trigger.type == 5) {
                geofences.add(new GeofenceRequestFactory(this, trigger.triggerId,
                                trigger.activateFilters).buildRequest());
            } else if (trigger.type == 7) {
                scheduleTimeWindows(trigger.triggerId, trigger.activateFilters);
            }
            actions.addAll(Arrays.asList(TriggerUtils.getTriggerActions(this, trigger.type)));
        }
        if (actions.size() > 0) {
            actionReceiver = new TriggerReceiver(this);
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            registerReceiver(actionReceiver, filter);
        }
        // The in-app events below arrive over LocalBroadcastManager, so only this process can send
        // them.
        triggerChangeReceiver = new OverlayEventReceiver(BackgroundService.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("trigger_changed");
        filter.addAction("dismissed_trigger_changed");
        filter.addAction("hide_overlay");
        filter.addAction("show_overlay");
        filter.addAction("theme_updated");
        filter.addAction("iconpack_changed");
        filter.addAction("quick_toggle_click");
        filter.addAction("TRIGGER_DISMISSED");
        filter.addAction("notification_posted");
        filter.addAction("notification_removed");
        filter.addAction("displaymode_changed");
        localBroadcastManager.registerReceiver(triggerChangeReceiver, filter);
    }

    /**
     * Runs the first evaluation. Triggers that need a location are deferred to the location
     * client, and every other selected type is checked synchronously against current device state.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e("BGS", "onStartCommand");
        // START_NOT_STICKY keeps the system from restarting a service that already stopped itself
        // for lack of triggers.
        if (noTriggers) {
            return START_NOT_STICKY;
        }
        dismissedTriggers = triggerStore.getDismissedTriggerIds();
        // The changed flag is cleared before the reload. reloadTriggers is told to skip its own
        // evaluation because the loop below performs it.
        if (triggerStore.isTriggerChanged()) {
            triggerStore.notifyTriggersChanged(false);
            reloadTriggers(true);
        }
        // Types that have at least one dismissed trigger. Ids that match no current trigger add
        // nothing.
        HashSet<Integer> types = collectTypes(dismissedTriggers);

        // Determines types of triggers we have, evaluates them the first time.
        for (int type : getTriggerTypes()) {
            // A type is evaluated when it is compound or when one of its triggers is dismissed.
            // For example, if only type 2 has a dismissed trigger and type 6 is not compound, type
            // 2 is checked and type 6 is skipped.
            if (!TriggerUtils.isCompound(type) && !types.contains(type)) {
                continue;
            }
            // Location triggers are not evaluated here; onLocationClientReady reads wantsLocation.
            if (type == 5) {
                wantsLocation = true;
            } else {
                evaluateTriggers(type, getTriggersOfType(type));
            }
        }
        if (geofences.size() > 0 || locationChanged) {
            connectLocationClient();
        }
        // START_STICKY asks the system to recreate the service if it is killed while triggers
        // exist.
        return START_STICKY;
    }

    /**
     * Reloads triggers and re-evaluates all triggers that may be active, and
     * deactivates triggers that are no longer applicable.
     *
     * @param skip indicates that the service should not immediately evaluate triggers.
     */
    void reloadTriggers(boolean skip) {
        // An empty list stops the service exactly as onCreate does.
        ArrayList<Trigger> newTriggers = triggerStore.getEnabledTriggers();
        if (newTriggers.size() == 0) {
            triggerStore.clearTriggerOrder();
            stopSelf();
            return;
        }
        lastNetworkId = -1;
        HashSet<Long> newIds = new HashSet<Long>();
        // Geofences and alarms are rebuilt from the new list alone, so those of removed triggers
        // disappear with them.
        geofences.clear();
        triggerStore.cancelAllAlarms();
        HashSet<String> actions = new HashSet<String>();
        for (Trigger trigger : newTriggers) {
            newIds.add(trigger.triggerId);
            if (trigger.type == 5) {
                geofences.add(new GeofenceRequestFactory(
                                this, trigger.triggerId, trigger.activateFilters).buildRequest());
            } else if (trigger.type == 7) {
                scheduleTimeWindows(trigger.triggerId, trigger.activateFilters);
            }
            // findTrigger still searches the old list here, because triggers is replaced only
            // after this loop, so it returns the previous version of the edited trigger.
            if (activeTriggers.contains(trigger.triggerId)) {
                // If a trigger that is active is edited, we may need to rewrite
                // its action set, or delete it.
                Trigger oldTrigger = findTrigger(trigger.triggerId);
                if (oldTrigger != null) {
                    // Changed filters deactivate the trigger non-silently, so it can reactivate
                    // under its new conditions. Other edits only resync its quick toggles and
                    // overlay entry.
                    if (!trigger.matchesFilters(oldTrigger)) {
                        deactivateTrigger(trigger, false);
                    } else if (!trigger.equals(oldTrigger)) {
                        updateQuickToggles(trigger, oldTrigger);
                    }
                }
            }
            actions.addAll(Arrays.asList(TriggerUtils.getTriggerActions(this, trigger.type)));
        }
        // The old receiver is always dropped first, so the new filter fully replaces the old
        // action set.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (actions.size() > 0) {
            actionReceiver = new TriggerReceiver(this);
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            registerReceiver(actionReceiver, filter);
        } else if (actionReceiver != null) {
            actionReceiver = null;
        }
        // Triggers missing from the new list are deactivated silently. A removed location trigger
        // sets locationChanged so that its geofence is removed on the next connection.
        for (Trigger trigger : triggers) {
            if (!newIds.contains(trigger.triggerId)) {
                if (trigger.type == 5) {
                    locationChanged = true;
                }
                deactivateTrigger(trigger, true);
            }
        }
        triggers.clear();
        triggers.addAll(newTriggers);
        // With skip set, the caller is responsible for the evaluation and for connecting the
        // location client.
        if (skip) {
            return;
        }
        if (geofences.size() > 0 || locationChanged) {
            connectLocationClient();
        }
        // Only compound types are re-evaluated after a reload; other types wait for their next
        // system event.
        for (int type : getTriggerTypes()) {
            if (TriggerUtils.isCompound(type)) {
                evaluateTriggers(type, getTriggersOfType(type));
            }
        }
    }

    /**
     * Quick toggles are listed in apps as "qt:<number>". Only the numbers added or
     * removed between the two versions change listener registration. A non-numeric suffix throws
     * NumberFormatException.
     */
    private void updateQuickToggles(Trigger newTrigger, Trigger oldTrigger) {
        // Works by set difference. For example, an old list with qt:1 and qt:3 and a new list with
        // qt:3 and qt:5 removes the listener for 1, adds one for 5 and leaves 3 alone.
        HashSet<Integer> previous = new HashSet<Integer>();
        for (String action : oldTrigger.apps) {
            if (action.startsWith("qt:")) {
                previous.add(Integer.valueOf(action.substring(3)));
            }
        }
        HashSet<Integer> current = new HashSet<Integer>();
        for (String action : newTrigger.apps) {
            if (action.startsWith("qt:")) {
                current.add(Integer.valueOf(action.substring(3)));
            }
        }
        for (int q : previous) {
            if (!current.contains(q)) {
                removeListener(q, newTrigger.triggerId);
            }
        }
        for (int q : current) {
            if (!previous.contains(q)) {
                addListener(q, newTrigger.triggerId);
            }
        }
        if (overlay != null) {
            overlay.updateTrigger(newTrigger);
        }
    }

    /**
     * Returns a new list each call, so callers may iterate it while state changes.
     */
    private ArrayList<Trigger> getTriggersOfType(int type) {
        ArrayList<Trigger> result = new ArrayList<Trigger>();
        for (Trigger trigger : triggers) {
            if (trigger.type == type) {
                result.add(trigger);
            }
        }
        return result;
    }

    /**
     * Maps trigger ids to their types. Ids that match no current trigger are ignored.
     */
    private HashSet<Integer> collectTypes(HashSet<Long> ids) {
        HashSet<Integer> result = new HashSet<Integer>();
        for (Trigger trigger : triggers) {
            if (ids.contains(trigger.triggerId)) {
                result.add(trigger.type);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Clears the foreground notification and the overlay before the listeners and receivers
        // are released.
        stopOverlay();
        // The quick-toggle monitors are registered on the application context, so they are
        // released here, the torch is switched off and a pending Wi-Fi recheck is dropped.
        for (int type : listenersByType.keySet()) {
            // A monitor is registered exactly while its set is non-empty, so empty sets are
            // skipped to avoid unregistering something never registered.
            if (listenersByType.get(type).size() > 0) {
                unregisterMonitor(type);
            }
        }
        turnOffTorch();
        cancelRecheck();
        // The monitors above use the application context, while actionReceiver uses the service
        // context, so it is unregistered separately.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(triggerChangeReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each filter entry is one day, indexed by Calendar.DAY_OF_WEEK minus one (Sunday is entry 0),
     * written as "HHMM-HHMM". The method looks for the next start and the next end from now and
     * sets alarms for them.
     */
    void scheduleTimeWindows(long id, String[] filters) {
        Date startTime = null;
        Date endTime = null;
        // Get the current time.
        Calendar calendar = Calendar.getInstance();
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Time of day as an HHMM integer. For example, 14:30 becomes 1430, which compares directly
        // with the filter values.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);

        // Look at today's trigger to see if it's currently active, or upcoming.
        // If upcoming, schedule the start time.
        for (int i = 0; i < 8; i++) {
            // Walks from today through the same weekday next week and skips 0 by shifting up one.
            // For weekday 5: i=0 gives 5, i=2 gives 7, i=3 gives 8%8=0, which is below 5 so it
            // becomes 1, and i=7 gives 12%8=4, which becomes 5.
            int index = ((weekday + i) % 8);
            if (index < weekday) {
                index++;
            }
            // Days past the end of the array and blank days are skipped. A value that is not
            // numeric or has no "-" throws below.
            if (filters.length < index || filters[index - 1] == null
                    || filters[index - 1].trim().length() == 0) {
                continue;
            }
            String[] times = filters[index - 1].split("-");

            int start = Integer.valueOf(times[0]);
            int end = Integer.valueOf(times[1]);

            // A start counts today only if it is still ahead, while any later day's start counts.
            // At 1430 with today set to 0900-1700, today's start is skipped and tomorrow's 0900 is
            // used.
            if (startTime == null && (i == 0 && start > currentTime || i > 0)) {
                Calendar c = Calendar.getInstance();
                c.setTime(calendar.getTime());
                c.add(Calendar.DAY_OF_MONTH, i);
                c.set(Calendar.HOUR_OF_DAY, start / 100);
                // Splits HHMM into hour and minute. For example, 1745 gives hour 17 and minute 45.
                c.set(Calendar.MINUTE, start - (start / 100) * 100);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                startTime = c.getTime();
            }

            // With today at 0900-1700 and the time 1430, the end is today at 17:00 while the start
            // is tomorrow at 09:00. So only the deactivate alarm is set below, because the
            // activation alarm needs the start before the end.
            if (endTime == null && (i == 0 && end > currentTime || i > 0)) {
                // A window ending at midnight continues into the next day when
                // that day's window starts at 0000, so the end lies further on.
                if (end == 2400) {
                    int next = index + 1;
                    // Saturday (7) wraps to Sunday (1).
                    if (next > 7) {
                        next = 1;
                    }
                    if (filters.length >= next && filters[next - 1] != null
                            && filters[next - 1].trim().length() > 0) {
                        String[] nextTimes = filters[next - 1].split("-");
                        if (nextTimes[0].equals("0000")) {
                            // Skips this day's end and moves on. The next day then supplies the
                            // end, or keeps extending it if it also ends at 2400.
                            continue;
                        }
                    }
                }
                Calendar c = Calendar.getInstance();
                c.setTime(calendar.getTime());
                c.add(Calendar.DAY_OF_MONTH, i);
                c.set(Calendar.HOUR_OF_DAY, end / 100);
                c.set(Calendar.MINUTE, end - (end / 100) * 100);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                endTime = c.getTime();
            }
            // Stops at the first day that completes the pair, so later days never override it.
            if (startTime != null && endTime != null) {
                break;
            }
        }
        // The activation alarm is set only when the next start precedes the next end, that is,
        // when no window is running now.
        if (startTime != null && endTime != null
                && startTime.getTime() < endTime.getTime()) {
            triggerStore.scheduleActivateAlarm(startTime.getTime(), id);
        }
        // No end exists when every window runs on into the next day (0000-2400 each day).
        if (endTime != null) {
            triggerStore.scheduleDeactivateAlarm(endTime.getTime(), id);
        }
    }


    /**
     * Called by BaseLocationService when the client is connected.
     **/
    @Override
    protected void onLocationClientReady() {
        // The same action and request code 0 give the same PendingIntent for both removal and
        // adding, so removal targets geofences registered by earlier runs.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0,
                new Intent("geo_fence"), 0);

        // Removal comes before adding, so geofences of deleted triggers are dropped and the
        // current set is registered again.
        if (locationChanged) {
            LocationServices.GeofencingApi.removeGeofences(apiClient, pending);
        }
        if (geofences.size() > 0) {
            LocationServices.GeofencingApi.addGeofences(apiClient, geofences, pending);
            // Cleared at once, so only the first connection after a start command asks for an
            // immediate position.
            if (wantsLocation) {
                wantsLocation = false;
                // Let's also grab the location if we can
                Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (location != null) {
                    // 5 minute maximum age
                    int age = (int) ((System.currentTimeMillis() - location.getTime()) / 1000 / 60);

                    if (age < 5) {
                        handleLocation(location);
                    } else {
                        startLocationUpdates();
                    }
                } else {
                    // Couldn't get location, we'll start updates.
                    startLocationUpdates();
                }
            }
        } else {
            // With no geofences left, location updates are no longer needed.
            stopLocationUpdates();
        }
    }

    /**
     * Called by BaseLocationService when the service has location
     **/
    @Override
    protected void handleLocation(Location location) {
        // Location filters hold latitude, longitude and radius in entries 0 to 2. distanceBetween
        // writes metres into result[0], and a distance equal to the radius counts as inside.
        for (Trigger trigger : getTriggersOfType(5)) {
            Double latitude = Double.valueOf(trigger.activateFilters[0]);
            Double longitude = Double.valueOf(trigger.activateFilters[1]);
            float radius = Float.valueOf(trigger.activateFilters[2]);

            float[] result = new float[1];
            android.location.Location.distanceBetween(location.getLatitude(),
                    location.getLongitude(), latitude, longitude, result);

            if (result[0] <= radius) {
                setTriggerState(trigger, true);
            } else {
                setTriggerState(trigger, false);
            }
        }
    }

    /**
     * The first visible trigger creates the overlay and supplies the foreground notification.
     * Later triggers are only added to the existing overlay. Either way, the trigger's quick
     * toggles gain a listener.
     */
    private void showTriggerNotification(Trigger trigger) {
        if (overlay != null) {
            overlay.addTrigger(trigger);
        } else {
            overlay = createOverlay(triggerStore.getDisplayMode());
            Notification notification = overlay.addTriggerForNotification(trigger);

            // Unless the overlay is set to be shown, it starts hidden.
            if (!triggerStore.isOverlayShown()) {
                overlay.setVisible(false);
            }
            // Falls back to the generic service notification when the overlay supplies none.
            if (notification == null) {
                notification = buildNotification();
            }
            // Only an overlay that can be dismissed promotes the service to the foreground.
            if (overlay.canDismiss()) {
                startForeground(1, notification);
            }
        }
        // Entries in the form "qt:<id>" name quick toggles; the text after the prefix must be an
        // integer or valueOf throws.
        for (String action : trigger.apps) {
            if (action.startsWith("qt:")) {
                addListener(Integer.valueOf(action.substring(3)), trigger.triggerId);
            }
        }
    }

    /**
     * Opens the trigger list when tapped. PendingIntent request code 0 with flags 0 reuses a
     * matching existing PendingIntent.
     */
    private Notification buildNotification() {
        Intent intent = new Intent(getApplicationContext(), TriggerListActivity.class);
        // Reuse the existing list activity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setContentTitle(getString(R.string.service_notification_title))
                        .setContentText(getString(R.string.service_notification_subtitle))
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0))
                        .setSmallIcon(R.drawable.notify);
        // Older releases keep the builder's default priority.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        return builder.build();
    }

    /**
     * Modes 0, 1 and 2 map to the three overlay classes shown; any other mode returns null.
     */
    public OverlayCallbacks createOverlay(int mode) {
        OverlayCallbacks newoverlay = null;
        switch (mode) {
            case 0:
                newoverlay = new TriggerNotifier(getApplicationContext(),
                        triggerStore.getNotificationTheme(), this);
                break;
            case 1:
                newoverlay = new SlothOverlay(getApplicationContext(), triggerStore.getOverlayTheme(), this);
                break;
            case 2:
                newoverlay = new NullNotifier();
                break;
        }
        return newoverlay;
    }

    /**
     * stopForeground(true) also removes the notification. Clearing overlay makes the next
     * activation build a new one from the current display mode.
     */
    final void stopOverlay() {
        stopForeground(true);
        if (overlay != null) {
            overlay.dismiss();
            overlay = null;
        }
    }

    /**
     * Removes the trigger from the overlay and drops its quick toggle listeners, also when the
     * overlay was swiped away.
     */
    void removeFromOverlay(long id) {
        if (overlay != null) {
            overlay.removeTrigger(id);
        }
        removeTriggerListeners(id);
    }

    /**
     * Each case reads the relevant device state once and sets every trigger of that type from it.
     * Types not listed leave their triggers untouched.
     */
    private void evaluateTriggers(int type, ArrayList<Trigger> triggers) {
        switch (type) {
            case 8:
                Iterator<Trigger> iter = triggers.iterator();
                // A trigger of this type is active while its first filter is one of the stored
                // direct actions.
                HashSet<String> triggeredActions = triggerStore.getDirectTriggeredActions();
                while (iter.hasNext()) {
                    Trigger trigger = iter
                            .next();
                    setTriggerState(trigger, triggeredActions.contains(
                            trigger.activateFilters[0]));
                }
                break;
            case 10:
                Iterator<Trigger> iterator = triggers.iterator();
                // Active while the first filter is among the entries returned by
                // getActiveNotifications.
                HashSet<String> updatedPkgs = triggerStore.getActiveNotifications();
                while (iterator.hasNext()) {
                    Trigger trigger = iterator.next();
                    setTriggerState(trigger, updatedPkgs.contains(
                            trigger.activateFilters[0]));
                }

                break;
            case 2:
                // Registering a null receiver for the battery action only returns the last sticky
                // battery intent and registers nothing.
                Intent batteryStatus = registerReceiver(null, new IntentFilter(
                        android.content.Intent.ACTION_BATTERY_CHANGED));
                int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // Only AC and USB count as plugged in. Any other value, including -1 for a missing
                // extra, deactivates these triggers.
                boolean active = plugged == BatteryManager.BATTERY_PLUGGED_AC
                        || plugged == BatteryManager.BATTERY_PLUGGED_USB;

                for (Trigger t : triggers) {
                    setTriggerState(t, active);
                }
                break;
            case 6:
                TelephonyManager tm = (TelephonyManager) this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                for (Trigger t : triggers) {
                    // Only the off-hook state counts; a ringing or idle phone deactivates the
                    // trigger.
                    setTriggerState(t, tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
                }
                break;
            case 7:
                for (Trigger t : triggers) {
                    setTriggerState(t, LauncherUtils.isWithinSchedule(t.activateFilters));
                }
                break;
            case 9:
                // This type is active whenever it is evaluated.
                for (Trigger t : triggers) {
                    setTriggerState(t, true);
                }
                break;
            case 3:
                // While the adapter is on, no state is set in this case; the proxies are handed to
                // BluetoothProfileListener.
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A device without a Bluetooth adapter has no device to match.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    // I need a set of all devices
                    connectedDevices = new HashSet<String>();
                    // connectedDevices is emptied before the requests, so each evaluation starts
                    // with no known devices.
                    BluetoothProfileListener listener = new BluetoothProfileListener(
                            this, bluetoothAdapter);
                    // A refused proxy (HEALTH on newer releases) counts as reported, so the five are
                    // still reached.
                    reportedProfiles = 0;
                    if (!bluetoothAdapter.getProfileProxy(this, listener, BluetoothProfile.HEALTH)) reportedProfiles++;
                    if (!bluetoothAdapter.getProfileProxy(this, listener, BluetoothProfile.HEADSET)) reportedProfiles++;
                    if (!bluetoothAdapter.getProfileProxy(this, listener, BluetoothProfile.A2DP)) reportedProfiles++;
                    if (!bluetoothAdapter.getProfileProxy(this, listener, 4)) reportedProfiles++;
                    if (!bluetoothAdapter.getProfileProxy(this, listener, 5)) reportedProfiles++;
                } else {
                    // With Bluetooth off or absent, every Bluetooth trigger is deactivated.
                    for (Trigger t : triggers) {
                        setTriggerState(t, false);
                    }
                }
                break;
            case 4:
                WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                // -1 stands for no network while Wi-Fi is off. A trigger matches when its first
                // filter, parsed as an int, equals the connected network id.
                int networkId = -1;
                if (wifiManager.isWifiEnabled()) {
                    networkId = info.getNetworkId();
                }
                for (Trigger t : triggers) {
                    setTriggerState(t, networkId == Integer.valueOf(t.activateFilters[0]));
                }
                break;
        }
    }

    /**
     * The reported addresses are merged with the stored hidden devices. A trigger is active when
     * its address, filter entry 0, appears in the union.
     */
    void updateBluetoothTriggers(HashSet<String> addresses) {
        triggerStore.addDiscoverableBtDevices(addresses);
        HashSet<String> items = new HashSet<String>();
        items.addAll(addresses);
        items.addAll(triggerStore.getActiveHiddenBtDevices());

        // With no device addresses from either source, trigger states are left unchanged.
        if (items.size() > 0) {
            for (Trigger trigger : getTriggersOfType(3)) {
                setTriggerState(trigger, items.contains(trigger.activateFilters[0]));
            }
        }
    }

    /**
     * Deactivation here is never silent, so a change is broadcast and counted.
     */
    void setTriggerState(Trigger trigger, boolean state) {
        if (state) {
            activateTrigger(trigger);
        } else {
            deactivateTrigger(trigger, false);
        }
    }

    /**
     * Each trigger decides for itself whether the event activates or deactivates it. Any other
     * match result leaves its state unchanged.
     */
    void applyTriggerMatch(TriggerEvent triggerEvent) {
        for (Trigger trigger : triggers) {
            TriggerMatch match = trigger.matchEvent(triggerEvent);
            if (match == TriggerMatch.MATCH_ACTIVATE) {
                activateTrigger(trigger);
            } else if (match == TriggerMatch.MATCH_DEACTIVATE) {
                deactivateTrigger(trigger, false);
            }
        }
    }

    /**
     * Does nothing for a trigger that is not active. silent suppresses the status broadcast and
     * the analytics event, which reloadTriggers uses for deleted triggers.
     */
    private void deactivateTrigger(Trigger trigger, boolean silent) {
        if (activeTriggers.contains(trigger.triggerId)) {
            activeTriggers.remove(trigger.triggerId);
            // The stored order is rewritten after every removal, so it always mirrors
            // activeTriggers.
            triggerStore.setTriggerOrder(activeTriggers);
            removeFromOverlay(trigger.triggerId);
            // countActiveTriggers ignores dismissed ids, so the overlay closes once only hidden
            // triggers remain.
            if (countActiveTriggers() == 0) {
                stopOverlay();
            }

            // Remove the trigger if it was previously dismissed
            if (dismissedTriggers.contains(trigger.triggerId)) {
                dismissedTriggers.remove(trigger.triggerId);
                triggerStore.setDismissedTriggers(dismissedTriggers);
            }

            // Update any related widgets
            WidgetUpdater.onTriggerChanged(getApplicationContext(), trigger);

            if (!silent) {
                broadcastStatus();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("backgroundservice")
                        .setAction("trigger_triggered_deactivate")
                        .build());
            }
        }
    }

    /**
     * A newly active trigger is recorded and stored, and the trigger is shown unless it was
     * dismissed. Widgets are updated in both cases.
     */
    private void activateTrigger(Trigger trigger) {
        if (!activeTriggers.contains(trigger.triggerId)) {
            activeTriggers.add(trigger.triggerId);
            triggerStore.setTriggerOrder(activeTriggers);
            // Trigger is newly activated.
            if (!dismissedTriggers.contains(trigger.triggerId)) {
                showTriggerNotification(trigger);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("backgroundservice")
                        .setAction("trigger_triggered_activate")
                        .setLabel(TriggerUtils.getTriggerKey(trigger.type))
                        .build());
            }
            // Update any related widgets
            WidgetUpdater.saveTriggerAndUpdate(getApplicationContext(), trigger);

        }
        // Sent on every call, even when the trigger was already active.
        broadcastStatus();
    }

    /**
     * Listeners receive both sets as extras; a LinkedHashSet is itself a HashSet.
     */
    private void broadcastStatus() {
        Intent intent = new Intent("trigger_status_changed");
        intent.putExtra("activetrigger", activeTriggers);
        intent.putExtra("dismissedtrigger", dismissedTriggers);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Linear search of the current list; returns null for an id not present in it.
     */
    Trigger findTrigger(long id) {
        for (Trigger t : triggers) {
            if (t.triggerId == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * Queues a Wi-Fi connection check 10 seconds later. Repeated calls while one is pending are
     * ignored, and the runnable is created once and reused.
     */
    final void scheduleRecheck() {
        if (recheckPending) {
            return;
        }
        recheckPending = true;
        if (recheckRunnable == null) {
            recheckRunnable = new WifiConnectionChecker(this);
        }
        handler.postDelayed(recheckRunnable, 10000);
    }

    final void cancelRecheck() {
        // Removal uses the same runnable instance that scheduleRecheck posted, so the pending
        // check is cancelled.
        handler.removeCallbacks(recheckRunnable);
        recheckPending = false;
    }

    /**
     * Every active trigger becomes dismissed but stays active. countActiveTriggers then returns 0
     * until a new trigger activates.
     */
    @Override
    public void onSlideEnd() {
        stopOverlay();
        Iterator<Long> iter = activeTriggers.iterator();
        while (iter.hasNext()) {
            dismissedTriggers.add(iter.next());
        }
        triggerStore.setDismissedTriggers(dismissedTriggers);
        broadcastStatus();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("backgroundservice")
                .setAction("trigger_dismissed_all")
                .build());
    }

    /**
     * Returns the activation state for an action using a quick setting.
     *
     * @param which the quick action id
     * @param force when true, retrieves a fresh state versus using the cached value.
     * @return 0 if the setting is inactive, or a value depending on the type
     */
    @Override
    public int queryState(int which, boolean force) {
        // Uses the cached value unless the toggle has never been read or force is set. Each fresh
        // read is stored in the cache.
        int value = 1;
        if (cachedStates.indexOfKey(which) < 0 || force) {
            if (which == 1) {
                // determine if wifi is enabled or not
                WifiManager manager = (WifiManager) getApplicationContext()
                        .getSystemService(WIFI_SERVICE);
                value = manager.isWifiEnabled() ? 1 : 0;
            } else if (which == 2) {
                // No adapter reports 0, the same as disabled.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                value = 1;
                if (adapter != null) {
                    value = adapter.isEnabled() ? 1 : 0;
                } else {
                    value = 0;
                }
            } else if (which == 3) {
                AudioManager manager = (AudioManager) getApplicationContext()
                        .getSystemService(Context.AUDIO_SERVICE);
                // Return ringermode directly, we interpret it for an icon.
                value = manager.getRingerMode();
            } else if (which == 5) {
                int setting = Settings.System.getInt(getApplicationContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
                value = setting == 1 ? 1 : 0;
            } else {
                // Torch id 4 also lands here. Its cached value therefore starts at 0 and changes
                // only through notifyStateChanged.
                value = 0;
            }
            cachedStates.put(which, value);
        } else {
            value = cachedStates.get(which);
        }
        return value;
    }

    /**
     * Called by the overlay when a quick toggle is pressed.
     */
    @Override
    public void setState(int which) {
        toggleSystemSetting(which);
    }

    /**
     * Distinct types of the current triggers, rebuilt on every call.
     */
    public HashSet<Integer> getTriggerTypes() {
        HashSet<Integer> result = new HashSet<Integer>();
        for (Trigger trigger : triggers) {
            result.add(trigger.type);
        }
        return result;
    }

    /**
     * Counts active triggers that are not dismissed. For example, active {1, 2, 3} with dismissed
     * {2} gives 2.
     */
    public int countActiveTriggers() {
        int count = 0;
        for (long id : activeTriggers) {
            if (!dismissedTriggers.contains(id)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live set itself, so callers that modify it change the service's state.
     */
    public HashSet<Long> getActiveTriggers() {
        return activeTriggers;
    }

    public HashSet<Long> getDismissedTriggers() {
        return dismissedTriggers;
    }

    /**
     * Re-shows an active trigger, for example after it was edited; inactive ids are ignored.
     */
    void refreshTrigger(long triggerId) {
        if (activeTriggers.contains(triggerId)) {
            Trigger trigger = findTrigger(triggerId);
            showTriggerNotification(trigger);
        }
    }

    /**
     * The toggle's monitor is registered when its set grows to exactly one member. Toggle 4 has no
     * monitor in registerMonitor.
     */
    private void addListener(int type, long id) {
        if (!listenersByType.containsKey(type)) {
            listenersByType.put(type, new HashSet<Long>());
        }
        listenersByType.get(type).add(id);
        if (listenersByType.get(type).size() == 1) {
            registerMonitor(type);
        }
    }

    /**
     * When a trigger leaves a set and the set becomes empty, that toggle's monitor is released.
     * Emptying the torch set also switches the torch off. Empty sets stay in the map, which is why
     * onDestroy checks sizes.
     */
    public void removeTriggerListeners(long id) {
        // Remove the trigger from every listener set.
        for (int type : listenersByType.keySet()) {
            HashSet<Long> set = listenersByType.get(type);
            if (set.contains(id)) {
                set.remove(id);
                if (listenersByType.get(type).size() == 0) {
                    unregisterMonitor(type);
                    if (type == 4) {
                        turnOffTorch();
                    }
                }
            }
        }
    }

    /**
     * Acts only on the entry whose key equals type, with the same release rules as
     * removeTriggerListeners.
     */
    public void removeListener(int type, long id) {
        for (int key : listenersByType.keySet()) {
            HashSet<Long> set = listenersByType.get(key);
            if (key != type) {
                continue;
            }
            if (set.contains(id)) {
                set.remove(id);
                if (listenersByType.get(key).size() == 0) {
                    unregisterMonitor(key);
                    if (key == 4) {
                        turnOffTorch();
                    }
                }
            }
        }
    }

    /**
     * Flips the setting and passes the new value to notifyStateChanged. When nothing was changed,
     * result stays null and no update is sent.
     */
    final void toggleSystemSetting(int which) {
        Integer result = null;
        if (which == 1) {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            boolean enable = !manager.isWifiEnabled();
            manager.setWifiEnabled(enable);
            result = enable == true ? 1 : 0;

        } else if (which == 2) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                boolean enable = !adapter.isEnabled();
                if (enable) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }
                // With no Bluetooth adapter, result stays null.
                result = enable == true ? 1 : 0;
            }
        } else if (which == 3) {
            AudioManager manager = (AudioManager) getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            // Steps down through the modes: normal 2 becomes vibrate 1, which becomes silent 0,
            // which wraps back to normal.
            result = manager.getRingerMode() - 1;
            if (result < 0) {
                result = AudioManager.RINGER_MODE_NORMAL;
            }
            manager.setRingerMode(result);
        } else if (which == 4) {
            if (getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH)) {
                // The first press reads an uncached 0 and switches the torch on.
                // notifyStateChanged then caches 1, so the next press switches it off.
                boolean enable = queryState(4, false) == 0 ? true : false;
                // The camera work runs in ToggleTask. result is the requested state, not a
                // confirmed one.
                new ToggleTask(this).execute(enable);
                result = enable == true ? 1 : 0;
            }
        } else if (which == 5) {
            int status = Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0);
            if (status == 1) {
                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
                result = 0;
            } else {
                Settings.System.putInt(getApplicationContext().getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 1);
                result = 1;
            }
        }
        if (result != null) {
            notifyStateChanged(which, result);
        }
    }

    /**
     * Toggle 4 has no registered monitor, so it is not handled here.
     */
    private void unregisterMonitor(int toggleId) {
        if (toggleId == 1) {
            getApplicationContext().unregisterReceiver(wifiReceiver);
        } else if (toggleId == 2) {
            getApplicationContext().unregisterReceiver(bluetoothReceiver);
        } else if (toggleId == 3) {
            getApplicationContext().unregisterReceiver(ringerReceiver);
        } else if (toggleId == 5) {
            getApplicationContext().getContentResolver().unregisterContentObserver(rotationObserver);
        }
    }

    /**
     * Registered on the application context. Each registration creates a new receiver or observer
     * in its field, which unregisterMonitor later releases.
     */
    private void registerMonitor(int toggleId) {
        if (toggleId == 1) {
            wifiReceiver = new WifiStateReceiver(this);
            getApplicationContext().registerReceiver(wifiReceiver,
                    new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        } else if (toggleId == 2) {
            bluetoothReceiver = new BluetoothStateReceiver(this);
            getApplicationContext().registerReceiver(bluetoothReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        } else if (toggleId == 3) {
            ringerReceiver = new RingerModeReceiver(this);
            getApplicationContext().registerReceiver(ringerReceiver,
                    new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        } else if (toggleId == 5) {
            // The observer watches the auto-rotate setting URI, including URIs below it because
            // notifyForDescendants is true.
            rotationObserver = new AccelerometerRotationObserver(
                    this, new Handler());
            getApplicationContext().getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                    true, rotationObserver);
        }
    }

    void notifyStateChanged(int toggleId, int value) {
        // An uncached id reads as 0, so reporting 0 for it returns early without caching.
        int previous = cachedStates.get(toggleId);
        if (value == previous) {
            return;
        }
        cachedStates.put(toggleId, value);
        // No set exists when no trigger has listened to this toggle yet, for example after a click
        // in a stale notification.
        if (listenersByType.get(toggleId) == null) {
            return;
        }
        // Every trigger listening to this toggle has its tile updated in the overlay, if one
        // exists.
        for (long id : listenersByType.get(toggleId)) {
            if (overlay != null) {
                overlay.updateQuickToggle(id, toggleId, value);
            }
        }
    }

    /**
     * A non-null camera means the torch is already on, so the call returns. Camera.open returns
     * null on a device with no back-facing camera.
     */
    final void turnOnTorch() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera != null) {
                // No flash modes, or only one, means there is no torch mode to switch to.
                if (camera.getParameters().getSupportedFlashModes() == null
                        || camera.getParameters().getSupportedFlashModes().size() <= 1) {
                    // Release the camera when it offers no torch mode to switch to
                    camera.release();
                    camera = null;
                    return;
                }

                // A preview is started on a texture built with name 0 before torch mode is set.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();

                // enable the flash
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
            }
        } catch (Exception e) {
            // A camera opened before the failure is released, so the torch reads as off.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * The camera field doubles as the torch state; releasing the camera and clearing the field
     * marks the torch as off.
     */
    final void turnOffTorch() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Rebuilds the overlay in the new display mode and replays the visible triggers in activation
     * order. With no visible triggers, nothing changes here.
     */
    final void refreshOverlay(int newDisplayMode) {
        if (countActiveTriggers() > 0) {
            overlay.dismiss();
            overlay = createOverlay(newDisplayMode);

            // Only the first trigger goes through the notification path; the
            // rest are added to the overlay directly.
            boolean needsNotification = true;
            for (long id : activeTriggers) {
                // Dismissed triggers stay hidden in the rebuilt overlay.
                if (dismissedTriggers.contains(id)) {
                    continue;
                }
                if (!needsNotification) {
                    overlay.addTrigger(findTrigger(id));
                } else {
                    Notification notification = overlay.addTriggerForNotification(findTrigger(id));

                    // Unless the overlay is set to be shown, it starts hidden.
                    if (!triggerStore.isOverlayShown()) {
                        overlay.setVisible(false);
                    }

                    if (notification == null) {
                        notification = buildNotification();
                    }
                    // As in showTriggerNotification, only an overlay that can be dismissed keeps the
                    // service in the foreground; id 1 replaces the existing notification.
                    if (overlay.canDismiss()) {
                        startForeground(1, notification);
                    } else {
                        stopForeground(true);
                    }
                    needsNotification = false;
                }
            }
        }
    }
}
