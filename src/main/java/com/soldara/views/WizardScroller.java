/*
 * Scroller for a ViewPager that ignores any requested duration: both startScroll overloads pass a
 * fixed 800 ms to the base class, so every scroll started through it takes that long with the
 * given interpolator.
 */
package com.soldara.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WizardScroller extends Scroller {
	final ViewPager pager;
	
	public WizardScroller(ViewPager pager, Context context, Interpolator interpolator) {
		super(context, interpolator);
		
		this.pager = pager;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, 800);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, 800);
	}
}
