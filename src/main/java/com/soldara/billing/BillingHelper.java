/*
 * Drives in-app purchases through the billing service in three stages. startSetup obtains the
 * service and keeps it only if billing is supported. queryInventoryAsync reads owned items and
 * prices on a worker thread into a BillingCache. launchPurchaseFlow opens the payment screen,
 * whose result comes back through handleActivityResult. The service, asyncInProgress and the
 * pending purchase listener are shared between these calls, so setup must succeed before anything
 * else works, a purchase cannot start while a refresh is marked running, and dispose cuts off
 * later callbacks.
 */
package com.soldara.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of in-app billing (Play billing API 3): connects to the billing service, refreshes
 * the inventory on a worker thread and runs the purchase flow. The key is kept as given and is
 * never read here.
 */
public class BillingHelper {
    /**
     * Every service call passes API version 3 and the one-time product type; the shown code never
     * queries subscriptions.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    // response codes of the billing service, and the helper's own (-1000 and below)
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;

    /**
     * Set by dispose. Afterwards no inventory callback is posted.
     */
    volatile boolean disposed = false;

    /**
     * True while an inventory refresh runs. A purchase is refused meanwhile, unless
     * prepareForPurchase cleared it.
     */
    private volatile boolean asyncInProgress = false;

    private final Context context;
    private final String publicKey;
    private InAppBillingService service;

    private int purchaseRequestCode;
    private ResultCallback purchaseListener;

    /**
     * Keeps the key as given; it is not read, decoded or logged.
     */
    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /**
     * Connects to the billing service. The outcome is reported exactly once, through onError, on
     * the calling (UI) thread: code 0 means billing is set up. Nothing is reported after dispose.
     */
    public void startSetup(final ErrorCallback listener) {
        InAppBillingService billing = new InAppBillingService();
        // The support check runs synchronously on the calling thread, and only a 0 answer stores
        // the service, so after a failed setup every later call finds service null.
        final int response = billing.isBillingSupported(API_VERSION, context.getPackageName(),
                ITEM_TYPE_INAPP);
        if (response == BILLING_RESPONSE_RESULT_OK)
            service = billing;

        // Posting defers the callback until after startSetup returns, on the looper of the thread
        // that created the Handler, so that thread needs a looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!disposed)
                    listener.onError(new BillingResult(response,
                            response == BILLING_RESPONSE_RESULT_OK
                                    ? "Setup successful." : "Billing is not available."));
            }
        });
    }

    /**
     * Releases the billing service. Afterwards no setup, inventory or purchase outcome is
     * reported.
     */
    public void dispose() {
        // The flag is set first, so a setup callback already posted checks it and stays silent.
        disposed = true;
        service = null;
        // Dropping the listener makes handleActivityResult return false for a purchase that is
        // still open.
        purchaseListener = null;
    }

    /**
     * Ends an inventory refresh still marked as running, so a purchase can start.
     */
    public void prepareForPurchase() {
        asyncInProgress = false;
    }

    /**
     * Called by InventoryRefreshTask when a refresh ends, on success and on failure.
     */
    void notifyRefreshFinished() {
        asyncInProgress = false;
    }

    /**
     * Refreshes the owned items and the SKU details of the owned items.
     */
    public void queryInventoryAsync(InventoryCallback callback) {
        queryInventoryAsync(true, null, callback);
    }

    /**
     * Refreshes the inventory on a worker thread and reports it through the callback on the
     * calling thread. When querySkuDetails is set, the details of moreSkus are read as well.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            InventoryCallback callback) {
        // Set before the thread starts, so a purchase tried right after this call is refused.
        asyncInProgress = true;
        // The Handler is created here, on the calling thread, so results are delivered back to
        // that thread.
        new Thread(new InventoryRefreshTask(this, querySkuDetails, moreSkus, callback,
                new Handler())).start();
    }

    /**
     * Blocking. Reads the owned items and, when querySkuDetails is set, the details of the owned
     * items and of moreSkus into a new BillingCache.
     */
    BillingCache queryInventory(boolean querySkuDetails, List moreSkus) throws InventoryException {
        // Read once into a local, so a dispose on another thread cannot null the service halfway
        // through the query.
        InAppBillingService billing = service;
        if (billing == null)
            throw new InventoryException(IABHELPER_UNKNOWN_ERROR, "Billing is not set up.");

        String packageName = context.getPackageName();
        BillingCache inventory = new BillingCache();
        try {
            Bundle owned = billing.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new InventoryException(response,
                        "Error refreshing inventory (querying owned items).");
            // Each owned item's data is parsed into a Purchase; one malformed entry aborts the
            // whole refresh through the catch below.
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"))
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data));

            if (querySkuDetails) {
                // The owned ids are merged with moreSkus without duplicates: owned [a] and
                // moreSkus [a, b] give [a, b].
                ArrayList<String> skus = new ArrayList<String>(
                        inventory.getPurchaseIdsOfType(ITEM_TYPE_INAPP));
                if (moreSkus != null)
                    for (Object sku : moreSkus)
                        if (!skus.contains(sku))
                            skus.add((String) sku);

                // With nothing owned and no extra SKUs, the details call is skipped and the cache
                // holds no SKU details.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = billing.getSkuDetails(API_VERSION, packageName,
                            ITEM_TYPE_INAPP, query);
                    response = details.getInt("RESPONSE_CODE");
                    if (response != BILLING_RESPONSE_RESULT_OK)
                        throw new InventoryException(response,
                                "Error refreshing inventory (querying prices of items).");
                    for (String json : details.getStringArrayList("DETAILS_LIST"))
                        inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
        } catch (JSONException e) {
            // Parse failures are reported as -1002, so callers see one exception type for every
            // refresh failure.
            throw new InventoryException(IABHELPER_BAD_RESPONSE,
                    "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Starts buying sku. The outcome reaches the listener exactly once: at once when the purchase
     * cannot start, otherwise through handleActivityResult with the given request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            ResultCallback listener, String extraData) {
        InAppBillingService billing = service;
        // A purchase is refused with -1008 when setup failed, after dispose, or while a refresh is
        // marked running.
        if (billing == null || asyncInProgress) {
            listener.onResult(new BillingResult(IABHELPER_UNKNOWN_ERROR,
                    "Billing is not set up or busy."), null);
            return;
        }

        Bundle buyIntentBundle = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        // A non-zero service code is passed to the listener unchanged, and no pending purchase is
        // stored.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onResult(new BillingResult(response, "Unable to buy item"), null);
            return;
        }

        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // The code and listener are stored before the screen opens, so handleActivityResult can
        // match the result that comes back.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener first keeps a later handleActivityResult from reporting the
            // same failed purchase a second time.
            purchaseListener = null;
            listener.onResult(new BillingResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        }
    }

    /**
     * Hands the result of the payment screen to the waiting listener. Returns false when no
     * purchase with this request code is waiting.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one with no purchase waiting, is left for the
        // caller to handle.
        if (purchaseListener == null || requestCode != purchaseRequestCode)
            return false;

        ResultCallback listener = purchaseListener;
        // The listener is cleared before it is called, so a new purchase launched from inside the
        // listener keeps its own listener.
        purchaseListener = null;

        // A missing RESPONSE_CODE extra counts as 0; a missing Intent counts as -1002.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");

        // Success needs RESULT_OK, code 0 and purchase data together. RESULT_CANCELED reports
        // -1005 whatever code the Intent carried. Anything else reports the service code, or -1008
        // when that code is 0. So RESULT_OK with a missing Intent gives -1002, and RESULT_OK with
        // code 0 but no data gives -1008.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK
                && purchaseData != null) {
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
            } catch (JSONException e) {
                listener.onResult(new BillingResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            listener.onResult(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        else if (resultCode == Activity.RESULT_CANCELED)
            listener.onResult(new BillingResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        else
            listener.onResult(new BillingResult(response != BILLING_RESPONSE_RESULT_OK
                    ? response : IABHELPER_UNKNOWN_ERROR, "Purchase failed."), null);
        return true;
    }
}
