/*
 * Base class for the app's activities. It sets up analytics and a Play services location client,
 * and an in-app billing helper for billing subclasses or for users without premium, then routes
 * their callbacks. onCreate also counts launches to show a how-to screen, a premium offer or a
 * rating prompt. The premium flag in SettingsManager is the shared state: purchase results and
 * inventory queries turn it on or off, then call the onPremium hooks that subclasses override.
 * Shortcut creation runs from a type dialog, through a create-shortcut activity result, to
 * createShortcut and the onShortcutCreated hook.
 */
package com.soldara.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SupportErrorDialogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.soldara.HowToActivity;
import com.soldara.R;
import com.soldara.billing.BillingCache;
import com.soldara.billing.BillingHelper;
import com.soldara.billing.BillingResult;
import com.soldara.billing.ErrorCallback;
import com.soldara.billing.InventoryCallback;
import com.soldara.billing.Purchase;
import com.soldara.billing.ResultCallback;
import com.soldara.dialog.ShortcutListener;
import com.soldara.dialog.ShortcutTypeDialog;
import com.soldara.dialog.PremiumDialog;
import com.soldara.dialog.RateDialog;
import com.soldara.settings.SettingsManager;
import com.soldara.util.IconPackManager;
import com.soldara.util.ToastHelper;
import com.soldara.objects.Shortcut;

public abstract class BaseActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, ShortcutListener, ResultCallback, ErrorCallback, InventoryCallback {

    /**
     * Request code for Play services resolution and error dialogs; onActivityResult has no branch
     * for it, so its results go to the superclass.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Matched in onActivityResult to pass results to the billing helper; launchPurchase passes the
     * same value, 1, to launchPurchaseFlow.
     */
    private static final int PURCHASE_REQUEST_CODE = 1;
    private static final int SHORTCUT_REQUEST_CODE = 2;

    protected GoogleApiClient apiClient;

    public SettingsManager prefs;

    public Tracker tracker;

    /**
     * Set only in onConnected, so it stays null until the client connects, and it can also be null
     * when no fix is cached.
     */
    protected Location lastLocation;

    private IconPackManager iconPackManager = null;
    /**
     * Created in onCreate only under the billing condition and nulled in onDestroy; the internal
     * uses check for null, and getIabHelper can return null.
     */
    private BillingHelper iabHelper;

    /**
     * Read only through fixed offset ranges in onCreate and through its length and hashCode in
     * onError, so editing it affects both the assembled key and that check.
     */
    private final String publicKey
        = "ew436SDfMIb4s74BIBBC7380sIjANBgkqh"
        + "kiG9w0BsLoPAQwtfEFAAOCIQ0AQiOo08A21a"
        + "BaMIbBacIBp33b2CgKCAQEAk19EQr05t52yB"
        + "P2RvhVjZfZvrfu2Fsf9j8xx/6YV1niy9fWhY"
        + "/dr8CyXjKVP6UjzoUHabZ9iA0Nuzx/jvF1K+"
        + "ZsLAZX795MoQUi0LP0sqQR0xlYakuYtF2JHN"
        + "x5MtFcTtBVtnJEREHc7HQNwqk44BueA8mp1v"
        + "DrD94wps6r9dZr9jJdTxRP9B1wgK45gMqM8M"
        + "twr0FT3870FtRVEvQQg9D+XlDlIR2UUR4bsN"
        + "0NZsf+zuqEQFydiQMDWhUpsAwxL1lHUbzffC"
        + "58YE+9urcmLfyLRfUPBbZZa6ggU2/YcvQHcd"
        + "bHCrgNet6FG9ziCUwdmzNR0VFYvTWGXIwGRv"
        + "MyywQIDxZAAQbuAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = SettingsManager.getInstance(this);

        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);

        ga.enableAutoActivityReports(getApplication());
        ga.setDryRun(false);

        tracker = ga.newTracker(R.xml.analytics_activity_tracker);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        boolean premium = prefs.isEnabled();
        // Non-premium users always get a helper so they can buy; premium users get one only in
        // subclasses that use billing.
        if (usesBilling() || !premium) {
            // the billing key is put together from pieces of the scrambled string
            iabHelper = new BillingHelper(this,
                    publicKey.substring(8, 10)
                    + publicKey.substring(16, 18)
                    + publicKey.substring(25, 41)
                    + publicKey.substring(45, 47)
                    + publicKey.substring(50, 56)
                    + publicKey.substring(45, 47)
                    + publicKey.substring(65, 67)
                    + publicKey.substring(8, 10)
                    + publicKey.substring(16, 18)
                    + publicKey.substring(85, 437)
                    + publicKey.substring(45, 47)
                    + publicKey.substring(444, 446));
            // The activity passes itself as the callback; the substring offsets above read up to
            // index 446, so a shorter string makes substring throw here.
            iabHelper.startSetup(this);
        }

        if (usesBilling()) {
            // Example with a rating start of 10: a stored count of 0 opens the how-to screen and
            // stores 1; a stored count of 11 shows the rating prompt and stores 1.
            int launchCount = prefs.getLaunchCount();
            // The branches exclude each other, so a launch shows at most one of the how-to screen,
            // the premium offer or the rating prompt.
            if (launchCount == 0)
                ActivityCompat.startActivity(this,
                        new Intent(this, HowToActivity.class), null);
            else if (!premium && launchCount == getResources()
                    .getInteger(R.integer.config_premium_nag_start_count))
                onUpgradeRequested();
            else if (launchCount > getResources()
                    .getInteger(R.integer.config_rating_nag_start_count)) {
                if (!prefs.hasRated())
                    showRatingDialog();
                // Resetting to 0 means the value stored below is 1, so the cycle restarts without
                // reaching the how-to branch again; a premium start count inside the cycle is hit
                // once per cycle.
                launchCount = 0;
            }
            prefs.setLaunchCount(launchCount + 1);
        }
    }

    /**
     * Subclasses return true to get the billing helper and the launch-count prompts in onCreate.
     */
    protected boolean usesBilling() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties the location client to the visible
        // lifetime of the activity.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper is disposed and then cleared, so later calls such as launchPurchase see null
        // and do nothing.
        if (iabHelper != null)
            iabHelper.dispose();
        iabHelper = null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Reads only the cached fix; no location updates are requested here.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // With a resolution, Play services starts its own resolution activity; otherwise an error
        // dialog is shown, and a failed send is only logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            }
            catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        else
            showPlayServicesErrorDialog(connectionResult.getErrorCode());
    }

    private void showPlayServicesErrorDialog(int errorCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this,
                CONNECTION_FAILURE_RESOLUTION_REQUEST);
        // When no dialog comes back for the code, nothing is shown.
        if (dialog != null) {
            SupportErrorDialogFragment errorFragment = SupportErrorDialogFragment.newInstance(dialog);
            errorFragment.show(getSupportFragmentManager(),
                    "Location Updates");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stops updates after the first callback; the new location is not stored in lastLocation.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    public void onStoreLinkRequested(int url_res) {
        // url_res is a string resource id whose text is parsed as the URI to view.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(getString(url_res)));
        startActivity(intent);
    }

    protected void showToast(int c) {
        ToastHelper.showToastResource(this, c);
    }

    protected void showToast(String c) {
        Toast.makeText(this, c, Toast.LENGTH_LONG).show();
    }

    public void onUpgradeRequested() {
        PremiumDialog.newInstance(false).show(getSupportFragmentManager(), "premium");
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click")
                .setLabel("upgrade").build());
    }

    protected void showRatingDialog() {
        RateDialog.newInstance().show(getSupportFragmentManager(), "rate");
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("rating_overlay")
                .setLabel("rating_overlay_displayed").build());
    }

    public void launchPurchase() {
        // Does nothing when no helper exists, for example for premium users in activities that do
        // not use billing, or after onDestroy.
        if (iabHelper != null) {
            iabHelper.prepareForPurchase();
            iabHelper.launchPurchaseFlow(this, "sl_pro", 1, this, "");
            tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click")
                    .setLabel("upgrade_now").build());
        }
    }

    @Override
    public void onError(BillingResult result) {
        boolean query = false;

        // Acts only on a successful result while the helper is still alive.
        if (result.isSuccess() && iabHelper != null) {
            long currentTime = System.currentTimeMillis();

            // Non-premium users always record the time and query inventory; premium users skip the
            // query and only get the key check below.
            if (!prefs.isEnabled())
                query = true;
            else {
                long lastCheck = prefs.getLastUpdate();
                // Whole days since the last check, truncated: 8.9 days gives 8, which exceeds 7; a
                // lastCheck later than now also makes the check due.
                int dayDiff = (int)((currentTime - lastCheck) / 1000 / 60 / 60 / 24);

                // once the check is due, premium is dropped if the key string was altered
                if ((lastCheck > currentTime || dayDiff > 7) &&
                        (publicKey.length() != 446 ||
                                publicKey.hashCode() != -297405431))
                    disablePremium();
            }

            if (query) {
                prefs.setLastUpdate(currentTime);
                iabHelper.queryInventoryAsync(this);
            }
        }
    }

    @Override
    public void onInventory(BillingResult result,
            BillingCache inventory) {
        // On a failed query the stored premium flag is left unchanged.
        if (result.isFailure()) return;

        boolean pro_bought = false;
        // A missing sku leaves pro_bought false, which turns premium off for a user who had it;
        // only a purchase state of 0 counts as bought.
        if (inventory.hasPurchase("sl_pro"))
            pro_bought = inventory.getPurchase("sl_pro")
                    .getPurchaseState() == 0;

        // State changes only when the stored flag and the inventory disagree, so the toasts and
        // hooks do not fire on every query.
        if (!prefs.isEnabled() && pro_bought)
            enablePremium("iap");
        else if (prefs.isEnabled() && !pro_bought)
            disablePremium();
    }

    @Override
    public void onResult(BillingResult result,
            Purchase info) {
        // Every other failure code is shown to the user, with the code appended in parentheses.
        if (result.isFailure()) {
            // -1005: the user cancelled the purchase
            if (result.getResponse() != -1005)
                showToast(getResources()
                        .getString(R.string.iap_purchase_error) +
                        " (" + result.getResponse() + ")");
            return;
        }

        // Each successful purchase is logged by sku before the sku is checked.
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("iap")
                .setLabel(info.getSku()).build());

        if (info.getSku().equals("sl_pro"))
            enablePremium("iap");
    }

    public void enablePremium(String reason) {
        // The flag is saved before the hooks run, so they see the new state through prefs.
        prefs.setEnabled(true, reason);

        showToast(R.string.iap_premium_enabled);

        onPremiumEnabled();
        onPremiumChanged(true);
    }

    /**
     * Called from the inventory result and from the key check; it clears the reason along with the
     * flag.
     */
    private void disablePremium() {
        showToast(R.string.iap_premium_disabled);

        prefs.setEnabled(false, "");

        onPremiumDisabled();
        onPremiumChanged(false);
    }

    /**
     * Empty hooks for subclasses; onPremiumChanged runs after the matching enable or disable hook.
     */
    protected void onPremiumEnabled() { }
    protected void onPremiumDisabled() { }
    protected void onPremiumChanged(boolean premium) { }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == PURCHASE_REQUEST_CODE) {
            boolean handled = false;
            // Results the helper does not handle, or that arrive with no helper, go to the
            // superclass.
            if (iabHelper != null &&
                    iabHelper.handleActivityResult(requestCode, resultCode, data))
                handled = true;
            if (!handled)
                super.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == SHORTCUT_REQUEST_CODE) {
            // Cancelled results, or results without data, are dropped without creating a shortcut.
            if (resultCode == Activity.RESULT_OK && data != null)
                handleShortcutResult(data);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAddAppRequested() {
        ShortcutTypeDialog dialog = new ShortcutTypeDialog();
        dialog.show(getSupportFragmentManager(), "select_shortcut_type");
    }

    @Override
    public void onShortcutSelected(String pkg, String activity) {
        // Starts the chosen app's create-shortcut activity; its answer comes back through
        // onActivityResult under SHORTCUT_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        intent.setClassName(pkg, activity);
        startActivityForResult(intent, SHORTCUT_REQUEST_CODE);
    }

    private void handleShortcutResult(Intent data) {
        // Any of these extras may be absent and then arrives as null; createShortcut stores null
        // name or intent as they are.
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Intent.ShortcutIconResource resource = data
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

        Shortcut shortcut = createShortcut(name, intent, icon, resource);
        onShortcutCreated(shortcut);
    }

    protected void onShortcutCreated(Shortcut shortcut) { }

    /**
     * Creates a shortcut. A bitmap icon is saved under a generated file name;
     * without a bitmap, the package and resource name of the icon resource are kept.
     */
    public Shortcut createShortcut(String name, Intent intent, Bitmap bitmap,
            Intent.ShortcutIconResource resource) {
        Shortcut shortcut = new Shortcut();
        shortcut.name = name;
        shortcut.intent = intent;
        // A bitmap takes priority over an icon resource; with neither, the shortcut has no icon
        // fields set.
        if (bitmap != null)
        {
            // The file name is built from the current time in milliseconds and saved through
            // prefs, which the shortcut then refers to.
            String filename = "shortcut_" + System.currentTimeMillis();
            prefs.saveBitmap(bitmap, filename);
            shortcut.imageFilename = filename;
        }
        else if (resource != null)
        {
            shortcut.iconPackage = resource.packageName;
            shortcut.iconName = resource.resourceName;
        }
        return shortcut;
    }

    public IconPackManager getIconPackManager() {
        // Built once per activity and cached, so the stored icon pack is loaded only on the first
        // call.
        if (iconPackManager != null) return iconPackManager;

        iconPackManager = new IconPackManager(getPackageManager());

        String pack = prefs.getIconPack();
        // When the saved pack fails to load, the setting is cleared and a toast is shown; the
        // cached manager is still returned, with no pack loaded.
        if (pack != null && !iconPackManager.loadIconPack(pack)) {
            ToastHelper.showToastResource(this, R.string.error_loading_icon_pack);
            prefs.setIconPack(null);
        }

        return iconPackManager;
    }

    public BillingHelper getIabHelper() {
        return iabHelper;
    }

    public void openPlayStore() {
        // The rating is marked before the store opens, so onCreate no longer shows the rating
        // prompt.
        prefs.setRated();
        onStoreLinkRequested(R.string.config_play_store_url);
    }

    public Tracker getTracker() {
        return tracker;
    }
}
