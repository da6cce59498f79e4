package com.soldara.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.soldara.objects.Trigger;
import com.soldara.storage.WidgetConfigDatabase;

//Centralized handling of widget updates

public class WidgetUpdater {
    //Actual update part
    public static void sendUpdateBroadcast(Context context) {
        // Sends nothing when no grid widget exists. Otherwise every grid widget id goes to
        // `onUpdate` at once.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        //grid widget
        int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GridWidgetProvider.class));
        if (widgetIds.length > 0) {
            Intent intent = new Intent(context, GridWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            context.sendBroadcast(intent);
        }
    }

    //Notify all widgets that something changed which is relevant to them
    private static void notifyWidgetsChanged(Context context, long profile) {
        // `profile` is not used; every change refreshes all grid widgets.
        WidgetUpdater.sendUpdateBroadcast(context);
    }


    //This will reset any user-chosen trigger
    public static void saveTriggerAndUpdate(Context context, Trigger trigger) {
        //reset any user fired trigger for all associated widgets
        WidgetConfigDatabase database = WidgetConfigDatabase.getInstance(context);
        // Clears the unpinned widget selections of this trigger's profile, so those widgets fall
        // back to the last trigger.
        database.clearSelectedTrigger(trigger.profile);

        notifyWidgetsChanged(context, trigger.profile);
    }

    public static void onTriggerChanged(Context context, Trigger trigger) {
        //the trigger may have changed, so re-push associated values
        notifyWidgetsChanged(context, trigger.profile);
    }

    public static void notifyTriggerChanged(Context context, long profile) {
        /* Update ALL widgets */
        notifyWidgetsChanged(context, profile);
    }

    public static void onTriggerDeleted(Context context, Trigger trigger) {
        WidgetConfigDatabase database = WidgetConfigDatabase.getInstance(context);
        // Clears selections of the deleted trigger before the refresh, so no widget looks it up
        // again.
        database.clearTriggerSelection(trigger.triggerId);
        notifyWidgetsChanged(context, trigger.profile);
    }

    public static void updateWidgets(Context context) {
        sendUpdateBroadcast(context);
    }

    public static void sendUpdateForWidget(Context context, int widgetId, int widgetType) {
        Intent intent = null;

        // Only type 0, the grid widget, has a provider here.
        switch (widgetType) {
            case 0:
                intent = new Intent(context, GridWidgetProvider.class);
                break;
        }

        // no provider for other widget types
        if (intent == null) {
            return;
        }

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Only this one widget is passed to `onUpdate`.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        context.sendBroadcast(intent);
    }
}
