/*
 * Links the trigger list screen to the background service. On connect it stores the service from
 * the binder and reloads the selection; on disconnect it clears that reference.
 */
package com.soldara;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soldara.backgroundservice.BackgroundServiceBinder;

class TriggerListServiceConnection implements ServiceConnection {

    final TriggerListActivity activity;

    TriggerListServiceConnection(TriggerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // store the service instance for later use
        BackgroundServiceBinder binder = (BackgroundServiceBinder)service;
        // The cast requires the bound service to return a BackgroundServiceBinder.
        activity.backgroundService = binder.getService();

        // reload the trigger selection using the updated service instance
        activity.reloadSelection();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Clearing it makes TriggerLoadTask restart the service instead of reusing a stale
        // instance.
        activity.backgroundService = null;
    }
}
