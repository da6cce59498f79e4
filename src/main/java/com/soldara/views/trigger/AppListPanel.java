/*
 * Trigger configuration panel that lists the given installed apps and records the one tapped. The
 * first choice comes from a saved instance Bundle if there is one, otherwise from the first
 * element of the stored trigger config. getTriggerConfig and getTriggerName then expose the choice
 * to the caller.
 */
package com.soldara.views.trigger;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldara.R;
import com.soldara.adapters.AppListAdapter;
import com.soldara.objects.AppInfo;

import java.util.ArrayList;

/**
 * Lets the user pick the app whose notification activates the trigger (trigger type 10); the
 * trigger config is {package, label}.
 */
public class AppListPanel extends TriggerConfigView implements AdapterView.OnItemClickListener {

    // ##### CONTROLS #####
    private final ListView appListView;

    // ##### VARIABLES #####
    private final ArrayList<AppInfo> apps;
    private AppInfo selectedApp;

    public AppListPanel(Context context, String[] triggerConfig,
            TriggerConfigListener listener, Bundle instanceState, ArrayList<AppInfo> installedApps) {
        super(context, triggerConfig, listener);
        inflater.inflate(R.layout.triggerconfig_notification, this);

        appListView = (ListView) findViewById(R.id.lv_app_list);
        // The list is used as given, not copied, so positions in the adapter and in apps refer to
        // the same entries.
        apps = installedApps;

        appListView.setAdapter(new AppListAdapter(context, inflater, apps));
        appListView.setOnItemClickListener(this);

        // The saved selection takes precedence over the saved config.
        String packageName = null;
        if (instanceState != null) {
            packageName = instanceState.getString("package");
        } else if (triggerConfig != null && triggerConfig.length > 0) {
            packageName = triggerConfig[0];
        }
        // The loop does not stop at a match, so if a package appears twice the later entry is
        // selected; a null or unknown package leaves nothing chosen.
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).packageName.equals(packageName)) {
                appListView.setItemChecked(i, true);
                // setSelection scrolls the restored choice into view.
                appListView.setSelection(i);
                selectedApp = apps.get(i);
                setSaveEnabled(true);
            }
        }
    }

    @Override
    public Bundle getInstanceState() {
        Bundle instanceState = new Bundle();
        if (selectedApp != null) {
            // Only the package name is saved; the app list is passed to the constructor again on
            // recreation.
            instanceState.putString("package", selectedApp.packageName);
        }
        return instanceState;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clicked, int position, long id) {
        // The position indexes apps directly, which works because the adapter was built from the
        // same list.
        selectedApp = apps.get(position);
        setSaveEnabled(true);
    }

    @Override
    public String[] getTriggerConfig() {
        // null means no app has been chosen.
        if (selectedApp == null) {
            return null;
        }
        return new String[] {
                selectedApp.packageName, selectedApp.label
        };
    }

    @Override
    public String getTriggerName() {
        // Only valid after an app has been selected.
        return selectedApp.label;
    }

    @Override
    public int getHelpText() {
        return R.string.help_select_notification_app;
    }

}
