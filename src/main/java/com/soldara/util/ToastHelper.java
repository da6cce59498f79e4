/*
 * Shows one short text message at a time in a window of its own, added through the WindowManager
 * rather than as a Toast. showToast attaches a shared, transparent TextView and fades it in over
 * 300 ms; ToastFadeInListener then fades it out after 2 s over 500 ms, and ToastDismissListener
 * removes it and clears isShowing. Calls made while a message is up are dropped. The window
 * manager, view and layout params are created once from the first context and reused.
 */
package com.soldara.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldara.R;

/**
 * Helper for notifications via Toasts on the screen
 */

public class ToastHelper {
	static WindowManager windowManager;
	static TextView toastView; // View for the notification
	/**
	 * Shared with the fade listeners; stays true from attach until the fade-out ends, which is
	 * what blocks overlapping messages.
	 */
	static boolean isShowing = false;
	private static WindowManager.LayoutParams window_params;

	public static void showToastResource(Context ctx, int textId) {
		showToast(ctx, ctx.getString(textId));
	}

	/**
	 * Shows the toast on screen from outside an activity.
	 */
	public static void showToast(Context ctx, String message) {
		if (!isShowing) {
			WindowManager wm = getWindowManager(ctx);

			WindowManager.LayoutParams params = createLayoutParams(ctx);

			TextView toast = createToastView(ctx);
			toast.setText(message);

			toast.setAlpha(0f);
			toast.setVisibility(View.VISIBLE);
			wm.addView(toast, params);
			// Set once the view is attached, so a refused window leaves later toasts free to show.
			isShowing = true;
			toast.animate()
					.setStartDelay(0l)
					.alpha(1f)
					.setDuration(300l)
					.setListener(new ToastFadeInListener());
		}
	}

	private static WindowManager.LayoutParams createLayoutParams(Context ctx) {
		if (window_params == null) {
			window_params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			window_params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			// Lifts the window 64 dp above the bottom edge, converted with the first caller's
			// display metrics and kept from then on.
			window_params.y = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					64,
					ctx.getResources().getDisplayMetrics());
		}
		return window_params;
	}

	private static TextView createToastView(Context ctx) {
		// Created once, so the styling and padding come from the first context and only the text
		// changes between calls.
		if (toastView == null) {
			int hpad = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					24,
					ctx.getResources().getDisplayMetrics());
			int vpad = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					12,
					ctx.getResources().getDisplayMetrics());

			toastView = new TextView(ctx);
			toastView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.5f);
			toastView.setTextColor(Color.parseColor("#fafafa"));
			toastView.setLineSpacing(0.0f, 1.08f);
			toastView.setBackgroundResource(R.drawable.bg_toast);
			toastView.setPadding(hpad, vpad, hpad, vpad);
		}
		return toastView;
	}

	private static WindowManager getWindowManager(Context ctx) {
		if (windowManager == null) {
			windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}
}
