/*
 * Tests share one Robolectric sandbox, so reset drops by reflection every app singleton and static
 * that would carry one test's state into the next. settle and settleUntil pump the main looper on
 * its own clock while sleeping a little real time, so work on other threads can finish.
 * installLauncherApp registers a package with a label and a launcher activity in the package
 * manager.
 */
package com.soldara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.TriggerDatabase;
import com.soldara.storage.WidgetConfigDatabase;
import com.soldara.util.ToastHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** App singletons and statics outlive a test in Robolectric's sandbox: every test starts and ends with them dropped. */
public final class TestApp {
    /**
     * Only static helpers, so there are no instances.
     */
    private TestApp() {
    }

    public static void reset() {
        // The database is closed before its instance is dropped, so its open handle does not carry
        // into the next test.
        TriggerDatabase db = ReflectionHelpers.getStaticField(TriggerDatabase.class, "instance");
        if (db != null)
            db.close();
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TriggerDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(WidgetConfigDatabase.class, "instance", null);
        // Dropping the LocalBroadcastManager instance also drops every receiver the last test
        // registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The toast's running animation is cancelled before its view is dropped, so it cannot fire
        // during the next test.
        View toast = ReflectionHelpers.getStaticField(ToastHelper.class, "toastView");
        if (toast != null)
            toast.animate().cancel();
        ReflectionHelpers.setStaticField(ToastHelper.class, "toastView", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "windowManager", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "window_params", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "isShowing", false);
        // Every test starts without premium until it records a purchase.
        InAppBillingService.clearPurchasesForTest();
    }

    /** Runs the main looper for two seconds of its clock, with a little real time for worker threads. */
    public static void settle() {
        // Twenty steps of 100 ms give two seconds of looper clock, and the 10 ms sleeps give other
        // threads about 200 ms of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Settles until the background work the condition waits for has landed (at most ~10 s). */
    public static void settleUntil(BooleanSupplier done) {
        // The condition is checked before each settle, so a true condition returns at once. At
        // most 50 settles follow, about 10 s of real sleep, after which the assertion fails if the
        // condition is still false.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) settle();
        assertTrue(done.getAsBoolean());
    }

    /** Installs an app with a launcher activity, as the package manager lists it to the app. */
    public static ComponentName installLauncherApp(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A non-localized label gives the app a name without any resources of its own.
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        // Named package plus ".Main", as in ScreenTestBase.install.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        return main;
    }
}
