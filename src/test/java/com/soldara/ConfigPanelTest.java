/*
 * Robolectric tests of the trigger config panels, reached the way a user reaches them. Panels are
 * opened either through the new-trigger wizard as a premium user, or by reopening a stored
 * trigger's config from its detail screen. Each test fills a panel as a user would and checks
 * isValid where the panel should refuse or allow saving. It then finishes and asserts the config
 * array and name that the created trigger carries. Some tests also check how the trigger matches
 * events, or what the settings record after saving.
 */
package com.soldara;

import static com.soldara.TestApp.settle;
import static com.soldara.TestApp.settleUntil;
import static com.soldara.TriggerEditingTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.vending.billing.InAppBillingService;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerEvent;
import com.soldara.objects.TriggerMatch;
import com.soldara.settings.SettingsManager;
import com.soldara.views.trigger.TriggerConfigView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ConfigPanelTest {

    SettingsManager prefs;
    TriggerListActivity list;
    DialogFragment wizard;

    @Before
    public void setUp() {
        // Every test starts from freshly reset settings, and tearDown cleans up after it.
        prefs = freshPrefs();
    }

    @After
    public void tearDown() {
        cleanUp();
    }

    /** A premium user (bought through the billing stand-in) picks the type in the wizard and goes to its panel. */
    TriggerConfigView openPanel(int type) {
        // The purchase is recorded before the list activity is built, so the list starts already
        // seeing it.
        InAppBillingService.addPurchaseForTest(RuntimeEnvironment.getApplication().getPackageName(), "sl_pro", 0);
        list = Robolectric.buildActivity(TriggerListActivity.class).setup().get();
        // The wizard is opened only once the settings report the app enabled.
        settleUntil(prefs::isEnabled);
        wizard = openWizard(list);
        pickType(wizard, type);
        next(wizard);
        TriggerConfigView panel = find(wizard.getView(), TriggerConfigView.class);
        // Every panel opened from the wizard must start out unable to save.
        assertFalse(panel.isValid());
        return panel;
    }

    /** Next to the app page, one quick toggle, Finish: the intent that opens the detail screen. */
    Intent finish(TriggerConfigView panel) {
        // Finishing requires the panel to have reported a valid config.
        assertTrue(panel.isValid());
        next(wizard);
        return finishWithToggle(list, wizard);
    }

    static Trigger created(Intent detailIntent) {
        // The detail screen's intent carries the new trigger under the extra "newtrigger".
        return detailIntent.getParcelableExtra("newtrigger");
    }

    @Test
    public void bluetoothDeviceChoiceMatchesItsConnectEvent() {
        // A bonded device named "Car kit" gives the device list a row to click.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Car kit");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

        TriggerConfigView panel = openPanel(3);
        clickRow((ListView) panel.findViewById(R.id.lv_bt_device_list), "Car kit");
        Trigger trigger = created(finish(panel));

        assertEquals("Car kit", trigger.name);
        // The config is the address followed by the name, and the name also becomes the trigger
        // name.
        assertArrayEquals(new String[] {"00:11:22:33:44:55", "Car kit"}, trigger.activateFilters);
        // Events are matched by address alone, so only the chosen address activates the trigger.
        assertEquals(TriggerMatch.MATCH_ACTIVATE, trigger.matchEvent(new TriggerEvent(3, new String[] {"00:11:22:33:44:55"}, true)));
        assertEquals(TriggerMatch.NO_MATCH, trigger.matchEvent(new TriggerEvent(3, new String[] {"66:77:88:99:AA:BB"}, true)));
    }

    @Test
    public void wifiNetworkChangedFromPreviewMatchesTheNewNetwork() {
        int home = addWifiNetwork("Home");
        int attic = addWifiNetwork("Attic");
        TriggerDetailActivity detail = openStoredTrigger(Robolectric.buildActivity(TriggerListActivity.class), wifiTrigger(home));
        detail.findViewById(R.id.ll_triggerconfig).performClick();
        settle();
        DialogFragment config = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("trigger");
        TriggerConfigView panel = find(config.getView(), TriggerConfigView.class);
        // A panel opened on an existing config starts valid.
        assertTrue(panel.isValid());
        clickRow((ListView) panel.findViewById(R.id.lv_apn_list), "Attic");
        // OK writes the new choice back into the detail screen's trigger and fills in its name
        // field.
        config.getView().findViewById(R.id.tv_bt_ok).performClick();
        settle();

        assertArrayEquals(new String[] {String.valueOf(attic), "Attic"}, detail.trigger.activateFilters);
        assertEquals("Attic", ((TextView) detail.findViewById(R.id.et_trigger_name)).getText().toString());
        assertEquals(TriggerMatch.MATCH_ACTIVATE, detail.trigger.matchEvent(new TriggerEvent(4, new String[] {String.valueOf(attic)}, true)));
        assertEquals(TriggerMatch.NO_MATCH, detail.trigger.matchEvent(new TriggerEvent(4, new String[] {String.valueOf(home)}, true)));
    }

    @Test
    public void placeEntryBecomesGeofenceConfig() {
        TriggerConfigView panel = openPanel(5);
        ((EditText) panel.findViewById(R.id.et_latitude)).setText("48.2");
        ((EditText) panel.findViewById(R.id.et_longitude)).setText("16.37");
        // With latitude and longitude but no radius, the panel is invalid, so Next keeps the pager
        // on page 1 and shows the panel's help text as a toast.
        next(wizard);
        assertEquals(1, ((ViewPager) wizard.getView().findViewById(R.id.vp_pager)).getCurrentItem());
        assertEquals(list.getString(R.string.help_enter_geofence), toastText());
        ((EditText) panel.findViewById(R.id.et_radius)).setText("150");
        ((EditText) panel.findViewById(R.id.et_label)).setText("Office");
        Trigger trigger = created(finish(panel));

        assertEquals("Office", trigger.name);
        // The label becomes the name, and the config keeps the four fields in order as typed.
        assertArrayEquals(new String[] {"48.2", "16.37", "150", "Office"}, trigger.activateFilters);
    }

    @Test
    public void intentTagBecomesConfig() {
        TriggerConfigView panel = openPanel(8);
        assertEquals(list.getString(R.string.config_intent_trigger_action_activate),
                ((TextView) panel.findViewById(R.id.tv_activate_action)).getText().toString());
        ((EditText) panel.findViewById(R.id.et_intent_tag)).setText(" kitchen ");
        Trigger trigger = created(finish(panel));

        assertArrayEquals(new String[] {"kitchen"}, trigger.activateFilters);
    }

    @Test
    public void notificationAppChoiceIsWatchedAfterSave() {
        // A launcher entry labelled "Mail" gives the app list a row to click.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Main";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), mail);

        TriggerConfigView panel = openPanel(10);
        clickRow((ListView) panel.findViewById(R.id.lv_app_list), "Mail");
        save(finish(panel));

        Trigger row = prefs.getTriggers().get(0);
        assertArrayEquals(new String[] {"org.example.mail", "Mail"}, row.activateFilters);
        // After saving, the settings watch the package under the key made of the trigger id, a
        // colon and the package name.
        assertEquals(Collections.singleton(row.triggerId + ":org.example.mail"), prefs.getNotificationTriggers());
    }

    @Test
    public void weekdayAndTimesBecomeSchedule() {
        TriggerConfigView panel = openPanel(7);
        ((ViewGroup) panel.findViewById(R.id.ll_first_day_row)).getChildAt(0).performClick();
        setTime(panel, R.id.ll_start_time, 8, 0);
        // A start time alone is not enough; the panel becomes valid only once an end time is set
        // as well.
        assertFalse(panel.isValid());
        setTime(panel, R.id.ll_end_time, 17, 30);
        Trigger trigger = created(finish(panel));

        // The chosen day's slot holds "0800-1730", and all the other slots stay empty.
        assertArrayEquals(new String[] {"", "0800-1730", "", "", "", "", ""}, trigger.activateFilters);
    }

    void setTime(TriggerConfigView panel, int row, int hour, int minute) {
        // The click opens a time picker dialog tagged "timepicker" in the list's fragment manager.
        // The hour and minute are set on it, and its OK button applies them to the panel.
        panel.findViewById(row).performClick();
        settle();
        DialogFragment picker = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("timepicker");
        TimePicker time = (TimePicker) picker.getView().findViewById(R.id.tp_timepicker);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        picker.getView().findViewById(R.id.tv_bt_ok).performClick();
        settle();
    }
}
