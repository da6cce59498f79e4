/*
 * Animates a layout's background colour by blending the layout's fromRgb and toRgb arrays. It
 * reads both arrays on every frame, so changes to them take effect mid-animation.
 */
package com.soldara.views;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the background of a ColorTransformLinearLayout from its fromRgb to its toRgb colour.
 */
class ColorTransformAnimation extends Animation {
	final ColorTransformLinearLayout layout;
	
	ColorTransformAnimation(ColorTransformLinearLayout layout) {
		this.layout = layout;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Each channel moves linearly. For example, red 0 to 200 at time 0.5 gives 100.
		int red = (int) (this.layout.fromRgb[0] + (this.layout.toRgb[0] - this.layout.fromRgb[0]) * interpolatedTime);
		int green = (int) (this.layout.fromRgb[1] + (this.layout.toRgb[1] - this.layout.fromRgb[1]) * interpolatedTime);
		int blue = (int) (this.layout.fromRgb[2] + (this.layout.toRgb[2] - this.layout.fromRgb[2]) * interpolatedTime);
		
		// The casts truncate, so red 0 to 255 at time 0.5 gives 127.5, stored as 127; Color.rgb
		// makes the colour fully opaque.
		this.layout.setBackgroundColor(Color.rgb(red, green, blue));
	}
}
