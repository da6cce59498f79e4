/*
 * Turns touch gestures on the overlay and the drawer into drawer motion by writing the overlay's
 * shared fields. A long press on a closed, idle drawer starts dragging the handle, taps open or
 * close the drawer, and scrolls and flings move drawerOffset between 0 (closed) and drawerWidth
 * (open). onDown runs first in every gesture: it attaches the drawer window, stops any fling or
 * slide, and decides whether the rest of the gesture may move the drawer.
 */
package com.soldara.notifications;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.soldara.R;
import com.soldara.util.LauncherUtils;

class OverlayGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Set on each down; when false, scrolls and flings in that gesture are ignored.
     */
    private boolean touchAllowed = false;
    private final SlothOverlay owner;

    OverlayGestureListener(SlothOverlay owner) { this.owner = owner; }

    @Override
    public void onLongPress(MotionEvent e) {
        if ((owner.drawerOffset == 0) && !owner.opening && !owner.closing) {
            owner.dragging = true;
            owner.vibrator.vibrate(owner.getResources().getInteger(R.integer.config_vibration_duration));
            if (owner.attached) {
                owner.removeDrawer();
            }
            if (owner.translucent) {
                owner.slothView.setAlpha(1.0f);
            }
        }
        super.onLongPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (owner.drawerOffset < owner.drawerWidth) {
            owner.openDrawer();
        } else {
            // When the drawer is fully open, a tap makes the full-screen drawer window ignore
            // touches before closing it; attachDrawer clears this flag again.
            owner.fullscreenLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            owner.windowManager.updateViewLayout(owner.drawer, owner.fullscreenLayoutParams);
            owner.onItemLaunched();
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (owner.attached) {
            touchAllowed = LauncherUtils.isPointInView(e.getRawX(), e.getRawY(), owner.slothContainer);
        } else {
            touchAllowed = true;
        }
        owner.attachDrawer();
        if (!owner.scroller.isFinished()) {
            owner.scroller.forceFinished(true);
        }
        if (owner.opening | owner.closing) {
            // Cancelling a running slide sends it down its listener's cancel path, which keeps the
            // offset reached so far.
            owner.slideoutContainer.animate().cancel();
        }
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (touchAllowed) {
            owner.scroller.forceFinished(true);
            if (owner.side == 1) {
                velocityX = velocityX * -1;
            }
            // Flings from the current offset within the bounds 0 to drawerWidth; the overlay's run
            // method then follows the scroller frame by frame.
            owner.scroller.fling(owner.drawerOffset, 0, (int) -velocityX, 0, 0, owner.drawerWidth, 0, 0);
            owner.post(owner);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (touchAllowed) {
            if (owner.side == 1) {
                distanceX = distanceX * -1;
            }
            owner.setScrollOffset((int) (owner.drawerOffset + distanceX));
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
