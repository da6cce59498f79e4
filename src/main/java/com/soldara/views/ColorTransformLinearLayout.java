/*
 * Shows a service state as the layout's background color: state 0 maps to the running color, 1 to
 * the stopped color, and any other value to the error color. The first setState call sets the
 * color at once, because state starts at -1. Each later change runs a 250 ms
 * ColorTransformAnimation, and before it starts the start and target RGB values are stored in
 * fromRgb and toRgb.
 */
package com.soldara.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.soldara.R;

public class ColorTransformLinearLayout extends LinearLayout {

  int[] fromRgb;
  int[] toRgb;

  private int state = -1;

  private final Animation colorAnimation;
  private final int stoppedColor = getResources().getColor(R.color.service_stopped);
  private final int runningColor = getResources().getColor(R.color.service_running);
  private final int errorColor = getResources().getColor(R.color.service_error);

  public ColorTransformLinearLayout(Context context) {
    this(context, null);
  }

  public ColorTransformLinearLayout(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public ColorTransformLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    this.colorAnimation = new ColorTransformAnimation(this);
    colorAnimation.setDuration(250);
  }

  /**
   * Calling again with the current state does nothing, so the same state never restarts the
   * animation.
   */
  public void setState(int state, boolean startDelay) {
    if (this.state != state) {
      if (this.state == -1) {
        this.setBackgroundColor(colorForState(state));
      } else {
        animateToColor(colorForState(state), startDelay);
      }
      this.state = state;
    }
  }

  // 0 = running, 1 = stopped, anything else = error
  private int colorForState(int state) {
    return state == 0 ? runningColor :
        state == 1 ? stoppedColor : errorColor;
  }

  /**
   * The single animation instance is reset and reused, so a new call restarts it from the current
   * background color. With startDelay set, it waits 500 ms before starting.
   */
  private void animateToColor(int color, boolean startDelay) {
    toRgb = new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    fromRgb = getCurrentHeaderColor();
    colorAnimation.reset();
    if (startDelay) {
      colorAnimation.setStartOffset(500);
    } else {
      colorAnimation.setStartOffset(0);
    }
    startAnimation(colorAnimation);
  }

  /**
   * Casts the background to ColorDrawable, so the cast fails if the background is some other
   * drawable. Alpha is dropped and only red, green and blue are returned.
   */
  public int[] getCurrentHeaderColor() {
    ColorDrawable background = (ColorDrawable) this.getBackground();
    int color = background.getColor();
    return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
  }

}
