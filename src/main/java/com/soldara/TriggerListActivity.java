/*
 * Main screen that lists triggers under a collapsing header, controls the background service and
 * routes navigation-drawer choices. onCreate wires views, pixel sizes and the TriggerAdapter, and
 * onResume reloads triggers through TriggerLoadTask on every resume. The active and dismissed id
 * sets are shared with the adapter and refilled through applySelectionState, for example by
 * reloadSelection from the bound BackgroundService. toggleService starts or stops the service and
 * persists the choice. As the list scrolls, onScroll turns the scroll position into a header
 * height that applyHeaderHeight clamps and uses to resize the header, fade text and show or hide
 * the new-trigger button. Drawer clicks only record a pending action, which onDrawerClosed runs
 * once the drawer has closed.
 */
package com.soldara;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.adapters.TriggerActionListener;
import com.soldara.adapters.TriggerAdapter;
import com.soldara.backgroundservice.BackgroundService;
import com.soldara.base.BaseActivity;
import com.soldara.dialog.AboutDialog;
import com.soldara.dialog.CreateTriggerDialog;
import com.soldara.dialog.TriggerDialogCallbacks;
import com.soldara.objects.AppInfo;
import com.soldara.objects.Shortcut;
import com.soldara.objects.Trigger;
import com.soldara.util.LauncherUtils;
import com.soldara.views.ColorTransformLinearLayout;
import com.soldara.views.MainActionButton;
import com.soldara.views.StartStopTransformView;
import com.soldara.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class TriggerListActivity extends BaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TriggerActionListener, TriggerDialogCallbacks {

    /**
     * Ids of triggers the user dismissed. The set is handed to TriggerAdapter in onCreate and is
     * only changed in place (cleared, filled, added to, removed from), never replaced.
     */
    final HashSet<Long> dismissedTriggerIds = new HashSet<>();
    /**
     * Ids of currently active triggers, shared with the adapter in the same way; its size supplies
     * the active count in the status text.
     */
    final HashSet<Long> activeTriggerIds = new HashSet<>();
    /**
     * Trigger rows; list position p maps to triggers.get(p - 1) because the header spacer occupies
     * position 0.
     */
    ArrayList<Trigger> triggers;
    TriggerAdapter triggerAdapter;
    /**
     * Pixel sizes read once in onCreate from dimension resources and used by the scroll and
     * header-height math.
     */
    int headerMinHeight;
    int triggerItemHeight;
    int groupingRowHeight;
    int headerInfobarHeight;
    int statusbarOffset;
    /**
     * List position of the grouping row. When it is positive, onScroll adds groupingRowHeight to
     * the scroll offset once the first visible position passes groupingOffset + 1.
     */
    int groupingOffset;
    /**
     * Screen height minus status bar height, computed once in onCreate.
     */
    int availableHeight;
    /**
     * Number of enabled triggers. In toggleService it decides whether enabling actually starts the
     * service, and updateTriggerStatusText uses it to pick the wording.
     */
    int enabledTriggerCount;
    /**
     * Mirrors the persisted service setting; toggleService flips it and saves it.
     */
    boolean serviceEnabled = true;
    /**
     * Set in onCreate when the preferences report a changed trigger count; the preference flag is
     * cleared at the same moment, so one change sets this only once.
     */
    boolean sendTriggerCounts = false;
    /**
     * Service instance while bound. unbindBackgroundService sets it to null and reloadSelection
     * dereferences it, so reloadSelection must only run while bound.
     */
    BackgroundService backgroundService;
    private DrawerLayout drawerLayout;
    private View footerSpacer;
    private View headerSpacer;
    View emptyView;
    private View themeEditorButton;
    private View premiumSpacer;
    private View premiumContainer;
    private View headerGradient;
    private ImageView drawerHeadingImage;
    /**
     * Last bottom margin applied to the header gradient. It starts at 0, so a first computed
     * margin of 0 changes nothing.
     */
    private int lastFooterMargin;
    private HashMap<String, AppInfo> appInfoMap;
    private TextView serviceStatusText;
    private TextView triggerStatusText;
    private ListView eventList;
    private MainActionButton newTriggerButton;
    private FrameLayout headerContainer;
    private ColorTransformLinearLayout headerLayout;
    private StartStopTransformView startStopView;
    private int titleMaxPaddingTop;
    private int titleMinPaddingTop;
    private int headerAreaHeight;
    private int headerMaxHeight;
    private TriggerStatusReceiver statusReceiver;
    /**
     * True from bindBackgroundService until unbindBackgroundService, so an unbind is only
     * attempted after a bind call.
     */
    private boolean serviceBound = false;
    private final ServiceConnection serviceConnection = new TriggerListServiceConnection(this);

    /**
     * Drawer item chosen while the drawer was open, recorded by onClick and run by onDrawerClosed;
     * -1 means nothing is pending.
     */
    private int pendingDrawerAction = -1;

    final void reloadSelection() {
        applySelectionState(backgroundService.getActiveTriggers(), backgroundService.getDismissedTriggers());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the empty view, so those touches go no further.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_triggerlist);
        triggers = new ArrayList<>();
        eventList = (ListView) findViewById(R.id.lv_events);
        headerLayout = (ColorTransformLinearLayout) findViewById(R.id.ll_colortransform);
        headerContainer = (FrameLayout) findViewById(R.id.fl_header_container);
        serviceStatusText = (TextView) findViewById(R.id.tv_service_status);
        triggerStatusText = (TextView) findViewById(R.id.tv_trigger_status);
        startStopView = (StartStopTransformView) findViewById(R.id.iv_start_stop_service);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        newTriggerButton = (MainActionButton) findViewById(R.id.bt_new);
        headerGradient = findViewById(R.id.v_header_gradient);
        premiumContainer = findViewById(R.id.fl_premium);
        premiumSpacer = findViewById(R.id.v_premium_spacer);
        drawerHeadingImage = (ImageView) findViewById(R.id.iv_drawer_heading);
        emptyView = findViewById(R.id.v_trigger_emptyview);
        themeEditorButton = findViewById(R.id.iv_theme_editor);
        headerMaxHeight = (int) getResources().getDimension(R.dimen.header_max_height);
        headerMinHeight = (int) getResources().getDimension(R.dimen.header_min_height);
        triggerItemHeight = (int) getResources().getDimension(R.dimen.listitem_trigger_height);
        groupingRowHeight = (int) getResources().getDimension(R.dimen.listitem_trigger_grouping_row_height);
        titleMaxPaddingTop = (int) getResources().getDimension(R.dimen.title_max_padding_top);
        titleMinPaddingTop = (int) getResources().getDimension(R.dimen.title_min_padding_top);
        headerInfobarHeight = (int) getResources().getDimension(R.dimen.header_infobar_height);
        statusbarOffset = (int) getResources().getDimension(R.dimen.statusbar_offset);
        headerAreaHeight = (int) getResources().getDimension(R.dimen.header_area_height);
        availableHeight = LauncherUtils.getScreenHeight(getWindowManager()) - LauncherUtils.getStatusBarHeight(getResources());
        appInfoMap = LauncherUtils.getLauncherApps(getPackageManager());
        // The adapter receives the same id sets that this activity changes later, plus the
        // launcher app map built just above.
        triggerAdapter = new TriggerAdapter(triggers, getLayoutInflater(), this, activeTriggerIds, dismissedTriggerIds, this, appInfoMap);

        // A spacer as tall as the fully expanded header sits at list position 0, so the first
        // trigger starts below the header; onScroll treats this row as headerMaxHeight tall.
        headerSpacer = new View(this);
        headerSpacer.setBackgroundResource(R.color.view_background);
        headerSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerMaxHeight));
        eventList.addHeaderView(headerSpacer);

        // Footer spacer at the last list position; setFooterHeight changes its height.
        footerSpacer = new View(this);
        footerSpacer.setBackgroundResource(R.color.view_background);
        footerSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        eventList.addFooterView(footerSpacer);

        // Header and footer are added before setAdapter, which older platform versions require for
        // addHeaderView.
        eventList.setAdapter(triggerAdapter);
        eventList.setOnScrollListener(this);
        eventList.setOnItemClickListener(this);
        newTriggerButton.setOnClickListener(this);
        headerContainer.setOnClickListener(this);
        premiumContainer.setOnClickListener(this);
        themeEditorButton.setOnClickListener(this);
        drawerLayout.setDrawerListener(this);
        emptyView.setOnTouchListener(this);
        findViewById(R.id.iv_hamburger).setOnClickListener(this);
        findViewById(R.id.fl_start_stop).setOnClickListener(this);
        findViewById(R.id.fl_rate).setOnClickListener(this);
        findViewById(R.id.fl_share).setOnClickListener(this);
        findViewById(R.id.fl_about).setOnClickListener(this);
        findViewById(R.id.fl_settings).setOnClickListener(this);
        findViewById(R.id.fl_help).setOnClickListener(this);
        findViewById(R.id.ll_other_apps_appsales).setOnClickListener(this);
        findViewById(R.id.ll_other_apps_aycon).setOnClickListener(this);

        statusReceiver = new TriggerStatusReceiver(this);
        // Local broadcasts with the action trigger_status_changed reach statusReceiver until
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, new IntentFilter("trigger_status_changed"));

        if (prefs.isTriggerCountChanged()) {
            sendTriggerCounts = true;
            prefs.setTriggerCountChanged(false);
        }

        // A launch intent whose action extra equals create_trigger opens the create dialog right
        // away; onNewIntent handles the same extra for intents delivered to an existing instance.
        if (getIntent() != null && getIntent().hasExtra("action") && getIntent().getStringExtra("action").equals("create_trigger")) {
            openCreateTrigger();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("action") && intent.getStringExtra("action").equals("create_trigger")) {
            openCreateTrigger();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Triggers are reloaded on every resume, so edits made in other screens show up on return.
        new TriggerLoadTask(this).execute();
        // Display mode 2 hides the theme editor button; openThemeEditor picks the notification
        // editor for mode 0 and the overlay editor otherwise.
        themeEditorButton.setVisibility(prefs.getDisplayMode() == 2 ? View.GONE : View.VISIBLE);

        if (prefs.isEnabled()) {
            onPremiumEnabled();
        } else {
            onPremiumDisabled();
        }
    }

    @Override
    protected boolean usesBilling() {
        return true;
    }

    /**
     * Shows a service state: 0 running, 1 stopped, 2 enabled but with no active trigger. States 1
     * and 2 also reset the trigger status text to zero active. Any other value only passes the
     * state to the start/stop view and the header.
     */
    void updateServiceStatus(int state, boolean animate) {
        startStopView.setState(state);
        switch (state) {
            case 0:
                serviceStatusText.setText(R.string.service_running);
                break;
            case 1:
                serviceStatusText.setText(R.string.service_stopped);
                updateTriggerStatusText(0);
                break;
            case 2:
                serviceStatusText.setText(R.string.service_no_active_trigger);
                updateTriggerStatusText(0);
                break;
            default:
                break;
        }
        headerLayout.setState(state, animate);
    }

    @Override
    public void onDestroy() {
        // Unbinds from the service and removes the broadcast receiver before the base class tears
        // down.
        unbindBackgroundService();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_new:
                openCreateTrigger();
                break;
            case R.id.iv_hamburger:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.iv_theme_editor:
                openThemeEditor();
                break;
            case R.id.fl_start_stop:
                toggleService();
                break;
            case R.id.fl_settings:
                // Drawer items only record a code and close the drawer; onDrawerClosed runs the
                // matching action after the drawer has closed, e.g. 6 opens settings.
                pendingDrawerAction = 6;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.fl_help:
                pendingDrawerAction = 7;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.fl_about:
                pendingDrawerAction = 1;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.fl_rate:
                pendingDrawerAction = 2;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.fl_share:
                pendingDrawerAction = 3;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.fl_premium:
                pendingDrawerAction = 4;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.ll_other_apps_appsales:
                pendingDrawerAction = 10;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.ll_other_apps_aycon:
                pendingDrawerAction = 11;
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
        }
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        String msg = getResources().getString(R.string.share_text);
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");
        // A chooser with a null title lets the user pick any app that accepts a plain-text send.
        startActivity(Intent.createChooser(sendIntent, null));
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click").setLabel("share").build());
    }

    private void showAbout() {
        AboutDialog.newInstance(prefs.isEnabled()).show(getSupportFragmentManager(), "about");
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click").setLabel("about").build());
    }

    private void openThemeEditor() {
        Intent intent = prefs.getDisplayMode() == 0 ? new Intent(this, NotificationThemeEditorActivity.class) : new Intent(this, OverlayThemeEditorActivity.class);
        ActivityOptionsCompat anim = ActivityOptionsCompat.makeCustomAnimation(TriggerListActivity.this, R.anim.slide_in_left, R.anim.slide_out_left);
        Bundle bundle = anim.toBundle();
        ActivityCompat.startActivity(TriggerListActivity.this, intent, bundle);
    }

    private void openCreateTrigger() {
        ArrayList<AppInfo> apps = new ArrayList<>(appInfoMap.values());
        // The launcher apps are copied from the map and sorted with an AppInfo instance as the
        // comparator before they go to the dialog.
        Collections.sort(apps, new AppInfo());
        CreateTriggerDialog.newInstance(apps, prefs.isEnabled()).show(getSupportFragmentManager(), "trigger");
    }

    private void toggleService() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click").setLabel("start_stop").build());
        // The new setting is saved before the UI changes. Enabling with enabledTriggerCount 2
        // shows state 0 and starts the service after 250 ms. Enabling with 0 shows state 2 and
        // starts nothing. Disabling shows state 1 and stops the service.
        serviceEnabled = !serviceEnabled;
        prefs.setServiceEnabled(serviceEnabled);
        if (serviceEnabled) {
            if (enabledTriggerCount > 0) {
                updateServiceStatus(0, false);
                startServiceDelayed();
            } else {
                updateServiceStatus(2, false);
            }
        } else {
            updateServiceStatus(1, false);
            stopServiceAndCleanup();
        }
    }

    private void startServiceDelayed() {
        // Posts TriggerListRefreshRunnable on a Handler for the current thread's looper, to run
        // 250 ms later.
        new Handler().postDelayed(new TriggerListRefreshRunnable(this), 250);
    }

    /**
     * Starts the service, then binds to it through bindBackgroundService.
     */
    final void startBackgroundService() {
        startService(new Intent(this, BackgroundService.class));
        bindBackgroundService();
    }

    private void stopServiceAndCleanup() {
        // Stops and unbinds the service, then clears the in-memory active and dismissed sets along
        // with the stored trigger order, dismissals and direct-triggered actions, and tells
        // widgets to refresh.
        stopService(new Intent(TriggerListActivity.this, BackgroundService.class));
        unbindBackgroundService();
        updateTriggerStatusText(0);
        activeTriggerIds.clear();
        dismissedTriggerIds.clear();
        triggerAdapter.notifyDataSetChanged();
        prefs.clearTriggerOrder();
        prefs.clearDismissedTriggers();
        prefs.clearDirectTriggeredActions();
        WidgetUpdater.sendUpdateBroadcast(TriggerListActivity.this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header spacer and position getCount() - 1 is the footer spacer, and
        // both are ignored. With 3 triggers the count is 5, so positions 1 to 3 map to triggers 0
        // to 2.
        if (position != 0 && position != parent.getCount() - 1) {
            openTriggerDetail(triggers.get(position - 1)); // - 1 due to header view
        }
    }

    private void openTriggerDetail(Trigger selectedTrigger) {
        Intent intent = new Intent(this, TriggerDetailActivity.class);
        // The selected Trigger goes to TriggerDetailActivity under the key trigger, opened with
        // the slide-in-left animation.
        intent.putExtra("trigger", selectedTrigger);
        ActivityOptionsCompat anim = ActivityOptionsCompat.makeCustomAnimation(TriggerListActivity.this, R.anim.slide_in_left, R.anim.slide_out_left);
        Bundle bundle = anim.toBundle();
        ActivityCompat.startActivity(TriggerListActivity.this, intent, bundle);
    }

    public void setFooterHeight(int height) {
        ViewGroup.LayoutParams params = footerSpacer.getLayoutParams();
        params.height = height;
        footerSpacer.setLayoutParams(params);
    }

    private void applyHeaderHeight(int newHeight) {
        // Clamps the requested height to the range headerMinHeight to headerMaxHeight, then
        // derives the button state, header sizes, title padding, status fade and gradient margin
        // from it.
        if (newHeight > headerMaxHeight) {
            newHeight = headerMaxHeight;
        } else if (newHeight < headerMinHeight) {
            newHeight = headerMinHeight;
        }

        // Below half the max height the button is hidden at once unless it is animating. From half
        // up to just below the max it is hidden with animation if showing. At the max it is made
        // visible and shown if it is not already showing.
        if (newHeight < headerMaxHeight) {
            if (newHeight < (headerMaxHeight / 2)) {
                if (!newTriggerButton.isAnimating()) {
                    newTriggerButton.setVisibility(View.GONE); // dismiss fast
                }
            } else {
                if (newTriggerButton.isShowing()) {
                    newTriggerButton.hide();
                }
            }
        } else {
            if (!newTriggerButton.isShowing()) {
                newTriggerButton.setVisibility(View.VISIBLE);
                newTriggerButton.show();
            }
        }

        // The header layout gets the header height minus the info bar, floored at headerMinHeight.
        int innerHeight = newHeight - headerInfobarHeight;
        if (innerHeight < headerMinHeight) {
            innerHeight = headerMinHeight;
        }

        headerLayout.getLayoutParams().height = innerHeight;
        headerContainer.getLayoutParams().height = newHeight;
        headerContainer.requestLayout();

        // showImageRatio places innerHeight between headerMinHeight and headerAreaHeight. With min
        // 100, area 300 and inner 200 the ratio is 0.5; with title padding min 10 and max 50 the
        // top padding becomes 10 + 40 * 0.5 = 30, and the status text gets alpha 0.5.
        float showImageRatio = (1f / (headerAreaHeight - headerMinHeight)) * (innerHeight - headerMinHeight);
        int newPadding = (int) (titleMinPaddingTop + (titleMaxPaddingTop - titleMinPaddingTop) * showImageRatio);
        // Left padding is kept, while right and bottom padding are reset to 0.
        headerLayout.setPadding(headerLayout.getPaddingLeft(), newPadding, 0, 0);
        serviceStatusText.setAlpha(showImageRatio);

        // This equals the info bar height, or less when the inner height hit its floor; the
        // gradient margin is only touched when the value changes.
        int footerMargin = newHeight - innerHeight;
        if (footerMargin < 0) {
            footerMargin = 0;
        }
        if (footerMargin != lastFooterMargin) {
            lastFooterMargin = footerMargin;
            FrameLayout.LayoutParams gradientMargin = (FrameLayout.LayoutParams) headerGradient.getLayoutParams();
            gradientMargin.setMargins(0, 0, 0, footerMargin);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible child is measured, so an empty list leaves the header as it is.
        View firstVisibleItemView = view.getChildAt(0);
        if (firstVisibleItemView != null) {
            int topOffset;
            // While the header spacer is still visible, its negative top is the scroll distance.
            if (firstVisibleItem == 0) { // dynamic header
                topOffset = -firstVisibleItemView.getTop();
            } else { // static header
                // Once the header has scrolled away, the distance is rebuilt from fixed row
                // heights: the header height plus one item height for each row above the first
                // visible one. With max 200, item 60, first visible position 3 and top -10, the
                // offset is 10 + 200 + 2 * 60 = 330, so the new height is -130 and
                // applyHeaderHeight clamps it to the minimum.
                topOffset = -firstVisibleItemView.getTop() + headerMaxHeight + ((view.getFirstVisiblePosition() - 1) * triggerItemHeight); // - 1 due to header
                if (groupingOffset > 0 && view.getFirstVisiblePosition() > groupingOffset + 1) {
                    topOffset += groupingRowHeight; // adjust for grouping row
                }
            }
            // While the header spacer is visible, max 200 and top -50 give topOffset 50 and a new
            // height of 150.
            int newHeight = headerMaxHeight - topOffset;
            applyHeaderHeight(newHeight);
        }
    }

    /**
     * With enabled triggers the text is enabled_trigger, and when the active count is above zero a
     * space, an opening parenthesis, the count, the active string and a closing parenthesis are
     * appended. With triggers but none enabled it is disabled_trigger; with no triggers at all it
     * is no_trigger_found.
     */
    private void updateTriggerStatusText(int active) {
        String text;
        if (enabledTriggerCount > 0) {
            text = getString(R.string.enabled_trigger);
            if (active > 0) {
                text = text + " (" + active + " " + getString(R.string.active) + ")";
            }
        } else if (triggers.size() > 0 && enabledTriggerCount == 0) {
            text = getString(R.string.disabled_trigger);
        } else {
            text = getString(R.string.no_trigger_found);
        }
        triggerStatusText.setText(text);
    }

    void bindBackgroundService() {
        // Flags 0 means the bind does not create the service, so it only connects to an already
        // started instance; startBackgroundService calls startService before it. serviceBound is
        // set whether or not the bind succeeds.
        bindService(new Intent(this, BackgroundService.class), serviceConnection, 0);
        serviceBound = true;
    }

    void unbindBackgroundService() {
        if (serviceBound) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered. That case is ignored, and the flag and service reference are cleared
                // either way.
                unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                // we don't care if it fails
            }
            serviceBound = false;
        }
        backgroundService = null;
    }

    void applySelectionState(HashSet<Long> active, HashSet<Long> dismissed) {
        // Replaces the contents of both shared sets rather than the sets themselves, then
        // refreshes the status text with the new active count and redraws the list.
        activeTriggerIds.clear();
        activeTriggerIds.addAll(active);
        dismissedTriggerIds.clear();
        dismissedTriggerIds.addAll(dismissed);
        updateTriggerStatusText(activeTriggerIds.size());
        triggerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActionClick(long id) {
        // The dismissed set is checked first, so an id in both sets is restored, and an id in
        // neither set is ignored. Each branch updates both the stored preference and the in-memory
        // set before redrawing.
        if (dismissedTriggerIds.contains(id)) {
            prefs.restoreTrigger(Long.valueOf(id), true);
            dismissedTriggerIds.remove(id);
            triggerAdapter.notifyDataSetChanged();
        } else if (activeTriggerIds.contains(id)) {
            dismissedTriggerIds.add(id);
            prefs.dismissTrigger(id, true);
            triggerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTriggerCreated(Trigger newTrigger, ArrayList<Shortcut> shortcuts) {
        // Hands the new trigger and its shortcuts to TriggerDetailActivity under the keys
        // newtrigger and mShortcuts.
        Intent intent = new Intent(this, TriggerDetailActivity.class);
        intent.putExtra("newtrigger", newTrigger);
        intent.putExtra("mShortcuts", shortcuts);
        ActivityOptionsCompat anim = ActivityOptionsCompat.makeCustomAnimation(TriggerListActivity.this, R.anim.slide_in_left, R.anim.slide_out_left);
        Bundle bundle = anim.toBundle();
        ActivityCompat.startActivity(TriggerListActivity.this, intent, bundle);
    }

    @Override
    protected void onPremiumDisabled() {
        premiumContainer.setVisibility(View.VISIBLE);
        premiumSpacer.setVisibility(View.VISIBLE);
        drawerHeadingImage.setImageResource(R.drawable.drawer_image_small);
    }

    @Override
    protected void onPremiumEnabled() {
        premiumContainer.setVisibility(View.GONE);
        premiumSpacer.setVisibility(View.GONE);
        drawerHeadingImage.setImageResource(R.drawable.drawer_image_small_premium);
    }

    @Override
    protected void onPremiumChanged(boolean mode) {
        // When the mode turns off, triggers are reloaded; turning it on does nothing here.
        if (!mode) {
            new TriggerLoadTask(this).execute();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Runs the action recorded by onClick: 1 about, 2 rate, 3 share, 4 upgrade, 6 settings, 7
        // help, and 10 and 11 the two other-app links. -1 or any other code does nothing.
        switch (pendingDrawerAction) {
            case 3:
                shareApp();
                break;
            case 1:
                showAbout();
                break;
            case 7:
                openHelp();
                break;
            case 6:
                openSettings();
                break;
            case 2:
                rateApp();
                break;
            case 4:
                onUpgradeRequested();
                break;
            case 10:
                openOtherAppLink(R.string.config_other_apps_appsales_url);
                break;
            case 11:
                openOtherAppLink(R.string.config_other_apps_aycon_url);
                break;
        }
        // Resetting here means a later close of the drawer without a new choice does not repeat
        // the last action.
        pendingDrawerAction = -1;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void openHelp() {
        Intent intent = new Intent(this, HelpListActivity.class);
        ActivityOptionsCompat anim = ActivityOptionsCompat.makeCustomAnimation(TriggerListActivity.this, R.anim.slide_in_left, R.anim.slide_out_left);
        Bundle bundle = anim.toBundle();
        ActivityCompat.startActivity(TriggerListActivity.this, intent, bundle);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        ActivityOptionsCompat anim = ActivityOptionsCompat.makeCustomAnimation(TriggerListActivity.this, R.anim.slide_in_left, R.anim.slide_out_left);
        Bundle bundle = anim.toBundle();
        ActivityCompat.startActivity(TriggerListActivity.this, intent, bundle);
    }

    private void openOtherAppLink(int urlResId) {
        // Opens the store link held in the given string resource and logs an other_apps click
        // event.
        onStoreLinkRequested(urlResId);
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click").setLabel("other_apps").build());
    }

    private void rateApp() {
        // Shows the rate prompt toast, opens the store URL from config resources and logs a rate
        // event.
        showToast(R.string.rate_our_app);
        onStoreLinkRequested(R.string.config_play_store_url);
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click").setLabel("rate").build());
    }

    public void onConfirmed(int requestCode) {
    }

    @Override
    protected void onShortcutCreated(Shortcut shortcut) {
        // The create-trigger dialog is found by the tag trigger, which openCreateTrigger uses;
        // when no such dialog is showing, the shortcut is dropped.
        CreateTriggerDialog dialog = (CreateTriggerDialog) getSupportFragmentManager().findFragmentByTag("trigger");
        if (dialog != null) {
            dialog.addShortcut(shortcut);
        }
    }
}
