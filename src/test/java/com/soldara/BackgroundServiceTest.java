/*
 * Robolectric tests that run BackgroundService end to end. Each test stores triggers of one type
 * through the base class helpers, starts the service, then feeds in the broadcasts, alarms,
 * notification callbacks or intents that the type listens to. It then asserts the shared status
 * set of active trigger ids and the notification or drawer entries shown. Several tests deliver
 * the event before the service starts, to check that the starting state is picked up at start.
 * Most also check that the opposite event clears the entries again. One test drives the trigger
 * list screen's start/stop button and the detail screen, checking that the status texts follow the
 * service.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.soldara.backgroundservice.BackgroundService;
import com.soldara.backgroundservice.GeofenceRequestFactory;
import com.soldara.backgroundservice.SLNotificationListener;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest extends ServiceTestBase {

    /**
     * The empty config used for trigger types that need no settings.
     */
    private static final String[] NONE = new String[0];

    @Test
    public void startStopButtonRunsTheServiceAndTheListFollowsItsStatus() {
        prefs.setLaunchCount(1);
        long id = save(1, NONE, "com.soldara");
        BackgroundService running = start(1);
        // Binds requests for the service to the instance already started, so the list activity
        // talks to that same object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class), running.onBind(null));
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
        ActivityController<TriggerListActivity> list = Robolectric.buildActivity(TriggerListActivity.class).setup();
        TriggerListActivity activity = list.get();
        idle();
        // Setting up the list screen started the service.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_running), text(activity, R.id.tv_service_status));
        // A headset-plug broadcast with state 1 activates the single trigger, and the list
        // reflects it both in its id set and in the count suffix of the trigger status.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(Collections.singleton(id), activity.activeTriggerIds);
        assertTrue(text(activity, R.id.tv_trigger_status).endsWith("(1 " + app.getString(R.string.active) + ")"));

        // Clicking the button while the service runs stops it, and the stop clears the active ids
        // as well as the stored trigger order and direct actions.
        activity.findViewById(R.id.fl_start_stop).performClick();
        idle();
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_stopped), text(activity, R.id.tv_service_status));
        assertTrue(activity.activeTriggerIds.isEmpty());
        assertTrue(prefs.getTriggerOrder().isEmpty() && prefs.getDirectTriggeredActions().isEmpty());

        activity.findViewById(R.id.fl_start_stop).performClick();
        idleFor(300);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_running), text(activity, R.id.tv_service_status));

        // Stop, switch the trigger off, start (nothing to run), switch it on: back on the list the service starts.
        activity.findViewById(R.id.fl_start_stop).performClick();
        switchOnDetailScreen(list);
        shadowOf(app).clearStartedServices();
        // With the trigger switched off, starting finds nothing to run, so no service is started
        // and the status text says so.
        activity.findViewById(R.id.fl_start_stop).performClick();
        TestApp.settle();
        assertEquals(app.getString(R.string.service_no_active_trigger), text(activity, R.id.tv_service_status));
        assertNull(shadowOf(app).getNextStartedService());
        switchOnDetailScreen(list);
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.service_running), text(activity, R.id.tv_service_status));
    }

    private static String text(TriggerListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the only trigger from the list, flips its status switch, saves and returns to the list. */
    private void switchOnDetailScreen(ActivityController<TriggerListActivity> list) {
        ListView events = (ListView) list.get().findViewById(R.id.lv_events);
        // Clicks position 1 of the list, passing the child view and item id at that same position,
        // as a real tap would.
        events.performItemClick(events.getChildAt(1), 1, events.getItemIdAtPosition(1));
        // The list is paused while the detail screen is open and resumed afterwards, so whatever
        // the list does on resume runs before the caller's assertions.
        list.pause();
        TriggerDetailActivity detail = Robolectric.buildActivity(TriggerDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.ll_status).performClick();
        detail.findViewById(R.id.fab_ok).performClick();
        // Saving completes only once the detail screen is finishing, so the test waits for that
        // before returning to the list.
        TestApp.settleUntil(detail::isFinishing);
        list.resume();
        TestApp.settle();
    }

    @Test
    public void headsetPowerAndCallFireOnTheirBroadcasts() {
        // This sticky battery broadcast is sent before the service starts, so the power trigger is
        // already active at start without any power-connected event.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        long headset = save(1, NONE, "com.soldara");
        long power = save(2, NONE, "com.soldara");
        long call = save(6, NONE, "com.soldara");
        start(0);
        assertEquals(Collections.singleton(power), status);
        assertEquals(1, notificationItems(2).size());

        // Plugging in the headset and taking a call each add their own trigger and notification
        // item to the power trigger's.
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(set(power, headset, call), status);
        assertEquals(1, notificationItems(1).size());
        assertEquals(1, notificationItems(6).size());

        // The three opposite events clear every trigger, and with them every notification.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(status.isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void bluetoothDeviceFiresOnItsConnectionAndOnTheProfilesAtStart() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        // Any List-returning call on this profile yields the one device, so through each
        // registered profile the service sees that device as connected. Boolean calls are true
        // only when given the proxy itself, and other calls get 0.
        BluetoothProfile headsetProfile = (BluetoothProfile) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BluetoothProfile.class}, (proxy, method, args) -> method.getReturnType() == List.class
                        ? Collections.singletonList(device) : method.getReturnType() == boolean.class ? proxy == args[0] : 0);
        // The same proxy is registered for each profile id in this list.
        for (int profile : new int[] {1, 2, 4, 5}) {
            shadowOf(adapter).setProfileProxy(profile, headsetProfile);
        }
        shadowOf(adapter).setEnabled(true);
        // The config holds the device address, so the trigger is active as soon as the service
        // finds the device connected at start.
        long id = save(3, new String[] {"AA:BB:CC:DD:EE:FF"}, "com.soldara");
        start(1);
        assertEquals(Collections.singleton(id), status);
        // The drawer entry is tagged with the package saved for the trigger.
        assertEquals("com.soldara", drawerItems(id).get(0).getTag());

        // A disconnect from a different address leaves the trigger active, so matching is done by
        // device.
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("11:22:33:44:55:66")));
        assertEquals(Collections.singleton(id), status);
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertTrue(status.isEmpty());
        assertTrue(drawerItems(id).isEmpty());
        // Connecting again brings the drawer entry back.
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals(1, drawerItems(id).size());
    }

    @Test
    public void wifiNetworkFiresOnConnectAndGoesAfterTheRecheck() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Network id 7 in the config matches the id set on the WifiInfo below.
        long id = save(4, new String[] {"7", "\"home\""}, "com.soldara");
        start(1);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(7);
        send(wifiState(NetworkInfo.State.CONNECTED).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        assertEquals(Collections.singleton(id), status);
        assertEquals(1, drawerItems(id).size());

        // After a disconnect, the trigger stays active through 9000 ms and is gone 1100 ms later.
        // The recheck therefore removes it between 9 and 10.1 seconds after the disconnect.
        send(wifiState(NetworkInfo.State.DISCONNECTED));
        idleFor(9000);
        assertEquals(Collections.singleton(id), status);
        idleFor(1100);
        assertTrue(status.isEmpty());
        assertTrue(drawerItems(id).isEmpty());

        // A recheck still pending when the service stops does not run.
        send(wifiState(NetworkInfo.State.CONNECTED).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
        send(wifiState(NetworkInfo.State.DISCONNECTED));
        stopService();
        // This waits longer than the recheck delay seen above, so the unchanged status shows that
        // the stop cancelled it.
        idleFor(11000);
        assertEquals(Collections.singleton(id), status);
    }

    private static Intent wifiState(NetworkInfo.State state) {
        // The detailed state is looked up by the coarse state's name, for example CONNECTED gives
        // DetailedState.CONNECTED, and the network is marked as wifi and available.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
    }

    @Test
    public void geofenceTransitionsFireAfterRegistrationFailsWithoutPlayServices() throws Exception {
        // The place is latitude, longitude and radius.
        String[] place = {"48.2", "16.3", "150"};
        long id = save(5, place, "com.soldara");
        start(0);
        // Real time passes between idle rounds, 20 rounds of 20 ms each, to give the asynchronous
        // registration attempt time to fail before the transitions are sent.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
        // The fence is built exactly as the service builds it, and is serialized into the
        // geofence-list extra so the service can read it from the intent.
        SafeParcelable fence = (SafeParcelable) new GeofenceRequestFactory(service, id, place).buildRequest();
        // Transition 1 in the extra is the entering case; it is changed to 2 below for leaving.
        Intent enter = new Intent("geo_fence").putExtra("com.google.android.location.intent.extra.transition", 1);
        SafeParcelableSerializer.serializeIterableToIntentExtra(Collections.singletonList(fence), enter,
                "com.google.android.location.intent.extra.geofence_list");
        send(enter);
        assertEquals(Collections.singleton(id), status);
        assertEquals(1, notificationItems(5).size());
        send(enter.putExtra("com.google.android.location.intent.extra.transition", 2));
        assertTrue(status.isEmpty());
        assertTrue(notificationItems(5).isEmpty());
    }

    @Test
    public void timeWindowFiresByItsAlarmsAndIsRescheduled() throws Exception {
        setClock(0, 10, 0);
        // There are seven day slots indexed by DAY_OF_WEEK minus 1. Only today's slot gets the
        // 11:00 to 13:00 window; on a Monday, for instance, DAY_OF_WEEK is 2 and the window goes
        // to index 1.
        String[] week = {"", "", "", "", "", "", ""};
        week[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] = "1100-1300";
        long id = save(7, week, "com.soldara");
        start(1);
        // At 10:00 the window has not begun, so nothing is active at start.
        assertTrue(status.isEmpty());

        setClock(0, 11, 0);
        fire("alarm_trigger_activate");
        assertEquals(Collections.singleton(id), status);
        assertEquals(1, drawerItems(id).size());

        setClock(0, 13, 0);
        fire("alarm_trigger_deactivate");
        assertTrue(status.isEmpty());
        assertTrue(drawerItems(id).isEmpty());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With a window on only this weekday, the next activation alarm falls seven days on at
        // 11:00.
        assertEquals(at(7, 11, 0), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    private void fire(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the first scheduled alarm whose pending intent carries the given action, then runs
        // the resulting work.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
                alarms.fireAlarm(alarm);
                idle();
                return;
            }
        }
        // Fails the test when no such alarm was scheduled.
        throw new AssertionError("no alarm " + action);
    }

    @Test
    public void directIntentFiresAndIsKeptWhileTheServiceIsDown() {
        // The config holds the tag, and the intents carry it in the extra "t".
        long id = save(8, new String[] {"tag1"}, "com.soldara");
        Intent activate = new Intent(app.getString(R.string.config_intent_trigger_action_activate)).putExtra("t", "tag1");
        Intent deactivate = new Intent(app.getString(R.string.config_intent_trigger_action_deactivate)).putExtra("t", "tag1");
        // Sent while the service is down; the trigger is still active once the service starts.
        send(activate);
        start(0);
        assertEquals(Collections.singleton(id), status);
        assertEquals(1, notificationItems(8).size());
        send(deactivate);
        assertTrue(status.isEmpty());
        assertTrue(notificationItems(8).isEmpty());
        send(activate);
        assertEquals(1, notificationItems(8).size());
        // A deactivate intent without the tag extra does not match, so the item stays.
        send(new Intent(deactivate.getAction()));
        assertEquals(1, notificationItems(8).size());
    }

    @Test
    public void alwaysActiveTriggerShowsUntilItIsSwitchedOff() {
        // Two triggers of the same type; only the first carries the extra argument "qt:5".
        long always = save(9, new String[] {"x"}, "com.soldara", "qt:5");
        long other = save(9, new String[] {"x"}, "com.soldara");
        start(1);
        assertEquals(set(always, other), status);
        assertEquals(2, drawerItems(always).size());
        Trigger trigger = prefs.getTrigger(always);
        // Switching the trigger off and saving it is picked up by the service after idling, with
        // no broadcast sent.
        trigger.active = false;
        prefs.saveTrigger(trigger, new ArrayList<Shortcut>(), false);
        idle();
        assertEquals(Collections.singleton(other), status);
        assertTrue(drawerItems(always).isEmpty());
        assertEquals(1, drawerItems(other).size());
    }

    @Test
    public void notificationOfTheAppFiresWhenPostedAndGoesWhenRemoved() {
        long id = save(10, new String[] {"com.other"}, "com.soldara");
        SLNotificationListener listener = Robolectric.setupService(SLNotificationListener.class);
        // A notification from the watched package is posted before the service starts and is seen
        // at start.
        StatusBarNotification posted = new StatusBarNotification("com.other", "com.other", 1, null, 0, 0, 0,
                new Notification(), Process.myUserHandle(), 0L);
        listener.onNotificationPosted(posted);
        start(0);
        assertEquals(Collections.singleton(id), status);
        assertEquals(1, notificationItems(10).size());
        // Removing the notification deactivates the trigger, and posting it again while the
        // service runs brings the item back.
        listener.onNotificationRemoved(posted);
        idle();
        assertTrue(status.isEmpty());
        assertTrue(notificationItems(10).isEmpty());
        listener.onNotificationPosted(posted);
        idle();
        assertEquals(1, notificationItems(10).size());
    }

    /**
     * Builds a set from the given ids, so the assertions do not depend on order.
     */
    private static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }
}
