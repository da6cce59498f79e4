/*
 * Draws a filled four-point shape on each frame: the top-left corner, an upper and a lower point
 * at apexX, and the bottom-left corner, closed and rounded by a CornerPathEffect. progress sets
 * how far the two right-hand points move toward the vertical middle. setState maps a state to
 * progress 0 or 1. On the first call it jumps straight there, and after that it starts
 * morphAnimation between the two values.
 */
package com.soldara.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.soldara.R;

/**
 * Draws a filled shape that morphs from a rectangle at progress 0 to a triangle-like shape at
 * progress 1.
 */
public class StartStopTransformView extends View {
    /**
     * Refreshed from the view size at the start of every draw.
     */
    private float viewWidth;
    private float viewHeight;
    private float cornerRadius;

    // Animation variables
    float progress = 1f;
    /**
     * targetProgress and previousProgress hold the end and the start of the current morph, and
     * animateTo sets both before starting morphAnimation.
     */
    float targetProgress = 1f;
    float previousProgress = 1f;
    /**
     * -1 means no state has been set yet, which makes the next setState jump instead of animating.
     */
    private int state = -1;

    private final Path path;
    private Paint paint;
    private float topOffset;
    private float apexX;
    private final Animation morphAnimation;
    private final TransformTarget originPoint;
    private final TransformTarget upperPoint;
    private final TransformTarget lowerPoint;
    private final TransformTarget bottomPoint;

    public StartStopTransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        morphAnimation = new StartStopAnimation(this);
        originPoint = new TransformTarget(this);
        upperPoint = new TransformTarget(this);
        lowerPoint = new TransformTarget(this);
        bottomPoint = new TransformTarget(this);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        cornerRadius = viewWidth / 10f;
        // The Paint is created only once, so the corner radius stays the one computed from the
        // width at the first draw.
        if(paint == null) {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.ab_button));
            paint.setPathEffect(new CornerPathEffect(cornerRadius));
        }

        // Top-left point
        originPoint.x = 0;
        originPoint.y = 0;

        // Vertical offset of the upper and lower point, scaled by the progress
        topOffset = viewHeight / 2f * progress - (cornerRadius / 3f) * progress;
        // Each right-hand point lies at distance viewWidth from the origin. Worked example for a
        // 100 × 100 view: cornerRadius is 10; at progress 1, topOffset = 50 - 3.33 ≈ 46.67 and
        // apexX = sqrt(10000 - 2177.8) ≈ 88.4; at progress 0, topOffset is 0 and apexX is 100,
        // which gives the full rectangle.
        apexX = (float) Math.sqrt(Math.pow(viewWidth, 2) - Math.pow(topOffset, 2));

        // Upper apex of the triangle
        upperPoint.x = apexX;
        upperPoint.y = topOffset;

        // Lower apex of the triangle
        lowerPoint.x = apexX;
        lowerPoint.y = viewHeight - topOffset;

        // Bottom point of the view
        bottomPoint.x = 0;
        bottomPoint.y = viewHeight;

        path.reset();
        path.moveTo(originPoint.x, originPoint.y);
        path.lineTo(upperPoint.x, upperPoint.y);
        path.lineTo(lowerPoint.x, lowerPoint.y);
        path.lineTo(bottomPoint.x, bottomPoint.y);
        path.lineTo(originPoint.x, originPoint.y);

        path.close();

        canvas.drawPath(path, paint);
    }

    public void setState(int state) {
        if(this.state != state) {
            if (this.state == -1) {
                this.progress = stateToProgress(state);
            } else {
                animateTo(stateToProgress(state));
            }

            this.state = state;
        }
    }

    /**
     * State 1 maps to progress 1, and every other value, including -1, maps to 0.
     */
    private float stateToProgress(int state) {
        float stateProgress = 0f;
        switch(state) {
            case 1:
                stateProgress = 1f;
                break;
            default:
                stateProgress = 0f;
        }

        return stateProgress;
    }

    private void animateTo(float progress) {
        // Does nothing when the target equals the current progress.
        if (progress != this.progress) {
            targetProgress = progress;
            previousProgress = this.progress;
            morphAnimation.reset();
            // Duration scales with the distance, so a full swing from 0 to 1 lasts 50 ms.
            morphAnimation.setDuration((long) (Math.abs(targetProgress - this.progress) * 50));
            startAnimation(morphAnimation);
        }
    }
}
