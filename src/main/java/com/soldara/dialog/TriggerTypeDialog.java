/*
 * Runs a two-step wizard in a ViewPager whose pages TriggerPagerAdapter builds: pick a trigger
 * type, then configure it. Picking a configurable type the user may use clears the old panel and
 * posts TriggerViewLoader 100 ms later to build a fresh one in configContainer. On page 0, Next
 * finishes at once for types without configuration, moves to page 1 for the rest, or asks the host
 * for an upgrade when a polling type is picked without premium. nextEnabled and the button color
 * show whether Next may proceed. The selection, page and panel state are saved and restored across
 * recreation.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.objects.AppInfo;
import com.soldara.objects.TriggerUtils;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ToastHelper;
import com.soldara.views.trigger.TriggerConfigListener;
import com.soldara.views.trigger.TriggerConfigView;

import java.util.ArrayList;

public class TriggerTypeDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TriggerConfigListener {

	private Handler handler;
	/**
	 * Holds the loader last posted to handler, so a newer tap can cancel it and showNextPage can
	 * run it early.
	 */
	private Runnable pendingRunnable;
	private ViewPager pager;
	private TextView titleView, prevCancelButton, nextButton;
	private TriggerPagerAdapter pagerAdapter;
	protected boolean nextEnabled = false;
	private int mainActionColor, disabledColor;

	private OnTriggerTypeChangedListener listener;
	/**
	 * These fields are package-private because TriggerPagerAdapter and TriggerViewLoader read and
	 * write them directly.
	 */
	int[] triggerTypes;
	/**
	 * -1 means no type has been picked yet.
	 */
	int selectedTriggerType = -1;
	String[] triggerConfig;
	Bundle triggerConfigState;
	/**
	 * The page to restore after recreation; it stays -1 until it is read from saved state.
	 */
	int pagerPosition = -1;
	ListView typeList;
	LinearLayout configContainer;
	TriggerConfigView triggerView;
	ArrayList<AppInfo> installedApps;
	boolean isPremium;

	public static TriggerTypeDialog newInstance(boolean premium, ArrayList<AppInfo> installedApps) {
		TriggerTypeDialog dialog = new TriggerTypeDialog();
		Bundle args = new Bundle();
		args.putBoolean("p", premium);
		args.putParcelableArrayList("installedapps", installedApps);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (OnTriggerTypeChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement OnTriggerTypeChangedListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.triggerView != null) {
			this.triggerView.refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		this.isPremium = this.getArguments().getBoolean("p");
		this.installedApps = this.getArguments().getParcelableArrayList("installedapps");
		this.handler = new Handler();
		this.pendingRunnable = null;
		// The list shows types in this array's order, and onItemClick maps a clicked position back
		// through it.
		this.triggerTypes = TriggerUtils.getTriggerTypes();
		if (savedInstanceState != null) {
			this.selectedTriggerType = savedInstanceState.getInt("selectedtriggertype");
			this.pagerPosition = savedInstanceState.getInt("pagerpos");
			this.triggerConfig = savedInstanceState.getStringArray("triggerconfig");
			this.triggerConfigState = savedInstanceState.getParcelable("triggerconfigstate");
		}

		// Both colors are resolved once so enableNextButton and disableNextButton only swap the
		// text color.
		this.mainActionColor = this.getResources().getColor(R.color.simple_button_text_mainaction);
		this.disabledColor = this.getResources().getColor(R.color.simple_button_text_disabled);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedtriggertype", this.selectedTriggerType);
		// The page saved is the live pager page, not pagerPosition, so the page that was showing
		// is the one restored.
		outState.putInt("pagerpos", this.pager.getCurrentItem());
		if (this.triggerView != null) {
			outState.putStringArray("triggerconfig", this.triggerView.getTriggerConfig());
			outState.putParcelable("triggerconfigstate", this.triggerView.getInstanceState());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (this.getDialog() != null) {
			// Caps the window at the max dimensions or the screen, whichever is smaller, with
			// height measured below the status bar; a 1920 px screen with a 75 px bar gives 1845,
			// so a max of 2000 becomes 1845 and a max of 1200 stays 1200.
			int statusBarHeight = LauncherUtils.getStatusBarHeight(this.getResources());
			int dialogWidth = (int) this.getResources().getDimension(R.dimen.dialog_max_width);
			int dialogHeight = (int) this.getResources().getDimension(R.dimen.dialog_max_height);

			int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
			dialogWidth = screenWidth > dialogWidth ? dialogWidth : screenWidth;
			int screenHeight = this.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
			dialogHeight = screenHeight > dialogHeight ? dialogHeight : screenHeight;
			this.getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_create_trigger, container, false);
		this.titleView = (TextView) v.findViewById(R.id.tv_wizard_page_title);
		this.nextButton = (TextView) v.findViewById(R.id.tv_bt_next);
		this.prevCancelButton = (TextView) v.findViewById(R.id.tv_bt_prev_cancel);
		this.pager = (ViewPager) v.findViewById(R.id.vp_pager);
		((TextView) v.findViewById(R.id.tv_wizard_title)).setText(R.string.dialog_change_trigger_type_title);
		v.findViewById(R.id.wizard_progress).setVisibility(View.GONE);
		v.findViewById(R.id.v_top_divider).setVisibility(View.VISIBLE);

		// A limit of 2 keeps both pages alive, so the list and the config panel are not rebuilt
		// when paging.
		this.pager.setOffscreenPageLimit(2);
		this.pagerAdapter = new TriggerPagerAdapter(this);
		this.pager.setAdapter(this.pagerAdapter);
		// After recreation with a type chosen, the saved page is shown again; Next is enabled on
		// the list page or for types without configuration, while on page 1 TriggerPagerAdapter
		// enables it only for a valid panel.
		if (this.selectedTriggerType != -1) {
			if (this.pagerPosition != -1) {
				pager.setCurrentItem(this.pagerPosition);
			}

			updateLabels();
			if (this.pagerPosition == 0 || !TriggerUtils.canDeactivate(this.selectedTriggerType)) {
				enableNextButton();
			}
		} else {
			disableNextButton();
		}
		this.nextButton.setOnClickListener(this);
		v.findViewById(R.id.tv_bt_prev_cancel).setOnClickListener(this);
		return v;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_bt_next :
				if (this.nextEnabled) {
					// Polling types need premium; for non-premium users the else branch asks the
					// host for an upgrade instead.
					if (this.isPremium
							|| !TriggerUtils.needsPolling(this.selectedTriggerType)) {
						boolean hasConfig = TriggerUtils.canDeactivate(this.selectedTriggerType);
						// Finishes on the last page for this type: page 1 for configurable types,
						// page 0 for the rest, e.g. a type without configuration finishes from the
						// list with an empty config and the default name.
						if ((hasConfig && this.pager.getCurrentItem() == 1)
								|| (!hasConfig && this.pager.getCurrentItem() == 0)) {

							String triggerName;
							String[] triggerConfig;
							if (hasConfig) {
								triggerName = this.triggerView.getTriggerName();
								triggerConfig = this.triggerView.getTriggerConfig();
							} else {
								triggerName = TriggerUtils.getTriggerDefaultName(this.getActivity(),
										this.selectedTriggerType);
								triggerConfig = new String[0];
							}
							this.listener.onTriggerSelected(this.selectedTriggerType, triggerConfig, triggerName);
							this.dismiss();
							// The break leaves the switch, so showNextPage below is skipped once
							// the dialog has finished.
							break;
						}
						// Only a configurable type on page 0 gets here, so the wizard moves on to
						// its panel.
						showNextPage();
					} else {
						this.listener.onUpgradeRequested();
						this.dismiss();
					}
				} else {
					// A disabled Next explains itself: on the list it asks for a type, on page 1
					// it shows the panel's help text, and -1 means there is none.
					if (this.pager.getCurrentItem() == 0) {
						ToastHelper.showToastResource(this.getActivity(), R.string.help_select_trigger_type);
					} else {
						int errorId = this.triggerView.getHelpText();
						if (errorId != -1) {
							ToastHelper.showToastResource(this.getActivity(), errorId);
						}
					}
				}
				break;
			case R.id.tv_bt_prev_cancel :
				// The left button cancels on the list page and goes back from the config page.
				if (this.pager.getCurrentItem() == 0) {
					this.dismiss();
				} else {
					showPreviousPage();
				}
				break;
		}
	}

	private void showPreviousPage() {
		// The list page always has a type chosen once the user has left it, so Next is enabled on
		// return.
		enableNextButton();
		this.pager.setCurrentItem(0, true);
		updateLabels();

	}

	private void showNextPage() {
		// A tap within the panel's 100 ms delay creates the panel now.
		if (this.triggerView == null) {
			this.handler.removeCallbacks(this.pendingRunnable);
			this.pendingRunnable.run();
		}
		// Entering page 1 sets Next from the panel's current validity; later changes arrive
		// through onConfigValidChanged.
		if (this.triggerView.isValid()) {
			enableNextButton();
		} else {
			disableNextButton();
		}
		this.pager.setCurrentItem(1, true);
		updateLabels();
	}

	private void updateLabels() {
		int currentItem = this.pager.getCurrentItem();
		if (currentItem == 0) {
			prevCancelButton.setText(R.string.dialog_cancel);
			// With no type chosen, the Next label is left unchanged.
			if (this.selectedTriggerType != -1) {
				if (TriggerUtils.canDeactivate(selectedTriggerType)) {
					// On the list page Next reads Next, Upgrade or Finish, depending on whether
					// the chosen type has configuration and whether it needs premium.
					if (isPremium
							|| !TriggerUtils.needsPolling(selectedTriggerType)) {
						nextButton.setText(R.string.dialog_next);
					} else {
						nextButton.setText(R.string.upgrade_to_premium);
					}
				} else {
					nextButton.setText(R.string.dialog_finish);
				}
			}
		} else {
			nextButton.setText(R.string.dialog_finish);
			prevCancelButton.setText(R.string.dialog_back);
		}

		int titleId = -1;
		switch (currentItem) {
			case 0 :
				titleId = R.string.dialog_change_trigger_title;
				break;
			case 1 :
				// Uses the same resource-name lookup as the heading in TriggerConfigDialog,
				// falling back to the default when it returns 0.
				titleId = LauncherUtils.getStringId(this.getActivity(), "triggerconfig_heading_" + this.selectedTriggerType);
				if (titleId == 0) {
					titleId = R.string.triggerconfig_heading_default;
				}
				break;
		}
		this.titleView.setText(titleId);

	}

	/**
	 * Public, so TriggerPagerAdapter can enable Next when it restores a valid panel.
	 */
	public void enableNextButton() {
		this.nextEnabled = true;
		this.nextButton.setTextColor(this.mainActionColor);
	}

	public void disableNextButton() {
		this.nextEnabled = false;
		this.nextButton.setTextColor(this.disabledColor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = this.triggerTypes[position];
		// Tapping the type already selected does nothing, so a panel that is already built keeps
		// its edits.
		if (this.selectedTriggerType != type) {
			this.selectedTriggerType = type;
			enableNextButton();
			// Cancels any loader still waiting from an earlier tap, so only the panel for the
			// latest choice gets built.
			this.handler.removeCallbacks(this.pendingRunnable);
			if (TriggerUtils.canDeactivate(this.selectedTriggerType)
					&& (!TriggerUtils.needsPolling(this.selectedTriggerType)
							|| (TriggerUtils.needsPolling(this.selectedTriggerType) && this.isPremium))) {
				// The old panel is removed and triggerView nulled, which tells showNextPage that a
				// load is still pending.
				this.configContainer.removeAllViews();
				this.triggerView = null;
				this.pendingRunnable = new TriggerViewLoader(this);
				this.handler.postDelayed(this.pendingRunnable, 100);
			}
			updateLabels();
		}
	}

	/**** TriggerConfigView listener implementation ****/

	@Override
	public void onConfigValidChanged(boolean pValid) {
		// Validity reports are ignored while the list is showing, so a panel built in the
		// background cannot change Next on page 0.
		if (this.pager.getCurrentItem() != 1) {
			return;
		}
		if (pValid) {
			enableNextButton();
		} else {
			disableNextButton();
		}
	}

}
