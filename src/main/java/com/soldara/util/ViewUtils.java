/*
 * Wraps four platform calls that were renamed or added in API 16 (Jelly Bean). Each picks the new
 * call at run time and the deprecated one on older devices, so callers need no version checks.
 */
package com.soldara.util;

import android.app.KeyguardManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RemoteViews;

/**
 * View calls whose name changed between API levels.
 */
public class ViewUtils {
	/**
	 * Sets the alpha (0..255) of an image view's drawable.
	 */
	@SuppressWarnings("deprecation")
	public static void setAlpha(ImageView view, int alpha) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setImageAlpha(alpha);
		} else {
			view.setAlpha(alpha);
		}
	}

	/**
	 * Sets the alpha (0..255) of an image view inside remote views.
	 */
	public static void setImageAlpha(RemoteViews views, int viewId, int alpha) {
		// RemoteViews invokes the method named by this string on the target view when the views
		// are applied, so the name must match that device's ImageView method: setImageAlpha from
		// API 16, setAlpha before it.
		views.setInt(viewId, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? "setImageAlpha" : "setAlpha", alpha);
	}

	/**
	 * Removes a global layout listener.
	 */
	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			observer.removeOnGlobalLayoutListener(listener);
		} else {
			observer.removeGlobalOnLayoutListener(listener);
		}
	}

	/**
	 * Sets a view's background drawable.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		// Both calls set the same background drawable; only the method name differs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * True when the keyguard is secured by a PIN, pattern or password, so that a launch from the lock
	 * screen would skip it; before API 16 this can't be asked and the given default is returned.
	 */
	public static boolean isKeyguardSecure(KeyguardManager keyguardManager, boolean defaultValue) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// isKeyguardSecure was added in API 16; older releases fall through to the caller's
			// default.
			return keyguardManager.isKeyguardSecure();
		}
		return defaultValue;
	}
}
