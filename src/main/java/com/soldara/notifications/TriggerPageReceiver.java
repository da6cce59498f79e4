/*
 * Handles the "sl_page_apps" broadcast sent by a trigger notification's next-page button. It looks
 * up the named trigger in its TriggerNotifier, rebuilds that trigger's notification at the
 * requested page, and reposts it under the id it already has: 1 for the active trigger, triggerId
 * + 1 otherwise.
 */
package com.soldara.notifications;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldara.objects.Trigger;

class TriggerPageReceiver extends BroadcastReceiver {
    final TriggerNotifier notifier;

    TriggerPageReceiver(TriggerNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A missing id reads as -1 and a missing page as 0.
        long triggerId = bundle.getLong("triggerid", -1);
        int page = intent.getIntExtra("page", 0);
        Trigger trigger = notifier.triggers.get(triggerId);
        if (trigger != null) {
            boolean active = trigger.triggerId == notifier.activeTriggerId;
            Notification notification = notifier.buildNotification(trigger, active, page);
            if (active) {
                notifier.notificationManager.notify(1, notification);
            } else {
                notifier.notificationManager.notify((int) trigger.triggerId + 1, notification);
            }
        }
    }
}
