/*
 * Robolectric tests that save triggers, start the service in a display mode and check what it
 * shows: ongoing notifications in mode 0, an overlay drawer in mode 1 and nothing in mode 2. Each
 * test saves triggers with save, calls start with the mode, then inspects the notification
 * manager, the window list or the drawer views. After every preference change or click the main
 * looper is idled, so the service's redraw has run before the assertion. Quick toggle entries
 * ("qt:N") are checked by their effect on the shadowed system services and by the drawable
 * resource each icon was built from.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.backgroundservice.WifiStateReceiver;
import com.soldara.notifications.SlothOverlay;
import com.soldara.objects.OverlayTheme;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class TriggerDisplayTest extends ServiceTestBase {

    /**
     * Filter array handed to every trigger the tests save; the tests expect such triggers to be
     * shown as soon as the service starts.
     */
    private static final String[] ALWAYS = {"x"};

    /**
     * Two triggers with two items and one item: notification id 1 must be the foreground
     * notification and ongoing, the second trigger's notification is expected at its id plus one,
     * and nine counts three items across both.
     */
    @Test
    public void notificationModePostsOneOngoingNotificationPerTriggerInTheForeground() {
        save(9, ALWAYS, "com.soldara", "qt:5");
        long second = save(9, ALWAYS, "com.soldara");
        start(0);
        Notification top = shadowOf(notifications()).getNotification(1);
        assertEquals(top, shadowOf(service).getLastForegroundNotification());
        assertTrue((top.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(shadowOf(notifications()).getNotification((int) second + 1));
        assertEquals(3, notificationItems(9).size());
    }

    @Test
    public void theNextButtonPagesThroughTheItems() {
        // Six items do not fit on one page: the test expects five views at first, two after one
        // Next, and five again after a second Next, so paging wraps back to the first page.
        save(9, ALWAYS, "com.soldara", "qt:1", "qt:2", "qt:3", "qt:5", "com.soldara", "qt:4");
        start(0);
        View page = apply(shadowOf(notifications()).getNotification(1));
        assertEquals(5, notificationItems(9).size());
        page.findViewById(R.id.next).performClick();
        idle();
        assertEquals(2, notificationItems(9).size());
        // The notification is inflated again, because the view from before the click was built
        // from the old content view.
        apply(shadowOf(notifications()).getNotification(1)).findViewById(R.id.next).performClick();
        idle();
        assertEquals(5, notificationItems(9).size());
    }

    /**
     * Inflates the notification's RemoteViews into real views with a throwaway FrameLayout parent,
     * so tests can find children by id and click them.
     */
    private View apply(Notification notification) {
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * The theme colour is saved before the service starts, so the first drawer must already use
     * it; a later save must restyle the running drawer.
     */
    @Test
    public void overlayModeShowsTheHandleAndTheDrawerInTheOverlayTheme() {
        OverlayTheme theme = prefs.getOverlayTheme();
        theme.textColor = 0xFF123456;
        prefs.saveOverlayTheme(theme);
        ComponentName gone = TestApp.installLauncherApp("com.example.gone", "Gone");
        long id = save(9, ALWAYS, "com.soldara", "qt:1", "com.example.gone");
        start(1);
        // The first window must be the overlay, and in this mode the foreground notification
        // carries only the generic service title.
        assertTrue(windows().get(0) instanceof SlothOverlay);
        assertEquals(app.getString(R.string.service_notification_title),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        View item = drawerItems(id).get(0);
        assertEquals("com.soldara", item.getTag());
        assertEquals("qt:1", drawerItems(id).get(1).getTag());
        assertEquals(0xFF123456, ((TextView) item.findViewById(R.id.tv_app_name)).getCurrentTextColor());

        // Saving a new theme while the service runs; idle lets the change reach the drawer without
        // a restart.
        theme.textColor = 0xFF654321;
        prefs.saveOverlayTheme(theme);
        idle();
        assertEquals(0xFF654321, ((TextView) drawerItems(id).get(0).findViewById(R.id.tv_app_name)).getCurrentTextColor());

        // An app removed after the drawer was built is not started, and the drawer goes on.
        shadowOf(app.getPackageManager()).removeActivity(gone);
        // Position 2 holds the "com.example.gone" entry, whose launcher activity no longer exists.
        drawerItems(id).get(2).performClick();
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first entry still launches afterwards, which shows the failed start did not break
        // the drawer.
        drawerItems(id).get(0).performClick();
        idle();
        assertEquals("com.soldara", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Mode 2 still counts the trigger as active in status but posts no notification and adds no
     * window; each later mode change must tear down the old display and draw the new one.
     */
    @Test
    public void displayMode2ShowsNothingAndAModeChangeRedraws() {
        long id = save(9, ALWAYS, "com.soldara");
        start(2);
        assertEquals(Collections.singleton(id), status);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(windows().isEmpty());

        prefs.setDisplayMode(0);
        idle();
        assertEquals(1, notificationItems(9).size());
        prefs.setDisplayMode(1);
        idle();
        assertEquals(1, drawerItems(id).size());
        assertTrue(notificationItems(9).isEmpty());
        prefs.setDisplayMode(2);
        idle();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    /**
     * Dismissing hides only that trigger's drawer items while the other stays, and restoring
     * brings its single item back.
     */
    @Test
    public void aDismissedTriggerIsHiddenUntilRestored() {
        long dismissed = save(9, ALWAYS, "com.soldara");
        long other = save(9, ALWAYS, "com.soldara");
        start(1);
        prefs.dismissTrigger(dismissed, true);
        idle();
        assertTrue(drawerItems(dismissed).isEmpty());
        assertEquals(1, drawerItems(other).size());
        prefs.restoreTrigger(dismissed, true);
        idle();
        assertEquals(1, drawerItems(dismissed).size());
    }

    @Test
    public void quickTogglesSwitchFromTheNotification() {
        // AsyncTasks run inline, so toggles that work in the background have finished before the
        // assertions read system state.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flashlight toggle needs the device to report a camera flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Known starting states: Wi-Fi on, Bluetooth off, ringer normal; one click on each toggle
        // must flip them to off, on and vibrate.
        wifi.setWifiEnabled(true);
        bluetooth.disable();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Slots 0 to 4 map to Wi-Fi, Bluetooth, ringer, flashlight and rotation, going by the
        // states and icons asserted below.
        save(9, ALWAYS, "qt:1", "qt:2", "qt:3", "qt:4", "qt:5");
        start(0);
        for (int slot = 0; slot < 5; slot++) {
            View action = notificationItems(9).get(slot);
            action.performClick();
            idle();
        }
        assertFalse(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Camera 0 having been opened is the evidence that the flashlight toggle ran.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        // Icons must follow the new states: the _0 drawable after Wi-Fi went off, _1 after the
        // flashlight and rotation went on.
        View root = apply(shadowOf(notifications()).getNotification(1));
        assertEquals(R.drawable.toggle_wifi_0, iconOf(root.findViewById(R.id.iv_action_qt_0)));
        assertEquals(R.drawable.toggle_flashlight_1, iconOf(root.findViewById(R.id.iv_action_qt_3)));
        assertEquals(R.drawable.toggle_rotation_1, iconOf(root.findViewById(R.id.iv_action_qt_4)));
    }

    @Test
    public void quickTogglesSwitchFromTheDrawerAndFollowTheSystemUntilTheServiceStops() {
        // Rotation starts off, so a click on the first drawer entry ("qt:5") must turn it on and
        // swap its icon.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        long id = save(9, ALWAYS, "qt:5", "qt:1");
        start(1);
        drawerItems(id).get(0).performClick();
        idle();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.toggle_rotation_1, iconOf(drawerItems(id).get(0).findViewById(R.id.iv_app_icon)));

        // Wi-Fi state changed from outside the app must still update the drawer icon, so the
        // service listens to the system broadcast.
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(R.drawable.toggle_wifi_0, iconOf(drawerItems(id).get(1).findViewById(R.id.iv_app_icon)));
        // After the service stops, no Wi-Fi receiver may stay registered.
        stopService();
        assertEquals(0, wifiMonitors());
    }

    @Test
    public void aTriggerSwitchedOffAfterTheOverlayWasSwipedAwayReleasesItsToggleMonitors() {
        long id = save(9, ALWAYS, "qt:1");
        save(9, ALWAYS, "com.soldara");
        start(1);
        // One Wi-Fi monitor is expected while the "qt:1" trigger is shown.
        assertEquals(1, wifiMonitors());
        // Simulates the overlay being swiped away before the trigger is switched off; the monitor
        // must still be released afterwards.
        service.onSlideEnd();
        Trigger trigger = prefs.getTrigger(id);
        trigger.active = false;
        prefs.saveTrigger(trigger, new ArrayList<Shortcut>(), false);
        idle();
        assertEquals(0, wifiMonitors());
    }

    /**
     * Counts the WifiStateReceiver instances registered for the Wi-Fi state action; other
     * receivers for that action are ignored.
     */
    private int wifiMonitors() {
        int monitors = 0;
        for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(
                new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION))) {
            monitors += receiver instanceof WifiStateReceiver ? 1 : 0;
        }
        return monitors;
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable ids; the view must be an ImageView holding a drawable.
     */
    private static int iconOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
