/*
 * Robolectric tests of BillingHelper against the test purchases held by InAppBillingService. They
 * check that callbacks arrive once, on the main looper, and never after dispose. Each callback
 * appends to the shared results list, and idleUntil pumps the main looper while background work
 * runs, until the expected number of results exists.
 */
package com.soldara.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import com.soldara.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<BillingResult> results = new ArrayList<>();

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * Alternates idling the main looper with 10 ms sleeps for at most 200 rounds, about two
     * seconds, and stops early once count results exist. The final idle delivers anything posted
     * during the last sleep. When fewer results ever arrive, as after dispose, it waits the full
     * time.
     */
    private void idleUntil(int count) {
        for (int i = 0; i < 200 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupReportsOnceOnTheUiThreadAndNothingAfterDispose() {
        BillingHelper helper = new BillingHelper(activity, "key");
        helper.startSetup(results::add);
        assertTrue(results.isEmpty());
        idleUntil(1);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());

        // Disposing right after startSetup must suppress the setup callback, so waiting for a
        // second result times out and the list still holds one.
        BillingHelper disposed = new BillingHelper(activity, "key");
        disposed.startSetup(results::add);
        disposed.dispose();
        idleUntil(2);
        assertEquals(1, results.size());
    }

    @Test
    public void inventoryQueriedBeforeSetupEndsArrivesOnTheCallingThreadWithThePurchases() {
        // Purchase state 1 is recorded for sl_pro, so the inventory can be checked to carry that
        // value through.
        InAppBillingService.addPurchaseForTest(activity.getPackageName(), "sl_pro", 1);
        BillingHelper helper = new BillingHelper(activity, "key");
        helper.startSetup(result -> { });
        List<BillingCache> inventories = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        // Queried before setup has finished. The callback records its result, inventory and thread
        // for the checks below.
        helper.queryInventoryAsync(true, Collections.singletonList("sl_pro"), (result, inventory) -> {
            results.add(result);
            inventories.add(inventory);
            threads.add(Thread.currentThread());
        });
        idleUntil(1);

        assertTrue(results.get(0).isSuccess());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertEquals(1, inventories.get(0).getPurchase("sl_pro").getPurchaseState());
        // No SKU details are expected, since only purchase data is registered for sl_pro.
        assertNull(inventories.get(0).getSkuDetails("sl_pro"));
    }

    @Test
    public void purchaseFlowAnswersOnceWithBillingUnavailableAfterARefreshEnded() {
        BillingHelper helper = new BillingHelper(activity, "key");
        helper.startSetup(result -> { });
        // A full inventory refresh runs to completion before the purchase flow starts.
        helper.queryInventoryAsync((result, inventory) -> results.add(result));
        idleUntil(1);

        List<Purchase> purchases = new ArrayList<>();
        helper.launchPurchaseFlow(activity, "sl_pro", 1, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, "");
        // Request code 1 is not consumed here, yet the flow still answers its listener once, with
        // response 3 and no purchase.
        assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, null));
        // Waits for a third result that should never come, so a duplicate answer would be caught
        // by the size check.
        idleUntil(3);

        assertEquals(2, results.size());
        assertEquals(3, results.get(1).getResponse());
        assertNull(purchases.get(0));
    }
}
