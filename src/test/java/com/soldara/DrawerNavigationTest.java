/*
 * Drives the main trigger list screen under Robolectric and checks what each navigation drawer
 * item, the theme editor button and the about dialog start. Each test launches with a launch count
 * of 1 and a display mode. It then works through the drawer with runDrawerItem, which opens the
 * drawer with the hamburger button, taps an item and advances frames with slide until the drawer
 * is shut. Only then does it return the started intent. Dialog items are found by fragment tag,
 * and the analytics opt-out is read back from the GoogleAnalytics singleton.
 */
package com.soldara;

import static com.soldara.TestApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class DrawerNavigationTest extends ScreenTestBase {

    private ActivityController<TriggerListActivity> controller;
    private TriggerListActivity activity;

    private void launch(int displayMode) {
        // A count of 1 means this is not a first launch. A first launch would start the tutorial
        // and leave that intent queued ahead of the ones the tests read.
        prefs.setLaunchCount(1);
        prefs.setDisplayMode(displayMode);
        controller = Robolectric.buildActivity(TriggerListActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Opens the drawer, taps the item and lets the drawer slide shut; returns what was started then. */
    private Intent runDrawerItem(int id) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerlayout);
        activity.findViewById(R.id.iv_hamburger).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(id).performClick();
        // Nothing may start while the drawer is still open. peek leaves the queue as it is, so the
        // item's intent is still there once the drawer has slid shut.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // get removes the intent from the queue, so the next call sees only what its own item
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer moves in computeScroll, which each drawn frame calls. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms of looper time. computeScroll runs after each
        // frame, so the drawer keeps moving as it would if it were drawn.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerItemsRunOnceTheDrawerHasClosed() {
        launch(0);
        assertEquals(SettingsActivity.class.getName(), runDrawerItem(R.id.fl_settings).getComponent().getClassName());
        assertEquals(HelpListActivity.class.getName(), runDrawerItem(R.id.fl_help).getComponent().getClassName());
        Intent rate = runDrawerItem(R.id.fl_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(activity.getString(R.string.config_play_store_url), rate.getDataString());
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, so the share text is
        // read from that inner intent.
        Intent send = runDrawerItem(R.id.fl_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.config_other_apps_appsales_url), runDrawerItem(R.id.ll_other_apps_appsales).getDataString());
        assertEquals(activity.getString(R.string.config_other_apps_aycon_url), runDrawerItem(R.id.ll_other_apps_aycon).getDataString());
        // Premium and about show dialog fragments instead of starting an activity. They are looked
        // up by tag after the drawer has closed.
        runDrawerItem(R.id.fl_premium);
        dialog(activity, "premium");
        runDrawerItem(R.id.fl_about);
        dialog(activity, "about");
    }

    @Test
    public void themeEditorButtonOpensTheEditorOfTheDisplayModeAndIsHiddenInModeTwo() {
        launch(0);
        activity.findViewById(R.id.iv_theme_editor).performClick();
        assertEquals(NotificationThemeEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The mode is changed in prefs without a restart, so the click uses the mode current at
        // click time: 0 opens the notification editor, 1 the overlay editor.
        prefs.setDisplayMode(1);
        activity.findViewById(R.id.iv_theme_editor).performClick();
        assertEquals(OverlayThemeEditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        prefs.setDisplayMode(2);
        // A pause and resume apply the stored mode 2 to the button before its visibility is
        // checked.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_theme_editor).getVisibility());
    }

    @Test
    public void aboutOpensItsLinksAndMailAndKeepsTheAnalyticsOptOut() {
        launch(0);
        runDrawerItem(R.id.fl_about);
        Dialog about = dialog(activity, "about").getDialog();
        // Each pair is a view in the about dialog and the string resource of the URL that its
        // ACTION_VIEW intent must carry.
        int[][] links = {{R.id.tv_visit_website, R.string.config_website_url}, {R.id.iv_visit_fb, R.string.config_fb_url},
                {R.id.iv_visit_gplus, R.string.config_gplus_url}};
        for (int[] link : links) {
            about.findViewById(link[0]).performClick();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(activity.getString(link[1]), web.getDataString());
        }
        about.findViewById(R.id.iv_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent's data is a URI whose scheme-specific part must equal the configured
        // address.
        assertEquals(activity.getString(R.string.config_contact_email), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
        // The checkbox must mirror the current opt-out. The row and the box both toggle it, so two
        // clicks bring it back to its starting value.
        boolean before = analytics.getAppOptOut();
        CheckBox box = (CheckBox) about.findViewById(R.id.cb_analytics_opt_out);
        assertEquals(before, box.isChecked());
        about.findViewById(R.id.ll_opt_out).performClick();
        assertEquals(!before, analytics.getAppOptOut());
        box.performClick();
        assertEquals(before, analytics.getAppOptOut());
    }

    @Test
    public void aboutMailSubjectNamesPremiumForAPremiumUser() {
        // Premium is bought before launch, so the about dialog is built for a premium user and the
        // mail subject uses the premium string.
        buyPremium();
        launch(0);
        runDrawerItem(R.id.fl_about);
        dialog(activity, "about").getDialog().findViewById(R.id.iv_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.email_subject_premium), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
