/*
 * Robolectric tests of voucher redemption from the settings screen, run against a local
 * VoucherServer that records each request it receives. setUp clears the static shared client on
 * ServiceTask, saves the root property, starts the server and points the API client at it.
 * tearDown undoes each step, so every test starts with no cached client and no leftover purchases.
 * The submit helper drives the dialog until a toast appears; the tests then check the requests,
 * the toast, the reopened dialog and the premium state.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.android.vending.billing.InAppBillingService;
import com.soldara.api.voucher.server.VoucherServer;
import com.soldara.dialog.VoucherDialog;
import com.soldara.service.ServiceTask;
import com.soldara.settings.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    private VoucherServer server;
    /**
     * Value of the root system property before the test, so tearDown can restore it, or clear it
     * when it was unset.
     */
    private String previousRoot;
    private SettingsManager prefs;
    /**
     * Progress dialog captured by submit, read afterwards to check that the answer dismissed it.
     */
    private ProgressDialog progress;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // Cleared so the next client is built after pointApiClient has redirected it to the local
        // server, not reused from an earlier test.
        ReflectionHelpers.setStaticField(ServiceTask.class, "sharedClient", null);
        previousRoot = System.getProperty(VoucherServer.ROOT_PROPERTY);
        server = VoucherServer.start();
        server.pointApiClient();
        prefs = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        if (previousRoot == null)
            System.clearProperty(VoucherServer.ROOT_PROPERTY);
        else
            System.setProperty(VoucherServer.ROOT_PROPERTY, previousRoot);
        ReflectionHelpers.setStaticField(ServiceTask.class, "sharedClient", null);
        InAppBillingService.clearPurchasesForTest();
        TestApp.reset();
    }

    private SettingsActivity launchSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Lets work the activity posted during startup finish before the tests click anything.
        TestApp.settle();
        return activity;
    }

    private static VoucherDialog voucherDialog(SettingsActivity activity) {
        // Looked up by fragment tag, so after a refusal this returns the reopened instance, not
        // the first one.
        return (VoucherDialog) activity.getSupportFragmentManager().findFragmentByTag("vouchercode");
    }

    /** Opens the voucher row, types the code and taps OK, then waits for the answer. */
    private VoucherDialog submit(SettingsActivity activity, String code) {
        activity.findViewById(R.id.ll_enter_voucher_code).performClick();
        TestApp.settle();
        VoucherDialog dialog = voucherDialog(activity);
        ((EditText) dialog.getView().findViewById(R.id.et_voucher)).setText(code);
        dialog.getView().findViewById(R.id.tv_bt_ok).performClick();
        // The latest shown dialog is taken as the request's progress indicator, and it must be
        // showing before any answer is processed.
        progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The answer arrives asynchronously, so this settles up to 50 times and stops as soon as a
        // toast appears; if none appears, the caller's assertions fail afterwards.
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++)
            TestApp.settle();
        return dialog;
    }

    @Test
    public void refusedVoucherShowsToastAndReopensTheDialogWithTheCodeOnce() {
        SettingsActivity activity = launchSettings();
        activity.findViewById(R.id.ll_enter_voucher_code).performClick();
        TestApp.settle();
        // Tapping OK with an empty field must not reach the server, which the empty request list
        // below confirms.
        voucherDialog(activity).getView().findViewById(R.id.tv_bt_ok).performClick();
        TestApp.settle();
        assertEquals(Collections.emptyList(), server.getRequests());
        voucherDialog(activity).dismiss();

        VoucherDialog first = submit(activity, "AB12 CD/3");

        assertEquals(activity.getString(R.string.toast_invalid_voucher_code), ShadowToast.getTextOfLatestToast());
        // The code is sent as a path segment with the space encoded as %20 and the slash as %2F,
        // so the slash cannot split the path.
        assertEquals(Collections.singletonList("POST /_ah/api/slothLauncherClientApi/v1/redeemVoucher/AB12%20CD%2F3"),
                server.getRequests());
        assertFalse(progress.isShowing());
        VoucherDialog again = voucherDialog(activity);
        // A refusal dismisses the first dialog and shows a new instance that keeps the typed code.
        assertNotSame(first, again);
        assertEquals("AB12 CD/3", ((EditText) again.getView().findViewById(R.id.et_voucher)).getText().toString());

        // A second OK on the reopened dialog sends nothing more: both the request count and the
        // toast count stay at one.
        again.getView().findViewById(R.id.tv_bt_ok).performClick();
        TestApp.settle();
        assertEquals(1, server.getRequests().size());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(prefs.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_enter_voucher_code).getVisibility());
    }

    @Test
    public void unreachableServerIsARefusal() {
        // The server is stopped before launch, and the failed connection gets the same
        // invalid-code toast as a refusal.
        server.stop();
        SettingsActivity activity = launchSettings();
        submit(activity, "ABCD");

        assertEquals(activity.getString(R.string.toast_invalid_voucher_code), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isEnabled());
    }

    @Test
    public void voucherRowIsHiddenForAPremiumUser() {
        // Records a purchase of sl_pro with state 0 for the app's package before the activity
        // starts, so settings load as premium.
        InAppBillingService.addPurchaseForTest("com.soldara", "sl_pro", 0);
        SettingsActivity activity = launchSettings();
        assertTrue(prefs.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_enter_voucher_code).getVisibility());
    }
}
