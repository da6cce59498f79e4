/*
 * Shows and changes launcher settings: icon pack, display mode, hiding in fullscreen, a secure
 * mode for shortcuts, and voucher entry. Each change follows the same order: write the preference,
 * then refresh the matching views. Choices made in dialogs come back through the listener methods
 * this activity implements. selectedIconPack mirrors the pack loaded into the IconPackManager, and
 * the display mode decides which of the fullscreen and shortcut rows are visible. Premium state
 * hides the voucher row, both at creation and whenever onPremiumChanged reports a change.
 */
package com.soldara;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldara.base.BaseActivity;
import com.soldara.dialog.DisplayModeDialog;
import com.soldara.dialog.IconPackDialog;
import com.soldara.dialog.IconPackListener;
import com.soldara.dialog.OnConfirmDialogConfirmedListener;
import com.soldara.dialog.OnValueSelectedListener;
import com.soldara.dialog.TextConfirmDialog;
import com.soldara.dialog.VoucherDialog;
import com.soldara.dialog.VoucherListener;
import com.soldara.util.IconPackManager;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ToastHelper;
import com.soldara.views.SwitchView;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, OnValueSelectedListener, IconPackListener, VoucherListener, OnConfirmDialogConfirmedListener {


    private ImageView iconPackView, displayModeIcon;
    private TextView selectedIconPackLabel, hideStatusText, displayModeText, shortcutsSecureText;
    private SwitchView hideInFullscreenSwitch, shortcutsSecureSwitch;
    private LinearLayout hideInFullscreenLayout, shortcutsSecureLayout, voucherLayout;
    private IconPackManager iconPackManager;
    /**
     * Package of the chosen icon pack, or null for the default icons; updateIconPackViews loads
     * whatever it holds.
     */
    private String selectedIconPack;


    /**
     * Parallel arrays: the icon for previewPackages[i] goes into the view with id
     * previewIconIds[i], so both must keep the same length and order.
     */
    String[] previewPackages = {"com.google.android.gm", "com.google.android.music", "com.google.android.apps.maps", "com.android.vending"};
    Integer[] previewIconIds = {R.id.iv_icon_preview_1, R.id.iv_icon_preview_2, R.id.iv_icon_preview_3, R.id.iv_icon_preview_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        iconPackView = (ImageView) findViewById(R.id.iv_icon_pack);
        selectedIconPackLabel = (TextView) findViewById(R.id.tv_selected_icon_pack);
        hideInFullscreenSwitch = (SwitchView) findViewById(R.id.sv_hide_in_fullscreen);
        shortcutsSecureSwitch = (SwitchView) findViewById(R.id.sv_shortcut_secure_mode);
        hideStatusText = (TextView) findViewById(R.id.tv_hide_status);
        displayModeText = (TextView) findViewById(R.id.tv_display_mode);
        shortcutsSecureText = (TextView) findViewById(R.id.tv_shortcuts_secure);
        displayModeIcon = (ImageView) findViewById(R.id.iv_display_mode);
        hideInFullscreenLayout = (LinearLayout) findViewById(R.id.ll_hide_in_fullscreen);
        shortcutsSecureLayout = (LinearLayout) findViewById(R.id.ll_shortcuts_secure_mode);
        voucherLayout = (LinearLayout) findViewById(R.id.ll_enter_voucher_code);


        iconPackManager = getIconPackManager();


        // The current pack is read from the manager before updateIconPackViews, which loads it
        // again and fills the label, the pack icon and the previews.
        selectedIconPack = iconPackManager.getIconPackPackage();

        updateIconPackViews();

        updateDisplayMode(prefs.getDisplayMode());

        updateShortcutSecureMode(prefs.isShortcutSecureMode());

        updateHideInFullscreen(prefs.isHideInFullscreen());

        updateVoucherVisibility(prefs.isEnabled());

        // Click listeners are attached only after every row has been filled from prefs.
        hideInFullscreenLayout.setOnClickListener(this);
        shortcutsSecureLayout.setOnClickListener(this);
        voucherLayout.setOnClickListener(this);




        findViewById(R.id.ll_change_theme).setOnClickListener(this);
        findViewById(R.id.iv_ab_up).setOnClickListener(this);
        findViewById(R.id.ll_change_display_mode).setOnClickListener(this);


    }

    private void updateVoucherVisibility(boolean premium) {
        // The voucher row is hidden when premium is on and shown otherwise.
        voucherLayout.setVisibility(premium ? View.GONE : View.VISIBLE);
    }

    private void updateHideInFullscreen(boolean enabled) {
        hideInFullscreenSwitch.setToggleStatus(enabled);
        hideStatusText.setText(enabled ? R.string.status_enabled : R.string.status_disabled);
    }

    private void updateDisplayMode(int mode) {
        // Icon and label are looked up by name, so mode 1 uses the drawable and the string both
        // named display_mode_1. Each mode needs both resources, because getIdentifier returns 0
        // when a name is not found.
        int iconId = getResources().getIdentifier("display_mode_" + mode, "drawable", getPackageName());
        int labelId = getResources().getIdentifier("display_mode_" + mode, "string", getPackageName());

        displayModeText.setText(labelId);
        displayModeIcon.setImageResource(iconId);

        // Mode 0 shows only the secure-shortcuts row, mode 1 shows only the hide-in-fullscreen
        // row, and any other mode hides both.
        if(mode == 0) {
            hideInFullscreenLayout.setVisibility(View.GONE);
            shortcutsSecureLayout.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            hideInFullscreenLayout.setVisibility(View.VISIBLE);
            shortcutsSecureLayout.setVisibility(View.GONE);
        } else {
            hideInFullscreenLayout.setVisibility(View.GONE);
            shortcutsSecureLayout.setVisibility(View.GONE);
        }
    }


    private void updateIconPackViews() {
        // selectedIconPack, which may be null, is loaded into the manager before any icon is read
        // from it below.
        iconPackManager.loadIconPack(selectedIconPack);

        String label = "";
        Drawable drawable = null;
        if(selectedIconPack != null) {
            // The label is the installed app's name. If the package is not found, the label stays
            // empty, but the icon is still requested from the manager.
            try {
                label = getPackageManager().getApplicationInfo(selectedIconPack, 0).loadLabel(getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // label stays empty
            }

            drawable = iconPackManager.getIcon(selectedIconPack);
        } else {
            label = getString(R.string.icontheme_default_name);
            drawable = getResources().getDrawable(R.drawable.ico_iconpack_default);
        }

        selectedIconPackLabel.setText(label);
        iconPackView.setImageDrawable(drawable);

        // Each preview slot is shown only when the manager returns an icon for its package, and is
        // hidden when it returns null.
        for (int i = 0; i < previewPackages.length; i++) {

            String packageName = previewPackages[i];
            int iconId = previewIconIds[i];

            Drawable icon = iconPackManager.getIcon(packageName);

            ImageView iconView = (ImageView)findViewById(iconId);
            if(icon != null) {

                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();

        // This runs after super.finish so that the closing transition uses these slide animations.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onIconPackSelected(String selected, String title) {
        // There are three outcomes. Null resets the manager, unless the default is already active.
        // A different package is loaded and kept, or on failure dropped to null with a toast. The
        // same package returns early. For example, with pack "a" selected, choosing "b" when it
        // fails to load stores null in prefs and redraws the default views.
        if(selected == null) {
            if (selectedIconPack != null) {
                iconPackManager.reset();
                selectedIconPack = null;
            } else {
                // no need to change anything
                return;
            }
        } else if(!selected.equals(selectedIconPack)) {

            if (iconPackManager.loadIconPack(selected)) {
                selectedIconPack = selected;
            } else {
                // could not load icon pack
                selected = null;
                selectedIconPack = null;
                ToastHelper.showToastResource(this, R.string.error_loading_icon_pack);
            }
        } else {
            // no need to change anything if the currently selected icon pack was selected
            return;
        }


        // Reached only when the selection actually changed, so prefs and views are rewritten once
        // per real change.
        prefs.setIconPack(selected);
        updateIconPackViews();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_ab_up:
                finish();
                break;
            case R.id.ll_change_theme:
                showIconPackDialog();
                break;
            case R.id.ll_change_display_mode:
                showDisplayModeDialog();
                break;
            case R.id.ll_hide_in_fullscreen:
                toggleHideInFullscreen();
                break;
            case R.id.ll_shortcuts_secure_mode:
                toggleShortcutSecureMode();
                break;
            case R.id.ll_enter_voucher_code:
                // Opened from the settings row, the voucher dialog starts with an empty code.
                showVoucherDialog("");
                break;
        }
    }

    private void toggleShortcutSecureMode() {
        // Inverts the stored flag, saves it, and refreshes the switch with an animation.
        boolean setTo = !prefs.isShortcutSecureMode();
        prefs.setShortcutSecureMode(setTo);
        updateShortcutSecureMode(setTo);
    }

    private void updateShortcutSecureMode(boolean setTo) {
        shortcutsSecureSwitch.animateToggle(setTo);
        shortcutsSecureText.setText(setTo ? R.string.status_enabled : R.string.status_disabled);
    }

    private void showDisplayModeDialog() {

        DisplayModeDialog dialog = new DisplayModeDialog();
        dialog.show(getSupportFragmentManager(), "select_displaymode");
    }

    private void toggleHideInFullscreen() {
        // Turning the option on waits for a TextConfirmDialog, and the value is written in
        // onConfirmed; turning it off is saved at once.
        boolean setTo = !prefs.isHideInFullscreen();

        if(setTo) {
            TextConfirmDialog
                .newInstance(R.string.dialog_toggle_hide_confirm)
                .show(getSupportFragmentManager(), "confirmDelete");
        } else {
            setHideInFullscreen(setTo);
        }
    }

    private void showIconPackDialog() {
        IconPackDialog dialog = new IconPackDialog();
        dialog.show(getSupportFragmentManager(), "select_iconpack");
    }

    @Override
    public void onConfirmed(int code) {
        // will only be called when enabling hide in fullscreen
        setHideInFullscreen(true);
    }

    /**
     * Writes the preference before refreshing the switch and status text, the same order
     * toggleShortcutSecureMode uses.
     */
    private void setHideInFullscreen(boolean enabled) {
        prefs.setHideInFullscreen(enabled);
        updateHideInFullscreen(enabled);
    }

    @Override
    public void onValueSelected(int value) {
        // Stores the picked mode and updates the rows, then sends an analytics event whose label
        // is the string named display_mode_id_ plus the value, such as display_mode_id_2 for mode
        // 2.
        prefs.setDisplayMode(value);
        updateDisplayMode(value);

        tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("activity")
                .setAction("displaymode_changed")
                .setLabel(getString(LauncherUtils.getStringId(this, "display_mode_id_" + value)))
                .build());
    }

    @Override
    protected void onPremiumChanged(boolean premiumEnabled) {
        updateVoucherVisibility(premiumEnabled);
    }

    /**
     * Registers this activity as the listener so that a submitted code reaches onVoucherSubmitted;
     * prefillCode is passed to VoucherDialog.newInstance.
     */
    void showVoucherDialog(String prefillCode) {
        VoucherDialog dialog = VoucherDialog.newInstance(prefillCode);

        dialog.setListener(this);

        dialog.show(getSupportFragmentManager(), "vouchercode");


    }

    @Override
    public void onVoucherSubmitted(String code) {
        // Hands the submitted code to a new VoucherCodeTask bound to this activity.
        new VoucherCodeTask(this).execute(code);
    }
}
