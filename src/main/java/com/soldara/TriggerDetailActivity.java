/*
 * Edits one trigger inside a collapsing-header screen: its name, type, activation filters, enabled
 * status and an ordered list of selected apps and shortcuts. The working copy lives in trigger,
 * and prevtrigger is a snapshot of the values it was opened with. Each edit path (dialog
 * callbacks, name typing, app reordering, status toggle) changes trigger and then calls
 * refreshFabState, which shows or hides the save button. onCreate restores or builds the trigger
 * and drops uninstalled apps, and createContentView binds the content views and fills them through
 * populateFields. Saving and deleting go to background tasks, and leaving with unsaved changes
 * first asks for confirmation, whose answer comes back through onConfirmed.
 */
package com.soldara;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldara.adapters.SortableAppAdapter;
import com.soldara.base.ContentAdapter;
import com.soldara.base.ScrollHeaderActivity;
import com.soldara.dialog.AppSelectDialog;
import com.soldara.dialog.OnConfirmDialogConfirmedListener;
import com.soldara.dialog.OnTriggerTypeChangedListener;
import com.soldara.dialog.TextConfirmDialog;
import com.soldara.dialog.TriggerConfigDialog;
import com.soldara.dialog.TriggerTypeDialog;
import com.soldara.objects.AppInfo;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.objects.TriggerUtils;
import com.soldara.util.LauncherUtils;
import com.soldara.util.PanelFactory;
import com.soldara.views.AppSortListView;
import com.soldara.views.SortChangeListener;
import com.soldara.views.SwitchView;
import com.soldara.views.triggerpreview.TriggerPreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Beyond the interfaces listed here, the listener roles it is registered for in initListeners
 * (clicks, text watching, editor actions, scrolling) are met through ScrollHeaderActivity.
 */
public class TriggerDetailActivity extends ScrollHeaderActivity implements AdapterView.OnItemClickListener,
                                                                           OnTriggerTypeChangedListener,
                                                                           OnConfirmDialogConfirmedListener,
                                                                           SortChangeListener {

    private ListView contentList;
    private ContentAdapter contentAdapter;
    private LinearLayout contentView;


    private FrameLayout headerContainer;
    private TextView appInfoText;
    private ImageView triggerTypeIcon;
    private TextView triggerTypeText;
    private TextView nameLabel;
    private LinearLayout nameTypeContainer;
    private LinearLayout snackContainer;
    private EditText triggerNameEdit;
    View fabOk;
    View snackbarView;

    private TextView statusText;

    private ImageView deleteIcon;
    private TriggerPreview triggerPreview;

    // Content views
    private LinearLayout appSection;

    private SwitchView switchView;

    private int itemHeight;
    private int listPadding;

    /**
     * Final and refilled in place with clear and addAll, so the one list instance handed to the
     * adapter and the sort view is the one that changes; onSortChanged reads it back as the new
     * order.
     */
    private final ArrayList<String> selectedApps = new ArrayList<>();
    /**
     * Launcher apps keyed by package name; it is used to drop uninstalled packages and to feed
     * every picker dialog.
     */
    private HashMap<String, AppInfo> appInfo;

    private AppSortListView appSortList;
    private SortableAppAdapter selectedAdapter;

    /**
     * trigger is the working copy, and refreshFabState compares it to prevtrigger with equals to
     * decide whether there is anything to save.
     */
    Trigger trigger;
    Trigger prevtrigger;
    /**
     * Shortcuts available to this trigger; onShortcutCreated gives each new one the next free id.
     */
    ArrayList<Shortcut> mShortcuts;

    /**
     * hasUnsavedChanges is the wanted state of the save button; while animating is true, showFab
     * and hideFab flip only this flag and start no animation.
     */
    boolean hasUnsavedChanges = false;
    boolean animating;

    /**
     * previousName is the name before a default name replaced it, restored by the snackbar undo
     * action.
     */
    private String previousName;
    private Handler snackbarTimeout;
    private Runnable dismissSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded first because the app filter at the end of onCreate and the adapter built in
        // createContentView both read it.
        appInfo = LauncherUtils.getLauncherApps(getPackageManager());

        setContentView(R.layout.activity_trigger_detail);

        contentList = (ListView) findViewById(R.id.lv_content);

        headerContainer = (FrameLayout) findViewById(R.id.ll_header);
        snackContainer = (LinearLayout) findViewById(R.id.ll_snack_container);
        nameTypeContainer = (LinearLayout) findViewById(R.id.ll_name_type_container);
        triggerTypeIcon = (ImageView) findViewById(R.id.iv_trigger_type);
        deleteIcon = (ImageView) findViewById(R.id.iv_ab_delete_trigger);
        triggerTypeText = (TextView) findViewById(R.id.tv_trigger_type);
        fabOk = findViewById(R.id.fab_ok);
        triggerNameEdit = (EditText) findViewById(R.id.et_trigger_name);

        // Used to size the sorted app list as count times itemHeight plus padding top and bottom.
        itemHeight = (int) getResources().getDimension(R.dimen.listitem_sortable_app_height);
        listPadding = (int) getResources().getDimension(R.dimen.app_sort_list_padding_top_bottom);

        // Add a header view to the list to push it down.
        View header = new View(this);
        // An empty header row as tall as the expanded header, so the first real row starts below
        // the header.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerMaxHeight));
        header.setBackgroundResource(R.color.view_background);
        contentList.addHeaderView(header);

        contentAdapter = new ContentAdapter(this);
        contentList.setAdapter(contentAdapter);

        // Saved state wins so edits survive recreation; otherwise "trigger" opens an existing
        // trigger, "newtrigger" opens a prepared one and leaves prevtrigger null, and no extra
        // gives a blank Trigger.
        if (savedInstanceState != null) {
            trigger = savedInstanceState.getParcelable("trigger");
            prevtrigger = savedInstanceState.getParcelable("prevtrigger");
            mShortcuts = savedInstanceState.getParcelableArrayList("mShortcuts");
        } else if (getIntent().hasExtra("trigger")) {
            trigger = getIntent().getParcelableExtra("trigger");
            // The snapshot is built from the incoming trigger's values before any edit, so equals
            // against it tells whether anything changed.
            prevtrigger = new Trigger(trigger.triggerId, trigger.name, trigger.active, trigger.type, trigger.activateFilters, trigger.apps, trigger.defaultName);
            mShortcuts = new ArrayList<>();
            // A separate list, so shortcuts created while editing are added to mShortcuts.
            mShortcuts.addAll(trigger.shortcuts);
        } else if (getIntent().hasExtra("newtrigger")) {
            trigger = getIntent().getParcelableExtra("newtrigger");
            mShortcuts = getIntent().getParcelableArrayListExtra("mShortcuts");

        } else {
            trigger = new Trigger();
            mShortcuts = new ArrayList<>();
        }

        // An id of -1 marks a trigger not yet saved: there is nothing to delete, and the save
        // button slides in after 700 ms. A restored trigger that already differs from its snapshot
        // also shows it.
        if (trigger.triggerId == -1) {
            deleteIcon.setVisibility(View.GONE);
            showFab(700);
        } else if (!trigger.equals(prevtrigger)) {
            showFab(700);
        }

        // Verify selected apps are all installed.
        if (trigger.apps != null) {
            for (String packageName : trigger.apps) {
                // Entries with an "sc:" or "qt:" prefix are kept without lookup, and other entries
                // only if the package is installed; for example {"sc:3", "com.a", "com.gone"} with
                // only com.a installed becomes {"sc:3", "com.a"}.
                if (packageName.startsWith("sc:") || packageName.startsWith("qt:")) {
                    selectedApps.add(packageName);
                } else if (appInfo.get(packageName) != null) {
                    selectedApps.add(packageName);
                }
            }
            // Written back so trigger.apps and selectedApps hold the same filtered entries.
            trigger.apps = selectedApps.toArray(new String[selectedApps.size()]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match those read back in onCreate.
        outState.putParcelable("trigger", trigger);
        outState.putParcelable("prevtrigger", prevtrigger);
        outState.putParcelableArrayList("mShortcuts", mShortcuts);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View createContentView(ViewGroup container) {

        contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_trigger_detail_content, container, false);

        appInfoText = (TextView) contentView.findViewById(R.id.tv_app_info);
        statusText = (TextView) contentView.findViewById(R.id.tv_status);
        appSection = (LinearLayout) contentView.findViewById(R.id.ll_appsection);

        nameLabel = (TextView) findViewById(R.id.tv_trigger_name_label);
        switchView = (SwitchView) contentView.findViewById(R.id.v_act_switch);
        appSortList = (AppSortListView) contentView.findViewById(R.id.aslv_applist);
        appSortList.setVibrator((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        selectedAdapter = new SortableAppAdapter(getLayoutInflater(), selectedApps, appInfo, mShortcuts);
        // Sized to hold every row at once; for example 2 apps with itemHeight 72 and listPadding 8
        // gives 2*72 + 16 = 160.
        appSortList.getLayoutParams().height = (selectedApps.size() * itemHeight) + (listPadding * 2);
        appSortList.requestLayout();
        appSortList.setListItems(selectedApps);
        appSortList.setCallback(this);
        appSortList.setAdapter(selectedAdapter);

        // Set the min height of the content view to be the rest of the screen under the header.
        contentView.setMinimumHeight(LauncherUtils.getScreenHeight(getWindowManager()) - LauncherUtils.getStatusBarHeight(getResources()) -
                headerMinHeight + statusBarOffset);

        // Runs only after every content view above is bound, since populateFields writes into all
        // of them.
        if (trigger != null) {
            populateFields();
        }
        return contentView;
    }

    @Override
    protected void initListeners() {
        triggerNameEdit.setOnEditorActionListener(this);
        triggerNameEdit.addTextChangedListener(this);
        contentList.setOnScrollListener(this);
        deleteIcon.setOnClickListener(this);
        appSortList.setOnItemClickListener(this);
        appSection.setOnClickListener(this);
        // The save button, type row and up arrow live in the activity layout, while the status row
        // lives in the inflated content view.
        findViewById(R.id.fab_ok).setOnClickListener(this);
        findViewById(R.id.ll_trigger_type).setOnClickListener(this);
        findViewById(R.id.iv_ab_up).setOnClickListener(this);
        contentView.findViewById(R.id.ll_status).setOnClickListener(this);
    }

    @Override
    protected void setHeaderHeight(int height) {
        // The header height is set directly, and title positions are derived from it below.
        headerContainer.getLayoutParams().height = height;
        headerContainer.requestLayout();

        // Linear fraction from 0 at headerMinHeight to 1 at headerMaxHeight; with min 100, max 300
        // and height 200 it is 0.5, and title margins of 20 and 60 then give margin 40.
        float headerPercentage = ((float) 1 / (headerMaxHeight - headerMinHeight)) * (height - headerMinHeight);
        int margin = (int) (titleMinMarginTop + (headerPercentage * (titleMarginTop - titleMinMarginTop)));
        ((FrameLayout.LayoutParams) nameTypeContainer.getLayoutParams()).setMargins(0, margin, 0, 0);

        // The label moves up with the title and fades; continuing the example with
        // titleLabelMarginTop 30, labelMargin is 30 - (60 - 40) = 10 and alpha is 10/30, about
        // 0.33, reaching 1 only at full height.
        int labelMargin = titleLabelMarginTop - (titleMarginTop - margin);
        float labelAlpha = ((float) 1 / titleLabelMarginTop) * labelMargin;
        nameLabel.setAlpha(labelAlpha);
        ((FrameLayout.LayoutParams) nameLabel.getLayoutParams()).setMargins(0, labelMargin, 0, 0);

        // The name can be edited only while the header is fully expanded; once it shrinks, the
        // keyboard is hidden if open, the field is disabled and the cursor goes back to the start.
        if (height < headerMaxHeight) {
            if (triggerNameEdit.isEnabled()) {
                if (triggerNameEdit.isFocused()) {
                    hideKeyboard();
                }

                triggerNameEdit.setEnabled(false);
                triggerNameEdit.setSelection(0);
            }
        } else {
            triggerNameEdit.setEnabled(true);
        }
    }

    @Override
    public void finish() {
        // With unsaved changes, leaving is replaced by a confirm dialog; its confirmation clears
        // the flag in onConfirmed and calls finish again.
        if (hasUnsavedChanges) {
            TextConfirmDialog.newInstance(R.string.dialog_revert_unsaved_changed_confirm).show(getSupportFragmentManager(), "confirmRevert");
        } else {
            super.finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    private void hideKeyboard() {
        // Focus is cleared first so the field does not keep the cursor once the keyboard is gone.
        triggerNameEdit.clearFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(triggerNameEdit.getWindowToken(), 0);
    }

    private void showAppPicker() {
        // Every picker gets all launcher apps sorted with an AppInfo instance as the comparator.
        final ArrayList<AppInfo> sortedItems = new ArrayList<>(appInfo.values());
        Collections.sort(sortedItems, new AppInfo());
        AppSelectDialog.newInstance(trigger.apps, sortedItems, mShortcuts).show(getSupportFragmentManager(), "apps");
    }

    @Override
    protected void onShortcutCreated(Shortcut shortcut) {
        // The new id is one above the highest existing one, so an empty list gives 1 and ids 2 and
        // 5 give 6. The shortcut is then passed to the app dialog if it is open under the tag
        // "apps".
        long max = 0;

        for (Shortcut sc : mShortcuts) {
            max = sc.shortcutId > max ? sc.shortcutId : max;
        }
        shortcut.shortcutId = max + 1;
        mShortcuts.add(shortcut);
        AppSelectDialog sel = (AppSelectDialog) (getSupportFragmentManager().findFragmentByTag("apps"));
        if (sel != null) {
            sel.updateShortcuts(shortcut);
        }
    }

    private void showTypePicker() {
        final ArrayList<AppInfo> sortedItems = new ArrayList<>(appInfo.values());
        Collections.sort(sortedItems, new AppInfo());
        // The type and config dialogs share the tag "trigger".
        TriggerTypeDialog.newInstance(prefs.isEnabled(), sortedItems).show(getSupportFragmentManager(), "trigger");
    }

    private void showConfigPicker() {
        final ArrayList<AppInfo> sortedItems = new ArrayList<>(appInfo.values());
        Collections.sort(sortedItems, new AppInfo());
        TriggerConfigDialog.newInstance(trigger.type, trigger.activateFilters, sortedItems).show(getSupportFragmentManager(), "trigger");
    }

    /**
     * Acts only on a change from saved to unsaved, so repeated calls do not restart the animation;
     * the delay is in milliseconds.
     */
    private void showFab(int delay) {
        if (!hasUnsavedChanges) {
            hasUnsavedChanges = true;
            if (!animating) {
                animateFabIn(delay);
            }
        }
    }

    final void animateFabIn(int delay) {
        fabOk.setVisibility(View.VISIBLE);
        // Slides the button to its resting position with an overshoot.
        fabOk.animate().translationY(0).setStartDelay(delay).setListener(new TriggerDetailShowListener(this)).setInterpolator(new
                OvershootInterpolator(2)).start();
    }

    private void hideFab() {
        if (hasUnsavedChanges) {
            hasUnsavedChanges = false;
            if (!animating) {
                animateFabOut();
            }
        }
    }

    final void animateFabOut() {
        // Slides the button down by fab_translation_y after 300 ms.
        fabOk.animate().translationY(getResources().getDimension(R.dimen.fab_translation_y)).setStartDelay(300).setListener(new
                TriggerDetailHideListener(this)).setInterpolator(null).start();
    }

    private void showSnackbar() {
        // Only one snackbar is shown at a time; a new one replaces the old.
        if (snackbarView != null) {
            removeSnackbar();
        }

        snackbarView = getLayoutInflater().inflate(R.layout.v_snackbar, snackContainer, false);
        snackbarView.findViewById(R.id.tv_snack_action).setOnClickListener(this);
        snackContainer.addView(snackbarView);

        // Handler and runnable are made once and reused, so removeCallbacks can cancel the pending
        // dismissal and each call restarts the 4-second timeout.
        if (snackbarTimeout == null || dismissSnackbar == null) {
            dismissSnackbar = new TriggerDetailUpdateRunnable(this);
            snackbarTimeout = new Handler();
        }
        snackbarTimeout.removeCallbacks(dismissSnackbar);
        snackbarTimeout.postDelayed(dismissSnackbar, 4000);
    }

    private void undoNameChange() {
        // The watcher is detached so restoring the name does not reach afterTextChanged, which
        // would mark the name as typed by the user.
        triggerNameEdit.removeTextChangedListener(this);
        triggerNameEdit.setText(previousName);
        triggerNameEdit.addTextChangedListener(this);
        removeSnackbar();
        // Cancels the pending timeout, since the snackbar is already gone.
        snackbarTimeout.removeCallbacks(dismissSnackbar);
    }

    final void removeSnackbar() {
        snackContainer.removeView(snackbarView);
        snackbarView = null;
    }

    private void populateFields() {
        triggerNameEdit.setText(trigger.name);
        updateTypeIcon();
        updateHeaderSection();
        switchView.setToggleStatus(trigger.active);
        updateStatusText();
        updateSelectedApps();

    }

    private void updateStatusText() {
        if (trigger.active) {
            statusText.setText(R.string.status_enabled);
        } else {
            statusText.setText(R.string.status_disabled);
        }
    }

    private void updateSelectedApps() {
        // With no apps nothing changes here; one app shows the singular text, and more show a
        // count such as "3 " followed by the plural text.
        if (trigger.apps != null && trigger.apps.length > 0) {
            if(trigger.apps.length == 1){
                appInfoText.setText(getString(R.string.apps_selected_single));
            }else{
                appInfoText.setText(trigger.apps.length + " " +  getString(R.string.apps_selected));
            }
            appInfoText.setTextColor(getResources().getColor(R.color.text_light));
            selectedApps.clear();
            Collections.addAll(selectedApps, trigger.apps);
            // Same sizing rule as in createContentView, recomputed for the new count.
            appSortList.getLayoutParams().height = (selectedApps.size() * itemHeight) + (listPadding * 2);
            appSortList.requestLayout();
            // Run after the list is refilled and resized, so the adapter redraws from the new
            // contents.
            selectedAdapter.rebuildPositions();
            selectedAdapter.notifyDataSetChanged();
        }
    }

    private void updateHeaderSection() {
        // The old preview is released and removed before a new one is built; when the factory
        // returns null, no preview is shown at the top of the content.
        if (triggerPreview != null) {
            triggerPreview.release();
            contentView.removeView(triggerPreview);
        }
        triggerPreview = PanelFactory.createPreview(this, trigger.type, trigger.activateFilters);
        if (triggerPreview != null) {
            contentView.addView(triggerPreview, 0);
            triggerPreview.setOnClickListener(this);
        }
    }

    private void updateTypeIcon() {
        triggerTypeIcon.setImageResource(TriggerUtils.getTriggerIconRes(trigger.type, this));
        triggerTypeText.setText(TriggerUtils.getTriggerName(this, trigger.type));
    }

    private void confirmDelete() {
        TextConfirmDialog.newInstance(R.string.dialog_delete_confirm).show(getSupportFragmentManager(), "confirmDelete");
    }

    private void saveTrigger() {
        // The name is read from the field at save time, so the latest text is what gets saved.
        trigger.name = triggerNameEdit.getText().toString();
        new TriggerSaveTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_up:
                finish();
                break;
            case R.id.iv_ab_delete_trigger:
                confirmDelete();
                break;
            case R.id.fab_ok:
                saveTrigger();
                break;
            case R.id.ll_triggerconfig:
                showConfigPicker();
                break;
            case R.id.tv_snack_action:
                undoNameChange();
                break;
            case R.id.ll_status:
                toggleStatus();
                break;
            case R.id.ll_appsection:
                showAppPicker();
                break;
            case R.id.ll_trigger_type:
                showTypePicker();
                break;
        }
    }

    private void toggleStatus() {
        // enabled is the opposite of the current status. Turning off is always allowed; turning on
        // is allowed when the type needs no polling or prefs.isEnabled() is true, and otherwise a
        // toast appears and nothing changes.
        boolean enabled = false;
        if (!trigger.active) {
            enabled = true;
        }
        if (!enabled || (enabled && !TriggerUtils.needsPolling(trigger.type)) || ((enabled && TriggerUtils.needsPolling(trigger.type)) && prefs.isEnabled())) {
            trigger.active = enabled;
            switchView.animateToggle(trigger.active);
            updateStatusText();
            refreshFabState();
        } else {
            showToast(R.string.iap_premium_required);
        }
    }

    @Override
    public void onAppsSelected(String[] apps) {
        // The entries are joined with no separator and compared, so a change in content or order
        // counts; a trigger with null apps takes any selection.
        if (trigger.apps == null || !TextUtils.join("", apps).equals(TextUtils.join("", trigger.apps))) {
            trigger.apps = apps;
            updateSelectedApps();
            refreshFabState();
        }
    }

    @Override
    public void onSortChanged() {
        // Take over the new order of the selected apps.
        if(!TextUtils.join("", selectedApps).equals(TextUtils.join("", trigger.apps))){
            trigger.apps = selectedApps.toArray(new String[selectedApps.size()]);
            refreshFabState();
        }
    }

    private void refreshFabState() {
        // Evaluate current state again to determine FAB state.
        if (trigger.triggerId == -1) { // Creating a new trigger.
            if (trigger.apps != null && trigger.apps.length > 0) { // Activate FAB if at least one app has been picked.
                showFab(300);
            }
        } else {
            if (trigger.equals(prevtrigger)) { // State matches saved trigger state.
                hideFab();
            } else { // Loose ends, save.
                showFab(300);
            }
        }
    }

    @Override
    public void onTriggerSelected(int type, String[] data, String defaultName) {
        // An empty name takes the type's default name and is marked as default. A name that was
        // already a default is replaced when the new default differs, with the old name kept for
        // the snackbar undo. A name typed by the user stays. The watcher is detached so these
        // setText calls keep defaultName as set.
        triggerNameEdit.removeTextChangedListener(this);
        if (triggerNameEdit.getText().toString().trim().length() == 0) {
            trigger.defaultName = true;
            triggerNameEdit.setText(defaultName);
        } else if (trigger.defaultName && !defaultName.equals(triggerNameEdit.getText().toString().trim())) {
            previousName = triggerNameEdit.getText().toString();
            triggerNameEdit.setText(defaultName);
            showSnackbar();
        }
        triggerNameEdit.addTextChangedListener(this);
        // A new type replaces the data and rebuilds the preview. The same type only pushes data
        // that changed; a stored type without config reads back null and has none to push.
        if (trigger.type != type) {
            trigger.type = type;
            trigger.activateFilters = data;
            updateTypeIcon();
            updateHeaderSection();
        } else {
            if (trigger.activateFilters != null && !TextUtils.join("", data).equals(TextUtils.join("", trigger.activateFilters))) {
                trigger.activateFilters = data;
                if (triggerPreview != null) triggerPreview.setValues(trigger.activateFilters);
            }
        }
        refreshFabState();
    }

    @Override
    public void onTriggerConfigured(int config, String[] configData, String defaultName) {
        // Same naming rule as onTriggerSelected, with the watcher detached for the same reason.
        triggerNameEdit.removeTextChangedListener(this);
        if (triggerNameEdit.getText().toString().trim().length() == 0) {
            trigger.defaultName = true;
            triggerNameEdit.setText(defaultName);
        } else if (trigger.defaultName && !defaultName.equals(triggerNameEdit.getText().toString().trim())) {
            previousName = triggerNameEdit.getText().toString();
            triggerNameEdit.setText(defaultName);
            showSnackbar();
        }
        triggerNameEdit.addTextChangedListener(this);
        // Filters are compared as comma-joined strings, and the preview is updated only when they
        // differ.
        if (!TextUtils.join(",", configData).equals(TextUtils.join(",", trigger.activateFilters))) {
            trigger.activateFilters = configData;
            triggerPreview.setValues(trigger.activateFilters);
        }
        refreshFabState();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action hides the keyboard and is consumed by returning true.
        hideKeyboard();
        triggerNameEdit.setSelection(0);
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any typed change marks the name as chosen by the user, so later type or config changes
        // no longer overwrite it.
        trigger.defaultName = false;
        trigger.name = triggerNameEdit.getText().toString();
        refreshFabState();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        // While this is true, showFab and hideFab change only hasUnsavedChanges.
        animating = true;
    }

    @Override
    public void onConfirmed(int stringId) {
        // The result is told apart by the message string id of the dialog that was confirmed.
        if (stringId == R.string.dialog_delete_confirm) {
            new TriggerDeleteTask(this).execute();
        } else if (stringId == R.string.dialog_revert_unsaved_changed_confirm) {
            // The flag is cleared first so this finish call leaves instead of showing the dialog
            // again.
            hasUnsavedChanges = false;
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping any selected app reopens the picker to change the selection.
        showAppPicker();
    }


}
