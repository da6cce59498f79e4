/*
 * Notification listener that tracks which listed apps currently show a notification and sends
 * changes as local broadcasts. A package counts only if it appears in the notification trigger
 * list and is not this app. The active set in AppPreferences is keyed by package, so a second
 * notification from an already active package sends nothing. A removal sends only for a package
 * marked active. Broadcasts go out only while the service is marked started, but the active set is
 * updated either way.
 */
package com.soldara.backgroundservice;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.soldara.storage.AppPreferences;

import java.util.HashSet;

public class SLNotificationListener extends NotificationListenerService {

    private AppPreferences settings;

    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Notifications posted by this app itself are ignored.
        if (!packageName.equals(getApplicationContext().getPackageName())) {

            AppPreferences settings = getSettings();

            if (isPackageListed(packageName, settings) && !isPackageActive(packageName, settings)) {
                settings.addActiveNotification(packageName);
                if (settings.isServiceStarted()) {
                    Intent intent = new Intent("notification_posted");
                    intent.putExtra("packagename", packageName);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        }
    }

    public void onNotificationRemoved(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        if (!packageName.equals(getApplicationContext().getPackageName())) {

            AppPreferences settings = getSettings();

            // The set holds package names, not single notifications. One removal therefore clears
            // the package even if it still has other notifications showing.
            if (isPackageListed(packageName, settings) && isPackageActive(packageName, settings)) {
                settings.removeActiveNotification(packageName);
                if (settings.isServiceStarted()) {
                    Intent intent = new Intent("notification_removed");
                    intent.putExtra("packagename", packageName);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Builds one AppPreferences on first use and keeps it in the field. The locals in the
     * callbacks shadow this field but hold the same object.
     */
    private AppPreferences getSettings() {
        if (settings == null) {
            settings = new AppPreferences(getApplicationContext());
        }
        return settings;
    }

    /**
     * Each trigger entry is colon-separated, with the package name in the second segment. For
     * example, "x:com.example.mail" lists com.example.mail. An entry with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean isPackageListed(String targetPackageName, AppPreferences settings) {
        boolean isListed = false;
        HashSet<String> subscriptions = settings.getNotificationTriggers();
        for (String item : subscriptions) {
            String[] values = item.split(":");
            String packageName = values[1];
            if (packageName.equals(targetPackageName)) {
                isListed = true;
                break;
            }
        }
        return isListed;
    }

    /**
     * An exact-match scan over the stored active package names.
     */
    private boolean isPackageActive(String targetPackageName, AppPreferences settings) {
        boolean isActive = false;
        HashSet<String> activeNotifications = settings.getActiveNotifications();
        for (String packageName : activeNotifications) {
            if (packageName.equals(targetPackageName)) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }
}
