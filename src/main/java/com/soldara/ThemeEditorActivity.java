/*
 * Hosts an editor where the user changes an overlay theme's colours and sizes while a preview view
 * redraws each change. The single OverlayTheme in `theme` is taken from the saved instance state
 * or ThemePrefs, changed in place by onColorSelected and onProgressChanged, and written back only
 * by saveTheme. The editor panel and action bar start off-screen and slide in or out through
 * togglePreview. The first global layout of the wallpaper view schedules a delayed runnable.
 * Between onResume and onPause the overlay is switched off through ThemePrefs, and onPause
 * switches it back on.
 */
package com.soldara;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.base.BaseActivity;
import com.soldara.dialogs.ColorPickerDialog;
import com.soldara.dialogs.ColorPickerListener;
import com.soldara.utils.DisplayUtils;
import com.soldara.utils.Interpolators;
import com.soldara.utils.ViewUtils;
import com.soldara.objects.OverlayTheme;
import com.soldara.views.SlidingTabLayout;
import com.soldara.views.SlothSlideOutDummyView;

public class ThemeEditorActivity extends BaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, SeekBar.OnSeekBarChangeListener, ColorPickerListener {

    private ThemePagerAdapter pagerAdapter;

    private SlothSlideOutDummyView previewView;

    private ImageView wallpaperView;
    private ViewPager viewPager;
    private SlidingTabLayout tabIndicator;
    private LinearLayout actionBarContainer;
    private LinearLayout editorContainer;
    ImageView togglePreviewButton;

    private OverlayTheme theme;

    /**
     * Starts true because onCreate pushes the editor panel down and the action bar up, leaving the
     * preview uncovered.
     */
    boolean previewVisible = true;

    private View saveButton;
    private View resetButton;
    View premiumBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_editor);

        wallpaperView = (ImageView) findViewById(R.id.iv_wallpaper);
        actionBarContainer = (LinearLayout) findViewById(R.id.ll_ab_container);
        editorContainer = (LinearLayout) findViewById(R.id.ll_editor_container);
        togglePreviewButton = (ImageView) findViewById(R.id.iv_toggle_preview);
        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        tabIndicator = (SlidingTabLayout) findViewById(R.id.tab_indicator);
        previewView = (SlothSlideOutDummyView) findViewById(R.id.preview);
        saveButton = findViewById(R.id.iv_ab_save);
        resetButton = findViewById(R.id.iv_ab_reset);
        premiumBox = findViewById(R.id.ll_premiumbox);

        pagerAdapter = new ThemePagerAdapter(this);

        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setDividerColors(Color.RED);
        // Tab styling is set before setViewPager so the tabs built from the adapter already use
        // the custom tab layout and colours.
        tabIndicator.setSelectedIndicatorColors(getResources().getColor(R.color.sloth_c));
        tabIndicator.setCustomTabView(R.layout.v_tabpager_tab, R.id.tv_tab_title);

        tabIndicator.setViewPager(viewPager);

        // show/hide/disable control elements depending on premium status
        if (ThemePrefs.isPremium()) { // user is premium
            showSaveControls();
        } else {
            showPremiumControls();
        }

        // Top margin that puts the editor panel one toggle height above the middle of the area
        // below the status bar. Example: screen 1920, status bar 72, toggle 48 gives (1920 - 72) /
        // 2 - 48 = 876.
        int v = (DisplayUtils.getScreenHeight(getWindowManager()) - DisplayUtils.getStatusBarHeight(getResources())) / 2 - (int) (getResources().getDimension(R.dimen.preview_toggle_height));
        ((FrameLayout.LayoutParams) editorContainer.getLayoutParams()).setMargins(0, v, 0, 0);

        // Shifts the panel down so only its toggle strip stays on screen. With the numbers above,
        // 1920 - 72 - 876 - 48 = 924, so the top lands at 876 + 924 = 1800, which is 48 above the
        // bottom edge of 1848.
        editorContainer.setTranslationY(DisplayUtils.getScreenHeight(getWindowManager()) - DisplayUtils.getStatusBarHeight(getResources()) - v - (int) getResources().getDimension(R.dimen.preview_toggle_height));
        // set intial actionbar position
        actionBarContainer.setTranslationY(-getResources().getDimension(R.dimen.actionbar_height));

        // The key "theme" must match the one written in onSaveInstanceState, or the edits made
        // before a rotation are lost.
        if (savedInstanceState != null) { // orientation change etc.
            theme = savedInstanceState.getParcelable("theme");
        } else { // use the stored theme
            theme = ThemePrefs.loadTheme();
        }

        // The preview is filled from the whole theme once here; later changes update single
        // properties.
        previewView.applyTheme(theme);

        // The current system wallpaper becomes the backdrop, so the preview is seen against the
        // real home screen.
        Drawable mWallpaper = WallpaperManager.getInstance(this).getDrawable();
        wallpaperView.setImageDrawable(mWallpaper);

        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        premiumBox.setOnClickListener(this);
        togglePreviewButton.setOnClickListener(this);
        findViewById(R.id.tv_update_to_premium).setOnClickListener(this);
        findViewById(R.id.ll_ab_up).setOnClickListener(this);

        // The listener runs onGlobalLayout after the views are measured, which is when view
        // heights become usable.
        wallpaperView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume turns the overlay off while this screen is in front and onPause turns it back
        // on, so the two calls always come as a pair.
        ThemePrefs.setOverlayEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ThemePrefs.setOverlayEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The theme is stored before super so it is in the bundle the system keeps.
        outState.putParcelable("theme", theme);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so the slide-out-right transition replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_update_to_premium:
                startPremiumUpgrade();

                AnalyticsTracker.sendEvent(new HitBuilders.EventBuilder()

                        .setCategory("activity")
                        .setAction("click")
                        .setLabel("upgrade_themeeditor")

                        .build());
                break;
            case R.id.iv_toggle_preview:
                togglePreview();
                break;
            case R.id.ll_ab_up:
                finish();
                break;
            case R.id.iv_ab_reset:
                resetTheme();
                break;
            case R.id.iv_ab_save:
                saveTheme();
                break;
            case R.id.ll_drawer_color:
                // Picker ids 0 to 3 must match the cases in onColorSelected. The current colour is
                // passed as the dialog's starting value.
                showColorPicker(0, theme.drawerColor);
                break;
            case R.id.ll_trigger_icon_color:
                showColorPicker(1, theme.triggerIconColor);
                break;
            case R.id.ll_text_color:
                showColorPicker(2, theme.textColor);
                break;
            case R.id.ll_toggle_color:
                showColorPicker(3, theme.toggleColor);
                break;
        }
    }

    @Override
    protected void showSaveControls() {
        saveButton.setVisibility(View.VISIBLE);
        premiumBox.setVisibility(View.GONE);
    }

    @Override
    protected void showPremiumControls() {
        saveButton.setVisibility(View.GONE);
        premiumBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPremiumStatusChanged(boolean enabled) {

    }

    /**
     * When the preview is visible, both containers animate to translation 0, which brings the
     * editor and action bar into view over the preview. Otherwise they slide back out, using the
     * measured heights.
     */
    final void togglePreview() {
        if (previewVisible) {
            actionBarContainer.animate().translationY(0).setDuration(350).setInterpolator(Interpolators.standard()).start();
            editorContainer.animate().translationY(0).setDuration(350).setInterpolator(Interpolators.standard())
                    .setListener(new PreviewShownListener(this)).start();
        } else {
            actionBarContainer.animate().translationY(-actionBarContainer.getHeight()).setDuration(350).setInterpolator(Interpolators.standard()).start();
            // The panel moves down by its height minus the toggle button's height, so the toggle
            // stays on screen to open it again.
            editorContainer.animate().translationY(editorContainer.getHeight() - togglePreviewButton.getHeight()).setDuration(350)
                    .setInterpolator(Interpolators.standard()).setListener(new PreviewHiddenListener(this)).start();
        }

        // The flag flips as soon as the animations start, not when they end. A second tap during
        // an animation therefore starts the opposite slide from the current position.
        previewVisible = !previewVisible;
    }

    /**
     * The defaults replace the edited theme in memory and on screen only. The stored theme stays
     * unchanged until saveTheme runs.
     */
    private void resetTheme() {
        theme = ThemePrefs.getDefaultTheme();
        previewView.applyTheme(theme);

        // The swatches and seek bars are refreshed from the new theme, so the controls do not keep
        // showing the old values.
        updateColorFilters();
        syncSeekBars();

        AnalyticsTracker.sendEvent(new HitBuilders.EventBuilder()

                .setCategory("activity")
                .setAction("click")
                .setLabel("theme_reset")

                .build());
    }

    private void saveTheme() {
        // The theme currently being edited, including unsaved reset values, is written to
        // ThemePrefs.
        ThemePrefs.saveTheme(theme);
        Toast.makeText(this, R.string.toast_theme_saved, Toast.LENGTH_SHORT).show();

        AnalyticsTracker.sendEvent(new HitBuilders.EventBuilder()

                .setCategory("activity")
                .setAction("click")
                .setLabel("theme_save")

                .build());
    }

    /**
     * The activity implements ColorPickerListener, and the result arrives in onColorSelected with
     * this pickerId.
     */
    private void showColorPicker(int pickerId, int defaultColor) {
        ColorPickerDialog.newInstance(pickerId, defaultColor).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Each case updates the theme field, pushes that colour to the preview, and recolours the
     * matching swatch. The same pattern is used for every colour in updateColorFilters.
     */
    @Override
    public void onColorSelected(int pickerId, int color) {
        switch (pickerId) {
            case 0: // drawer color
                theme.drawerColor = color;
                previewView.setDrawerColor(theme.drawerColor);

                // The swatch tint and its alpha are set separately: the tint comes from
                // DisplayUtils.removeAlpha, and the colour's alpha channel (0 to 255) becomes the
                // image alpha, so a translucent colour shows as a faded swatch.
                drawerColorView.setColorFilter(DisplayUtils.removeAlpha(theme.drawerColor));
                ViewUtils.setImageAlpha(drawerColorView, Color.alpha(theme.drawerColor));

                break;
            case 1: // trigger icon color
                theme.triggerIconColor = color;
                previewView.setTriggerIconColor(theme.triggerIconColor);

                triggerIconColorView.setColorFilter(DisplayUtils.removeAlpha(theme.triggerIconColor));
                ViewUtils.setImageAlpha(triggerIconColorView, Color.alpha(theme.triggerIconColor));
                break;
            case 2: // text color
                theme.textColor = color;
                previewView.setTextColor(theme.textColor);

                textColorView.setColorFilter(DisplayUtils.removeAlpha(theme.textColor));
                ViewUtils.setImageAlpha(textColorView, Color.alpha(theme.textColor));
                break;
            case 3: // toggle color
                theme.toggleColor = color;
                previewView.setToggleColor(theme.toggleColor);

                toggleColorView.setColorFilter(DisplayUtils.removeAlpha(theme.toggleColor));
                ViewUtils.setImageAlpha(toggleColorView, Color.alpha(theme.toggleColor));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar pSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar pSeekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Each seek bar step is worth 10 percent, so progress 7 is stored as 70 and shown as
        // "70%". Theme sizes and spacings are therefore multiples of 10 when set here.
        int percent = progress * 10;
        String label = percent + "%";
        switch (seekbar.getId()) {
            case R.id.sb_trigger_icon_size:
                theme.triggerIconSize = percent;
                triggerIconSizeLabel.setText(label);
                previewView.setTriggerIconSize(theme.triggerIconSize);
                break;
            case R.id.sb_trigger_icon_spacing:
                theme.triggerIconSpacing = percent;
                triggerIconSpacingLabel.setText(label);
                previewView.setTriggerIconSpacing(theme.triggerIconSpacing);
                break;
            case R.id.sb_app_icon_size:
                theme.appIconSize = percent;
                appIconSizeLabel.setText(label);
                // App icon size and padding are handed to the preview as the whole theme rather
                // than as a single value.
                previewView.updateAppIconSize(theme);
                break;
            case R.id.sb_app_icon_padding:
                theme.appIconPadding = percent;
                appIconPaddingLabel.setText(label);
                previewView.updateAppIconPadding(theme);
                break;
            case R.id.sb_app_name_size:
                theme.appNameSize = percent;
                appNameSizeLabel.setText(label);
                previewView.setAppNameSize(theme.appNameSize);
                break;
            case R.id.sb_app_icon_spacing:
                theme.appIconSpacing = percent;
                appIconSpacingLabel.setText(label);
                previewView.setAppIconSpacing(theme.appIconSpacing);
                break;
        }
    }

    SeekBar triggerIconSizeBar;
    SeekBar triggerIconSpacingBar;

    SeekBar appIconSizeBar;
    SeekBar appIconSpacingBar;
    SeekBar appNameSizeBar;
    SeekBar appIconPaddingBar;

    TextView triggerIconSizeLabel;
    TextView triggerIconSpacingLabel;

    TextView appIconSizeLabel;
    TextView appIconSpacingLabel;
    TextView appNameSizeLabel;
    TextView appIconPaddingLabel;

    ImageView triggerIconColorView;
    ImageView textColorView;
    ImageView drawerColorView;
    ImageView toggleColorView;

    /**
     * Moves each seek bar and label to the current theme values, the reverse of onProgressChanged.
     * Integer division truncates, so a stored 75 places the bar at 7 while the label still reads
     * "75%".
     */
    final void syncSeekBars() {
        triggerIconSizeBar.setProgress(theme.triggerIconSize / 10);
        triggerIconSizeLabel.setText(theme.triggerIconSize + "%");

        triggerIconSpacingBar.setProgress(theme.triggerIconSpacing / 10);
        triggerIconSpacingLabel.setText(theme.triggerIconSpacing + "%");

        appIconSizeBar.setProgress(theme.appIconSize / 10);
        appIconSizeLabel.setText(theme.appIconSize + "%");

        appIconSpacingBar.setProgress(theme.appIconSpacing / 10);
        appIconSpacingLabel.setText(theme.appIconSpacing + "%");

        appNameSizeBar.setProgress(theme.appNameSize / 10);
        appNameSizeLabel.setText(theme.appNameSize + "%");

        appIconPaddingBar.setProgress(theme.appIconPadding / 10);
        appIconPaddingLabel.setText(theme.appIconPadding + "%");
    }

    /**
     * Recolours all four swatches at once with the same tint and alpha split used in
     * onColorSelected. It is used after the whole theme is replaced.
     */
    final void updateColorFilters() {
        triggerIconColorView.setColorFilter(DisplayUtils.removeAlpha(theme.triggerIconColor));
        textColorView.setColorFilter(DisplayUtils.removeAlpha(theme.textColor));
        drawerColorView.setColorFilter(DisplayUtils.removeAlpha(theme.drawerColor));
        toggleColorView.setColorFilter(DisplayUtils.removeAlpha(theme.toggleColor));

        ViewUtils.setImageAlpha(triggerIconColorView, Color.alpha(theme.triggerIconColor));
        ViewUtils.setImageAlpha(textColorView, Color.alpha(theme.textColor));
        ViewUtils.setImageAlpha(drawerColorView, Color.alpha(theme.drawerColor));
        ViewUtils.setImageAlpha(toggleColorView, Color.alpha(theme.toggleColor));
    }

    @Override
    public void onGlobalLayout() {
        // listen only once, then run the follow-up work after a short delay
        ViewUtils.removeGlobalLayoutListener(wallpaperView.getViewTreeObserver(), this);

        LayoutDelayedRunnable r = new LayoutDelayedRunnable(this);
        // The Handler is created on the UI thread that calls onGlobalLayout, so the runnable runs
        // on that thread 700 ms later.
        new Handler().postDelayed(r, 700);
    }
}
