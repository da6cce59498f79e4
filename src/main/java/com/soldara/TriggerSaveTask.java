package com.soldara;

import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.objects.TriggerUtils;

// saves a trigger in the background
public class TriggerSaveTask extends AsyncTask<Void, Void, Void> {

    final TriggerDetailActivity activity;

    public TriggerSaveTask(TriggerDetailActivity activity) {
        this.activity = activity;
    }


    @Override
    protected Void doInBackground(Void[] objects) {
        return saveTrigger(objects);
    }


    @Override
    protected void onPostExecute(Void object) {
        finishAfterSave(object);
    }


    protected Void saveTrigger(Void... input) {
        // save the trigger to the database. the deactivated flag is set for an existing
        // trigger that is inactive now but was saved as active
        boolean deactivated = (activity.trigger.triggerId != -1) && !activity.trigger.active && activity.prevtrigger.active;
        activity.prefs.saveTrigger(activity.trigger, activity.mShortcuts, deactivated);

        // log an analytic event for trigger creation / update
        if (activity.trigger.triggerId == -1) {
            activity.tracker.send(new HitBuilders.EventBuilder().setCategory("activity").
                    setAction("trigger_create").setLabel(TriggerUtils.getTriggerKey(activity.trigger.type)).
                    setValue(activity.trigger.apps.length).build());
        } else {
            activity.tracker.send(new HitBuilders.EventBuilder().setCategory("activity").
                    setAction("trigger_update").setLabel(TriggerUtils.getTriggerKey(activity.trigger.type)).
                    setValue(activity.trigger.apps.length).build());
        }

        // void return value (unused)
        return null;
    }


    protected void finishAfterSave(Void input) {
        // make sure that the activity is actually closed
        activity.hasUnsavedChanges = false;
        activity.finish();
    }
}
