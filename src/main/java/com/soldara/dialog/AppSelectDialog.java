/*
 * Dialog for choosing apps from a sectioned grid, with the host activity receiving the result.
 * newInstance packs the initial selection, installed apps and shortcuts into arguments; onCreate
 * unpacks them, and createContent builds the adapter and click listener from them, after which the
 * adapter holds the live selection. Saving state and confirming both read the selection back from
 * the adapter, so createContent must have run first.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soldara.R;
import com.soldara.adapters.AppSelectGridAdapter;
import com.soldara.objects.AppInfo;
import com.soldara.objects.Shortcut;
import com.soldara.util.ToastHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

public class AppSelectDialog extends BaseDialog {
    private ArrayList<AppInfo> installedApps;
    OnAppsSelectedListener listener;
    private String[] selectedApps;
    ArrayList<Shortcut> shortcuts;
    private StickyGridHeadersGridView gridView;
    AppSelectGridAdapter adapter;

    public static AppSelectDialog newInstance(String[] selectedApps, ArrayList<AppInfo> installedApps, ArrayList<Shortcut> shortcuts) {
        AppSelectDialog dialog = new AppSelectDialog();

        Bundle args = new Bundle();
        args.putStringArray("selectedapps", selectedApps);
        args.putParcelableArrayList("installedapps", installedApps);
        args.putParcelableArrayList("mShortcuts", shortcuts);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement OnAppsSelectedListener; otherwise attaching fails
            // with a ClassCastException naming it.
            listener = (OnAppsSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAppsSelectedListener");
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.dialog_select_apps_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selections saved before recreation take priority over the original arguments, so a
        // rotated dialog keeps the user's changes.
        if (savedInstanceState != null) {
            selectedApps = savedInstanceState.getStringArray("selectedapps");
        } else {
            selectedApps = getArguments().getStringArray("selectedapps");
        }
        installedApps = getArguments().getParcelableArrayList("installedapps");
        shortcuts = getArguments().getParcelableArrayList("mShortcuts");

        // Starts confirmed only when at least one app is preselected; an empty or absent array
        // starts unconfirmed.
        confirmed = selectedApps != null && selectedApps.length > 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same key onCreate reads, so the adapter's current selection survives
        // recreation.
        outState.putStringArray("selectedapps",
                adapter.getSelectedKeys());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected View createContent(Context context, LinearLayout parent, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.v_app_grid, parent, false);

        gridView = (StickyGridHeadersGridView) v
                .findViewById(R.id.gv_applist);
        adapter = new AppSelectGridAdapter(getActivity(), inflater, installedApps, selectedApps, shortcuts,
                getResources().getInteger(R.integer.config_action_limit), listener.getIconPackManager());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AppItemClickListener(this));

        return v;
    }

    @Override
    protected void onConfirm(boolean confirmed) {
        // Without confirmation, shows a hint toast instead of reporting.
        if (confirmed) {
            listener.onAppsSelected(adapter.getSelectedKeys());
        } else {
            ToastHelper.showToastResource(getActivity(),
                    R.string.help_select_app);
        }
    }

    public void updateShortcuts(Shortcut shortcut) {
        // Redraws the grid from the adapter's current data.
        adapter.notifyDataSetChanged();
    }
}
