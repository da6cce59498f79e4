/*
 * Starts the activity's launchIntent in a new task and shows any exception's message as a long
 * toast. The activity is then finished whether or not the launch worked.
 */
package com.soldara;

import android.content.Intent;
import android.widget.Toast;

class LaunchAppRunnable implements Runnable {

    final LaunchAppActivity activity;

    LaunchAppRunnable(LaunchAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(activity.launchIntent);
        } catch (Exception e) {
            Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        activity.finish();
    }
}
