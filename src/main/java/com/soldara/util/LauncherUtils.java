/*
 * Static helpers for the launcher: listing launchable apps, checking a weekly time schedule,
 * reading screen and resource metrics, choosing a map zoom and a bitmap sample size, drawing
 * drawables into bitmaps, and small conversions. The methods share no state, and each can be
 * called on its own.
 */
package com.soldara.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

import com.soldara.objects.AppInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LauncherUtils {
	public static HashMap<String, AppInfo> getLauncherApps(
			PackageManager packageManager) {
		HashMap<String, AppInfo> installedApps = new HashMap<String, AppInfo>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launchApps = packageManager.queryIntentActivities(
				mainIntent, 0);
		// Results are keyed by package name, so an app with several launcher activities ends up as
		// one entry, labelled by the last activity returned.
		for (ResolveInfo launchApp : launchApps) {
			AppInfo app = new AppInfo();
			app.label = launchApp.loadLabel(packageManager).toString();
			app.packageName = launchApp.activityInfo.packageName;
			installedApps.put(launchApp.activityInfo.packageName, app);
		}
		return installedApps;
	}

	/**
	 * schedule is indexed by Calendar day minus one, so index 0 is Sunday, and each entry reads
	 * HHMM-HHMM; for example, 0900-1730 at 10:05 gives 900 <= 1005 < 1730 and returns true. The
	 * end time is exclusive, and an empty or missing day returns false.
	 */
	public static boolean isWithinSchedule(String[] schedule) {
		Calendar today = Calendar.getInstance();
		int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		int hour = today.get(Calendar.HOUR_OF_DAY);
		int minutes = today.get(Calendar.MINUTE);
		int currentTime = hour * 100 + minutes;
		if (schedule.length > dayOfWeek - 1
				&& schedule[dayOfWeek - 1] != null
				&& schedule[dayOfWeek - 1].trim().length() > 0) {
			String[] hoursParts = schedule[dayOfWeek - 1].split("-");
			int start = Integer.valueOf(hoursParts[0]);
			int end = Integer.valueOf(hoursParts[1]);
			if (currentTime >= start && currentTime < end) {
				return true;
			}
		}
		return false;
	}

	public static int getStatusBarHeight(Resources res) {
		int result = 0;
		int resourceId = res.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = res.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getScreenHeight(WindowManager wm) {
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		return size.y;
	}

	public static int getDrawableId(Context context, String drawableName) {
		Resources resource = context.getResources();
		return resource.getIdentifier(drawableName, "drawable",
				context.getPackageName());
	}

	public static int getStringId(Context context, String stringName) {
		Resources resource = context.getResources();
		return resource.getIdentifier(stringName, "string",
				context.getPackageName());
	}

	public static int computeZoomLevel(double mapSizePx, double accuracy) {
		double equatorLength = 40075004; // in meters
		// Starts from the equator spread over 256 pixels and halves per level; with mapSizePx 500
		// and accuracy 100 it halves 15 times, until 500 pixels cover at most 3500 meters, and
		// returns 16.
		double metersPerPx = equatorLength / 256;
		int zoomLevel = 1;
		// halve the meters per pixel for each zoom level until accuracy fits
		while (metersPerPx * mapSizePx > 35 * accuracy) {
			metersPerPx /= 2;
			zoomLevel += 1;
		}
		return zoomLevel;
	}

	/**
	 * Keeps red, green and blue and makes alpha fully opaque.
	 */
	public static int stripAlpha(int color) {
		return Color.rgb(Color.red(color), Color.green(color),
				Color.blue(color));
	}

	/**
	 * Determines if point of screen coordinates is inside a view
	 */
	public static boolean isPointInView(float x, float y, View view) {
		// x and y must be screen coordinates, because the view's position comes from
		// getLocationOnScreen; a point lying exactly on an edge counts as outside.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		return x > viewX && x < viewX + view.getWidth()
				&& y > viewY && y < viewY + view.getHeight();
	}

	/**
	 * Draws an icon into a square bitmap. Adaptive and vector icons are no BitmapDrawable.
	 */
	public static Bitmap toBitmap(Drawable icon, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// Setting the bounds to the full square scales any drawable, bitmap-backed or not, to size
		// by size before drawing.
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// For example, a 4000x3000 image requested at 500x500 steps through 1, 2 and 4, then
			// stops because 1500/4 is not above 500, so the result is 4.
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2
			// and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static List<ResolveInfo> queryThemes(PackageManager pm) {
		Intent themesIntent = new Intent("org.adw.launcher.THEMES");
		return pm.queryIntentActivities(themesIntent,
				PackageManager.GET_META_DATA);
	}

	/**
	 * Copies each value, in order, into an Integer array of the same length.
	 */
	public static Integer[] boxIntArray(int[] a) {
		Integer[] b = new Integer[a.length];
		int i = 0;
		for (int n : a) b[i++] = n;

		return b;
	}
}
