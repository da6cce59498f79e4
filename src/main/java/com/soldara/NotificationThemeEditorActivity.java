/*
 * Edits the notification theme: its colors and number of action slots are shown as swatches and a
 * spinner, and each change updates the theme object and redraws a live preview. The theme comes
 * from saved instance state when the activity is recreated, otherwise from settings, and saveTheme
 * writes it back while resetTheme replaces it with the reset theme from settings. Swatch taps open
 * a color dialog keyed by an identifier that onColorSelected maps back to a theme field.
 */
package com.soldara;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.soldara.base.ThemeEditorActivity;
import com.soldara.dialog.OnColorSelectedListener;
import com.soldara.objects.AppInfo;
import com.soldara.objects.NotificationTheme;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ViewUtils;

import java.util.HashMap;

/**
 * Extends ThemeEditorActivity, providing the editor for NotificationTheme-specific properties.
 */
public class NotificationThemeEditorActivity extends ThemeEditorActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnColorSelectedListener {
    /**
     * Default contents of the preview's action slots in order: package names to look up among
     * launcher apps, or a "qt:" entry naming a quick toggle by number. Slots past these six fall
     * back to installed apps.
     */
    String[] defaultActions = { "com.google.android.music", "qt:2", "com.google.android.gm",
        "com.google.android.youtube", "com.google.android.apps.maps", "com.android.vending" };
    private ImageView backgroundColorView;
    private ImageView triggerIconView;
    private ImageView accentColorView;
    private ImageView toggleBackgroundView;
    private ImageView toggleActiveView;
    private ImageView toggleInactiveView;
    private Spinner appCountSpinner;
    private View previewView;
    NotificationTheme theme;
    private HashMap<String, AppInfo> installedApps;
    /**
     * Mode passed to QuickToggleUtils when choosing a toggle's icon and deciding whether it is
     * drawn as active.
     */
    int qtMode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_editor_notification);
        backgroundColorView = (ImageView) findViewById(R.id.iv_background_color);
        triggerIconView = (ImageView) findViewById(R.id.iv_trigger_icon_color);
        accentColorView = (ImageView) findViewById(R.id.iv_accent_color);
        toggleBackgroundView = (ImageView) findViewById(R.id.iv_toggle_background_color);
        toggleActiveView = (ImageView) findViewById(R.id.iv_toggle_color_active);
        toggleInactiveView = (ImageView) findViewById(R.id.iv_toggle_color_inactive);
        appCountSpinner = (Spinner) findViewById(R.id.spin_notification_appcount);
        // Spinner entries come from an array resource; their positions map to action counts
        // starting at four.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.notificationtheme_appcount, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        appCountSpinner.setAdapter(spinnerAdapter);
        initViews();
        previewView = findViewById(R.id.notification_preview);
        // Loaded before applyPreview, which looks up default action packages in this map and falls
        // back to its entries by position.
        installedApps = LauncherUtils.getLauncherApps(getPackageManager());
        // A recreated activity keeps unsaved edits stored by onSaveInstanceState; a fresh start
        // loads the stored theme.
        if (savedInstanceState != null) {
            theme = savedInstanceState.getParcelable("theme");
        } else {
            theme = prefs.getNotificationTheme();
        }
        // Preview and swatches both read theme, so they run only after it is loaded.
        applyPreview();
        applyThemeToEditor();
        // Picks one of the two premium hooks from the enabled flag in settings.
        if (prefs.isEnabled()) {
            onPremiumEnabled();
        } else {
            onPremiumDisabled();
        }
        findViewById(R.id.ll_background_color).setOnClickListener(this);
        findViewById(R.id.ll_trigger_icon_color).setOnClickListener(this);
        findViewById(R.id.ll_accent_color).setOnClickListener(this);
        findViewById(R.id.ll_toggle_background).setOnClickListener(this);
        findViewById(R.id.ll_toggle_color_active).setOnClickListener(this);
        findViewById(R.id.ll_toggle_color_inactive).setOnClickListener(this);
        appCountSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Apply color values from theme to correct color options.
     */
    private void applyThemeToEditor() {
        applyColorToView(theme.backgroundColor, backgroundColorView);
        applyColorToView(theme.iconColor, triggerIconView);
        applyColorToView(theme.accentColor, accentColorView);
        applyColorToView(theme.quickToggleColor, toggleBackgroundView);
        applyColorToView(theme.quickToggleActiveColor, toggleActiveView);
        // The inactive swatch shows quickToggleInactiveColor, the same field that dialog 4
        // edits.
        applyColorToView(theme.quickToggleInactiveColor, toggleInactiveView);
        // actionCount holds the number of visible action slots; the spinner starts at 4, e.g. a
        // count of 6 is spinner position 2.
        appCountSpinner.setSelection(theme.actionCount - 4);
    }

    /**
     * Shortcut method for applying the current theme to the preview view.
     */
    private void applyPreview() {
        applyThemeToPreview(previewView);
    }

    /**
     * Applies the current theme to the given preview View.
     */
    private void applyThemeToPreview(View preview) {
        // Each tinted view takes the color with alpha stripped as its color filter and the color's
        // alpha as the view alpha, so transparency is applied through the view rather than the
        // filter.
        preview.setBackgroundColor(theme.backgroundColor);
        ImageView triggerTypeView = (ImageView) preview.findViewById(R.id.iv_trigger_type);
        triggerTypeView.setColorFilter(LauncherUtils.stripAlpha(theme.iconColor));
        ViewUtils.setAlpha(triggerTypeView, Color.alpha(theme.iconColor));
        ImageView ribbonView = (ImageView) preview.findViewById(R.id.iv_corner_ribbon);
        ribbonView.setColorFilter(LauncherUtils.stripAlpha(theme.accentColor));
        ViewUtils.setAlpha(ribbonView, Color.alpha(theme.accentColor));
        // show or hide each action slot and set its icon
        LinearLayout actionContainer = (LinearLayout) preview.findViewById(R.id.ll_action_container);
        // The preview has eight action slots; only the first actionCount of them are shown.
        for (int i=0; i<8; i++) {
            FrameLayout item = (FrameLayout) actionContainer.getChildAt(i);
            // Slot i is shown only while i is below actionCount, e.g. a count of 5 shows slots 0
            // to 4 and hides 5 to 7.
            if (i < theme.actionCount) {
                item.setVisibility(View.VISIBLE);
                String name = "";
                // Slots 6 and 7 have no default entry and keep the empty name.
                if (i < defaultActions.length) {
                    name = defaultActions[i];
                }
                if (name.startsWith("qt:")) {
                    // The text after the "qt:" prefix is the toggle number, e.g. "qt:2" gives
                    // toggle 2.
                    int toggle = Integer.valueOf(name.substring(3));
                    // Each slot has its own view ids with the slot index appended, so they are
                    // found by name at run time.
                    int mainIconId = getResources().getIdentifier("iv_action_qt_" + i, "id", getPackageName());
                    int bgIconId = getResources().getIdentifier("iv_action_qt_bg_" + i, "id", getPackageName());
                    ImageView mainIcon = (ImageView) item.findViewById(mainIconId);
                    ImageView bgIcon = (ImageView) item.findViewById(bgIconId);
                    mainIcon.setImageResource(QuickToggleUtils.getToggleIconRes(toggle, qtMode));
                    // The icon takes the active or inactive toggle color depending on whether the
                    // toggle matches its state for qtMode.
                    if (QuickToggleUtils.matchesToggleState(toggle, qtMode)) {
                        mainIcon.setColorFilter(LauncherUtils.stripAlpha(theme.quickToggleActiveColor));
                        ViewUtils.setAlpha(mainIcon, Color.alpha(theme.quickToggleActiveColor));
                    } else {
                        mainIcon.setColorFilter(LauncherUtils
                                .stripAlpha(theme.quickToggleInactiveColor));
                        ViewUtils.setAlpha(mainIcon, Color.alpha(theme.quickToggleInactiveColor));
                    }
                    bgIcon.setImageResource(R.drawable.bg_notification_toggle);
                    bgIcon.setColorFilter(LauncherUtils.stripAlpha(theme.quickToggleColor));
                    ViewUtils.setAlpha(bgIcon, Color.alpha(theme.quickToggleColor));
                    // Taps on a toggle slot go to ThemeToggleClickListener with this slot's icon
                    // and toggle number.
                    item.setOnClickListener(new ThemeToggleClickListener(this, mainIcon, toggle));
                } else {
                    // An empty name skips the lookup; a package missing from the launcher apps
                    // also gives null.
                    AppInfo info = (name.length() > 0) ? installedApps.get(name) : null;
                    // if info is null, use the installed app at this position instead
                    if (info == null) {
                        // The fallback takes the key at index i in HashMap iteration order, which
                        // is not defined, so which app appears in the slot is not fixed.
                        info = installedApps.get(installedApps.keySet().toArray()[i]);
                    }
                    ((ImageView) item.findViewById(getResources().getIdentifier("iv_action_" + i, "id",
                            getPackageName()))).setImageDrawable(getIconPackManager().getIcon(info.packageName));
                    // App slots send taps to this activity's onClick, which hands ids other than
                    // the swatch rows to the superclass.
                    item.setOnClickListener(this);
                }
            } else {
                item.setVisibility(View.GONE);
            }
            // Page indicators: dots 0 to 2 are shown in the accent color and 3 to 7 are hidden.
            // Dot 1 keeps the accent's full alpha, while dots 0 and 2 get accentLightAlpha percent
            // of it, e.g. alpha 255 at 40 gives 102.
            for (int j=0; j<8; j++) {
                ImageView indicatorView = (ImageView) preview.findViewById(getResources()
                        .getIdentifier("indicator_" + j, "id", getPackageName()));
                if (j <= 2) {
                    indicatorView.setVisibility(View.VISIBLE);
                    indicatorView.setColorFilter(LauncherUtils.stripAlpha(theme.accentColor));
                    if (j != 1) {
                        ViewUtils.setAlpha(indicatorView, (int)
                                ((float) Color.alpha(theme.accentColor) / 100 * theme.accentLightAlpha));
                    } else {
                        ViewUtils.setAlpha(indicatorView, Color.alpha(theme.accentColor));
                    }
                } else {
                    indicatorView.setVisibility(View.GONE);
                }
            }
            // The next control gets the page background color and the accent tint, and its taps
            // also go to onClick.
            View nextBg = preview.findViewById(R.id.next_bg);
            nextBg.setBackgroundColor(theme.pageBackgroundColor);
            ImageView next = (ImageView) preview.findViewById(R.id.next);
            next.setColorFilter(LauncherUtils.stripAlpha(theme.accentColor));
            ViewUtils.setAlpha(next, Color.alpha(theme.accentColor));
            next.setOnClickListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps in-progress edits across recreation; onCreate reads this key before falling back
        // to settings.
        outState.putParcelable("theme", theme);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void resetTheme() {
        super.resetTheme();
        // Settings return the reset theme, which replaces the editor's copy before the preview and
        // swatches are redrawn.
        theme = prefs.resetNotificationTheme();
        applyPreview();
        applyThemeToEditor();
    }

    @Override
    protected void saveTheme() {
        super.saveTheme();
        // The current theme is written to settings.
        prefs.saveNotificationTheme(theme);
    }

    @Override
    public void onClick(View v) {
        // Each swatch row opens the color dialog with an identifier and the current color; the
        // identifiers match the cases in onColorSelected, and 2 is not used. Other views fall
        // through to the superclass.
        switch (v.getId()) {
            case R.id.ll_background_color:
                showDialog(0, theme.backgroundColor);
                break;
            case R.id.ll_accent_color:
                showDialog(6, theme.accentColor);
                break;
            case R.id.ll_trigger_icon_color:
                showDialog(1, theme.iconColor);
                break;
            case R.id.ll_toggle_background:
                showDialog(5, theme.quickToggleColor);
                break;
            case R.id.ll_toggle_color_active:
                showDialog(3,
                        theme.quickToggleActiveColor);
                break;
            case R.id.ll_toggle_color_inactive:
                showDialog(4,
                        theme.quickToggleInactiveColor);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onColorSelected(int identifier, int newColor) {
        ImageView view = null;
        // Writes the chosen color into the field tied to the identifier and picks the swatch to
        // refresh, e.g. identifier 6 sets accentColor and refreshes accentColorView.
        switch(identifier) {
            case 0:
                theme.backgroundColor = newColor;
                view = backgroundColorView;
                break;
            case 1:
                theme.iconColor = newColor;
                view = triggerIconView;
                break;
            case 3:
                theme.quickToggleActiveColor = newColor;
                view = toggleActiveView;
                break;
            case 4:
                theme.quickToggleInactiveColor = newColor;
                view = toggleInactiveView;
                break;
            case 5:
                theme.quickToggleColor = newColor;
                view = toggleBackgroundView;
                break;
            case 6:
                theme.accentColor = newColor;
                view = accentColorView;
                break;
        }
        // The preview is redrawn from the whole theme, so a new accent also recolors the ribbon,
        // the indicators and the next control.
        applyColorToView(newColor, view);
        applyPreview();
    }

    /**
     * Swatches use the same split as the preview: the RGB part as filter and the alpha as view
     * alpha.
     */
    private void applyColorToView(int color, ImageView view) {
        view.setColorFilter(LauncherUtils.stripAlpha(color));
        ViewUtils.setAlpha(view, Color.alpha(color));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Inverse of applyThemeToEditor's mapping: spinner position 0 is four slots.
        theme.actionCount = position + 4;
        // Redraws so the preview shows or hides slots for the new count.
        applyPreview();
    }

    /**
     * With nothing selected the theme keeps its current action count.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
