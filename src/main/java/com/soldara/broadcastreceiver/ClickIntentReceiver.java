/*
 * Handles clicks from launcher entries and quick toggles. For launch_intent it builds the target
 * from a package name or from a shortcut intent that passes isShortcutLaunchable. Depending on the
 * keyguard, it then starts the target directly, routes it through LaunchAppActivity, or shows a
 * secure-mode notice instead. For qt_click it forwards the toggle type as an in-process
 * quick_toggle_click broadcast.
 */
package com.soldara.broadcastreceiver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.soldara.LaunchAppActivity;
import com.soldara.R;
import com.soldara.SettingsActivity;
import com.soldara.storage.AppPreferences;
import com.soldara.util.ViewUtils;

public class ClickIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context c, Intent intent) {

        String action = intent.getAction();

        if (action.equals("launch_intent")) {

            // Closes open system panels such as the notification shade so the launched app is not
            // left behind them.
            c.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            Intent launchIntent = null;

            boolean secureModeApplicable = false;

            if (intent.hasExtra("packagename")) {
                String packagename = intent.getStringExtra("packagename");
                // Yields null for a package without a launchable activity, and then nothing is
                // started.
                launchIntent = c.getPackageManager().getLaunchIntentForPackage(packagename);
            } else if (intent.hasExtra("sc_intent")) {
                secureModeApplicable = true;
                launchIntent = intent.getParcelableExtra("sc_intent");
                if (launchIntent != null && !isShortcutLaunchable(c, launchIntent)) {
                    launchIntent = null;
                }
            }

            if (launchIntent != null) {

                KeyguardManager keyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);

                boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();

                if (isLocked) {
                    AppPreferences prefs = new AppPreferences(c);
                    // --- CHECK FOR SECURE MODE ---
                    if (secureModeApplicable && prefs.isShortcutSecureMode() && ViewUtils.isKeyguardSecure(keyguardManager, true)) {
                        showSecureModeNotification(c);
                    } else {
                        // the intent to launch is handed over to LaunchAppActivity
                        Intent lockedLaunchIntent = new Intent(c, LaunchAppActivity.class);
                        // The key packagename here carries the whole launch Intent, not a String
                        // as in the incoming broadcast.
                        lockedLaunchIntent.putExtra("packagename", launchIntent);
                        lockedLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        lockedLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        lockedLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        lockedLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        lockedLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        c.startActivity(lockedLaunchIntent);
                    }
                } else {
                    try {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(launchIntent);
                    } catch (Exception ex) {
                        Toast.makeText(c, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

        } else if (action.equals("qt_click")) {

            Intent qtIntent = new Intent("quick_toggle_click");

            // The toggle type arrives as an int under packagename; -1 marks it as missing, and
            // then nothing is sent.
            int quickToggle = intent.getIntExtra("packagename", -1);

            if (quickToggle != -1) {
                qtIntent.putExtra("qt_type", quickToggle);
                LocalBroadcastManager.getInstance(c).sendBroadcast(qtIntent);
            }

        }

    }

    /**
     * Strips the URI grant flags and the selector from the passed intent in place, so the intent
     * later launched is the stripped one. An intent that resolves to nothing counts as launchable;
     * false is returned only when it resolves to a non-exported activity of this app.
     */
    private static boolean isShortcutLaunchable(Context c, Intent launchIntent) {
        launchIntent.setFlags(launchIntent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        launchIntent.setSelector(null);
        ResolveInfo info = c.getPackageManager().resolveActivity(launchIntent, 0);
        if (info == null || info.activityInfo == null) {
            return true;
        }
        return info.activityInfo.exported || !c.getPackageName().equals(info.activityInfo.packageName);
    }

    private void showSecureModeNotification(Context c) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c);
        NotificationManager nManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent settingsIntent = new Intent(c, SettingsActivity.class);
        PendingIntent i = PendingIntent.getActivity(c, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = mBuilder
                .setContentTitle(c.getResources().getString(R.string.shortcuts_secure_mode_info_heading))
                .setContentText(c.getResources().getString(R.string.shortcuts_secure_mode_info_text))
                .setSmallIcon(R.drawable.ico_alert)
                .setContentIntent(i).setAutoCancel(true)
                .build();
        // The fixed id 1000 makes each new notice replace the previous one; tapping it opens
        // SettingsActivity and dismisses it.
        nManager.notify(1000, n);
    }

}
