/*
 * One test: the launcher intent must resolve to TriggerListActivity, and a fresh start must show
 * an empty list, a visible empty view, the no-active-trigger status text and no started service.
 * App state is reset before and after the test.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriggerListActivityTest {

    /**
     * Running the reset on both sides keeps state from other test classes out and leaves none
     * behind.
     */
    @Before
    @After
    public void resetApp() {
        TestApp.reset();
    }

    @Test
    public void launcherOpensEmptyTriggerListWithServiceNotRunning() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(TriggerListActivity.class.getName(), launch.getComponent().getClassName());

        TriggerListActivity activity = Robolectric.buildActivity(TriggerListActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.lv_events);
        // Headers and footers are subtracted, so zero means no trigger rows.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_trigger_emptyview).getVisibility());
        assertEquals(activity.getString(R.string.service_no_active_trigger),
                ((TextView) activity.findViewById(R.id.tv_service_status)).getText().toString());
        // With no triggers, opening the list must not start the background service.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
