/*
 * Drives the grid home-screen widget. onUpdate builds each widget's RemoteViews: it makes sure a
 * config record exists and picks the widget's selected trigger, or else the last trigger in the
 * saved order. It then either shows that trigger's header and hands the grid to GridWidgetService,
 * or shows a prompt to create or select a trigger. Taps come back here as broadcasts with custom
 * actions, and onReceive turns them into activity starts. Type-0 configs are deleted when widgets
 * are removed or the last one is disabled, and enable and disable events are sent to analytics.
 */
package com.soldara.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.soldara.GridWidgetTriggerSelectActivity;
import com.soldara.R;
import com.soldara.TriggerListActivity;
import com.soldara.broadcastreceiver.ClickIntentReceiver;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerRecord;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.TriggerDatabase;
import com.soldara.storage.WidgetConfigDatabase;
import com.soldara.util.LauncherUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;

public class GridWidgetProvider extends AppWidgetProvider {
    @Override
    public void onEnabled(Context context) {
        // Runs when the first grid widget is placed.
        super.onEnabled(context);

        // Analytics
        GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_overlay_tracker).send(new HitBuilders.EventBuilder().setCategory("widget").setAction("widget_enabled").setLabel("gridwidget").build());
    }

    @Override
    public void onDeleted(Context context, int[] widgetIds) {
        WidgetConfigDatabase widgetConfigDatabase = WidgetConfigDatabase.getInstance(context);
        // Only the records of the deleted widgets are removed, and the records of other widgets
        // stay.
        widgetConfigDatabase.deleteWidgetConfigs(LauncherUtils.boxIntArray(widgetIds), 0);

        super.onDeleted(context, widgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        //delete the widget config
        WidgetConfigDatabase widgetConfigDatabase = WidgetConfigDatabase.getInstance(context);
        // After the last grid widget is removed, every type-0 record is dropped at once.
        widgetConfigDatabase.deleteWidgetConfigsByType(0);

        // Analytics
        GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_overlay_tracker).send(new HitBuilders.EventBuilder().setCategory("widget").setAction("widget_disabled").setLabel("gridwidget").build());
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetConfigDatabase widgetConfigDatabase = WidgetConfigDatabase.getInstance(context);
        // Only enabled triggers are in this map, so a selected trigger that has been disabled is
        // not found and the widget falls back to the last trigger.
        HashMap<Long, Trigger> triggers = TriggerDatabase.getInstance(context).getEnabledTriggerMap();
        LinkedHashSet<Long> triggerOrder = SettingsManager.getInstance(context).getTriggerOrder();
        HashMap<Integer, TriggerRecord> records = widgetConfigDatabase.getWidgetConfigs(LauncherUtils.boxIntArray(appWidgetIds), 0);
        // The final id in the saved order is looked up in the enabled map. For order {3, 8, 5},
        // trigger 5 is used, and the result is null if the order is empty or trigger 5 is not
        // enabled.
        Trigger lastTrigger = triggerOrder.size() > 0 ? triggers.get(triggerOrder.toArray()[triggerOrder.size() - 1]) : null;

        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            TriggerRecord record = records.get(widgetId);

            // A widget without a stored record gets one created and inserted, so every widget
            // handled here has a record afterwards.
            if (record == null) {
                record = new TriggerRecord(widgetId, 0, 0L);
                widgetConfigDatabase.insertWidgetConfig(record);
            }

            Trigger trigger = null;

            // -1 means no trigger selected.
            if (record.selectedTriggerId != -1) //trigger selected
            {
                trigger = triggers.get(record.selectedTriggerId);
            }

            // If the trigger is still null and there is no last trigger, the prompt branch below
            // is taken.
            if (trigger == null && lastTrigger != null) {
                trigger = lastTrigger;
            }

            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_grid);

            if (triggers.size() != 0 && trigger != null) //show the trigger
            {
                rv.setViewVisibility(R.id.fl_no_active_scenario, View.GONE);
                rv.setViewVisibility(R.id.fl_no_scenario_exist, View.GONE);
                rv.setViewVisibility(R.id.iv_trigger_type, View.VISIBLE);
                // The drawable is looked up by a name built from the trigger type, so type T uses
                // the drawable named trigger_T.
                int drawableId = LauncherUtils.getDrawableId(context, "trigger_" + trigger.type);
                rv.setImageViewResource(R.id.iv_trigger_type, drawableId);
                rv.setTextViewText(R.id.tv_trigger_name, trigger.name);
                rv.setViewVisibility(R.id.iv_arrow_down, View.VISIBLE);
                // The pin icon shows only for a record with `pinned` set.
                rv.setViewVisibility(R.id.iv_pinned, record != null && record.pinned ? View.VISIBLE : View.GONE);

                // set the adapter that holds the GridView entries
                Intent serviceIntent = new Intent(context, GridWidgetService.class);
                serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                // Putting the intent's own URI into its data makes intents for different widget
                // ids unequal, so the system does not reuse one widget's factory for another.
                serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                rv.setRemoteAdapter(R.id.gv_actions, serviceIntent);

                // set the PendingIntent template to launch the apps
                Intent launchIntent = new Intent(context, ClickIntentReceiver.class);
                launchIntent.setAction("launch_intent");
                // Each widget has the request codes widgetId * 10 plus 0 to 3, one per
                // PendingIntent. For widget 7 they are 70, 71, 72 and 73, and no other widget
                // shares them, so these PendingIntents do not replace each other.
                PendingIntent appLaunchPendingIntent = PendingIntent.getBroadcast(context, widgetId * 10, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The template supplies the broadcast to ClickIntentReceiver, and each cell's
                // fill-in intent from GridWidgetFactory adds the app or shortcut to launch.
                rv.setPendingIntentTemplate(R.id.gv_actions, appLaunchPendingIntent);
            } else {
                rv.setViewVisibility(R.id.iv_trigger_type, View.GONE);
                rv.setTextViewText(R.id.tv_trigger_name, "Sloth Launcher");
                rv.setViewVisibility(R.id.iv_arrow_down, View.GONE);
                rv.setViewVisibility(R.id.iv_pinned, View.GONE);

                if (triggers.size() == 0) //no scenarios defined
                {
                    // With no enabled trigger at all, the widget offers to create one.
                    rv.setViewVisibility(R.id.fl_no_scenario_exist, View.VISIBLE);
                    rv.setViewVisibility(R.id.fl_no_active_scenario, View.GONE);

                    Intent createIntent = new Intent(context, GridWidgetProvider.class);
                    createIntent.setAction("action_create_scenario");

                    rv.setOnClickPendingIntent(R.id.tv_create_scenario, PendingIntent.getBroadcast(context, widgetId * 10 + 2, createIntent, 0));
                } else //show the select a trigger
                {
                    // Enabled triggers exist, but neither the selection nor the last trigger
                    // resolved, for example because the order is empty, so the user is asked to
                    // pick one.
                    rv.setViewVisibility(R.id.fl_no_active_scenario, View.VISIBLE);
                    rv.setViewVisibility(R.id.fl_no_scenario_exist, View.GONE);

                    Intent selectIntent = new Intent(context, GridWidgetProvider.class);
                    selectIntent.setAction("action_show_trigger_selection");
                    selectIntent.putExtra("widgetid", appWidgetIds[i]);
                    selectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rv.setOnClickPendingIntent(R.id.ll_select_scenario, PendingIntent.getBroadcast(context, widgetId * 10 + 3, selectIntent, 0));
                }
            }



            //select a trigger
            Intent intent = new Intent(context, GridWidgetProvider.class);
            // Unlike the prompts, the header selector is wired in both branches, so the user can
            // switch triggers at any time.
            intent.setAction("action_show_trigger_selection");
            intent.putExtra("widgetid", appWidgetIds[i]);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            rv.setOnClickPendingIntent(R.id.ll_trigger_selector, PendingIntent.getBroadcast(context, widgetId * 10 + 1,intent, 0));

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
            // This also makes the host call the factory's onDataSetChanged for this widget's grid,
            // so a changed trigger repopulates it.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.gv_actions);

        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("action_show_trigger_selection")) {
            // The widget id is passed on to the selection activity under the "widgetId" key, and
            // is -1 if it is missing.
            int widgetid = intent.getIntExtra("widgetid", -1);

            Intent clickIntent = new Intent(context, GridWidgetTriggerSelectActivity.class);
            clickIntent.putExtra("widgetId", widgetid);
            // NEW_TASK is required to start an activity from a receiver's context.
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(clickIntent);
        } else if (intent.getAction().equals("action_create_scenario")) {
            Intent i = new Intent(context, TriggerListActivity.class);
            i.putExtra("action", "create_trigger");
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // SINGLE_TOP with CLEAR_TOP reuses a running trigger list instead of stacking another
            // one, and the "create_trigger" extra asks it to start creating a trigger.
            context.startActivity(i);
        }
        // Every broadcast is still passed to the superclass, so standard widget broadcasts keep
        // reaching onUpdate, onDeleted, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }
}
