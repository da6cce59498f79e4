/*
 * Hosts the configuration panel for one fixed trigger type. PanelFactory builds the panel from the
 * type, a config string array, saved panel state and the installed apps, and the result goes to
 * the host activity. The panel reports validity through onConfigValidChanged, which turns the base
 * dialog's OK button on or off. Config and panel state come from savedInstanceState when it exists
 * and from the arguments otherwise, so edits survive recreation.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soldara.R;
import com.soldara.objects.AppInfo;
import com.soldara.util.LauncherUtils;
import com.soldara.util.PanelFactory;
import com.soldara.util.ToastHelper;
import com.soldara.views.trigger.TriggerConfigListener;
import com.soldara.views.trigger.TriggerConfigView;

import java.util.ArrayList;

public class TriggerConfigDialog extends BaseDialog implements View.OnClickListener, TriggerConfigListener {

	private OnTriggerConfiguredListener listener;
	private TriggerConfigView triggerView;
	private Bundle triggerConfigState;
	private int triggerType;
	private String[] triggerConfig;
	private ArrayList<AppInfo> installedApps;

	public static TriggerConfigDialog newInstance(int type, String[] triggerConfig,
			ArrayList<AppInfo> installedApps) {
		TriggerConfigDialog dialog = new TriggerConfigDialog();
		Bundle args = new Bundle();
		args.putInt("triggertype", type);
		args.putStringArray("triggerconfig", triggerConfig);
		args.putParcelableArrayList("installedapps", installedApps);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (OnTriggerConfiguredListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement OnTriggerConfiguredListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// triggerView is dereferenced without a check, so this relies on createContent having
		// built the panel before onResume.
		this.triggerView.refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.triggerType = this.getArguments().getInt("triggertype");
		this.installedApps = this.getArguments().getParcelableArrayList("installedapps");
		// On recreation the saved config wins over the argument one, so edits made before a
		// rotation are kept; triggerConfigState is only set here and stays null on a first start.
		if (savedInstanceState != null) {
			this.triggerConfig = savedInstanceState.getStringArray("triggerconfig");
			this.triggerConfigState = savedInstanceState.getParcelable("triggerconfigstate");
		} else {
			this.triggerConfig = this.getArguments().getStringArray("triggerconfig");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// With no panel there is nothing to save, and only the base dialog state is written.
		if (this.triggerView != null) {
			outState.putStringArray("triggerconfig", this.triggerView.getTriggerConfig());
			outState.putParcelable("triggerconfigstate", this.triggerView.getInstanceState());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected int getTitleResId() {
		// Looks up a string named by appending the type number, e.g. type 3 asks for
		// "triggerconfig_heading_3"; 0 means no such string, so the default heading is used.
		int titleId = LauncherUtils.getStringId(this.getActivity(), "triggerconfig_heading_" + this.triggerType);
		if (titleId == 0) {
			titleId = R.string.triggerconfig_heading_default;
		}
		return titleId;
	}

	@Override
	protected View createContent(Context context, LinearLayout content,
			LayoutInflater layoutInflater) {
		// The saved state, if any, is handed to the factory so the new panel restores what the old
		// one held.
		this.triggerView = PanelFactory.createPanel(context, this.triggerType, this.triggerConfig,
				this, this.triggerConfigState, this.installedApps);
		this.triggerView.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return this.triggerView;
	}

	@Override
	protected void onConfirm(boolean buttonConfirm) {
		if (buttonConfirm) {
			// Config and name are read from the panel at confirm time, so they reflect its latest
			// edits.
			this.listener.onTriggerConfigured(this.triggerType, this.triggerView.getTriggerConfig(),
					this.triggerView.getTriggerName());
		} else {
			// When buttonConfirm is false nothing is delivered; the panel's help text is shown
			// instead, and -1 means it has none.
			int errorId = this.triggerView.getHelpText();
			if (errorId != -1) {
				ToastHelper.showToastResource(this.getActivity(), errorId);
			}
		}
	}

	/**** TriggerConfigView listener implementation ****/

	@Override
	public void onConfigValidChanged(boolean pValid) {
		// Mirrors the panel's validity onto the OK button, so an invalid config cannot be
		// confirmed.
		if (pValid) {
			this.enableOk();
		} else {
			this.disableOk();
		}
	}
}
