package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.soldara.settings.SettingsManager;
import com.soldara.storage.TriggerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {

    private SettingsManager prefs;
    private TriggerListActivity activity;

    @Before
    public void setUp() {
        resetSingletons();
        prefs = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        resetSingletons();
    }

    private static void resetSingletons() {
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TriggerDatabase.class, "instance", null);
    }

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private void launch(int displayMode) {
        prefs.setVersion(1);
        prefs.setDisplayMode(displayMode);
        activity = Robolectric.buildActivity(TriggerListActivity.class).setup().get();
        settle();
    }

    /** Opens the drawer from the hamburger, taps the item and lets the drawer finish closing. */
    private Intent runDrawerItem(int id) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerlayout);
        activity.findViewById(R.id.iv_hamburger).performClick();
        settleDrawer(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.findViewById(id).performClick();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        settleDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer's slide runs from computeScroll on each frame; frames are drawn here. */
    private static void settleDrawer(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void drawerItemsRunOnceTheDrawerHasClosed() {
        launch(0);
        assertEquals(SettingsActivity.class.getName(), runDrawerItem(R.id.fl_settings).getComponent().getClassName());
        assertEquals(HelpListActivity.class.getName(), runDrawerItem(R.id.fl_help).getComponent().getClassName());

        Intent rate = runDrawerItem(R.id.fl_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(activity.getString(R.string.config_play_store_url), rate.getDataString());
        assertEquals(activity.getString(R.string.rate_our_app), ShadowToast.getTextOfLatestToast());

        Intent share = runDrawerItem(R.id.fl_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(activity.getString(R.string.config_other_apps_appsales_url),
                runDrawerItem(R.id.ll_other_apps_appsales).getDataString());
        assertEquals(activity.getString(R.string.config_other_apps_aycon_url),
                runDrawerItem(R.id.ll_other_apps_aycon).getDataString());

        assertNull(runDrawerItem(R.id.fl_premium));
        assertNotNull(dialog("premium"));
        assertNull(runDrawerItem(R.id.fl_about));
        assertNotNull(dialog("about"));
    }

    @Test
    public void themeEditorButtonOpensTheEditorOfTheDisplayModeAndIsHiddenInModeTwo() {
        launch(0);
        activity.findViewById(R.id.iv_theme_editor).performClick();
        assertEquals(NotificationThemeEditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.setDisplayMode(1);
        activity.findViewById(R.id.iv_theme_editor).performClick();
        assertEquals(OverlayThemeEditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.setDisplayMode(2);
        Robolectric.buildActivity(TriggerListActivity.class).setup();
        activity = Robolectric.buildActivity(TriggerListActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_theme_editor).getVisibility());
    }

    @Test
    public void aboutLinksMailAndAnalyticsOptOut() {
        launch(0);
        runDrawerItem(R.id.fl_about);
        Dialog about = dialog("about").getDialog();

        about.findViewById(R.id.tv_visit_website).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(activity.getString(R.string.config_website_url), web.getDataString());
        about.findViewById(R.id.iv_visit_fb).performClick();
        assertEquals(activity.getString(R.string.config_fb_url), shadowOf(activity).getNextStartedActivity().getDataString());
        about.findViewById(R.id.iv_visit_gplus).performClick();
        assertEquals(activity.getString(R.string.config_gplus_url), shadowOf(activity).getNextStartedActivity().getDataString());

        about.findViewById(R.id.iv_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.config_contact_email), mail.getDataString());
        assertEquals(activity.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
        boolean before = analytics.getAppOptOut();
        CheckBox box = (CheckBox) about.findViewById(R.id.cb_analytics_opt_out);
        assertEquals(before, box.isChecked());
        about.findViewById(R.id.ll_opt_out).performClick();
        assertEquals(!before, analytics.getAppOptOut());
        assertEquals(!before, box.isChecked());
        box.performClick();
        assertEquals(before, analytics.getAppOptOut());
    }
}
