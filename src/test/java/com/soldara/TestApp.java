package com.soldara;

import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.TriggerDatabase;
import com.soldara.storage.WidgetConfigDatabase;
import com.soldara.util.ToastHelper;

import org.robolectric.util.ReflectionHelpers;

/** App singletons and statics outlive a test in Robolectric's sandbox: every test starts and ends with them dropped. */
public final class TestApp {
    private TestApp() {
    }

    public static void reset() {
        TriggerDatabase db = ReflectionHelpers.getStaticField(TriggerDatabase.class, "instance");
        if (db != null)
            db.close();
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TriggerDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(WidgetConfigDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        View toast = ReflectionHelpers.getStaticField(ToastHelper.class, "toastView");
        if (toast != null)
            toast.animate().cancel();
        ReflectionHelpers.setStaticField(ToastHelper.class, "toastView", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "windowManager", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "window_params", null);
        ReflectionHelpers.setStaticField(ToastHelper.class, "isShowing", false);
        InAppBillingService.clearPurchasesForTest();
    }
}
