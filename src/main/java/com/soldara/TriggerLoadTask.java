package com.soldara;

import android.os.AsyncTask;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.objects.Trigger;

import java.util.ArrayList;
import java.util.Collections;

// loads the trigger list in the background
public class TriggerLoadTask extends AsyncTask<Void, Void, ArrayList<Trigger>> {

    final TriggerListActivity activity;

    public TriggerLoadTask(TriggerListActivity activity) {
        this.activity = activity;
    }


    @Override
    protected ArrayList<Trigger> doInBackground(Void[] objects) {
        return loadTriggers(objects);
    }


    @Override
    protected void onPostExecute(ArrayList<Trigger> object) {
        showTriggers(object);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cleared on the main thread before loading, so ids from the previous list do not carry
        // over.
        activity.activeTriggerIds.clear();
        activity.dismissedTriggerIds.clear();
    }


    protected ArrayList<Trigger> loadTriggers(Void... input) {
        // load the full trigger list from the database
        ArrayList<Trigger> triggers = activity.prefs.getTriggers();

        // order triggers by state and name
        Collections.sort(triggers, new TriggerComparator(this));

        return triggers;
    }


    protected void showTriggers(ArrayList<Trigger> triggers) {
        // store the trigger list in the activity
        activity.triggers.clear();
        // Refilled in place rather than reassigned, so every holder of this list sees the new
        // contents.
        activity.triggers.addAll(triggers);

        // reload the trigger list
        activity.triggerAdapter.notifyDataSetChanged();

        // show the empty message for empty lists, hide otherwise
        if (triggers.size() == 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
        } else if (activity.emptyView.isShown()) {
            activity.emptyView.setVisibility(View.GONE);
        }

        // count currently enabled triggers
        activity.enabledTriggerCount = 0;
        // Stays -1 when every trigger is active; otherwise it holds the index of the first
        // inactive trigger. Example: 3 active and 2 inactive give a count of 3 and an offset of 3.
        activity.groupingOffset = -1;
        for (int h = 0; h < activity.triggers.size(); h++) {
            if (!activity.triggers.get(h).active) {
                if (activity.groupingOffset == -1) {
                    activity.groupingOffset = h;
                }
            } else {
                activity.enabledTriggerCount++;
            }
        }

        // set the footer's height to make sure all list items fit nicely
        // on the screen
        int listFillerHeight = 0;
        // The footer grows only when the items are shorter than the space below the header.
        // Example: available 1000, header 200, infobar 50, offset 0 and 5 items of 100 give a
        // filler of 1000-200-500-50+0 = 250. Otherwise it stays 0.
        if ((activity.triggers.size() * activity.triggerItemHeight) < (activity.availableHeight - activity.headerMinHeight -
                activity.headerInfobarHeight + activity.statusbarOffset)) {
            listFillerHeight = activity.availableHeight - activity.headerMinHeight - (activity.triggers.size() *
                    activity.triggerItemHeight) - activity.headerInfobarHeight + activity.statusbarOffset;
            // Only a mix of active and inactive triggers shows grouping rows; an all-active or
            // all-inactive list skips this subtraction.
            if ((activity.triggers.size() > 0) && (activity.enabledTriggerCount > 0)) {
                if (activity.enabledTriggerCount < activity.triggers.size()) {
                    // enabled/disabled triggers -> two grouping rows
                    listFillerHeight -= activity.groupingRowHeight;
                }
            }
        }
        activity.setFooterHeight(listFillerHeight);

        // determine whether the service is enabled
        activity.serviceEnabled = activity.prefs.isServiceEnabled();
        // Status 0 is passed when the service is enabled with enabled triggers, 2 when it is
        // enabled without any, and 1 when it is disabled.
        if (activity.serviceEnabled) {
            if (activity.enabledTriggerCount > 0) {
                // active background service -> make sure it's running
                if (activity.backgroundService != null) {
                    // service instance still running -> reload the selection
                    activity.reloadSelection();
                } else {
                    // (re)start the service
                    activity.startBackgroundService();
                }
                activity.updateServiceStatus(0, true);
            } else {
                activity.updateServiceStatus(2, true);
            }
        } else {
            activity.updateServiceStatus(1, true);
        }

        // log the enabled / disabled trigger counts once
        if (activity.sendTriggerCounts) {
            // Cleared before sending, so the counts are sent only once while the flag stays false.
            activity.sendTriggerCounts = false;
            activity.tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("trigger_count_changed").setLabel("enabled_trigger").setValue(activity.enabledTriggerCount).build());
            // The disabled count is derived as the total minus the enabled count.
            activity.tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("trigger_count_changed").setLabel("disabled_trigger").setValue(activity.triggers.size() - activity.enabledTriggerCount).build());
        }
    }
}
