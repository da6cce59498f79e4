/*
 * Runs a trigger-creation wizard over three ViewPager pages, whose content WizardPagerAdapter
 * builds. Page 0 picks a trigger type. Types that canDeactivate take three steps: a configuration
 * panel on page 1 and the app grid on page 2. Other types take two steps, with the grid on page 1.
 * A single appGrid view moves between typeContainer and appsContainer when the type changes. Next
 * is gated by nextEnabled, and on the last page a Trigger is built and passed with the shortcuts
 * to the host's TriggerDialogCallbacks. The selected type, page, chosen apps and panel config
 * survive recreation through the saved state.
 */
package com.soldara.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.adapters.AppSelectGridAdapter;
import com.soldara.objects.AppInfo;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerUtils;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ToastHelper;
import com.soldara.util.ViewUtils;
import com.soldara.views.TriggerWizardProgressView;
import com.soldara.views.trigger.TriggerConfigListener;
import com.soldara.views.trigger.TriggerConfigView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

public class CreateTriggerDialog extends DialogFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, TriggerConfigListener {

	private View rootView;
	private TextView titleView, nextButton, cancelButton;
	private FrameLayout progressContainer;
	private TriggerWizardProgressView wizardProgress;
	ViewPager pager;
	private WizardPagerAdapter pagerAdapter;
	
	// The choose trigger lists
	ListView typeList;
	AppSelectGridAdapter appGridAdapter;
	
	StickyGridHeadersGridView appGrid;
	boolean hasPremium;
	LinearLayout typeContainer, appsContainer;
	
	/**
	 * Gates handleNext; the grey text color only mirrors this flag.
	 */
	private boolean nextEnabled = false;
	/**
	 * Step count of the chosen type, 2 or 3, and -1 before any type is picked; the last page index
	 * is finishStep - 1.
	 */
	private int finishStep = -1;
	
	/**
	 * Deferred panel creation posted by onItemClick; it is cancelled when another type is picked,
	 * or run early by goToNextPage.
	 */
	private Runnable pendingRunnable;
	private Handler handler;
	private int mainActionColor;
	private int disabledColor;
	
	// The trigger type model
	int selectedType = -1;
	int[] triggerTypes;
	private int pagerPosition = -1;
	String[] triggerConfig;
	Bundle triggerConfigState;
	/**
	 * Keys of apps selected before recreation, handed to the grid adapter as its starting
	 * selection.
	 */
	private String[] selectedApps;
	ArrayList<AppInfo> installedApps;
	TriggerConfigView triggerView;
	TriggerDialogCallbacks listener;
	/**
	 * Shared with the grid adapter and GridItemClickListener; addShortcut appends to it and
	 * assigns ids.
	 */
	ArrayList<Shortcut> selectedShortcuts = new ArrayList<Shortcut>();
	
	public static CreateTriggerDialog newInstance(ArrayList<AppInfo> installedApps, boolean hasPremium) {
		CreateTriggerDialog d = new CreateTriggerDialog();
		
		Bundle args = new Bundle();
		args.putParcelableArrayList("installedapps", installedApps);
		args.putBoolean("p", hasPremium);
		d.setArguments(args);
		
		return d;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);

	    try {
	    	// The host activity must implement the callbacks; otherwise attaching fails at once
	    	// with a message naming the activity.
	    	listener = (TriggerDialogCallbacks)activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnTriggerCreatedListener");
	    }
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (triggerView != null) triggerView.release();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
		
		installedApps = getArguments().getParcelableArrayList("installedapps");
		hasPremium = getArguments().getBoolean("p");
		handler = new Handler();
		triggerTypes = TriggerUtils.getTriggerTypes();
		
		if (savedInstanceState != null) {
			selectedType = savedInstanceState.getInt("selectedtriggertype");
			pagerPosition = savedInstanceState.getInt("pagerpos");
			triggerConfig = savedInstanceState.getStringArray("triggerconfig");
			triggerConfigState = savedInstanceState.getParcelable("triggerconfigstate");
			selectedApps = savedInstanceState.getStringArray("selectedapps");
		} else {
			// An empty array, not null, so the grid adapter and the length checks in onCreateView
			// work on a fresh start.
			selectedApps = new String[0];
		}
		mainActionColor = getResources().getColor(R.color.simple_button_text_mainaction);
		disabledColor = getResources().getColor(R.color.simple_button_text_disabled);
	}
	
	@Override
	public void onSaveInstanceState(Bundle out) {
		out.putInt("selectedtriggertype", selectedType);
		// The page comes from the live pager; the panel config and state are saved only when a
		// panel exists.
		out.putInt("pagerpos", pager.getCurrentItem());
		
		out.putStringArray("selectedapps", appGridAdapter.getSelectedKeys());
		if (triggerView != null) {
			out.putStringArray("triggerconfig", triggerView.getTriggerConfig());
			out.putParcelable("triggerconfigstate", triggerView.getInstanceState());
		}
		
		super.onSaveInstanceState(out);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (getDialog() != null) {
			// Window size is the screen clamped to the dimension limits, with height less the
			// status bar. For example, a 1920 px screen with a 75 px bar and a 1500 px limit gives
			// min(1845, 1500) = 1500.
			int statusBarHeight = LauncherUtils.getStatusBarHeight(getResources());
			
			int maxWidth = (int)getResources().getDimension(R.dimen.dialog_max_width);
			int maxHeight = (int)getResources().getDimension(R.dimen.dialog_max_height);
			
			int width = getResources().getDisplayMetrics().widthPixels;
			if (width > maxWidth) width = maxWidth;
			
			int height = getResources().getDisplayMetrics().heightPixels - statusBarHeight;
			if (height > maxHeight) height = maxHeight;
			
			getDialog().getWindow().setLayout(width, height);
		}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dialog_create_trigger, container, false);
		titleView = (TextView)rootView.findViewById(R.id.tv_wizard_page_title);
		nextButton = (TextView)rootView.findViewById(R.id.tv_bt_next);
		cancelButton = (TextView)rootView.findViewById(R.id.tv_bt_prev_cancel);
		wizardProgress = (TriggerWizardProgressView)rootView.findViewById(R.id.wizard_progress);
		pager = (ViewPager)rootView.findViewById(R.id.vp_pager);
		progressContainer = (FrameLayout)rootView.findViewById(R.id.fl_progress_container);
		
		// A limit of 3 covers all three pages, so none is destroyed and the container fields keep
		// pointing at live views.
		pager.setOffscreenPageLimit(3);
		
		pagerAdapter = new WizardPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		
		// Inflated once with no parent, so the same grid can later be attached to whichever
		// container the chosen type needs.
		appGrid = (StickyGridHeadersGridView)getActivity().getLayoutInflater().inflate(R.layout.v_app_grid, null, false);
		
		appGridAdapter = new AppSelectGridAdapter(
			getActivity(), 
			getActivity().getLayoutInflater(), 
			installedApps, 
			selectedApps,
			selectedShortcuts,
			getResources().getInteger(R.integer.config_action_limit),
			listener.getIconPackManager()
		);
		
		appGrid.setAdapter(appGridAdapter);
		appGrid.setOnItemClickListener(new GridItemClickListener(this));
		
		// Rebuilds the wizard after recreation. Next is enabled on page 0, on the app page of a
		// two-step type (page 1), and on page 2, each only when apps are selected. For example, a
		// two-step type restored on page 1 with two apps enables Next. Page 1 of a three-step type
		// is left to WizardPagerAdapter, which checks the panel.
		if (selectedType != -1) {
			pager.setCurrentItem(pagerPosition);
			
			int stepCount;
			if (TriggerUtils.canDeactivate(selectedType)) stepCount = 3;
			else stepCount = 2;
			
			finishStep = stepCount;
			wizardProgress.setProgress(stepCount, pagerPosition + 1);
			updateWizardButtons();
			
			if (pagerPosition == 0 
					|| pagerPosition == 1 && !TriggerUtils.canDeactivate(selectedType) && selectedApps.length > 0 
					|| pagerPosition == 2 && selectedApps.length > 0) {
				enableNext();
			}
		} else {
			disableNext();
		}
		
		nextButton.setOnClickListener(this);
		rootView.findViewById(R.id.tv_bt_prev_cancel).setOnClickListener(this);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_bt_prev_cancel:
				handleCancel();
				break;
				
			case R.id.tv_bt_next:
				handleNext();
				break;	
		}
	}
	
	private void handleCancel() {
		// The left button reads Cancel on page 0 and Back on the other pages.
		if (pager.getCurrentItem() == 0) dismiss();
		else goToPreviousPage();
	}
	
	private void handleNext() {
		int currentItem = pager.getCurrentItem();
		
		if (nextEnabled) {
			// Checked before the last-page test, so a polling type without premium never reaches
			// configuration; Next sends an upgrade request instead.
			if (!hasPremium && TriggerUtils.needsPolling(selectedType)){
				listener.onUpgradeRequested();
				dismiss();
			} else if (currentItem == finishStep - 1) {
					String name;
					String[] config;
					
					// Three-step types take name and config from the panel; two-step types use the
					// type's default name and an empty config.
					if (TriggerUtils.canDeactivate(selectedType)) {
						name = triggerView.getTriggerName();
						config = triggerView.getTriggerConfig();
					} else {
						name = TriggerUtils.getTriggerDefaultName(getActivity(), selectedType);
						config = new String[0];
					}
				
				Trigger trigger = new Trigger(
					name, 
					true, 
					selectedType,
					config, 
					appGridAdapter.getSelectedKeys(),
					true
				);
				
				listener.onTriggerCreated(
						trigger, 
						selectedShortcuts
				);
				dismiss();
			} else {
				goToNextPage();
			}
		} else {
			int toast;
			
			// When Next is disabled, a toast says what is missing: a type on page 0, an app on the
			// last page, or the panel's own help text in between, where -1 means none.
			if (pager.getCurrentItem() == 0) {
				toast = R.string.help_select_trigger_type;
			} else if (currentItem == finishStep - 1) {
				toast = R.string.help_select_app;
			} else {
				toast = triggerView.getHelpText();
			}
			
			if (toast != -1) ToastHelper.showToastResource(getActivity(), toast);
		}
	}
	
	private void goToPreviousPage() {
		// Going back lands on a page already passed, so Next is enabled without checks; progress
		// steps are 1-based, hence pageToGo + 1.
		enableNext();
		
		int pageToGo = pager.getCurrentItem() - 1;
		pager.setCurrentItem(pageToGo, true);
		wizardProgress.setCurrentStep(pageToGo + 1);
		
		updateWizardButtons();
	}
	
	private void goToNextPage() {
		// Sets Next for the destination page before moving. Entering the panel page needs a valid
		// panel. Entering the app page (page 1 of two steps, page 2 of three) needs at least one
		// selected key.
		boolean enableNext = false;
		int currentItem = pager.getCurrentItem();
		
		if (currentItem == 0 && finishStep == 3) {
			// A tap within the panel's 100 ms delay creates the panel now.
			if (triggerView == null) {
				handler.removeCallbacks(pendingRunnable);
				pendingRunnable.run();
			}
			if (triggerView.isValid()) enableNext = true;
		} else if ((currentItem == 0 && finishStep == 2 || currentItem == 1 && finishStep == 3) 
				&& appGridAdapter.getSelectedKeys().length > 0) {
			enableNext = true;
		}
		
		if (enableNext) enableNext();
		else disableNext();
		
		int pageToGo = currentItem + 1;
		pager.setCurrentItem(pageToGo, true);
		wizardProgress.setCurrentStep(pageToGo + 1);
		
		updateWizardButtons();
	}
	
	private void updateWizardButtons() {
		// Heading and button labels follow the page. For page 1 of a three-step type the heading
		// is looked up as "triggerconfig_heading_" plus the type (type 5 gives
		// triggerconfig_heading_5), falling back to the default when the lookup returns 0. Page 2,
		// and page 1 of a two-step type, keep the select-apps title. A heading of 0 leaves the
		// title unchanged.
		int heading = R.string.dialog_select_apps_title; // Default
		int currentPage = pager.getCurrentItem();
		
		if (currentPage == finishStep - 1) {
			nextButton.setText(R.string.dialog_finish);
		} else if (!hasPremium && TriggerUtils.needsPolling(selectedType)) {
			nextButton.setText(R.string.upgrade_to_premium);
		} else {
			nextButton.setText(R.string.dialog_next);
		}
		
		if (currentPage == 0) cancelButton.setText(R.string.dialog_cancel);
		else cancelButton.setText(R.string.dialog_back);
		
		switch (currentPage) {
			case 0: 
				heading = R.string.dialog_change_trigger_title;
				break;
				
			case 2: 
				break;
				
			case 1: 
				if (finishStep == 2) break;
				
				heading = LauncherUtils.getStringId(getActivity(), "triggerconfig_heading_" + selectedType);
				if (heading == 0) heading = R.string.triggerconfig_heading_default;
				break;
				
			default:
				heading = 0;
				break;
		}
		
		if (heading != 0) titleView.setText(heading);
	}
	
	public void enableNext() {
		nextEnabled = true;
		nextButton.setTextColor(mainActionColor);
	}
	
	public void disableNext() {
		nextEnabled = false;
		nextButton.setTextColor(disabledColor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = triggerTypes[position];
		// Re-tapping the current type does nothing, which keeps an existing panel and its input.
		if (selectedType != type) {
			handler.removeCallbacks(pendingRunnable);
			
			selectedType = type;
			
			int stepsNeeded;
			
			if (TriggerUtils.canDeactivate(selectedType)) {
				stepsNeeded = 3;
			} else {
				stepsNeeded = 2;
			}
			
			// The progress view is resized only when the step count actually changes.
			if (stepsNeeded == 3 && finishStep != 3) {
				wizardProgress.setStepCount(stepsNeeded);
			} else if (stepsNeeded == 2 && finishStep != 2) {
				wizardProgress.setStepCount(stepsNeeded);
			}
			
			enableNext();
			updateWizardButtons();
			
			if (TriggerUtils.canDeactivate(selectedType)) {
				// Polling types without premium get no panel; Next then shows the upgrade label
				// and leads to onUpgradeRequested.
				if (!TriggerUtils.needsPolling(selectedType) 
						|| (TriggerUtils.needsPolling(selectedType) && hasPremium)) {
					
					// Clearing typeContainer first also detaches appGrid when coming from a
					// two-step type; adding a view that still has a parent throws
					// IllegalStateException.
					typeContainer.removeAllViews();
					triggerView = null;
					
					if (finishStep != 3) {
						finishStep = 3;
						appsContainer.addView(appGrid);
					}
					
					pendingRunnable = new ShowTriggerViewTask(this);
					// The panel is built 100 ms later through ShowTriggerViewTask rather than
					// inside the click callback.
					handler.postDelayed(pendingRunnable, 100);
				}
			} else if (finishStep != 2) {
				finishStep = 2;
				// Both containers are cleared before appGrid goes back into typeContainer, for the
				// same single-parent rule.
				typeContainer.removeAllViews();
				appsContainer.removeAllViews();
				typeContainer.addView(appGrid);
			}
		}
	}
	
	@Override
	public void onConfigValidChanged(boolean isValid) {
		// Panel validity only drives Next while the panel page is showing; the other pages set
		// Next themselves on arrival.
		if (pager.getCurrentItem() == 1) {
			if (isValid) enableNext();
			else disableNext();
		}
	}
	
	@Override
	public void onGlobalLayout() {
		// Runs once, after the first layout. The progress bar gets the dialog's measured width
		// less padding; for example, 600 px with 16 px on each side gives 568.
		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ViewUtils.removeOnGlobalLayoutListener(rootView.getViewTreeObserver(), this);
		
		int dialogWidth = rootView.getWidth();
		progressContainer.getLayoutParams().width = dialogWidth;
		progressContainer.requestLayout();
		
		int progressWidth = dialogWidth - progressContainer.getPaddingLeft() - progressContainer.getPaddingRight();
		wizardProgress.updateProgressWidths(progressWidth);
	}
	
	public void addShortcut(Shortcut newShortcut) {
		// The new id is one above the largest existing id, or 1 when the list is empty; ids 3 and
		// 7 give 8.
		long lastId = 0;
		for (Shortcut sh : selectedShortcuts) {
			lastId = (sh.shortcutId > lastId) ? sh.shortcutId : lastId;
		}
		
		newShortcut.shortcutId = (lastId + 1);
		
		selectedShortcuts.add(newShortcut);
		appGridAdapter.notifyDataSetChanged();
	}
}
