package com.soldara;

import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.objects.TriggerUtils;

/**
 * Deletes the activity's trigger off the main thread, then closes the activity.
 */
public class TriggerDeleteTask extends AsyncTask<Void, Void, Void> {

    final TriggerDetailActivity activity;

    public TriggerDeleteTask(TriggerDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    protected Void doInBackground(Void[] objects) {
        return deleteTrigger(objects);
    }


    @Override
    protected void onPostExecute(Void object) {
        // The background result is always null.
        finishAfterDelete(object);
    }


    /**
     * Reads activity.trigger from the background thread, so it must not be replaced while this
     * task runs.
     */
    protected Void deleteTrigger(Void... input) {
        // delete the trigger from the database
        activity.prefs.deleteTrigger(activity.trigger.triggerId);

        // log an analytic event for trigger deletion
        activity.tracker.send(new HitBuilders.EventBuilder().setCategory("activity").
                setAction("trigger_delete").setLabel(TriggerUtils.getTriggerKey(activity.trigger.type)).build());

        // void return value (unused)
        return null;
    }


    protected void finishAfterDelete(Void input) {
        // make sure that the activity is actually closed
        activity.hasUnsavedChanges = false;
        activity.finish();
    }
}
