/*
 * Drives SettingsActivity through choosing an icon pack, choosing a display mode, and the
 * hide-in-fullscreen and secure-mode switches. Each test checks the stored preference, the
 * broadcasts sent and the views shown. launch installs the preview apps, sets the mode, settles
 * and clears the recorded broadcasts before building the activity, so only broadcasts caused by
 * the test's own steps remain. installIconPack must run before launch. It registers a package
 * under the theme action and puts a Resources object for it into Robolectric's package manager.
 * That object answers every lookup with one drawable and an appfilter built from the preview apps.
 */
package com.soldara;

import static com.soldara.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldara.views.SwitchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.Proxy;

public class SettingsTest extends ScreenTestBase {

    private static final String PACK = "com.example.iconpack";
    /**
     * Installed as launcher apps by launch; the icon pack's appfilter maps each of these
     * components to its icon.
     */
    private static final String[] PREVIEW = {"com.google.android.gm", "com.google.android.music",
            "com.google.android.apps.maps", "com.android.vending"};

    /**
     * Set only by launch, so every test calls launch before touching it.
     */
    private SettingsActivity activity;

    private void launch(int displayMode) {
        installLauncherApps(PREVIEW);
        prefs.setDisplayMode(displayMode);
        settle();
        // Settling and clearing before the activity exists leaves broadcasts with only what the
        // activity sends.
        broadcasts.clear();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Installs an icon pack whose appfilter.xml gives each preview app the returned icon. */
    private Drawable installIconPack() {
        // No category, so the filter matches on the theme action alone.
        install(PACK, "org.adw.launcher.THEMES", null);
        StringBuilder items = new StringBuilder("<resources>");
        for (String pkg : PREVIEW)
            items.append("<item component=\"ComponentInfo{").append(pkg).append('/').append(pkg).append(".Main}\" drawable=\"icon\"/>");
        final String appfilter = items.append("</resources>").toString();
        // One drawable object for every icon, so the test can check with assertSame that the
        // previews show exactly this instance.
        final Drawable icon = new ColorDrawable(0xFF123456);
        Resources app = context.getResources();
        // Entries in this static map keyed by package are the resources returned for that package;
        // it is built on the app's own assets so the constructor has real ones.
        ShadowPackageManager.resources.put(PACK, new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String defPackage) {
                // Every name resolves to id 1, and every id to the same drawable below.
                return 1;
            }

            @Override
            public Drawable getDrawable(int id) {
                return icon;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                // A new parser over the appfilter string on each call, so every read starts at the
                // top.
                try {
                    XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                    parser.setInput(new StringReader(appfilter));
                    // XmlResourceParser is an interface, so a proxy forwards each call to the pull
                    // parser by reflection.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> method.invoke(parser, args));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return icon;
    }

    private ListView openList(int row, String tag) {
        click(activity, row);
        return (ListView) dialog(activity, tag).getDialog().findViewById(R.id.lv_list);
    }

    @Test
    public void choosingAnIconPackStoresItBroadcastsAndChangesThePreviewIcons() {
        Drawable packIcon = installIconPack();
        launch(0);
        ListView packs = openList(R.id.ll_change_theme, "select_iconpack");
        // The default entry plus the one installed pack.
        assertEquals(2, packs.getAdapter().getCount());
        assertEquals(context.getString(R.string.icontheme_default_name), text(packs.getAdapter().getView(0, null, packs), R.id.tv_shortcut_name));
        // Row 1 is the installed pack, after the default at row 0.
        clickRow(packs, 1);

        assertEquals(PACK, prefs.getIconPack());
        assertEquals(1, broadcasts.size());
        assertEquals("iconpack_changed", broadcasts.get(0).getAction());
        assertEquals(PACK, broadcasts.get(0).getStringExtra("iconpack_packagename"));
        for (int id : activity.previewIconIds)
            assertSame(packIcon, ((ImageView) activity.findViewById(id)).getDrawable());

        // new String(PACK) is equal to PACK but a different object, so sending nothing proves the
        // activity compares by value.
        activity.onIconPackSelected(new String(PACK), "Pack");
        settle();
        assertEquals("choosing the same pack again sends nothing", 1, broadcasts.size());

        // Choosing the default row clears the stored pack to null.
        clickRow(openList(R.id.ll_change_theme, "select_iconpack"), 0);
        assertNull(prefs.getIconPack());
        assertEquals(context.getString(R.string.icontheme_default_name), text(activity, R.id.tv_selected_icon_pack));
    }

    @Test
    public void anIconPackThatFailsToLoadLeavesTheDefaultIcons() {
        launch(0);
        // Not installed, so loading fails and the stored pack stays null.
        activity.onIconPackSelected("com.example.missing", "Missing");
        assertNull(prefs.getIconPack());
        assertEquals(context.getString(R.string.icontheme_default_name), text(activity, R.id.tv_selected_icon_pack));
    }

    @Test
    public void withoutIconPacksTheDialogOffersTheStoreLink() {
        launch(0);
        click(activity, R.id.ll_change_theme);
        View empty = dialog(activity, "select_iconpack").getDialog().findViewById(R.id.ll_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view starts an activity whose data is the store URL from resources.
        empty.performClick();
        assertEquals(context.getString(R.string.config_play_store_icon_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void displayModeIsStoredBroadcastAndShowsTheRowsOfTheMode() {
        launch(0);
        // In mode 0 the secure-mode row shows and the hide-in-fullscreen row does not; mode 1
        // swaps them and mode 2 hides both.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_shortcuts_secure_mode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hide_in_fullscreen).getVisibility());
        ListView modes = openList(R.id.ll_change_display_mode, "select_displaymode");
        assertEquals(3, modes.getAdapter().getCount());
        // A row built from the adapter shows the mode's name and an icon.
        View row = modes.getAdapter().getView(2, null, modes);
        assertEquals(context.getString(R.string.display_mode_2), text(row, R.id.tv_displaymode_name));
        assertNotNull(((ImageView) row.findViewById(R.id.iv_displaymode_icon)).getDrawable());
        clickRow(modes, 1);

        assertEquals(1, prefs.getDisplayMode());
        assertEquals("displaymode_changed", broadcasts.get(0).getAction());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(1, broadcasts.get(0).getIntExtra("displaymode", -1));
        assertEquals(context.getString(R.string.display_mode_1), text(activity, R.id.tv_display_mode));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_shortcuts_secure_mode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_hide_in_fullscreen).getVisibility());

        clickRow(openList(R.id.ll_change_display_mode, "select_displaymode"), 2);
        assertEquals(2, prefs.getDisplayMode());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_shortcuts_secure_mode).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hide_in_fullscreen).getVisibility());
    }

    @Test
    public void hideInFullscreenAsksBeforeTurningOnAndTurnsOffAtOnce() {
        launch(1);
        // Turning it on opens a confirm dialog tagged "confirmDelete" and leaves the preference
        // off until OK.
        click(activity, R.id.ll_hide_in_fullscreen);
        assertFalse(prefs.isHideInFullscreen());
        dialog(activity, "confirmDelete").getDialog().findViewById(R.id.tv_bt_ok).performClick();
        assertTrue(prefs.isHideInFullscreen());
        assertTrue(((SwitchView) activity.findViewById(R.id.sv_hide_in_fullscreen)).getToggleStatus());
        assertEquals(context.getString(R.string.status_enabled), text(activity, R.id.tv_hide_status));
        // Turning it off needs no confirmation.
        click(activity, R.id.ll_hide_in_fullscreen);
        assertFalse(prefs.isHideInFullscreen());
        assertEquals(context.getString(R.string.status_disabled), text(activity, R.id.tv_hide_status));
    }

    @Test
    public void shortcutSecureModeIsStoredAndUpGoesBack() {
        launch(0);
        // A fresh SettingsManager starts with secure mode on.
        assertTrue(prefs.isShortcutSecureMode());
        click(activity, R.id.ll_shortcuts_secure_mode);
        assertFalse(prefs.isShortcutSecureMode());
        assertFalse(((SwitchView) activity.findViewById(R.id.sv_shortcut_secure_mode)).getToggleStatus());
        assertEquals(context.getString(R.string.status_disabled), text(activity, R.id.tv_shortcuts_secure));
        click(activity, R.id.iv_ab_up);
        assertTrue(activity.isFinishing());
    }
}
