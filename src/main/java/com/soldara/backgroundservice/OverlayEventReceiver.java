/*
 * Routes broadcast actions to BackgroundService: trigger and dismissal changes, overlay
 * visibility, theme and icon pack, quick toggles, notification events and display mode. Most
 * branches read or change the service's fields directly, such as dismissedTriggers and overlay.
 * The overlay may be null, so each branch that uses it checks first. An action matching no branch
 * has no effect.
 */
package com.soldara.backgroundservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldara.notifications.SlothOverlay;
import com.soldara.notifications.TriggerNotifier;
import com.soldara.objects.TriggerEvent;

public class OverlayEventReceiver extends BroadcastReceiver {

    final BackgroundService service;

    public OverlayEventReceiver(BackgroundService backgroundService) {
        service = backgroundService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals("trigger_changed")) {
            service.reloadTriggers(false);
        } else if (action.equals("dismissed_trigger_changed")) {
            // The dismissed set is read again from triggerStore rather than edited in place.
            // refreshTrigger then receives the id, or -1 when the extra is missing.
            service.dismissedTriggers = service.triggerStore.getDismissedTriggerIds();
            long triggerId = intent.getLongExtra("triggerid", -1);
            service.refreshTrigger(triggerId);

        } else if (action.equals("hide_overlay")) {
            if (service.overlay!=null) service.overlay.setVisible(false);
        } else if (action.equals("show_overlay")) {
            if (service.overlay!=null) service.overlay.setVisible(true);
        } else if (action.equals("theme_updated")) {
            // Type 0 is cast to TriggerNotifier and type 1 to SlothOverlay. Type 2 (NullNotifier)
            // has no theme.
            if (service.overlay!=null) {
                // overlay type 0 is the notifier
                if (service.overlay.getOverlayType()== 0) {
                    ((TriggerNotifier)service.overlay).setTheme(service.triggerStore.getNotificationTheme());
                } else if (service.overlay.getOverlayType()== 1) ((SlothOverlay)service.overlay).setTheme(service.triggerStore.getOverlayTheme());
            }
        } else if (action.equals("iconpack_changed")) {
            String iconPackPackagename = intent.getStringExtra("iconpack_packagename");
            // A missing extra passes null to setIconPack.
            if (service.overlay!=null) service.overlay.setIconPack(iconPackPackagename);
        } else if (action.equals("quick_toggle_click")) {
            int type = intent.getIntExtra("qt_type", -1);
            // -1 marks a missing qt_type extra, so such an intent toggles nothing.
            if (type!=-1) service.toggleSystemSetting(type);

        } else if (action.equals("TRIGGER_DISMISSED")) {
            // The id is added only to the in-memory set here, not saved to triggerStore. The
            // overlay stops once countActiveTriggers reaches 0. A missing extra adds -1.
            long triggerId = intent.getLongExtra("triggerid", -1);
            service.dismissedTriggers.add(triggerId);
            service.removeFromOverlay(triggerId);
            if (service.countActiveTriggers() == 0) {
                service.stopOverlay();
            }
        } else if (action.equals("notification_posted") || action.equals("notification_removed")){

            // Posted and removed broadcasts build the same event with the package name as its only
            // argument. Only active differs: true for posted, false for removed.
            String packageName = intent.getStringExtra("packagename");
            // 10: notification trigger
            TriggerEvent event = new TriggerEvent(10);
            event.args = new String[] {packageName};
            event.active = action.equals("notification_posted");
            service.applyTriggerMatch(event);

        } else if (action.equals("displaymode_changed")) {
            // A missing displaymode extra gives mode 0.
            int mode = intent.getIntExtra("displaymode", 0);
            service.refreshOverlay(mode);
        }
    }
}
