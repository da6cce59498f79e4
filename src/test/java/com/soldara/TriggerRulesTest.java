package com.soldara;

import static com.soldara.TriggerEditingTest.cleanUp;
import static com.soldara.TriggerEditingTest.freshPrefs;
import static com.soldara.TriggerEditingTest.toastText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldara.adapters.AppSelectGridAdapter;
import com.soldara.objects.AppInfo;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Trigger;
import com.soldara.storage.TriggerDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    Trigger stored(Trigger trigger) {
        return db.getTrigger(db.insertTrigger(trigger));
    }

    @Test
    public void filtersAreJoinedAndSplitOnDoubleBar() {
        Trigger place = stored(new Trigger("Office", true, 5, new String[] {"48.2", "16.37", "150", "Office"},
                new String[] {"qt:1", "sc:2", "org.example.mail"}, true));
        assertArrayEquals(new String[] {"48.2", "16.37", "150", "Office"}, place.activateFilters);
        assertArrayEquals(new String[] {"qt:1", "sc:2", "org.example.mail"}, place.deactivateFilters);

        Trigger timed = stored(new Trigger("Work", true, 7, new String[] {"", "0800-1730", "", "", "", "", ""}, new String[] {"qt:1"}, true));
        assertArrayEquals(new String[] {"", "0800-1730"}, timed.activateFilters);

        Trigger headset = stored(new Trigger("Headset", true, 1, new String[0], new String[] {"qt:1"}, true));
        assertNull(headset.activateFilters);
        db.updateTrigger(headset);
        assertNull(db.getTrigger(headset.triggerId).activateFilters);
    }

    @Test
    public void triggersByAppMatchWholeEntriesOnly() {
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
        assertArrayEquals(new String[] {"Gamma", "zeta", "alpha", "Beta"}, names);
    }

    static Trigger named(String name, boolean active) {
        return new Trigger(name, active, 1, new String[0], new String[] {"qt:1"}, true);
    }

    @Test
    public void selectionStopsAtActionLimitWithToast() {
        Context context = RuntimeEnvironment.getApplication();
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
        for (int position = 0; position < toggles; position++) grid.toggleSelection(cell, position);
        for (int position = toggles + 1; position < grid.getCount() - 1; position++) grid.toggleSelection(cell, position);
        assertEquals(limit, grid.getSelectedKeys().length);

        int last = grid.getCount() - 1;
        assertEquals(limit, grid.toggleSelection(cell, last));
        assertEquals(context.getString(R.string.dialog_select_apps_limit_reached), toastText());
        assertEquals(limit - 1, grid.toggleSelection(cell, 0));
        assertEquals(limit, grid.toggleSelection(cell, last));
        assertEquals("org.example.app" + (apps.size() - 1), grid.getSelectedKeys()[limit - 1]);
    }
}
