/*
 * UI tests that create, edit, retype and delete triggers through the list screen, the wizard
 * dialog and the detail screen, plus static helpers that TriggerRulesTest reuses. The helpers
 * drive real views: openWizard presses New, pickType taps a row in the wizard's type list, next
 * presses Next, and finishWithToggle picks a quick toggle and finishes, returning the intent that
 * save turns into a detail screen and confirms. Nearly every step is followed by settle, so posted
 * work and fragment transactions run before the next step. Results are read back through
 * SettingsManager.getTriggers.
 */
package com.soldara;

import static com.soldara.TestApp.settleUntil;
import static com.soldara.TestApp.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldara.backgroundservice.BackgroundService;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerUtils;
import com.soldara.settings.SettingsManager;
import com.soldara.util.ToastHelper;
import com.soldara.views.AppSortListView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Predicate;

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

    /**
     * Settings for the current test, created fresh in setUp.
     */
    SettingsManager prefs;

    @Before
    public void setUp() {
        prefs = freshPrefs();
    }

    @After
    public void tearDown() {
        cleanUp();
    }

    /** Lets the app's own toasts run out, so none is left animating into the next test; back to an unpaid account. */
    static void cleanUp() {
        settle();
        settle();
        freshPrefs();
    }

    /**
     * Resets the test app before taking the SettingsManager singleton, then sets the launch count
     * to 1 on it.
     */
    static SettingsManager freshPrefs() {
        TestApp.reset();
        SettingsManager prefs = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLaunchCount(1);
        return prefs;
    }

    /** The text of the app's own toast (ToastHelper) last shown. */
    static String toastText() {
        // Reads the private static toastView field of ToastHelper by reflection; the call fails
        // with a NullPointerException if that field is null.
        return ((TextView) ReflectionHelpers.getStaticField(ToastHelper.class, "toastView")).getText().toString();
    }


    /**
     * The click is followed by settle so the wizard's fragment transaction commits; the result is
     * null if no fragment is tagged "trigger".
     */
    static DialogFragment openWizard(TriggerListActivity list) {
        list.findViewById(R.id.bt_new).performClick();
        settle();
        return (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("trigger");
    }

    /**
     * Depth-first search that tests the root before its children and returns the first match, or
     * null when nothing matches.
     */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup ends
        // the search at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns null, not an exception, when no view of the class exists, since casting null
     * succeeds.
     */
    static <T extends View> T find(View root, Class<T> cls) {
        return cls.cast(find(root, cls::isInstance));
    }

    /**
     * Matches only a TextView whose whole text equals the given string, case included.
     */
    static Predicate<View> showing(String text) {
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** Clicks the row of a list (or grid) that shows the text. */
    static void clickRow(AbsListView list, String text) {
        // Only attached children are searched, so the row must be laid out on screen; a row
        // scrolled out of view ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, showing(text)) != null) {
                // getPositionForView adds the first visible position, so the adapter position and
                // id passed match the tapped row.
                list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
                settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the type's row and lets no time pass, so a Next that follows comes within the panel's 100 ms delay. */
    static void pickType(DialogFragment wizard, int type) {
        ViewPager pager = (ViewPager) wizard.getView().findViewById(R.id.vp_pager);
        ListView types = null;
        // The pager holds several pages; the last ListView among its children is taken as the type
        // list, and with none the click below throws a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) types = (ListView) pager.getChildAt(i);
        }
        // A type's row position is its index in getTriggerTypes; a type missing from that array
        // leads to no click at all.
        int[] all = TriggerUtils.getTriggerTypes();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == type) {
                // setSelection scrolls the row into view, and settle lays it out, so that child
                // index i minus the first visible position exists; for example index 6 with row 2
                // first visible is child 4.
                types.setSelection(i);
                settle();
                types.performItemClick(types.getChildAt(i - types.getFirstVisiblePosition()), i, i);
            }
        }
    }

    static void next(DialogFragment wizard) {
        wizard.getView().findViewById(R.id.tv_bt_next).performClick();
        settle();
    }

    /** Picks the first quick toggle on the app page, then Finish; returns the intent that opens the detail screen. */
    static Intent finishWithToggle(TriggerListActivity list, DialogFragment wizard) {
        StickyGridHeadersGridView grid = find(wizard.getView(), StickyGridHeadersGridView.class);
        // The grid shows toggles by their display name, so the first toggle id's name selects its
        // cell.
        clickRow(grid, QuickToggleUtils.getQuickToggleName(list, QuickToggleUtils.getQuickToggleIds()[0]));
        next(wizard);
        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // read only once.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TriggerDetailActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    static void save(Intent detailIntent) {
        // The detail screen is built from the wizard's intent; confirming saves, and the wait
        // lasts until the activity finishes.
        TriggerDetailActivity detail = Robolectric.buildActivity(TriggerDetailActivity.class, detailIntent).setup().get();
        settle();
        detail.findViewById(R.id.fab_ok).performClick();
        settleUntil(detail::isFinishing);
    }

    /** The service the list starts answers its bind as the system would. */
    static void serveBinds() {
        // The service is created directly and its binder registered for the BackgroundService
        // component, so a bindService from the list connects to it.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundService.class), service.onBind(null));
    }

    static void showList(ActivityController<TriggerListActivity> controller) {
        serveBinds();
        // Pausing and resuming runs onResume again, which the tests rely on to show the newly
        // saved rows.
        controller.pause().resume();
        settle();
    }

    /**
     * Enables Wi-Fi, adds a network with the SSID in quotes as Android stores it and returns the
     * id addNetwork gives it.
     */
    static int addWifiNetwork(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        int id = wifi.addNetwork(conf);
        Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        // Sticky, so receivers registered later still see Wi-Fi as enabled.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state);
        return id;
    }

    @Test
    public void createWifiTriggerThroughWizardSavesRowAndListsIt() {
        // A second network makes the list hold more than one entry, so the test proves that "Home"
        // in particular was chosen.
        addWifiNetwork("Attic");
        int home = addWifiNetwork("Home");
        ActivityController<TriggerListActivity> controller = Robolectric.buildActivity(TriggerListActivity.class).setup();
        settle();
        TriggerListActivity list = controller.get();

        DialogFragment wizard = openWizard(list);
        // Type 4 leads through a network list (lv_apn_list) and then the app page before Finish.
        pickType(wizard, 4);
        next(wizard);
        clickRow((ListView) wizard.getView().findViewById(R.id.lv_apn_list), "Home");
        next(wizard);
        save(finishWithToggle(list, wizard));

        ArrayList<Trigger> rows = prefs.getTriggers();
        assertEquals(1, rows.size());
        assertEquals("Home", rows.get(0).name);
        assertEquals(4, rows.get(0).type);
        // The Wi-Fi filters are stored as the network id followed by the SSID without quotes.
        assertArrayEquals(new String[] {String.valueOf(home), "Home"}, rows.get(0).activateFilters);
        assertArrayEquals(new String[] {"qt:" + QuickToggleUtils.getQuickToggleIds()[0]}, rows.get(0).apps);

        showList(controller);
        ListView events = (ListView) list.findViewById(R.id.lv_events);
        // Once a row exists, the empty view must be gone.
        assertEquals(View.GONE, list.findViewById(R.id.v_trigger_emptyview).getVisibility());
        assertNotNull(find(events, showing("Home")));
    }

    /**
     * A type 4 trigger for the given network id with toggles 1, 2 and 4, in that order.
     */
    static Trigger wifiTrigger(int networkId) {
        return new Trigger("Home", true, 4, new String[] {String.valueOf(networkId), "Home"}, new String[] {"qt:1", "qt:2", "qt:4"}, true);
    }

    /** Stores the trigger as the app does, shows the list and taps its row. */
    static TriggerDetailActivity openStoredTrigger(ActivityController<TriggerListActivity> controller, Trigger trigger) {
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).saveTrigger(trigger, new ArrayList<>(), false);
        serveBinds();
        controller.setup();
        settle();
        ListView events = (ListView) controller.get().findViewById(R.id.lv_events);
        // The stored trigger is expected at list position 1, and tapping it records the intent for
        // its detail screen.
        events.performItemClick(events.getChildAt(1), 1, events.getItemIdAtPosition(1));
        TriggerDetailActivity detail = Robolectric.buildActivity(TriggerDetailActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        settle();
        return detail;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time 0 and the current uptime as event time; the event is recycled after dispatch
        // since it came from the pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void renameAndReorderOnDetailScreenUpdatesRow() {
        TriggerDetailActivity detail = openStoredTrigger(Robolectric.buildActivity(TriggerListActivity.class), wifiTrigger(3));
        assertEquals("Home", ((TextView) detail.findViewById(R.id.et_trigger_name)).getText().toString());
        assertEquals(TriggerUtils.getTriggerName(detail, 4), ((TextView) detail.findViewById(R.id.tv_trigger_type)).getText().toString());

        ((TextView) detail.findViewById(R.id.et_trigger_name)).setText("Home office");
        AppSortListView items = (AppSortListView) detail.findViewById(R.id.aslv_applist);
        View first = items.getChildAt(0);
        // Touches the centre of the first row, the one holding "qt:1".
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        touch(items, MotionEvent.ACTION_DOWN, x, y);
        // Held for a second, past the long-press timeout, so the list starts dragging the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Dragged 1.5 and then 2.5 row heights down, past the second and third rows, so "qt:1"
        // moves from first to last: {"qt:1","qt:2","qt:4"} becomes {"qt:2","qt:4","qt:1"}.
        touch(items, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.5f);
        settle();
        touch(items, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 2.5f);
        settle();
        touch(items, MotionEvent.ACTION_UP, x, y + first.getHeight() * 2.5f);
        settle();
        detail.findViewById(R.id.fab_ok).performClick();
        settleUntil(detail::isFinishing);

        Trigger row = prefs.getTriggers().get(0);
        assertEquals("Home office", row.name);
        assertArrayEquals(new String[] {"qt:2", "qt:4", "qt:1"}, row.apps);
        assertArrayEquals(new String[] {"3", "Home"}, row.activateFilters);
        // A typed name is expected to clear the default-name flag, while the filters stay as they
        // were.
        assertFalse(row.defaultName);
    }

    @Test
    public void typeChangedThroughTypeDialogIsSaved() {
        int home = addWifiNetwork("Home");
        TriggerDetailActivity detail = openStoredTrigger(Robolectric.buildActivity(TriggerListActivity.class),
                new Trigger("Headset", true, 1, new String[0], new String[] {"qt:1"}, true));
        // Each pass reopens the type dialog: first re-picking the current type 1, then switching
        // to 4, which adds the network step.
        for (int type : new int[] {1, 4}) {
            detail.findViewById(R.id.ll_trigger_type).performClick();
            settle();
            DialogFragment types = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("trigger");
            pickType(types, type);
            next(types);
        }
        // After type 4 the same dialog shows the network list; choosing "Home" and pressing Next
        // applies the type and sets the name to the SSID.
        clickRow((ListView) detail.getSupportFragmentManager().findFragmentByTag("trigger").getView().findViewById(R.id.lv_apn_list), "Home");
        next((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("trigger"));
        assertEquals(TriggerUtils.getTriggerName(detail, 4), ((TextView) detail.findViewById(R.id.tv_trigger_type)).getText().toString());
        assertEquals("Home", ((TextView) detail.findViewById(R.id.et_trigger_name)).getText().toString());
        detail.findViewById(R.id.fab_ok).performClick();
        settleUntil(detail::isFinishing);

        Trigger row = prefs.getTriggers().get(0);
        assertEquals(4, row.type);
        assertArrayEquals(new String[] {String.valueOf(home), "Home"}, row.activateFilters);
    }

    @Test
    public void deleteAfterConfirmationRemovesRow() {
        ActivityController<TriggerListActivity> controller = Robolectric.buildActivity(TriggerListActivity.class);
        TriggerDetailActivity detail = openStoredTrigger(controller, wifiTrigger(3));
        // Delete opens a confirmation dialog tagged "confirmDelete"; only its OK removes the
        // trigger and finishes the screen.
        detail.findViewById(R.id.iv_ab_delete_trigger).performClick();
        settle();
        DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("confirmDelete");
        confirm.getView().findViewById(R.id.tv_bt_ok).performClick();
        settleUntil(detail::isFinishing);

        assertTrue(prefs.getTriggers().isEmpty());
        // Resuming the list reloads it, and with no rows the empty view must show.
        controller.pause().resume();
        settle();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.v_trigger_emptyview).getVisibility());
    }

    @Test
    public void pollingTypeIsRefusedWithoutPremium() {
        TriggerListActivity list = Robolectric.buildActivity(TriggerListActivity.class).setup().get();
        settle();
        DialogFragment wizard = openWizard(list);
        // Type 3 needs premium, and freshPrefs leaves the account unpaid, so Next turns into an
        // upgrade button.
        pickType(wizard, 3);
        TextView nextButton = (TextView) wizard.getView().findViewById(R.id.tv_bt_next);
        assertEquals(list.getString(R.string.upgrade_to_premium), nextButton.getText().toString());
        next(wizard);

        // Next must close the wizard and open the "premium" dialog without starting the detail
        // screen.
        assertNull(list.getSupportFragmentManager().findFragmentByTag("trigger"));
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("premium"));
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
