/*
 * Runs BackgroundService under Robolectric with triggers saved through SettingsManager. It records
 * the active-trigger set of each trigger_status_changed broadcast and reads what the service shows
 * in windows and notifications. The wall clock is moved by replacing the default time zone, so
 * epoch milliseconds never change and only Calendar's local reading does. cleanUp undoes this in
 * order: destroy the service, restore the zone, then drop the singletons. The overlay, drawer and
 * notification helpers read only views the service has already attached or posted, so they must
 * run after start and idle.
 */
package com.soldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldara.backgroundservice.BackgroundService;
import com.soldara.notifications.SlothOverlay;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.settings.SettingsManager;
import com.soldara.views.DrawerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Shared set-up of the service tests: fresh app singletons, triggers saved through SettingsManager,
 * the service started, the last trigger_status_changed broadcast, and what the service shows.
 */
abstract class ServiceTestBase {
    Application app;
    SettingsManager prefs;
    /**
     * Null until start and set back to null by stopService, so stopping twice does nothing the
     * second time.
     */
    ServiceController<BackgroundService> controller;
    BackgroundService service;
    /** The active triggers of the last trigger_status_changed broadcast. */
    Set<Long> status = new HashSet<>();
    /**
     * Captured when the test instance is created, before any setClock, so cleanUp can restore the
     * real zone for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshApp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = SettingsManager.getInstance(app);
        // Registered after reset, so it listens on the new LocalBroadcastManager that the service
        // will also use.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast replaces the whole set, so status holds only the most recent one;
                // the extra must be a serialized Set of Long.
                status = new HashSet<>((Set<Long>) intent.getSerializableExtra("activetrigger"));
            }
        }, new IntentFilter("trigger_status_changed"));
    }

    /** The service is stopped and the app singletons dropped, so no later test sees this test's app. */
    @After
    public void cleanUp() {
        // The service is destroyed before the singletons are dropped, so its shutdown runs against
        // the same app state it started with.
        stopService();
        TimeZone.setDefault(zone);
        TestApp.reset();
    }

    void stopService() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    long save(int type, String[] config, String... items) {
        // The name is the type plus the current trigger count, e.g. "T7-0" and then "T7-1" for two
        // type-7 saves, so each save has a name to look up its storage-assigned id by.
        String name = "T" + type + "-" + prefs.getTriggers().size();
        prefs.saveTrigger(new Trigger(name, true, type, config, items, false), new ArrayList<Shortcut>(), false);
        for (Trigger t : prefs.getTriggers()) {
            if (t.name.equals(name)) {
                return t.triggerId;
            }
        }
        // Reached only if no stored trigger has the generated name.
        throw new AssertionError(name);
    }

    BackgroundService start(int displayMode) {
        prefs.setDisplayMode(displayMode);
        // Flags 0 and start id 1 are passed to onStartCommand right after onCreate.
        controller = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        // Runs what onCreate and onStartCommand posted to the main looper before the service is
        // handed back.
        idle();
        return service = controller.get();
    }

    void idle() {
        // Runs only tasks already due, without advancing the looper clock; idleFor advances it by
        // the given time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void send(Intent intent) {
        // A system-wide broadcast, unlike local, which goes only through LocalBroadcastManager.
        app.sendBroadcast(intent);
        idle();
    }

    void local(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        idle();
    }

    /** Moves the wall clock the code reads (Calendar.getInstance) to half a minute past the given local time. */
    void setClock(int dayOffset, int hour, int minute) {
        long now = Calendar.getInstance().getTimeInMillis();
        // now minus now modulo one day is the start of the current UTC day.
        long dayStart = now - now % 86400000L;
        long wanted = dayStart + dayOffset * 86400000L + (hour * 60 + minute) * 60000L + 30000L;
        // The zone's raw offset is wanted minus now, so local time reads wanted while the instant
        // stays now. For example, at 10:00 UTC setClock(0, 23, 0) gives an offset of 13 h 0 min 30
        // s and a reading of 23:00:30. The extra 30 s puts boundary times like 06:00 strictly in
        // the past.
        TimeZone.setDefault(new java.util.SimpleTimeZone((int) (wanted - now), "test"));
    }

    /** The wall-clock time of the given local time, counted in days from today. */
    static long at(int dayOffset, int hour, int minute) {
        // Uses the current default zone, so after setClock the days count from the shifted local
        // day.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, dayOffset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    List<View> windows() {
        // Robolectric's window manager lists every view added as a window.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Puts a finger on the overlay handle, which attaches the drawer window, and returns it. */
    DrawerView openDrawer() {
        for (View v : windows()) {
            if (v instanceof SlothOverlay) {
                // A down event at (5, 5) with down time 0 on each SlothOverlay window.
                v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
            }
        }
        // Looks again after the touch, since the drawer window is added by the touch; null if none
        // was attached.
        for (View v : windows()) {
            if (v instanceof DrawerView) {
                return (DrawerView) v;
            }
        }
        return null;
    }

    /** The drawer's item views of the given trigger's section. */
    List<View> drawerItems(long triggerId) {
        List<View> items = new ArrayList<>();
        DrawerView drawer = openDrawer();
        // A null drawer leaves sections null, so the loop is skipped and the list comes back
        // empty.
        ViewGroup sections = drawer == null ? null : (ViewGroup) drawer.findViewById(R.id.ll_drawer);
        for (int i = 0; sections != null && i < sections.getChildCount(); i++) {
            // Each section is tagged with its trigger id; triggerId is boxed to Long, so only a
            // Long tag matches, and a null tag throws.
            if (sections.getChildAt(i).getTag().equals(triggerId)) {
                ViewGroup apps = (ViewGroup) sections.getChildAt(i).findViewById(R.id.ll_apps);
                for (int a = 0; a < apps.getChildCount(); a++) {
                    items.add(apps.getChildAt(a));
                }
            }
        }
        return items;
    }

    /** The visible action slots of the notification posted for a trigger of this type. */
    List<View> notificationItems(int type) {
        List<View> items = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            // The notification is found by its small icon: type 7 looks for drawable "trigger_7".
            // Notifications without a content view are skipped.
            if (n.contentView != null && n.getSmallIcon().getResId() == app.getResources()
                    .getIdentifier("trigger_" + type, "drawable", app.getPackageName())) {
                // Inflates the RemoteViews into a real view tree so slot visibility can be read.
                View root = n.contentView.apply(app, new FrameLayout(app));
                // Looks up the slots action_0 to action_7 by name and keeps only the visible ones,
                // in slot order.
                for (int i = 0; i < 8; i++) {
                    View action = root.findViewById(app.getResources().getIdentifier("action_" + i, "id", app.getPackageName()));
                    if (action.getVisibility() == View.VISIBLE) {
                        items.add(action);
                    }
                }
            }
        }
        return items;
    }
}
