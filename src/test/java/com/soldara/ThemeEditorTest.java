/*
 * Checks the notification and overlay theme editors for users with and without premium. Eight
 * launcher apps are installed before each test. launch records the purchase if wanted, sets the
 * display mode and builds the editor. It then asserts that the premium state, the save button and
 * the premium box all agree. pickColour walks the two nested colour dialogs, which must be
 * confirmed inner one first. The tests then check the preview, the stored theme after save and
 * reset, the theme_updated broadcast, and for the overlay editor the hide and show broadcasts
 * around its lifetime.
 */
package com.soldara;

import static com.soldara.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.soldara.objects.OverlayTheme;
import com.soldara.objects.QuickToggleUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ThemeEditorTest extends ScreenTestBase {

    /**
     * Opaque red in ARGB; Integer.toHexString gives "ffff0000", all eight digits including alpha.
     */
    private static final int RED = 0xFFFF0000;

    @Before
    public void installApps() {
        // Installed before each test's launch builds the editor, so the apps are present when it
        // loads.
        installLauncherApps("com.google.android.music", "com.google.android.gm", "com.google.android.youtube",
                "com.google.android.apps.maps", "com.android.vending", "com.example.six", "com.example.seven", "com.example.eight");
    }

    private <T extends Activity> ActivityController<T> launch(Class<T> editor, boolean premium, int displayMode) {
        // The purchase is recorded before the activity is built, so it is there when the activity
        // checks.
        if (premium)
            buyPremium();
        prefs.setDisplayMode(displayMode);
        ActivityController<T> controller = Robolectric.buildActivity(editor).setup();
        settle();
        assertEquals(premium, prefs.isEnabled());
        // Premium shows save and hides the premium box; without premium it is the other way round.
        assertEquals(premium ? View.VISIBLE : View.GONE, controller.get().findViewById(R.id.iv_ab_save).getVisibility());
        assertEquals(premium ? View.GONE : View.VISIBLE, controller.get().findViewById(R.id.ll_premiumbox).getVisibility());
        return controller;
    }

    /** Taps the colour row, types the colour into the picker's hex entry and confirms both dialogs. */
    private static void pickColour(FragmentActivity editor, int row, int colour) {
        click(editor, row);
        DialogFragment picker = dialog(editor, "dialog");
        // The hex entry opens a second dialog tagged "timepicker" on top of the picker tagged
        // "dialog".
        picker.getDialog().findViewById(R.id.v_enter_color_hex).performClick();
        settle();
        DialogFragment hex = dialog(editor, "timepicker");
        ((EditText) hex.getDialog().findViewById(R.id.et_color_hex)).setText(Integer.toHexString(colour));
        // The hex dialog is confirmed before the picker, so the picker holds the typed colour when
        // its own OK is pressed.
        hex.getDialog().findViewById(R.id.tv_bt_ok).performClick();
        picker.getDialog().findViewById(R.id.tv_bt_ok).performClick();
        settle();
    }

    private static int shown(ViewGroup group) {
        int shown = 0;
        // Counts only VISIBLE children; GONE and INVISIBLE both count as not shown.
        for (int i = 0; i < group.getChildCount(); i++)
            shown += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        return shown;
    }

    @Test
    public void notificationEditorSavesThePremiumUsersColourAndActionCount() {
        NotificationThemeEditorActivity editor = launch(NotificationThemeEditorActivity.class, true, 0).get();
        ViewGroup actions = (ViewGroup) editor.findViewById(R.id.ll_action_container);
        int defaultCount = context.getResources().getInteger(R.integer.notificationtheme_actioncount_default);
        assertEquals(defaultCount, shown(actions));

        pickColour(editor, R.id.ll_background_color, RED);
        assertEquals(RED, ((ColorDrawable) editor.findViewById(R.id.notification_preview).getBackground()).getColor());
        ((Spinner) editor.findViewById(R.id.spin_notification_appcount)).setSelection(3);
        settle();
        assertEquals(7, shown(actions));
        int accentAlpha = Color.alpha(prefs.getNotificationTheme().accentColor);
        // Only indicators 0 to 2 show. Index 1 has the full accent alpha and the others that alpha
        // scaled by accentLightAlpha percent, truncated by the cast: alpha 255 at 40 gives 102.
        for (int j = 0; j < 8; j++) {
            ImageView indicator = (ImageView) editor.findViewById(editor.getResources().getIdentifier("indicator_" + j, "id", editor.getPackageName()));
            assertEquals(j <= 2 ? View.VISIBLE : View.GONE, indicator.getVisibility());
            if (j <= 2)
                assertEquals(j == 1 ? accentAlpha : (int) (accentAlpha / 100f * prefs.getNotificationTheme().accentLightAlpha), indicator.getImageAlpha());
        }

        // Saving stores the colour and action count and sends theme_updated.
        click(editor, R.id.iv_ab_save);
        assertEquals(RED, prefs.getNotificationTheme().backgroundColor);
        assertEquals(7, prefs.getNotificationTheme().actionCount);
        assertTrue(actions().contains("theme_updated"));

        // Reset writes the defaults to the stored theme at once, with no save needed.
        click(editor, R.id.iv_ab_reset);
        assertEquals(context.getResources().getColor(R.color.notificationtheme_background_default), prefs.getNotificationTheme().backgroundColor);
        assertEquals(defaultCount, shown(actions));
    }

    @Test
    public void notificationPreviewToggleFlipsAndTheEditorPanelCollapsesForAUserWithoutPremium() {
        NotificationThemeEditorActivity editor = launch(NotificationThemeEditorActivity.class, false, 0).get();
        ImageView toggle = (ImageView) editor.findViewById(R.id.iv_action_qt_1);
        // The mode before the tap, to prove the tap changed it.
        int mode = editor.qtMode;
        ((View) toggle.getParent()).performClick();
        assertNotEquals(mode, editor.qtMode);
        // The drawable must come from the icon resource for the new mode.
        assertEquals(QuickToggleUtils.getToggleIconRes(2, editor.qtMode), shadowOf(toggle.getDrawable()).getCreatedFromResId());

        View panel = editor.findViewById(R.id.ll_editor_container);
        // The panel starts in place, slides down on the first toggle and back on the second.
        assertEquals(0f, panel.getTranslationY(), 0f);
        click(editor, R.id.iv_toggle_preview);
        assertTrue(panel.getTranslationY() > 0);
        click(editor, R.id.iv_toggle_preview);
        assertEquals(0f, panel.getTranslationY(), 0f);

        click(editor, R.id.tv_update_to_premium);
        // The upgrade button must open the dialog tagged "premium"; dialog asserts it exists.
        dialog(editor, "premium");
    }

    @Test
    public void overlayEditorSavesThePremiumUsersThemeAndHidesTheOverlayWhileOpen() {
        ActivityController<OverlayThemeEditorActivity> controller = launch(OverlayThemeEditorActivity.class, true, 1);
        OverlayThemeEditorActivity editor = controller.get();
        // Opening the overlay editor hides the overlay and sends hide_overlay.
        assertFalse(prefs.isOverlayShown());
        assertTrue(actions().contains("hide_overlay"));

        ViewGroup tabs = (ViewGroup) editor.findViewById(R.id.tab_indicator);
        assertEquals(2, tabs.getChildCount());
        assertEquals(editor.getString(R.string.tab_title_colors), text(tabs.getChildAt(0), R.id.tv_tab_title));
        pickColour(editor, R.id.ll_drawer_color, RED);
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.vp_pager)).getCurrentItem());
        ((SeekBar) editor.findViewById(R.id.sb_app_icon_size)).setProgress(15);
        assertEquals("150%", text(editor, R.id.tv_app_icon_size));

        click(editor, R.id.fl_sloth_container);
        // Tapping the sloth slides the preview to the right.
        assertTrue(editor.findViewById(R.id.preview).getTranslationX() > 0);
        ImageView toggle = (ImageView) editor.findViewById(R.id.v_preview_drawer_app).findViewById(R.id.iv_app_icon);
        int icon = shadowOf(toggle.getDrawable()).getCreatedFromResId();
        click(editor, R.id.v_preview_drawer_app);
        // Tapping the preview app switches its icon to a different resource.
        assertNotEquals(icon, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        click(editor, R.id.iv_ab_save);
        assertEquals(RED, prefs.getOverlayTheme().backgroundColor);
        assertEquals(150, prefs.getOverlayTheme().iconSize);
        assertTrue(actions().contains("theme_updated"));
        click(editor, R.id.iv_ab_reset);
        // Reset brings the size back to progress 10, shown as "100%".
        assertEquals("100%", text(editor, R.id.tv_app_icon_size));

        // Pausing the editor shows the overlay again, with show_overlay as the last broadcast.
        controller.pause();
        settle();
        assertTrue(prefs.isOverlayShown());
        assertEquals("show_overlay", actions().get(actions().size() - 1));
    }

    @Test
    public void overlayEditorOpensOnTheStoredThemeAndEditsATransparentColourInHex() {
        // The theme is stored before launch, so the editor opens on it.
        OverlayTheme stored = prefs.getOverlayTheme();
        stored.iconSize = 150;
        // Zero alpha, so the colour swatch shows with image alpha 0.
        stored.backgroundColor = 0x00336699;
        prefs.saveOverlayTheme(stored);
        OverlayThemeEditorActivity editor = launch(OverlayThemeEditorActivity.class, true, 1).get();
        assertEquals("150%", text(editor, R.id.tv_app_icon_size));
        assertEquals(15, ((SeekBar) editor.findViewById(R.id.sb_app_icon_size)).getProgress());
        assertEquals(0, ((ImageView) editor.findViewById(R.id.iv_background_color)).getImageAlpha());

        click(editor, R.id.ll_drawer_color);
        DialogFragment picker = dialog(editor, "dialog");
        picker.getDialog().findViewById(R.id.v_enter_color_hex).performClick();
        settle();
        DialogFragment hex = dialog(editor, "timepicker");
        EditText digits = (EditText) hex.getDialog().findViewById(R.id.et_color_hex);
        // Edits the prefilled digits instead of typing new ones, so the saved 0x00336698 shows the
        // zero alpha survives the trip through the hex field.
        digits.setText(digits.getText().toString().replace("99", "98"));
        hex.getDialog().findViewById(R.id.tv_bt_ok).performClick();
        picker.getDialog().findViewById(R.id.tv_bt_ok).performClick();
        // No settle after the picker's OK, but click settles before the stored theme is read.
        click(editor, R.id.iv_ab_save);
        assertEquals(0x00336698, prefs.getOverlayTheme().backgroundColor);
    }

    @Test
    public void overlayEditorOffersNoSaveWithoutPremium() {
        OverlayThemeEditorActivity editor = launch(OverlayThemeEditorActivity.class, false, 1).get();
        pickColour(editor, R.id.ll_drawer_color, RED);
        // Without premium there is no save button, so the picked colour never reaches the stored
        // theme.
        assertNotEquals(RED, prefs.getOverlayTheme().backgroundColor);
    }
}
