package com.soldara.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class HowToViewPager extends ViewPager {
  private final int scrollDuration = 800;

  public HowToViewPager(Context context) {
    this(context, null);
  }

  public HowToViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);

    // replace the ViewPager's private scroller through reflection
    try {
      // The names "mScroller" and "sInterpolator" must match ViewPager's declared fields.
      // "sInterpolator" is read with get(null), so it must be static. Both lookups run before the
      // set, so any failure leaves the default scroller in place.
      Field scroller = ViewPager.class.getDeclaredField("mScroller");
      scroller.setAccessible(true);

      Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
      interpolator.setAccessible(true);

      scroller.set(this, new WizardScroller(this, getContext(), (Interpolator) interpolator.get(null)));
    } catch (Exception ignored) {
    }
  }
}
