/*
 * Checks how app launches, lock screen states and system broadcasts are handled, using
 * ServiceTestBase's helpers for saving triggers, starting the service and reading notification and
 * drawer items. Each launch test saves a trigger, starts the service, clicks an item and reads the
 * next started activity from the application's shadow. The broadcast tests send boot, package
 * replaced and package removed intents. They check which service starts and how the stored
 * triggers and icon pack change.
 */
package com.soldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.soldara.backgroundservice.BackgroundService;
import com.soldara.broadcastreceiver.ClickIntentReceiver;
import com.soldara.broadcastreceiver.GlobalBroadcastReceiver;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServiceTestBase {

    private static final String[] ALWAYS = {"x"};

    @Test
    public void tappingAnAppWithAnAdaptiveIconInTheNotificationStartsIt() {
        ComponentName main = TestApp.installLauncherApp("com.example.mail", "Mail");
        // The app's icon is an AdaptiveIconDrawable, not a bitmap, and the notification item must
        // still be built and clickable with it.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.mail", new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
        save(9, ALWAYS, "com.example.mail");
        start(0);
        notificationItems(9).get(0).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // The launch comes from the application, not an activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void onALockedScreenTheAppStartsThroughLaunchAppActivity() {
        save(9, ALWAYS, "com.soldara");
        start(0);
        // The keyguard is put into restricted input mode after the service is up, so only the
        // click sees the locked state.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        notificationItems(9).get(0).performClick();
        idle();
        Intent locked = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchAppActivity.class.getName(), locked.getComponent().getClassName());
        // The activity is built from the captured intent and only created. After 100 ms of idle
        // time it must have started the main screen and be finishing.
        LaunchAppActivity activity = Robolectric.buildActivity(LaunchAppActivity.class, locked).create().get();
        idleFor(100);
        assertEquals(TriggerListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortcutOnASecureLockScreenPostsTheSecureModeNotice() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        // With a locked, secure keyguard the shortcut is not started; instead a notice is posted
        // under id 1000.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
        send(new Intent(app, ClickIntentReceiver.class).setAction("launch_intent").putExtra("sc_intent", shortcut));
        assertNotNull(shadowOf(notifications()).getNotification(1000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tappingAnAppInTheDrawerStartsIt() {
        long id = save(9, ALWAYS, "com.soldara");
        // start(1) pairs with drawerItems here, just as start(0) pairs with notificationItems
        // above. The drawer click starts the app with no idle step.
        start(1);
        drawerItems(id).get(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TriggerListActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootAndOwnUpdateRestartTheServiceOnlyWhenItWasOn() {
        save(9, ALWAYS, "com.soldara");
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the state that save leaves, both boot and a replace of this app's own package start
        // BackgroundService. Once the service is turned off in prefs, boot starts nothing.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, "com.soldara");
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        prefs.setServiceEnabled(false);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aRemovedPackageIsTakenOutOfEveryTrigger() {
        long kept = save(9, ALWAYS, "com.gone", "com.stays");
        long emptied = save(9, ALWAYS, "com.gone");
        // com.gone.too checks that removal matches the whole package name, not a prefix.
        long similar = save(9, ALWAYS, "com.gone.too");
        // The removed package is first made the icon pack, so the test can check that removing the
        // package clears it.
        send(new Intent("com.soldara.CHANGE_THEME").putExtra("packagename", "com.gone"));
        assertEquals("com.gone", prefs.getIconPack());
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone");
        // The trigger with other apps keeps only those, the trigger left with no app is deleted,
        // and the trigger naming another package is untouched.
        assertEquals(Arrays.asList("com.stays"), Arrays.asList(prefs.getTrigger(kept).apps));
        assertNull(prefs.getTrigger(emptied));
        assertEquals(Arrays.asList("com.gone.too"), Arrays.asList(prefs.getTrigger(similar).apps));
        assertNull(prefs.getIconPack());
    }

    /** Robolectric matches manifest receivers by action only, so a broadcast with package data is handed over directly. */
    private void packageBroadcast(String action, String packageName) {
        // The package travels in a package: data URI, and idle runs before the caller asserts.
        new GlobalBroadcastReceiver().onReceive(app, new Intent(action, Uri.parse("package:" + packageName)));
        idle();
    }
}
