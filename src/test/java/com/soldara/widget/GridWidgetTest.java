/*
 * Robolectric tests of the grid home-screen widget, covering GridWidgetProvider,
 * GridWidgetService, the trigger selection activity, WidgetUpdater, and the WidgetConfigDatabase
 * rows that hold each widget's selection and pin. Triggers are created through SettingsManager and
 * made active by ordering, and widgets are placed with ShadowAppWidgetManager. The tests then read
 * the rendered views, bind the service to read grid items, or build the selection activity from
 * the recorded intent. Robolectric records started activities and broadcasts rather than running
 * them, so each click is followed by idle(), and any activity it starts is built by hand.
 */
package com.soldara.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.soldara.GridWidgetTriggerSelectActivity;
import com.soldara.R;
import com.soldara.TestApp;
import com.soldara.TriggerListActivity;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerRecord;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.WidgetConfigDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GridWidgetTest {

    private Context ctx;
    private SettingsManager prefs;
    private WidgetConfigDatabase configs;
    private ShadowAppWidgetManager widgets;

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RemoteViewsService.class, "sRemoteViewFactories")).clear();
        ctx = RuntimeEnvironment.getApplication();
        prefs = SettingsManager.getInstance(ctx);
        configs = WidgetConfigDatabase.getInstance(ctx);
        widgets = shadowOf(AppWidgetManager.getInstance(ctx));

        // Every trigger in these tests lists com.example.mail, registered here as an installed
        // launcher app named Mail.
        TestApp.installLauncherApp("com.example.mail", "Mail");
    }

    @Test
    public void placedWidgetShowsLastActiveTriggerAndItsAppsWhichLaunchOnTap() {
        // Two app entries are given, yet the grid below shows a single item.
        long work = addTrigger("Work", "com.example.mail", "qt:1");
        setActive(work);
        // Creating the widget runs the provider's update, so the header and panels reflect the
        // active trigger at once.
        int wid = widgets.createWidget(GridWidgetProvider.class, R.layout.widget_grid);

        assertEquals("Work", header(wid));
        // The no-active panel is hidden because Work is active.
        assertEquals(View.GONE, widgets.getViewFor(wid).findViewById(R.id.fl_no_active_scenario).getVisibility());
        List<RemoteViews> items = itemsOf(wid);
        assertEquals(1, items.size());

        GridView grid = showInGrid(wid, items);
        View item = grid.getChildAt(0);
        assertEquals("Mail", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The click goes through the applied item view, and the resulting launch shows up as the
        // next started activity on the shadow application.
        grid.performItemClick(item, 0, 0);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.mail.Main", started.getComponent().getClassName());
    }

    @Test
    public void appWithAdaptiveIconGetsItsTile() {
        // An adaptive icon with a white background layer and a blue foreground checks that such
        // icons still bind a drawable in the item.
        shadowOf(ctx.getPackageManager()).setApplicationIcon("com.example.mail",
                new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        setActive(addTrigger("Work", "com.example.mail"));
        int wid = widgets.createWidget(GridWidgetProvider.class, R.layout.widget_grid);

        View item = itemsOf(wid).get(0).apply(ctx, new FrameLayout(ctx));
        assertNotNull(((ImageView) item.findViewById(R.id.iv_icon)).getDrawable());
    }

    @Test
    public void headerOpensSelectionAndChosenTriggerIsStoredAndShown() {
        long work = addTrigger("Work", "com.example.mail");
        long home = addTrigger("Home", "com.example.mail");
        setActive(work);
        int wid = widgets.createWidget(GridWidgetProvider.class, R.layout.widget_grid);

        Activity select = openSelection(wid);
        ListView list = (ListView) select.findViewById(R.id.lv_trigger_list);
        // The list follows trigger order, so the active Work is first and Home second.
        assertEquals(work, list.getAdapter().getItemId(0));
        // Tapping the Home row stores it as the widget's selection without a pin and finishes the
        // activity.
        shadowOf(list).performItemClick(1);
        idle();

        TriggerRecord record = configs.getWidgetConfig(wid, 0);
        assertEquals(home, record.selectedTriggerId);
        assertFalse(record.pinned);
        assertTrue(select.isFinishing());
        assertEquals("Home", header(wid));
        assertEquals(View.GONE, widgets.getViewFor(wid).findViewById(R.id.iv_pinned).getVisibility());
    }

    @Test
    public void pinSurvivesAnotherTriggerStartingAndUnpinLetsTheWidgetFollow() {
        long work = addTrigger("Work", "com.example.mail");
        long home = addTrigger("Home", "com.example.mail");
        setActive(work);
        int wid = widgets.createWidget(GridWidgetProvider.class, R.layout.widget_grid);

        Activity select = openSelection(wid);
        // Tapping the secondary-action badge of Home pins it to the widget, and the pinned icon
        // becomes visible.
        badge((ListView) select.findViewById(R.id.lv_trigger_list), 1).performClick();
        idle();
        assertTrue(configs.getWidgetConfig(wid, 0).pinned);
        assertEquals(View.VISIBLE, widgets.getViewFor(wid).findViewById(R.id.iv_pinned).getVisibility());

        // Saving Work again updates the widgets, but because Home is pinned the header stays Home.
        WidgetUpdater.saveTriggerAndUpdate(ctx, prefs.getTrigger(work));
        idle();
        assertEquals("Home", header(wid));

        select = openSelection(wid);
        // A second tap on the same badge removes the pin, and unlike a row tap it leaves the
        // activity open.
        badge((ListView) select.findViewById(R.id.lv_trigger_list), 1).performClick();
        idle();
        assertFalse(configs.getWidgetConfig(wid, 0).pinned);
        assertFalse(select.isFinishing());
        WidgetUpdater.saveTriggerAndUpdate(ctx, prefs.getTrigger(work));
        idle();
        // With the pin gone, the next update clears the selection to -1, and the header follows
        // the active trigger again.
        assertEquals(-1, configs.getWidgetConfig(wid, 0).selectedTriggerId);
        assertEquals("Work", header(wid));
    }

    @Test
    public void widgetFollowsSavedAndDeletedTriggersAndIconPackChanges() {
        long work = addTrigger("Work", "com.example.mail");
        long home = addTrigger("Home", "com.example.mail");
        setActive(work);
        int wid = widgets.createWidget(GridWidgetProvider.class, R.layout.widget_grid);
        TriggerRecord record = configs.getWidgetConfig(wid, 0);
        // Home is selected directly in the database without a pin, so the rename and delete below
        // are seen through the stored selection.
        record.selectedTriggerId = home;
        configs.updateWidgetConfig(record);

        Trigger renamed = prefs.getTrigger(home);
        renamed.name = "House";
        prefs.saveTrigger(renamed, new ArrayList<Shortcut>(), false);
        idle();
        assertEquals("House", header(wid));

        // Deleting the selected trigger resets the selection to -1, and the widget falls back to
        // the active Work.
        prefs.deleteTrigger(home);
        idle();
        assertEquals(-1, configs.getWidgetConfig(wid, 0).selectedTriggerId);
        assertEquals("Work", header(wid));

        // Cleared first, so the first recorded broadcast after the icon pack change is the widget
        // update for this widget's id.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        prefs.setIconPack("com.example.icons");
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(wid, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
    }

    @Test
    public void withoutTriggersTheWidgetOffersToCreateOne() {
        // The launch count is set to 1 before the widget is placed. With no triggers saved, the
        // widget shows the create panel.
        prefs.setLaunchCount(1);
        int wid = widgets.createWidget(GridWidgetProvider.class, R.layout.widget_grid);
        View widget = widgets.getViewFor(wid);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.fl_no_scenario_exist).getVisibility());

        widget.findViewById(R.id.tv_create_scenario).performClick();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TriggerListActivity.class.getName(), started.getComponent().getClassName());
        // The create button starts TriggerListActivity with action create_trigger, which leads
        // that activity to show the fragment tagged trigger.
        assertEquals("create_trigger", started.getStringExtra("action"));
        TriggerListActivity list = Robolectric.buildActivity(TriggerListActivity.class, started).setup().get();
        idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("trigger"));

        // A first trigger that isn't running: the same view now offers the choice, not creation.
        long work = addTrigger("Work", "com.example.mail");
        // The view fetched before the save already reflects it, so saving a trigger updates the
        // placed widget without any explicit refresh.
        assertEquals(View.GONE, widget.findViewById(R.id.fl_no_scenario_exist).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.fl_no_active_scenario).getVisibility());
        widget.findViewById(R.id.ll_select_scenario).performClick();
        idle();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GridWidgetTriggerSelectActivity.class.getName(), started.getComponent().getClassName());
        // Once the only trigger is deleted, the no-active panel is hidden again.
        prefs.deleteTrigger(work);
        idle();
        assertEquals(View.GONE, widget.findViewById(R.id.fl_no_active_scenario).getVisibility());
    }

    @Test
    public void removingWidgetsDeletesTheirRows() {
        // Two widgets are placed so the test can check that deleting one leaves the other's row
        // intact.
        int[] ids = widgets.createWidgets(GridWidgetProvider.class, R.layout.widget_grid, 2);
        ComponentName provider = new ComponentName(ctx, GridWidgetProvider.class);

        // Sends the deleted broadcast the way the host would, for the first id only.
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        idle();
        assertNull(configs.getWidgetConfig(ids[0], 0));
        assertNotNull(configs.getWidgetConfig(ids[1], 0));

        // The disabled broadcast removes every remaining row.
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        idle();
        assertNull(configs.getWidgetConfig(ids[1], 0));
    }

    @Test
    public void widgetConfigRecordRoundTripsAndSelectionsClearByRule() {
        // The constructor takes widget id, widget type and profile, in the same order as the
        // fields asserted below.
        TriggerRecord pinned = new TriggerRecord(7, 0, 0L);
        pinned.selectedTriggerId = 42;
        pinned.pinned = true;
        pinned.extras.put("k", "v");
        configs.insertWidgetConfig(pinned);
        TriggerRecord loose = new TriggerRecord(8, 0, 0L);
        loose.selectedTriggerId = 42;
        configs.insertWidgetConfig(loose);

        // getWidgetConfigs returns a map keyed by widget id for the given ids and type.
        TriggerRecord read = configs.getWidgetConfigs(new Integer[]{7, 8}, 0).get(7);
        assertEquals(Arrays.asList(7, 0, 0L, 42L, true, "v"),
                Arrays.asList(read.widgetId, read.widgetType, read.profile, read.selectedTriggerId, read.pinned, read.extras.get("k")));
        read.selectedTriggerId = 43;
        configs.updateWidgetConfig(read);
        assertEquals(43, configs.getWidgetConfig(7, 0).selectedTriggerId);
        // Rows are keyed by both widget id and type, so id 7 with type 1 has no row.
        assertNull(configs.getWidgetConfig(7, 1));

        // Clearing by profile 0 resets only the row without a pin; the pinned row keeps 43.
        configs.clearSelectedTrigger(0L);
        assertEquals(43, configs.getWidgetConfig(7, 0).selectedTriggerId);
        assertEquals(-1, configs.getWidgetConfig(8, 0).selectedTriggerId);
        // Clearing by trigger id resets every row that selects 43, pinned or not, and also drops
        // the pin.
        configs.clearTriggerSelection(43);
        assertEquals(-1, configs.getWidgetConfig(7, 0).selectedTriggerId);
        assertFalse(configs.getWidgetConfig(7, 0).pinned);
    }

    /**
     * Saves a trigger with the given apps, then returns the id of the last trigger in the list,
     * relying on a new trigger being appended at the end.
     */
    private long addTrigger(String name, String... apps) {
        prefs.saveTrigger(new Trigger(name, true, 1, new String[]{"x"}, apps, true), new ArrayList<Shortcut>(), false);
        idle();
        ArrayList<Trigger> all = prefs.getTriggers();
        return all.get(all.size() - 1).triggerId;
    }

    /**
     * A single-entry order set is how these tests make a trigger the active one that the widget
     * shows.
     */
    private void setActive(long id) {
        prefs.setTriggerOrder(new LinkedHashSet<>(Arrays.asList(id)));
    }

    private String header(int wid) {
        return ((TextView) widgets.getViewFor(wid).findViewById(R.id.tv_trigger_name)).getText().toString();
    }

    /** Binds GridWidgetService as the host does and reads the grid's items through the bound factory. */
    private List<RemoteViews> itemsOf(int wid) {
        // The intent carries the widget id, as the host's bind intent does, so the factory knows
        // which widget to fill.
        Intent intent = new Intent(ctx, GridWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
        IBinder factory = Robolectric.buildService(GridWidgetService.class, intent).create().get().onBind(intent);
        // The factory is reachable only as an IBinder, so its methods are called reflectively.
        // onDataSetChanged runs first to load the items before getCount and getViewAt are called.
        ReflectionHelpers.callInstanceMethod(factory, "onDataSetChanged");
        List<RemoteViews> items = new ArrayList<>();
        // getCount is called again on every pass of the loop.
        for (int i = 0; i < (int) ReflectionHelpers.callInstanceMethod(factory, "getCount"); i++) {
            items.add((RemoteViews) ReflectionHelpers.callInstanceMethod(factory, "getViewAt", ClassParameter.from(int.class, i)));
        }
        return items;
    }

    /** Puts the items into the widget's grid as the host's remote adapter does, and lays it out. */
    private GridView showInGrid(int wid, final List<RemoteViews> items) {
        GridView grid = (GridView) widgets.getViewFor(wid).findViewById(R.id.gv_actions);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return items.size(); }
            public Object getItem(int i) { return items.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convertView, ViewGroup parent) { return items.get(i).apply(ctx, parent); }
        });
        // Measured and laid out at 480 by 480, so getChildAt returns real item views; an
        // unmeasured GridView has no children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 480);
        return grid;
    }

    private Activity openSelection(int wid) {
        widgets.getViewFor(wid).findViewById(R.id.ll_trigger_selector).performClick();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The selection intent must carry the widget id under the extra widgetId.
        assertEquals(wid, started.getIntExtra("widgetId", -1));
        Activity activity = Robolectric.buildActivity(GridWidgetTriggerSelectActivity.class, started).setup().get();
        idle();
        return activity;
    }

    private View badge(ListView list, int position) {
        // getChildAt counts only attached children, which match adapter positions here because the
        // list starts scrolled to the top.
        return list.getChildAt(position).findViewById(R.id.fl_secondary_action);
    }

    private void idle() {
        // Runs everything posted to the main looper, including broadcasts sent by saves and
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
