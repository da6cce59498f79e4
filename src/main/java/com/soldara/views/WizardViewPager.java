/*
 * A wizard pager the user cannot swipe: both touch handlers return false, so it neither intercepts
 * nor consumes gestures, and pages change through calls such as setCurrentItem. Its constructor
 * swaps the built-in scroller for a WizardScroller.
 */
package com.soldara.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class WizardViewPager extends ViewPager {
    private final int scrollDuration = 800;

    public WizardViewPager(Context context) {
        this(context, null);
    }

    public WizardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Replaces the pager's scroller through reflection
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            // WizardScroller receives the pager's own static interpolator. If a field lookup,
            // access or cast fails, the exception is swallowed and the default scroller stays in
            // place.
            scrollerField.set(this, new WizardScroller(this, getContext(), (Interpolator) interpolatorField.get(null)));
        } catch (Exception e) { }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) { return false; }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return false; }
}
