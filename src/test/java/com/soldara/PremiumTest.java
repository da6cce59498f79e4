/*
 * Exercises the premium upgrade: buying, cancelling and losing the in-app purchase, the
 * launch-count nags, and the places that block polling triggers for unpaid users. Unlike the
 * screen tests, this class sets itself up: it resets TestApp before and after each test and reads
 * SettingsManager's singleton. Purchases are staged through InAppBillingService's test hooks
 * before the main screen starts, so the query made on launch sees them. start and launch set the
 * launch count first, so the right nag or none appears. Triggers go straight into TriggerDatabase,
 * with type 3 treated as the polling kind.
 */
package com.soldara;

import static com.soldara.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.soldara.backgroundservice.BackgroundService;
import com.soldara.billing.BillingResult;
import com.soldara.dialog.CreateTriggerDialog;
import com.soldara.objects.Trigger;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.TriggerDatabase;
import com.soldara.util.ToastHelper;
import com.soldara.views.SwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private SettingsManager prefs;

    @Before
    public void setUp() {
        // Resetting first keeps prefs and singletons from an earlier test out of this one.
        // tearDown repeats the reset for the next test.
        TestApp.reset();
        prefs = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * The launch count is set before setup because it decides at launch whether the tutorial or a
     * nag appears. The controller is returned so tests can drive the later lifecycle steps.
     */
    private ActivityController<TriggerListActivity> start(int launchCount) {
        prefs.setLaunchCount(launchCount);
        ActivityController<TriggerListActivity> controller =
                Robolectric.buildActivity(TriggerListActivity.class).setup();
        settle();
        return controller;
    }

    private TriggerListActivity launch(int launchCount) {
        return start(launchCount).get();
    }

    /** The user opens the drawer and taps an item; the close animation ends as DrawerLayout ends it. */
    private void clickInDrawer(TriggerListActivity activity, int id) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerlayout);
        // Both drawer moves skip the animation, so no frames need to be driven. settle runs once
        // after the close.
        drawer.openDrawer(GravityCompat.START, false);
        activity.findViewById(id).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        settle();
    }

    private static DialogFragment dialog(TriggerListActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private long insertTrigger(int type) {
        // Triggers from this helper differ only in name and type.
        return TriggerDatabase.getInstance(RuntimeEnvironment.getApplication()).insertTrigger(
                new Trigger("t" + type, true, type, new String[] {"00:11:22:33:44:55", "Headset"},
                        new String[] {"com.android.settings"}, true));
    }

    private boolean isActive(long id) {
        return TriggerDatabase.getInstance(RuntimeEnvironment.getApplication()).getTrigger(id).active;
    }

    @Test
    public void premiumBannerPurchaseEndsInErrorToastAndStaysUnpaid() {
        TriggerListActivity activity = launch(1);
        clickInDrawer(activity, R.id.fl_premium);
        dialog(activity, "premium").getDialog().findViewById(R.id.tv_bt_ok).performClick();
        settle();

        // The purchase ends in an error. The toast shows the error string with the result code in
        // parentheses, the dialog is gone, and the banner stays visible.
        assertEquals(activity.getString(R.string.iap_purchase_error) + " (3)", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "premium"));
        assertFalse(prefs.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_premium).getVisibility());
    }

    @Test
    public void cancelledPurchaseShowsNothing() {
        TriggerListActivity activity = launch(1);
        // The result goes straight to onResult with no purchase flow. This code must show no toast
        // and leave premium off.
        activity.onResult(new BillingResult(-1005, "User canceled."), null);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(prefs.isEnabled());
    }

    @Test
    public void addedPurchaseMakesUserPremiumAndItsRemovalRevokesPremiumAndPollingTriggers() {
        long polling = insertTrigger(3);
        long plain = insertTrigger(1);
        // The real BackgroundService is created and its binder registered for bindService, so a
        // bind from the screen reaches this instance while premium is being revoked.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BackgroundService.class), service.get().onBind(null));
        // Purchase state 0 makes the launch query grant premium. State 1, in a test below, does
        // not.
        InAppBillingService.addPurchaseForTest("com.soldara", "sl_pro", 0);
        TriggerListActivity activity = launch(1);
        assertTrue(prefs.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_premium).getVisibility());

        InAppBillingService.clearPurchasesForTest();
        // Purchases are cleared and the inventory query is re-run with the activity as listener.
        // Premium and the polling trigger must end up off, while the plain trigger stays active.
        activity.getIabHelper().queryInventoryAsync(activity);
        settle();

        assertFalse(prefs.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_premium).getVisibility());
        assertFalse(isActive(polling));
        assertTrue(isActive(plain));
        // The test created the service, so it destroys the service itself.
        service.destroy();
    }

    @Test
    public void purchaseNotInStateBoughtLeavesUserUnpaid() {
        InAppBillingService.addPurchaseForTest("com.soldara", "sl_pro", 1);
        launch(1);
        assertFalse(prefs.isEnabled());
    }

    @Test
    public void premiumStartRunsOnlyTheKeyCheckWhichKeepsAnIntactKey() {
        InAppBillingService.addPurchaseForTest("com.soldara", "sl_pro", 0);
        // The first full lifecycle with a purchase turns premium on. Purchases are then cleared,
        // and later starts must not take premium away.
        start(1).pause().stop().destroy();
        assertTrue(prefs.isEnabled());
        InAppBillingService.clearPurchasesForTest();

        // One stamp is 8 days old (691,200,000 ms) and one is an hour ahead (3,600,000 ms). With
        // either stamp the start keeps premium and leaves the stamp as set, so no later query
        // rewrote it.
        long[] stamps = {System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000,
                System.currentTimeMillis() + 60 * 60 * 1000};
        for (long stamp : stamps) {
            prefs.setLastUpdate(stamp);
            start(1).pause().stop().destroy();
            assertTrue(prefs.isEnabled());
            assertEquals(stamp, prefs.getLastUpdate());
        }
    }

    @Test
    public void launchCounterOpensTutorialThenPremiumNagThenRatingNag() {
        prefs.setLaunchCount(0);
        StringBuilder shown = new StringBuilder();
        // Twelve launches from a count of 0, each torn down before the next, record which of the
        // tutorial, the premium dialog and the rate dialog appeared.
        for (int launch = 1; launch <= 12; launch++) {
            ActivityController<TriggerListActivity> controller =
                    Robolectric.buildActivity(TriggerListActivity.class).setup();
            settle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(HowToActivity.class.getName()))
                shown.append(launch).append(":tutorial ");
            if (dialog(controller.get(), "premium") != null)
                shown.append(launch).append(":premium ");
            if (dialog(controller.get(), "rate") != null)
                shown.append(launch).append(":rate ");
            controller.pause().stop().destroy();
        }
        // Expected: the tutorial on launch 1, the premium nag on 6, the rate nag on 12, and
        // nothing else. Afterwards the count is back at 1, not 12, and premium is still off.
        assertEquals("1:tutorial 6:premium 12:rate ", shown.toString());
        assertEquals(1, prefs.getLaunchCount());
        assertFalse(prefs.isEnabled());
    }

    @Test
    public void rateDialogOkMarksRatedAndOpensStoreSoTheNagStops() {
        // A stored count of 11 makes this start act as launch 12, which shows the rate dialog as
        // in the loop above.
        ActivityController<TriggerListActivity> controller = start(11);
        dialog(controller.get(), "rate").getDialog().findViewById(R.id.tv_bt_ok).performClick();

        assertTrue(prefs.hasRated());
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(controller.get().getString(R.string.config_play_store_url), store.getDataString());
        controller.pause().stop().destroy();

        // After rating, the same launch count no longer brings up the dialog.
        assertNull(dialog(launch(11), "rate"));
    }

    @Test
    public void wizardPollingTypeAsksForTheUpgrade() {
        TriggerListActivity activity = launch(1);
        activity.findViewById(R.id.bt_new).performClick();
        settle();
        CreateTriggerDialog wizard = (CreateTriggerDialog) dialog(activity, "trigger");
        // Position 3 is picked by calling the listener directly. Next then closes the wizard and
        // must open the premium dialog instead of the next step.
        wizard.onItemClick(null, null, 3, 3);
        wizard.getDialog().findViewById(R.id.tv_bt_next).performClick();
        settle();
        assertNull(dialog(activity, "trigger"));
        assertNotNull(dialog(activity, "premium"));
    }

    @Test
    public void themeEditorHidesSaveAndItsUpgradeLinkOpensTheUpgrade() {
        for (int i = 0; i < 5; i++) {
            // The launcher intent resolves to five apps while the editor is set up.
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "org.example.app" + i;
            app.activityInfo.name = app.activityInfo.packageName + ".Main";
            app.nonLocalizedLabel = "App " + i;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        }
        NotificationThemeEditorActivity editor =
                Robolectric.buildActivity(NotificationThemeEditorActivity.class).setup().get();
        settle();
        // Without premium the save button is gone and the upgrade box shows, and its link must
        // open the premium dialog.
        assertEquals(View.GONE, editor.findViewById(R.id.iv_ab_save).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_premiumbox).getVisibility());

        editor.findViewById(R.id.tv_update_to_premium).performClick();
        settle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("premium"));
    }

    @Test
    public void detailSwitchRefusesPollingTriggerWithoutPremium() {
        long id = insertTrigger(3);
        Trigger trigger = TriggerDatabase.getInstance(RuntimeEnvironment.getApplication()).getTrigger(id);
        // The trigger is passed in the intent as inactive, so the status click tries to switch a
        // polling trigger on.
        trigger.active = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriggerDetailActivity.class)
                .putExtra("trigger", trigger);
        TriggerDetailActivity activity = Robolectric.buildActivity(TriggerDetailActivity.class, intent).setup().get();
        settle();
        activity.findViewById(R.id.ll_status).performClick();
        settle();
        assertFalse(((SwitchView) activity.findViewById(R.id.v_act_switch)).getToggleStatus());
        // The refusal message is read from ToastHelper's static toastView field by reflection.
        TextView toast = ReflectionHelpers.getStaticField(ToastHelper.class, "toastView");
        assertEquals(activity.getString(R.string.iap_premium_required), toast.getText().toString());
    }
}
