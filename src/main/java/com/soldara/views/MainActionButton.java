/*
 * Shows and hides the button with 100 ms scale animations centered on the view. Each animation
 * keeps its final scale after it ends. Only the hide animation has this view as its listener, so
 * hideFinished becomes true only when a hide ends.
 */
package com.soldara.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class MainActionButton extends ImageView implements Animation.AnimationListener {
  private boolean shown = true;
  private boolean hideFinished;

  /**
   * Grows from zero size to full size, pivoting on the view's center.
   */
  private final ScaleAnimation showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
  private final ScaleAnimation hideAnimation;

  public MainActionButton(Context context) {
    this(context, null);
  }

  public MainActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public MainActionButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    showAnimation.setFillAfter(true);
    showAnimation.setFillEnabled(true);
    showAnimation.setDuration(100);
    showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    hideAnimation.setFillAfter(true);
    hideAnimation.setFillEnabled(true);
    hideAnimation.setDuration(100);
    hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    hideAnimation.setAnimationListener(this);
  }

  /**
   * Clears hideFinished, so isAnimating stays true until onAnimationEnd runs for this hide.
   */
  public void hide() {
    shown = false;
    hideFinished = false;
    startAnimation(hideAnimation);
  }

  /**
   * Leaves hideFinished as it is, so after a completed hide it stays true until the next hide().
   */
  public void show() {
    shown = true;
    startAnimation(showAnimation);
  }

  public boolean isShowing() {
    return shown;
  }

  public boolean isHideFinished() {
    return hideFinished;
  }

  /**
   * True while a hide animation is running: hidden, but the hide has not finished yet.
   */
  public boolean isAnimating() {
    return !shown && !hideFinished;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  /**
   * Runs only for hideAnimation, the only animation that has this listener.
   */
  @Override
  public void onAnimationEnd(Animation animation) {
    hideFinished = true;
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

}
