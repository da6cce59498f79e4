/*
 * Launches one activity under Robolectric with native graphics, either the manifest's launcher
 * activity or the class named by app.activity, and can first call a public no-arg method on it. It
 * then prints every window's view tree and writes each window that has a size as a PNG. Settings
 * come from system properties through prop, where a missing or empty value falls back to the
 * default. Finally the activity is paused, stopped and destroyed.
 */
package com.soldara.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Not a unit test (its name does not match Surefire's default includes): a "start command" that launches the
 * app's launcher activity (or -Dapp.activity=...) under Robolectric, prints the view tree and writes a PNG.
 *
 *   mvn -q test -Dtest=RunApp [-Dapp.activity=com.soldara.SettingsActivity] [-Dapp.qualifiers=w360dp-h640dp-xhdpi]
 *                             [-Dapp.call=somePublicNoArgMethod] [-Dapp.screenshots=target/screenshots]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Qualifiers give the simulated screen size and density, and are set before the activity
        // is built so its layout uses them.
        RuntimeEnvironment.setQualifiers(prop("app.qualifiers", "w360dp-h640dp-xhdpi"));
        Context context = RuntimeEnvironment.getApplication();

        Intent intent;
        String activityName = prop("app.activity", "");
        if (activityName.isEmpty()) {
            // Without app.activity the package manager's launch intent chooses the activity. A
            // null intent means the manifest declares no launcher entry, which is reported as a
            // failure.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                throw new AssertionError("no MAIN/LAUNCHER activity in the manifest of " + context.getPackageName());
            }
            activityName = intent.getComponent().getClassName();
        } else {
            // An explicitly named activity is started with an intent that carries only its class
            // name.
            intent = new Intent().setClassName(context, activityName);
        }
        System.out.println("[RunApp] launching " + activityName);

        // Throws ClassNotFoundException for an unknown name and ClassCastException for a class
        // that is not an Activity.
        Class<? extends Activity> cls = Class.forName(activityName).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Runs whatever setup posted to the main looper, so the view tree is complete before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();

        // optional: drive the app into a state first, e.g. -Dapp.call=showHelloDialog (a public no-arg method)
        String call = prop("app.call", "");
        if (!call.isEmpty()) {
            // getMethod finds only public methods, including inherited ones, so a private method
            // or one that takes arguments fails with NoSuchMethodException.
            activity.getClass().getMethod(call).invoke(activity);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // every window (activity, dialogs, popups) is a separate root view: dump and draw each one
        File dir = new File(prop("app.screenshots", "target/screenshots"));
        dir.mkdirs();
        // Reads the window manager's private list of root views by reflection. For file naming,
        // index 0 is treated as the main window and later indices as dialogs or popups.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int w = 0; w < roots.size(); w++) {
            View root = roots.get(w);
            System.out.println("[RunApp] window " + w + ": " + root.getClass().getName());
            dump(root, 1);
            // A root with zero width or height cannot back a bitmap, so it is dumped but not
            // drawn.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            // Window 0 is named after the activity alone and the others get a suffix, for example
            // SettingsActivity.png and SettingsActivity-window1.png.
            File png = new File(dir, cls.getSimpleName() + (w == 0 ? "" : "-window" + w) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[RunApp] screenshot " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }
        controller.pause().stop().destroy();
    }

    /**
     * Treats a property set to the empty string the same as one that is unset.
     */
    private static String prop(String name, String dflt) {
        String v = System.getProperty(name, "");
        return v.isEmpty() ? dflt : v;
    }

    /**
     * Prints one line per view, indented two spaces per level, with class, id, text for TextViews,
     * position and size within the parent, and GONE or INVISIBLE when hidden. It then recurses
     * into children at depth plus one.
     */
    private static void dump(View v, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                // An id with no resource entry name, such as a generated one, falls back to hex.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof android.widget.TextView) {
            line.append(" \"").append(((android.widget.TextView) v).getText()).append('"');
        }
        // Left and top are relative to the parent, so a line ends like [0,48 360x56].
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        System.out.println("[RunApp] " + line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
