package com.soldara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.soldara.backgroundservice.BackgroundService;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerUtils;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.TriggerDatabase;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TriggerEditingTest {

    SettingsManager prefs;

    @Before
    public void setUp() {
        prefs = freshPrefs();
    }

    @After
    public void tearDown() {
        InAppBillingService.clearPurchasesForTest();
        freshPrefs();
    }

    static SettingsManager freshPrefs() {
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TriggerDatabase.class, "instance", null);
        SettingsManager prefs = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setVersion(1);
        return prefs;
    }

    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static DialogFragment openWizard(TriggerListActivity list) {
        list.findViewById(R.id.bt_new).performClick();
        settle();
        return (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("trigger");
    }

    static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row of a list (or grid) that shows the text. */
    static void clickRow(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, text) != null) {
                list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static void pickType(DialogFragment wizard, int type) {
        ViewPager pager = (ViewPager) wizard.getView().findViewById(R.id.vp_pager);
        ListView types = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) types = (ListView) pager.getChildAt(i);
        }
        clickRow(types, TriggerUtils.getTriggerName(wizard.getActivity(), type));
    }

    static void next(DialogFragment wizard) {
        wizard.getView().findViewById(R.id.tv_bt_next).performClick();
        settle();
    }

    /** Picks the first quick toggle on the app page, then Finish; returns the trigger handed to the detail screen. */
    static Intent finishWithToggle(TriggerListActivity list, DialogFragment wizard) {
        StickyGridHeadersGridView grid = find(wizard.getView(), StickyGridHeadersGridView.class);
        clickRow(grid, QuickToggleUtils.getQuickToggleName(list, QuickToggleUtils.getQuickToggleIds()[0]));
        next(wizard);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TriggerDetailActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    static void save(Intent detailIntent) {
        TriggerDetailActivity detail = Robolectric.buildActivity(TriggerDetailActivity.class, detailIntent).setup().get();
        settle();
        detail.findViewById(R.id.fab_ok).performClick();
        settle();
        assertTrue(detail.isFinishing());
    }

    /** Back on the list; the service it starts answers its bind as the system would. */
    static void showList(ActivityController<TriggerListActivity> controller) {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundService.class), service.onBind(null));
        controller.pause().resume();
        settle();
    }

    static int addWifiNetwork(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        int id = wifi.addNetwork(conf);
        Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state);
        return id;
    }

    @Test
    public void createWifiTriggerThroughWizardSavesRowAndListsIt() {
        addWifiNetwork("Attic");
        int home = addWifiNetwork("Home");
        ActivityController<TriggerListActivity> controller = Robolectric.buildActivity(TriggerListActivity.class).setup();
        settle();
        TriggerListActivity list = controller.get();

        DialogFragment wizard = openWizard(list);
        pickType(wizard, 4);
        next(wizard);
        clickRow((ListView) wizard.getView().findViewById(R.id.lv_apn_list), "Home");
        next(wizard);
        save(finishWithToggle(list, wizard));

        ArrayList<Trigger> rows = prefs.getTriggers();
        assertEquals(1, rows.size());
        assertEquals("Home", rows.get(0).name);
        assertEquals(4, rows.get(0).type);
        assertArrayEquals(new String[] {String.valueOf(home), "Home"}, rows.get(0).activateFilters);
        assertArrayEquals(new String[] {"qt:" + QuickToggleUtils.getQuickToggleIds()[0]}, rows.get(0).deactivateFilters);

        showList(controller);
        ListView events = (ListView) list.findViewById(R.id.lv_events);
        assertEquals(View.GONE, list.findViewById(R.id.v_trigger_emptyview).getVisibility());
        assertNotNull(findText(events, "Home"));
    }
}
