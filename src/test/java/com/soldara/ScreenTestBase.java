/*
 * Each test starts from dropped app singletons, gets a new SettingsManager, and records the app's
 * local broadcasts into a list while it runs. Before each test a receiver is registered on the new
 * LocalBroadcastManager for five actions, and every matching intent is appended to broadcasts in
 * arrival order. Helpers register launcher activities with Robolectric's package manager. Other
 * helpers click views or list rows and then run TestApp.settle, so work posted by the click has
 * run before the test asserts.
 */
package com.soldara;

import static com.soldara.TestApp.settle;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.soldara.settings.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Shared setup of the screen tests: fresh singletons, the app's local broadcasts, fake installed apps. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Grows for the whole test and is never cleared here, so a test that wants only later
     * broadcasts must clear it itself, as SettingsTest does.
     */
    protected final List<Intent> broadcasts = new ArrayList<>();
    protected SettingsManager prefs;

    @Before
    public void setUpScreen() {
        // Reset comes first, so the SettingsManager fetched next and the LocalBroadcastManager
        // used below are new instances, not ones left by an earlier test.
        TestApp.reset();
        prefs = SettingsManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"iconpack_changed", "displaymode_changed", "theme_updated", "hide_overlay", "show_overlay"})
            filter.addAction(action);
        // Only LocalBroadcastManager sends with these five actions are recorded, not system
        // broadcasts; the receiver goes away when reset drops the manager instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDownScreen() {
        TestApp.reset();
    }

    /** Makes the user premium the only way here: the billing stand-in owns the purchase, BaseActivity finds it. */
    protected void buyPremium() {
        // Records a purchase of "sl_pro" for this package in InAppBillingService, and
        // TestApp.reset clears it, so a test is premium only after calling this.
        InAppBillingService.addPurchaseForTest(context.getPackageName(), "sl_pro", 0);
    }

    protected void install(String pkg, String action, String category) {
        // The activity is always named package plus ".Main", so "com.example.six" gives
        // com.example.six/com.example.six.Main.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // A null category leaves a filter that matches on the action alone, which is how an icon
        // pack is registered.
        if (category != null)
            filter.addCategory(category);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    protected void installLauncherApps(String... packages) {
        for (String pkg : packages)
            install(pkg, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    protected List<String> actions() {
        // Maps the recorded intents to their actions in arrival order, so tests can check contains
        // or the last entry.
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts)
            actions.add(intent.getAction());
        return actions;
    }

    protected static void click(Activity activity, int id) {
        // Throws a NullPointerException if the id is not in the activity's layout; settle then
        // runs what the click posted, such as showing a dialog.
        activity.findViewById(id).performClick();
        settle();
    }

    protected static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing dialog is named in the test output.
        assertNotNull(tag, dialog);
        return dialog;
    }

    protected static void clickRow(ListView list, int position) {
        // Builds a new row view from the adapter with no view to reuse, and passes the position as
        // both position and id to the list's item listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole decor view, so views outside the content layout are found too.
        return text(activity.getWindow().getDecorView(), id);
    }
}
