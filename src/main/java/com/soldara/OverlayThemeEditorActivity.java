/*
 * Lets the user edit an overlay theme on a working OverlayTheme object while a live preview
 * follows every change. Color swatches open a color dialog through showDialog with an indicator
 * number, and onColorSelected writes the chosen color back into the matching theme field, the
 * preview and the swatch. Seek bars map their progress, in steps of ten percent, into size and
 * spacing fields. Every handler shares the one theme object, so each edit lands in it first and is
 * then pushed to previewView. Instance state keeps unsaved edits across recreation, and resetTheme
 * swaps in the default theme and refreshes every control from it.
 */
package com.soldara;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldara.base.ThemeEditorActivity;
import com.soldara.dialog.OnColorSelectedListener;
import com.soldara.objects.OverlayTheme;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ViewUtils;
import com.soldara.views.SlidingTabLayout;
import com.soldara.views.SlothSlideOutDummyView;

/**
 * Edits a working copy of the overlay theme; the preview, swatches and seek bars are refreshed
 * from it. The theme is saved to prefs only in saveTheme.
 */
public class OverlayThemeEditorActivity extends ThemeEditorActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, SeekBar.OnSeekBarChangeListener, OnColorSelectedListener {


    TextView triggerIconSizeText, triggerIconSpacingText, appIconSizeText, appIconSpacingText, appNameSizeText, appIconPaddingText;
    SeekBar triggerIconSizeBar, triggerIconSpacingBar, appIconSizeBar, appIconSpacingBar, appNameSizeBar, appIconPaddingBar;
    ImageView triggerIconColorView, textColorView, drawerColorView, toggleActiveColorView, toggleInactiveColorView;

    private ViewPager pager;
    private ThemeEditorPagerAdapter pagerAdapter;
    private SlidingTabLayout tabIndicator;
    private SlothSlideOutDummyView previewView;

    /**
     * Working copy that every handler mutates; onCreate fills it from instance state or prefs, and
     * resetTheme replaces it.
     */
    private OverlayTheme theme;
    private boolean showPreview = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme_editor_overlay);



        initViews();

        pager = (ViewPager) findViewById(R.id.vp_pager);

        tabIndicator = (SlidingTabLayout) findViewById(R.id.tab_indicator);

        previewView = (SlothSlideOutDummyView) findViewById(R.id.preview);

        pagerAdapter = new ThemeEditorPagerAdapter(this);

        pager.setAdapter(pagerAdapter);

        tabIndicator.setDividerColors(getResources().getColor(R.color.view_background));
        tabIndicator.setSelectedIndicatorColors(getResources().getColor(R.color.sloth_c));

        tabIndicator.setCustomTabView(R.layout.v_tabpager_tab, R.id.tv_tab_title);
        tabIndicator.setViewPager(pager);


        // Premium state is applied through the onPremiumEnabled or onPremiumDisabled hook, chosen
        // by prefs.isEnabled at creation.
        if(prefs.isEnabled()) {
            this.onPremiumEnabled();
        } else {
            this.onPremiumDisabled();
        }


        // A saved instance under the key "theme" takes priority over prefs, so edits not yet saved
        // survive recreation such as a rotation; the key must match the one written in
        // onSaveInstanceState.
        if(savedInstanceState != null) {
            theme = savedInstanceState.getParcelable("theme");
        } else {
            theme = prefs.getOverlayTheme();
        }

        // The preview draws the loaded theme and gets its icons through the icon pack manager.
        previewView.applyTheme(theme, getIconPackManager());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the working copy, unsaved edits included, so onCreate can restore it under the
        // same key.
        outState.putParcelable("theme", theme);
        super.onSaveInstanceState(outState);

    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        // Each swatch row opens the color dialog with an indicator and the field's current color:
        // 0 drawer background, 1 trigger icon, 2 text, 3 active toggle, 4 inactive toggle.
        // onColorSelected uses the same numbers. Other ids go to the superclass handler.
        switch (v.getId()) {
            case R.id.ll_trigger_icon_color:
                showDialog(1, theme.triggerIconColor);
                break;

            case R.id.ll_toggle_color_active:
                showDialog(3, theme.toggleActiveColor);
                break;

            case R.id.ll_toggle_color_inactive:
                showDialog(4, theme.toggleInactiveColor);
                break;

            case R.id.ll_drawer_color:
                showDialog(0, theme.backgroundColor);
                break;

            case R.id.ll_text_color:
                showDialog(2, theme.textColor);
                break;

            default:
                super.onClick(v);
        }
    }

    @Override
    protected void resetTheme() {
        super.resetTheme();

        // The working copy becomes a new default theme, then preview, swatches and seek bars are
        // refreshed so every control shows it; nothing is persisted here.
        theme = prefs.createDefaultOverlayTheme();
        previewView.applyTheme(theme, getIconPackManager());
        updateColorFilters();
        updateSizeBars();

    }



    @Override
    protected void saveTheme() {
        super.saveTheme();
        // Stores the current edits once super.saveTheme has run.
        prefs.saveOverlayTheme(theme);

    }


    @Override
    public void onColorSelected(int indicator, int color) {
        // The indicator picks which theme field takes the color, using the numbers from onClick.
        // Each case updates the field, then the preview, then the swatch. Unknown indicators
        // change nothing.
        switch(indicator) {
            case 3:
                theme.toggleActiveColor = color;
                // The preview takes both toggle colors in one call, so cases 3 and 4 each pass the
                // current value of the other field along with the new one.
                previewView.setActiveInactiveColors(theme.toggleActiveColor, theme.toggleInactiveColor);
                // The swatch gets the color through stripAlpha as its filter, while the alpha byte
                // (0 to 255 from Color.alpha) is applied to the view separately; for an ARGB color
                // 0x80FF0000 the alpha passed is 128.
                toggleActiveColorView.setColorFilter(LauncherUtils.stripAlpha(theme.toggleActiveColor));

                ViewUtils.setAlpha(toggleActiveColorView, Color.alpha(theme.toggleActiveColor));

                break;
            case 4:
                theme.toggleInactiveColor = color;
                previewView.setActiveInactiveColors(theme.toggleActiveColor, theme.toggleInactiveColor);
                toggleInactiveColorView.setColorFilter(LauncherUtils.stripAlpha(theme.toggleInactiveColor));

                ViewUtils.setAlpha(toggleInactiveColorView, Color.alpha(theme.toggleInactiveColor));

                break;

            case 0:
                theme.backgroundColor = color;
                previewView.setDrawerColor(theme.backgroundColor);
                drawerColorView.setColorFilter(LauncherUtils.stripAlpha(theme.backgroundColor));

                ViewUtils.setAlpha(drawerColorView, Color.alpha(theme.backgroundColor));

                break;
            case 1:
                theme.triggerIconColor = color;
                previewView.setTriggerIconColor(theme.triggerIconColor);
                triggerIconColorView.setColorFilter(LauncherUtils.stripAlpha(theme.triggerIconColor));

                ViewUtils.setAlpha(triggerIconColorView, Color.alpha(theme.triggerIconColor));

                break;
            case 2:
                theme.textColor = color;
                previewView.setTextColor(theme.textColor);
                textColorView.setColorFilter(LauncherUtils.stripAlpha(theme.textColor));

                ViewUtils.setAlpha(textColorView, Color.alpha(theme.textColor));

                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar progress counts tens of percent: progress 7 becomes 70, which is stored in the theme
        // and shown as "70%". fromUser is not checked, so every change is handled the same way
        // whatever its source.
        progress *= 10;
        String percent = progress + "%";
        switch(seekBar.getId()) {
            case R.id.sb_trigger_icon_size:
                theme.triggerIconSize = progress;
                triggerIconSizeText.setText(percent);

                previewView.setTriggerIconSize(theme.triggerIconSize);
                break;
            case R.id.sb_trigger_icon_spacing:
                theme.triggerIconMargin = progress;
                triggerIconSpacingText.setText(percent);

                previewView.setTriggerIconMargin(theme.triggerIconMargin);
                break;

            // Icon size affects the whole item layout, so the preview re-applies the theme's
            // layout rather than a single value.
            case R.id.sb_app_icon_size:
                theme.iconSize = progress;
                appIconSizeText.setText(percent);
                previewView.applyThemeLayout(theme);
                break;

            // Horizontal padding changes item widths, so the preview re-applies widths from the
            // full theme.
            case R.id.sb_app_icon_padding:
                theme.itemPaddingHorizontal = progress;
                appIconPaddingText.setText(percent);
                previewView.applyThemeWidths(theme);
                break;

            case R.id.sb_app_name_size:
                theme.textSize = progress;
                appNameSizeText.setText(percent);
                previewView.setAppTextSize(theme.textSize);
                break;

            case R.id.sb_app_icon_spacing:
                theme.itemPaddingVertical = progress;
                appIconSpacingText.setText(percent);
                previewView.setAppPaddingVertical(theme.itemPaddingVertical);
                break;
        }

    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; all the work happens in onProgressChanged.
     */
    @SuppressWarnings("unused")
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @SuppressWarnings("unused")
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Sets each bar and label from the theme, the inverse of onProgressChanged. The stored percent
     * is divided by ten with integer division, so 75 sets the bar to 7 while the label still reads
     * "75%".
     */
    final void updateSizeBars() {



        triggerIconSizeBar.setProgress(theme.triggerIconSize / 10);
        triggerIconSizeText.setText(theme.triggerIconSize + "%");

        triggerIconSpacingBar.setProgress(theme.triggerIconMargin / 10);
        triggerIconSpacingText.setText(theme.triggerIconMargin + "%");

        appIconSizeBar.setProgress(theme.iconSize / 10);
        appIconSizeText.setText(theme.iconSize + "%");

        appIconSpacingBar.setProgress(theme.itemPaddingVertical / 10);
        appIconSpacingText.setText(theme.itemPaddingVertical + "%");

        appNameSizeBar.setProgress(theme.textSize / 10);
        appNameSizeText.setText(theme.textSize + "%");

        appIconPaddingBar.setProgress(theme.itemPaddingHorizontal / 10);
        appIconPaddingText.setText(theme.itemPaddingHorizontal + "%");


    }

    /**
     * Repaints all five swatches from the theme in two passes, filters first and alpha values
     * second, matching what onColorSelected does for a single swatch.
     */
    final void updateColorFilters() {


        triggerIconColorView.setColorFilter(LauncherUtils.stripAlpha(theme.triggerIconColor));
        textColorView.setColorFilter(LauncherUtils.stripAlpha(theme.textColor));

        drawerColorView.setColorFilter(LauncherUtils.stripAlpha(theme.backgroundColor));
        toggleActiveColorView.setColorFilter(LauncherUtils.stripAlpha(theme.toggleActiveColor));
        toggleInactiveColorView.setColorFilter(LauncherUtils.stripAlpha(theme.toggleInactiveColor));


        ViewUtils.setAlpha(triggerIconColorView, Color.alpha(theme.triggerIconColor));
        ViewUtils.setAlpha(textColorView, Color.alpha(theme.textColor));
        ViewUtils.setAlpha(drawerColorView, Color.alpha(theme.backgroundColor));
        ViewUtils.setAlpha(toggleActiveColorView, Color.alpha(theme.toggleActiveColor));
        ViewUtils.setAlpha(toggleInactiveColorView, Color.alpha(theme.toggleInactiveColor));

    }


}
