package com.soldara;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;

// broadcast receiver for trigger status notifications sent by the service
public class TriggerStatusReceiver extends BroadcastReceiver {

    final TriggerListActivity activity;

    public TriggerStatusReceiver(TriggerListActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The intent must carry an action, since equals is called on
        // it.
        if (intent.getAction().equals("trigger_status_changed")) {
            // determine the active and dismissed triggers from the intent
            HashSet activeTriggers =
                    (HashSet)intent.getExtras().getSerializable("activetrigger");
            HashSet dismissedTriggers =
                    (HashSet)intent.getExtras().getSerializable("dismissedtrigger");

            // notify the activity about the current trigger state
            activity.applySelectionState(activeTriggers, dismissedTriggers);
        }
    }
}
