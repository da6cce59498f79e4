/*
 * Base activity for theme editing screens shown over the current wallpaper. initViews relies on
 * findViewById, so it must run after the layout is set; it applies premium visibility, offsets the
 * editor so only its toggle bar shows and the toolbar sits above the screen, wires clicks, and
 * waits for the first layout. That layout posts a ShowPremiumRunnable 700 ms later. toggleEditor
 * slides toolbar and editor together and flips expanded, while the Expand or Collapse listener
 * turns the toggle icon when the editor slide ends.
 */
package com.soldara.base;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.soldara.R;
import com.soldara.dialog.ColorPickerDialog;
import com.soldara.util.InterpolatorFactory;
import com.soldara.util.LauncherUtils;
import com.soldara.util.ToastHelper;
import com.soldara.util.ViewUtils;

public abstract class ThemeEditorActivity
        extends BaseActivity
        implements
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    private ImageView wallpaperView;
    private LinearLayout abContainer;
    private LinearLayout editorContainer;

    ImageView togglePreview;
    private View saveButton;
    private View resetButton;
    View premiumBox;


    /**
     * True means the next toggleEditor call moves both containers to translation 0; it starts true
     * to match the offsets set in initViews, and ShowPremiumRunnable reads it too.
     */
    boolean expanded = true;

    protected void initViews() {
        wallpaperView = (ImageView) findViewById(R.id.iv_wallpaper);
        abContainer = (LinearLayout) findViewById(R.id.ll_ab_container);
        editorContainer = (LinearLayout) findViewById(R.id.ll_editor_container);
        togglePreview = (ImageView) findViewById(R.id.iv_toggle_preview);
        saveButton = findViewById(R.id.iv_ab_save);
        resetButton = findViewById(R.id.iv_ab_reset);
        premiumBox = findViewById(R.id.ll_premiumbox);

        // These callbacks change saveButton and premiumBox visibility, so they can only run once
        // those views are looked up above.
        if (prefs.isEnabled()) {
            onPremiumEnabled();
        } else {
            onPremiumDisabled();
        }

        // Example: screen 1920, status bar 75 and offset 25 give height 1870; with a 48 toggle,
        // preHeight is 887, and the translation 1870 - 887 - 48 = 935 puts the panel top at 1822,
        // leaving only the 48-pixel toggle bar visible.
        int height = (int) (LauncherUtils.getScreenHeight(getWindowManager()) - LauncherUtils.getStatusBarHeight(getResources())
                + getResources().getDimension(R.dimen.statusbar_offset));
        
        // subtract the height of the "Edit Theme" - bar
        int toggleHeight = (int) getResources().getDimension(R.dimen.preview_toggle_height);

        // First inset should be preview page height (full height - editor height)
        int preHeight = (height / 2)  - toggleHeight;
        
        ((FrameLayout.LayoutParams) editorContainer.getLayoutParams()).setMargins(0, preHeight, 0, 0);

        // do first translation
        editorContainer.setTranslationY(height - preHeight - toggleHeight);

        // do first translation for abContainer
        abContainer.setTranslationY(-getResources().getDimension(R.dimen.toolbar_min_height));

        Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();

        wallpaperView.setImageDrawable(wallpaper);

        saveButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        premiumBox.setOnClickListener(this);
        togglePreview.setOnClickListener(this);
        findViewById(R.id.tv_update_to_premium).setOnClickListener(this);
        findViewById(R.id.ll_ab_up).setOnClickListener(this);

        // The listener fires once the views are laid out and removes itself in onGlobalLayout.
        wallpaperView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay flag is cleared while this screen is in the foreground and set again in
        // onPause.
        prefs.setOverlayShown(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        prefs.setOverlayShown(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ab_save:
                saveTheme();
                break;
            case R.id.iv_ab_reset:
                resetTheme();
                break;
            case R.id.ll_ab_up:
                finish();
                break;
            case R.id.tv_update_to_premium:
                onUpgradeRequested();
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("activity")
                                .setAction("click").setLabel("upgrade_themeeditor").build());
                break;
            case R.id.iv_toggle_preview:
                toggleEditor();
                break;
        }
    }

    @Override
    protected void onPremiumEnabled() {
        saveButton.setVisibility(View.VISIBLE);
        premiumBox.setVisibility(View.GONE);
    }

    @Override
    protected void onPremiumDisabled() {
        saveButton.setVisibility(View.GONE);
        premiumBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPremiumChanged(boolean enabled) {

    }

    void toggleEditor() {
        // Both containers animate for 350 ms with the same interpolator so they move together;
        // only the editor animation carries a listener, which turns the toggle icon when it ends.
        if (expanded) {
            abContainer.animate().translationY(0).setDuration(350)
                    .setInterpolator(InterpolatorFactory.createAccelerateDecelerateInterpolator())
                    .start();
            editorContainer.animate().translationY(0).setDuration(350)
                    .setInterpolator(InterpolatorFactory.createAccelerateDecelerateInterpolator())
                    .setListener(new ExpandAnimatorListener(this)).start();
        } else {
            abContainer.animate().translationY(-abContainer.getHeight()).setDuration(350)
                    .setInterpolator(InterpolatorFactory.createAccelerateDecelerateInterpolator())
                    .start();
            // Example: an editor 935 pixels high with a 48-pixel toggle moves down 887, so only
            // the toggle bar stays visible.
            editorContainer.animate()
                    .translationY(editorContainer.getHeight() - togglePreview.getHeight())
                    .setDuration(350)
                    .setInterpolator(InterpolatorFactory
                            .createAccelerateDecelerateInterpolator())
                    .setListener(new CollapseAnimatorListener(this)).start();
        }
        // The flag flips as soon as the animations start, so a second tap during the slide
        // reverses the direction.
        expanded = !expanded;
    }

    /**
     * The base versions only send analytics events, and saveTheme also shows a saved toast;
     * subclasses can override them.
     */
    protected void resetTheme() {
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click").setLabel("theme_reset").build());
    }

    protected void saveTheme() {
        ToastHelper.showToastResource(this, R.string.toast_theme_saved);
        tracker.send(new HitBuilders.EventBuilder().setCategory("activity").setAction("click").setLabel("theme_save").build());
    }

    protected void showDialog(int id, int current) {
        ColorPickerDialog dialog = ColorPickerDialog.newInstance(id, current);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first makes this run only for the first layout pass, so the
        // runnable is posted once.
        ViewUtils.removeOnGlobalLayoutListener(wallpaperView.getViewTreeObserver(), this);
        ShowPremiumRunnable r = new ShowPremiumRunnable(this);
        // The Handler is created here on the UI thread, so the runnable runs on the main looper
        // 700 ms later.
        new Handler().postDelayed(r, 700);
    }
}
