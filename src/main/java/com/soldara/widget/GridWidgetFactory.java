/*
 * Builds the grid cells for one grid widget from the trigger chosen for it. onDataSetChanged does
 * the slow work: it reads the widget's record, picks the trigger, and caches shortcut objects,
 * icon-pack resource ids and app labels in maps keyed by entry. getViewAt then only reads those
 * caches to build each cell. Entries starting with "qt:" are skipped and never reach items. Each
 * cell carries a fill-in intent holding either the shortcut's intent or the package name, which
 * completes the provider's click template for ClickIntentReceiver.
 */
package com.soldara.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.soldara.R;
import com.soldara.broadcastreceiver.ClickIntentReceiver;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerRecord;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.WidgetConfigDatabase;
import com.soldara.util.IconPackManager;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ShortcutIcons;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Supplies the grid entries for one widget. Entries are the current trigger's apps:
 * "sc:<id>" for shortcuts, otherwise a package name.
 */
public class GridWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{

    final GridWidgetService service;
    private final Context context;
    private final int appWidgetId;
    private final int iconSize;
    private ArrayList<String> items;
    public HashMap<Long, Shortcut> shortcuts;
    public HashMap<String, Integer> iconResIds;
    public HashMap<String, CharSequence> labels;
    private Resources resources;

    public GridWidgetFactory(GridWidgetService service, Context context, Intent intent)
    {
        this.service = service;
        this.items = new ArrayList<>();
        this.shortcuts = new HashMap<>();
        this.iconResIds = new HashMap<>();
        this.labels = new HashMap<>();
        this.resources = null;

        this.context = context;
        // The adapter intent built by the provider carries the widget id; INVALID_APPWIDGET_ID is
        // used if it is missing.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Icon size in pixels, used both to load shortcut icons and to scale app icons in
        // getViewAt.
        this.iconSize = (int) this.context.getResources().getDimension(android.R.dimen.app_icon_size);
    }

    @Override
    public void onCreate()
    {

    }

    @Override
    public void onDataSetChanged()
    {
        // All caches are emptied first so entries from a trigger shown earlier cannot linger.
        // resources is reset so icon-pack drawables are used only when this run loads a pack.
        this.items.clear();
        this.shortcuts.clear();
        this.iconResIds.clear();
        this.labels.clear();
        this.resources = null;

        SettingsManager settingsManager = SettingsManager.getInstance(context);

        Trigger trigger = null;

        // Type 0 is the grid widget type, the same one the provider uses. If the record is null,
        // trigger stays null and the fallback below applies.
        TriggerRecord record = WidgetConfigDatabase.getInstance(context).getWidgetConfig(appWidgetId, 0);

        // Same selection rule as `GridWidgetProvider.onUpdate`: the selected trigger id if it is
        // enabled, else the last trigger.
        if (record != null && record.selectedTriggerId != -1) //trigger selected
        {
            trigger = settingsManager.getTrigger(record.selectedTriggerId);
        }

        // If there is no selection, or the selected trigger is missing or inactive, the last
        // trigger is used. If that is null as well, items stay empty and getCount returns 0.
        if (trigger == null || !trigger.active) {
            trigger = settingsManager.getLastTrigger();
        } //no trigger is set

        if (trigger != null) {
            IconPackManager iconPackManager = null;
            String iconPackPackage = settingsManager.getIconPack();
            if (iconPackPackage != null) {
                // use an icon pack
                try {
                    // If getResourcesForApplication cannot find the pack, the exception is logged,
                    // resources and iconPackManager both stay null, and every app uses its own
                    // icon.
                    this.resources = service.getPackageManager().getResourcesForApplication(iconPackPackage);
                    iconPackManager = new IconPackManager(context.getPackageManager());
                    iconPackManager.loadIconPack(iconPackPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            for (String entry : trigger.apps) {
                if (!entry.startsWith("qt:")) {
                    if (entry.startsWith("sc:")) //shortcut
                    {
                        // Long.valueOf throws NumberFormatException if the text after "sc:" is not
                        // a number; "sc:42" gives the key 42.
                        long scid = Long.valueOf(entry.substring(3));
                        shortcuts.put(scid, trigger.findShortcut(scid));
                    } else {
                        //app
                        if (iconPackManager != null) {
                            int id = iconPackManager.getIconResourceId(entry);
                            // A zero id is not cached, so getViewAt falls back to the app's
                            // installed icon for that package.
                            if (id != 0) {
                                iconResIds.put(entry, id);
                            }
                        }

                        try {
                            ApplicationInfo applicationInfo = service.getPackageManager().getApplicationInfo(entry, PackageManager.GET_META_DATA);
                            // A package that is not installed gets no label but is still added to
                            // items, so its cell's name text is null.
                            labels.put(entry, service.getPackageManager().getApplicationLabel(applicationInfo));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Shortcuts and apps are added in the trigger's order, and that order is the
                    // grid order.
                    items.add(entry);
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int i)
    {
        // The position indexes items in the order built by onDataSetChanged.
        String entry = items.get(i);

        //check if it is an app or a shortcut
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_grid_item);

        Intent actionIntent = new Intent(context, ClickIntentReceiver.class);
        // The "launch_intent" action matches the provider's template intent, and the extras set
        // below are merged into it on click.
        actionIntent.setAction("launch_intent");

        if (entry.startsWith("sc:")) {
            long id = Long.valueOf(entry.substring(3));
            // The shortcut was cached under its numeric id by onDataSetChanged, so the same key is
            // parsed here.
            Shortcut sc = shortcuts.get(id);
            Bitmap icon = ShortcutIcons.loadShortcutIcon(sc, context, iconSize);
            view.setImageViewBitmap(R.id.iv_icon, icon);
            actionIntent.putExtra("sc_intent", sc.intent);

            view.setTextViewText(R.id.tv_name, sc.name);
        } else {
            actionIntent.putExtra("packagename", entry);

            // get icon
            Drawable appIcon = null;
            // The icon-pack drawable is tried first, then the installed app icon; if both fail,
            // the image view keeps whatever the layout sets.
            if (resources != null) {
                if (iconResIds.containsKey(entry)) {
                    appIcon = resources.getDrawable(iconResIds.get(entry));
                }
            }
            if (appIcon == null) {
                try {
                    appIcon = service.getPackageManager().getApplicationIcon(entry);
                } catch (PackageManager.NameNotFoundException e) {
                    // no icon available
                }
            }

            if (appIcon != null) {
                view.setImageViewBitmap(R.id.iv_icon, LauncherUtils.toBitmap(appIcon, iconSize));
            }
            view.setTextViewText(R.id.tv_name, labels.get(entry));
        }
        // The fill-in is set on the root view, so a tap anywhere on the cell launches the entry.
        view.setOnClickFillInIntent(R.id.ll_root, actionIntent);

        return (view);
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // Returning null makes the host show its default loading view.
        return (null);
    }

    @Override
    public int getViewTypeCount()
    {
        return (1);
    }

    @Override
    public long getItemId(int i)
    {
        // Ids are positions and hasStableIds is false, because items are rebuilt on every data
        // change.
        return (i);
    }

    @Override
    public boolean hasStableIds()
    {
        return (false);
    }
}
