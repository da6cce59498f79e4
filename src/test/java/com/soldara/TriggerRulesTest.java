/*
 * Tests for storing triggers in TriggerDatabase, finding them by app, the order TriggerComparator
 * gives and AppSelectGridAdapter's selection limit and icon drawing. Setup and teardown reuse
 * freshPrefs and cleanUp from TriggerEditingTest, so the database starts from a reset app and
 * leftover toasts are settled.
 */
package com.soldara;

import static com.soldara.TriggerEditingTest.cleanUp;
import static com.soldara.TriggerEditingTest.freshPrefs;
import static com.soldara.TestApp.settleUntil;
import static com.soldara.TriggerEditingTest.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldara.adapters.AppSelectGridAdapter;
import com.soldara.objects.AppInfo;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Trigger;
import com.soldara.storage.TriggerDatabase;
import com.soldara.util.IconPackManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TriggerRulesTest {

    TriggerDatabase db;

    @Before
    public void setUp() {
        freshPrefs();
        db = TriggerDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        cleanUp();
    }

    /**
     * Inserts the trigger and reads it back by the returned id, so assertions see what the
     * database gives back, not the object passed in.
     */
    Trigger stored(Trigger trigger) {
        return db.getTrigger(db.insertTrigger(trigger));
    }

    @Test
    public void filtersAreJoinedAndSplitOnDoubleBar() {
        Trigger place = stored(new Trigger("Office", true, 5, new String[] {"48.2", "16.37", "150", "Office"},
                new String[] {"qt:1", "sc:2", "org.example.mail"}, true));
        assertArrayEquals(new String[] {"48.2", "16.37", "150", "Office"}, place.activateFilters);
        assertArrayEquals(new String[] {"qt:1", "sc:2", "org.example.mail"}, place.apps);

        // Seven filters come back as two: the leading empty entry stays, the trailing empty ones
        // are gone.
        Trigger timed = stored(new Trigger("Work", true, 7, new String[] {"", "0800-1730", "", "", "", "", ""}, new String[] {"qt:1"}, true));
        assertArrayEquals(new String[] {"", "0800-1730"}, timed.activateFilters);

        // An empty filter array is read back as null, and an update must keep it null rather than
        // turn it into an empty value.
        Trigger headset = stored(new Trigger("Headset", true, 1, new String[0], new String[] {"qt:1"}, true));
        assertNull(headset.activateFilters);
        db.updateTrigger(headset);
        assertNull(db.getTrigger(headset.triggerId).activateFilters);
    }

    @Test
    public void triggersByAppMatchWholeEntriesOnly() {
        // "com.ab" begins with "com.a", so only a whole-entry match keeps trigger A out; B's match
        // is its second entry, after "qt:1".
        stored(new Trigger("A", true, 1, new String[0], new String[] {"com.ab"}, true));
        Trigger exact = stored(new Trigger("B", true, 1, new String[0], new String[] {"qt:1", "com.a"}, true));

        ArrayList<Trigger> found = db.getTriggersByApp("com.a");
        assertEquals(1, found.size());
        assertEquals(exact.triggerId, found.get(0).triggerId);
    }

    @Test
    public void comparatorPutsActiveFirstThenNamesIgnoringCase() {
        List<Trigger> triggers = new ArrayList<>(Arrays.asList(named("zeta", true), named("Beta", false),
                named("alpha", false), named("Gamma", true)));
        triggers.sort(new TriggerComparator(null));

        String[] names = new String[triggers.size()];
        for (int i = 0; i < names.length; i++) names[i] = triggers.get(i).name;
        // Active triggers first, Gamma before zeta despite the case difference, then the inactive
        // alpha before Beta.
        assertArrayEquals(new String[] {"Gamma", "zeta", "alpha", "Beta"}, names);
    }

    static Trigger named(String name, boolean active) {
        return new Trigger(name, active, 1, new String[0], new String[] {"qt:1"}, true);
    }

    @Test
    public void selectionStopsAtActionLimitWithToast() {
        Context context = RuntimeEnvironment.getApplication();
        // With, for example, a limit of 10 and 5 toggles, the loop makes 6 apps, one more than the
        // slots left after the toggles.
        int limit = context.getResources().getInteger(R.integer.config_action_limit);
        int toggles = QuickToggleUtils.getQuickToggleIds().length;
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i <= limit - toggles; i++) {
            AppInfo app = new AppInfo();
            app.packageName = "org.example.app" + i;
            app.label = "App " + i;
            apps.add(app);
        }
        AppSelectGridAdapter grid = new AppSelectGridAdapter(context, LayoutInflater.from(context), apps, new String[0],
                new ArrayList<>(), limit, null);
        View cell = new View(context);
        // Selects every toggle, then positions from toggles + 1 to the last but one; position
        // toggles and the last position stay unselected, and the count must then be exactly the
        // limit.
        for (int position = 0; position < toggles; position++) grid.toggleSelection(cell, position);
        for (int position = toggles + 1; position < grid.getCount() - 1; position++) grid.toggleSelection(cell, position);
        assertEquals(limit, grid.getSelectedKeys().length);

        int last = grid.getCount() - 1;
        // At the limit, toggling returns the count unchanged and shows the limit toast.
        assertEquals(limit, grid.toggleSelection(cell, last));
        assertEquals(context.getString(R.string.dialog_select_apps_limit_reached), toastText());
        // Deselecting position 0 frees a slot, so the last app can then be selected and is
        // expected as the newest of the selected keys.
        assertEquals(limit - 1, grid.toggleSelection(cell, 0));
        assertEquals(limit, grid.toggleSelection(cell, last));
        assertEquals("org.example.app" + (apps.size() - 1), grid.getSelectedKeys()[limit - 1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridDrawsAnAdaptiveAppIcon() {
        Context context = RuntimeEnvironment.getApplication();
        TestApp.installLauncherApp("com.example.mail", "Mail");
        // An adaptive icon with a white background and a blue foreground; seeing blue in the
        // centre proves the foreground layer was drawn.
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.mail",
                new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        AppInfo app = new AppInfo();
        app.packageName = "com.example.mail";
        app.label = "Mail";
        ArrayList<AppInfo> apps = new ArrayList<>();
        apps.add(app);
        AppSelectGridAdapter grid = new AppSelectGridAdapter(context, LayoutInflater.from(context), apps, new String[0],
                new ArrayList<>(), 10, new IconPackManager(context.getPackageManager()));
        // The single app's cell is taken from the last position of the grid.
        View cell = grid.getView(grid.getCount() - 1, null, new FrameLayout(context));
        ImageView icon = (ImageView) cell.findViewById(R.id.iv_app_icon);
        // The icon is not expected at once, so the loop settles until a bitmap with a blue centre
        // pixel is shown.
        settleUntil(() -> {
            Drawable shown = icon.getDrawable();
            if (!(shown instanceof BitmapDrawable)) return false;
            Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.BLUE;
        });
    }
}
