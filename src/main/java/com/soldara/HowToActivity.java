/*
 * Runs a paged tutorial: a ViewPager steps through TutorialPagerAdapter pages while a progress
 * indicator and the next and cancel buttons follow the current page, and a Google Analytics
 * tracker logs how it ends. Closing through next on the last page or through cancel first sends
 * the current display mode as an event. Display mode values chosen through onValueSelected are
 * kept in displayMode and written to SettingsManager.
 */
package com.soldara;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soldara.dialog.OnValueSelectedListener;
import com.soldara.settings.SettingsManager;
import com.soldara.util.LauncherUtils;
import com.soldara.views.HowToWizardProgressIndicator;

/**
 * Activity which lets users know what DisplayMode options are available and shows a brief tutorial
 * for app usage.
 */
public class HowToActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, OnValueSelectedListener {

    /**
     * Page count comes from pagerAdapter.getCount(); the next button and the last-page check both
     * compare against it.
     */
    private ViewPager pager;
    private TutorialPagerAdapter pagerAdapter;
    private SettingsManager prefs;
    int displayMode;
    View displayModeView;
    private Tracker tracker;
    private HowToWizardProgressIndicator progressIndicator;
    private TextView nextButton;
    private TextView cancelButton;
    private boolean onLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howto);
        pager = (ViewPager) findViewById(R.id.vp_pager);
        nextButton = (TextView) findViewById(R.id.tv_next);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        progressIndicator = (HowToWizardProgressIndicator) findViewById(R.id.progress_indicator);
        // set up the Google Analytics tracker
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.enableAutoActivityReports(getApplication());
        // With dry run off, hits are really sent to Analytics instead of being dropped.
        analytics.setDryRun(false);
        tracker = analytics.newTracker(R.xml.analytics_activity_tracker);
        prefs = SettingsManager.getInstance(getApplication());
        // Read once here so the finish event reports a mode even if the user never picks one.
        displayMode = prefs.getDisplayMode();
        pagerAdapter = new TutorialPagerAdapter(this);
        // Keeps up to five pages on each side of the current one alive, so paging back and forth
        // does not rebuild them.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // Cancel logs the display-mode event first and the skip event after it.
                finishWithTracking();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("activity")
                        .setAction("click")
                        .setLabel("skip_tutorial")
                        .build());
                break;
            case R.id.tv_next:
                int nextPage = pager.getCurrentItem() + 1;
                // A next page equal to getCount means the user is already on the last page; with
                // five pages, a tap on page 4 gives 5 and finishes instead of paging.
                if (nextPage == pagerAdapter.getCount()) {
                    finishWithTracking();
                } else {
                    pager.setCurrentItem(nextPage);
                }
                break;
        }
    }

    private void finishWithTracking() {
        // The label is the string resource named display_mode_id_ plus the mode, e.g.
        // display_mode_id_2 for mode 2.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("activity")
                .setAction("displaymode_selected")
                .setLabel(getString(LauncherUtils.getStringId(this, "display_mode_id_" + displayMode)))
                .build());
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // update progress indicator
        progressIndicator.setCurrentStep(position + 1);
        // The last page turns next into finish and hides cancel; onLastPage lets the else branch
        // undo this only when leaving that page, not on every page change. The indicator is given
        // one-based steps, so position 0 is step 1.
        if (position == pagerAdapter.getCount() - 1) {
            nextButton.setText(R.string.dialog_finish);
            cancelButton.setVisibility(View.GONE);
            onLastPage = true;
        } else if (onLastPage) {
            nextButton.setText(R.string.dialog_next);
            cancelButton.setVisibility(View.VISIBLE);
            onLastPage = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onValueSelected(int value) {
        // Stored both in the field, which finishWithTracking reports, and in SettingsManager.
        displayMode = value;
        prefs.setDisplayMode(value);
        updateDisplayModeView(value);
    }

    /**
     * Update the view showing the currently selected DisplayMode.
     */
    final void updateDisplayModeView(int value) {
        // Icon and name are found by resource name, e.g. mode 3 uses the drawable and the string
        // named display_mode_3; getIdentifier returns 0 when no such resource exists.
        int drawableId = getResources().getIdentifier("display_mode_" + value, "drawable",
                getPackageName());
        int stringId = getResources().getIdentifier("display_mode_" + value, "string",
                getPackageName());
        ((ImageView) displayModeView.findViewById(R.id.iv_displaymode_icon))
                .setImageResource(drawableId);
        ((TextView) displayModeView.findViewById(R.id.tv_displaymode_name))
                .setText(stringId);
    }
}
