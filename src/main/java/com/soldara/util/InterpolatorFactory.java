/*
 * Supplies animation interpolators; both methods return a new AccelerateDecelerateInterpolator, so
 * each caller gets its own instance.
 */
package com.soldara.util;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class InterpolatorFactory {

	public static Interpolator createDefaultInterpolator() {
		return new AccelerateDecelerateInterpolator();
	}

	public static Interpolator createAccelerateDecelerateInterpolator() {
		return new AccelerateDecelerateInterpolator();

	}
}
