/*
 * Shows a floating handle with one icon per trigger at the left or right screen edge, and slides a
 * full-screen drawer window out from it. Touches on either window run through onTouch and a
 * gesture detector, which attach the drawer and move drawerOffset between 0 (closed) and
 * drawerWidth (open); setDrawerTranslation turns that offset into the slideout's horizontal
 * translation. A scroller stepped by run, view animations and the listener classes share the
 * package-private fields here. A long-press drag moves the handle and saves its edge and height as
 * a percentage, and layout changes schedule a probe that can fade the handle out at the top of the
 * screen.
 */
package com.soldara.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.GestureDetectorCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.soldara.R;
import com.soldara.help.TextSpacing;
import com.soldara.objects.OverlayTheme;
import com.soldara.objects.ParsedIntFloat;
import com.soldara.objects.Trigger;
import com.soldara.storage.AppPreferences;
import com.soldara.util.LauncherUtils;
import com.soldara.util.MathUtils;
import com.soldara.util.ViewUtils;
import com.soldara.views.DrawerListener;
import com.soldara.views.DrawerView;

import java.util.ArrayList;

public class SlothOverlay extends FrameLayout implements View.OnTouchListener, OverlayCallbacks, DrawerListener, Runnable {

    final WindowManager.LayoutParams fullscreenLayoutParams;
    final LinearLayout slothView;
    final View slothContainer;
    final WindowManager.LayoutParams overlayLayoutParams;
    final View slideoutContainer;
    private final LinearLayout triggerContainer;
    final WindowManager windowManager;
    final Vibrator vibrator;
    final Scroller scroller;
    private OverlayTheme theme;
    DrawerView drawer;
    /**
     * Distance the slideout container travels between open and closed: the drawer's width minus
     * toggleWidthDiff.
     */
    int drawerWidth;
    private final OverlayHost callbacks;
    private LayerDrawable slothDrawableRight;
    private LayerDrawable slothDrawableLeft;
    // 0 = right screen edge, 1 = left screen edge
    int side = 0;
    private int triggerSize;
    private int triggerPadding;
    private final float triggerContainerPadding;
    private final float backgroundPadding;
    private final float minHeight;
    private final int minWidth;
    private final GestureDetectorCompat gestureDetector;
    private final ArrayList<Trigger> triggers = new ArrayList<>();
    private final int alignTriggerMargin;
    private final int toggleWidthDiff;
    private final int statusBarHeight;
    /**
     * Whether the drawer window is currently added to the window manager.
     */
    boolean attached = false;
    /**
     * True between DOWN and UP or CANCEL; while a finger is down, run leaves a half-open drawer
     * where it is.
     */
    private boolean touching = false;
    boolean closing = false;
    boolean opening = false;
    /**
     * Set by an open or close animation's cancel callback and read by its end callback, which
     * Android calls afterwards.
     */
    boolean animationCancelled = false;
    private int usableHeight;
    private int screenWidth;
    /**
     * Raw finger Y and window Y captured on ACTION_DOWN; a drag moves the window by the finger's
     * displacement from these.
     */
    private float touchDownRawY;
    private float windowYAtDown;
    /**
     * Handle height as a percentage of usableHeight, saved so the handle keeps its relative place
     * after rotation; yPx is the same position in pixels.
     */
    private float percentY;
    private int yPx;
    boolean translucent = false;
    /**
     * Set by dismiss; collapseDrawer then removes the drawer at once and drops the reference to
     * it.
     */
    private boolean released = false;
    /**
     * True from a long press until the finger lifts; the handle follows the finger and onLayout
     * skips its checks.
     */
    boolean dragging = false;
    /**
     * Whether this handle view is in the window manager; updateSize only sends new params while it
     * is.
     */
    private boolean windowAttached = false;
    private final AppPreferences settings;
    /**
     * Lets scheduleProbe run only one probe at a time; ProbeLayoutListener clears it.
     */
    boolean layoutPending = false;
    /**
     * Last on-screen Y seen in onLayout; a change schedules a probe.
     */
    private int lastScreenY;
    private int rotation;
    /**
     * Last probe result: whether the probe window landed at screen Y 0.
     */
    boolean topOfScreen = false;
    /**
     * 0 when the drawer is closed and drawerWidth when it is fully open; setScrollOffset keeps it
     * within that range.
     */
    int drawerOffset = 0;

    public SlothOverlay(Context context, OverlayTheme theme, OverlayHost callbacks) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        settings = new AppPreferences(context);
        this.callbacks = callbacks;
        inflate(context, R.layout.v_sloth_overlay, this);

        triggerContainer = (LinearLayout) findViewById(R.id.ll_triggercontainer);
        slothView = (LinearLayout) findViewById(R.id.ll_sloth);
        // applyTheme must run before the size math below, because it sets triggerSize and
        // triggerPadding.
        applyTheme(theme);
        triggerContainerPadding = getResources().getDimension(R.dimen.overlay_triggercontainer_padding);
        backgroundPadding = getResources().getDimension(R.dimen.overlay_background_padding);
        minHeight = getResources().getDimension(R.dimen.overlay_min_height);
        minWidth = (int) getResources().getDimension(R.dimen.overlay_min_width);
        alignTriggerMargin = (int) getResources().getDimension(R.dimen.overlay_align_triggercontainer_margin);
        toggleWidthDiff = (int) getResources().getDimension(R.dimen.overlay_toggle_width_diff);

        // Handle size for a single trigger: triggerSize 48, container padding 4 and background
        // padding 6 give a width of 48 + 8 + 12 = 68, raised to minWidth if smaller.
        int width = (int) (triggerSize + (triggerContainerPadding * 2) + (backgroundPadding * 2));
        width = width < minWidth ? minWidth : width;

        int height = (int) (triggerSize + (triggerPadding * 2) + (triggerContainerPadding * 2) + (backgroundPadding * 4));
        height = height < minHeight ? (int) minHeight : height;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        statusBarHeight = LauncherUtils.getStatusBarHeight(this.getResources());
        // Heights and percentages are measured below the status bar.
        usableHeight = size.y - statusBarHeight;
        screenWidth = size.x;

        ParsedIntFloat sizeAndPos = settings.getOverlayPosition();
        if (sizeAndPos != null) {
            percentY = sizeAndPos.floatValue;
            side = sizeAndPos.intValue;
            // Turns the saved percentage back into pixels: 25% of a usableHeight of 1800 gives yPx
            // 450.
            yPx = (int) ((usableHeight / 100f) * percentY);
        } else {
            // With no saved position, the handle starts at the header's minimum height on the
            // right edge, and the matching percentage is derived from that.
            yPx = (int) getResources().getDimension(R.dimen.header_min_height);
            percentY = (100f / (float) usableHeight) * yPx;
            side = 0;
        }
        rotation = windowManager.getDefaultDisplay().getRotation();

        drawer = new DrawerView(context, theme, side, yPx, usableHeight, this, backgroundPadding, settings);
        slideoutContainer = drawer.findViewById(R.id.fl_slideout_container);
        slothContainer = drawer.findViewById(R.id.fl_sloth_container);
        // Starts closed: offset 0 corresponds to a translation of the full drawerWidth.
        drawerWidth = drawer.getDrawerWidth() - toggleWidthDiff;
        setDrawerTranslation(drawerWidth);

        overlayLayoutParams = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // x 0 pins the handle flush against the chosen edge; y is measured from the top.
        if (side == 0) {
            overlayLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        } else {
            overlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
        overlayLayoutParams.x = 0;
        overlayLayoutParams.y = yPx;

        // Params for the drawer window, which covers the whole screen; its flags are rewritten
        // when the drawer is attached and when a tap closes it.
        fullscreenLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        fullscreenLayoutParams.x = 0;
        fullscreenLayoutParams.y = 0;

        applySide(side);

        gestureDetector = new GestureDetectorCompat(context, new OverlayGestureListener(this));
        scroller = new Scroller(context);
        setOnTouchListener(this);
        // The handle and the drawer share one touch handler and one gesture detector.
        drawer.setOnTouchListener(this);

        // Added to the window last, once every field that the layout and touch paths read has been
        // set.
        addToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // While dragging, the window moves on purpose, so the rotation and probe checks wait until
        // the drag ends.
        if (dragging) {
            return;
        }

        int currentRotation = windowManager.getDefaultDisplay().getRotation();
        // Rotation changes the display size, so the pixel position is recomputed from the saved
        // percentage.
        if (currentRotation != rotation) {
            updatePosition(currentRotation);
        }

        int[] outLoc = new int[2];
        getLocationOnScreen(outLoc);
        int screenY = outLoc[1];
        // Any move or rotation may change whether the window reaches the top edge, so that is
        // checked again.
        if (lastScreenY != screenY || currentRotation != rotation) {
            scheduleProbe();
        }

        lastScreenY = screenY;
        rotation = currentRotation;
    }

    private void scheduleProbe() {
        // Several layouts in quick succession post only one probe, which runs 100 ms later.
        if (!layoutPending) {
            layoutPending = true;
            Handler handler = new Handler();
            handler.postDelayed(new OverlayProbeTask(this), 100);
        }
    }

    void animateHandle(final boolean isTopOfScreen) {
        // The handle only fades when the hide-in-fullscreen preference is on.
        if (!settings.isHideFullscreen()) {
            return;
        }

        // The listeners then make the window ignore touches while the handle is faded out, and
        // accept them again after it fades back in.
        if (isTopOfScreen) {
            slothView.animate().alpha(0.0f)
                    .setDuration(250)
                    .setListener(new HandleFadeOutListener(this))
                    .start();
        } else {
            slothView.animate().alpha(1.0f)
                    .setDuration(250)
                    .setListener(new HandleFadeInListener(this))
                    .start();
        }
    }

    private void updatePosition(int currentRotation) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        usableHeight = size.y - statusBarHeight;
        screenWidth = size.x;
        // For example, 25% of 1800 puts the handle at 450; after a rotation to a usableHeight of
        // 1000 it moves to 250.
        yPx = (int) ((usableHeight / 100f) * percentY);
        overlayLayoutParams.y = yPx;
        windowManager.updateViewLayout(this, overlayLayoutParams);

        drawer.setTopOffset(yPx);
    }

    private void setDrawerTranslation(int pixels) {
        // The drawer on the left edge slides out the other way, so its translation is negative.
        if (side == 1) {
            pixels = pixels * -1;
        }
        slideoutContainer.setTranslationX(pixels);
    }

    /**
     * Called after a drag, when the side may have changed; it puts the slideout back in the closed
     * position for that side.
     */
    private void resetDrawer() {
        setDrawerTranslation(drawerWidth);
        drawer.setSide(side);
    }

    private void applyTheme(OverlayTheme theme) {
        this.theme = theme;
        int alpha = Color.alpha(theme.backgroundColor);
        // Any background alpha below 255 counts as translucent, which changes how the handle is
        // hidden while the drawer is attached.
        translucent = alpha < 255;

        // Sloth overlay handle to the right
        slothDrawableRight = (LayerDrawable) this.getResources().getDrawable(R.drawable.sloth);

        // The background layer takes the theme color and both shadow layers take its alpha, so the
        // shadows fade along with a translucent background.
        GradientDrawable shapeB = (GradientDrawable) slothDrawableRight.findDrawableByLayerId(R.id.shape_background);
        shapeB.setColor(theme.backgroundColor);

        GradientDrawable shapeBS1 = (GradientDrawable) slothDrawableRight.findDrawableByLayerId(R.id.shape_background_shadow_1);
        shapeBS1.setAlpha(alpha);
        GradientDrawable shapeBS2 = (GradientDrawable) slothDrawableRight.findDrawableByLayerId(R.id.shape_background_shadow_2);
        shapeBS2.setAlpha(alpha);

        // Sloth overlay handle to the left
        slothDrawableLeft = (LayerDrawable) this.getResources().getDrawable(R.drawable.sloth_l);

        // The same steps build the left-edge variant, so a side switch only swaps backgrounds.
        shapeB = (GradientDrawable) slothDrawableLeft.findDrawableByLayerId(R.id.shape_background);
        shapeB.setColor(theme.backgroundColor);

        shapeBS1 = (GradientDrawable) slothDrawableLeft.findDrawableByLayerId(R.id.shape_background_shadow_1);
        shapeBS1.setAlpha(alpha);
        shapeBS2 = (GradientDrawable) slothDrawableLeft.findDrawableByLayerId(R.id.shape_background_shadow_2);
        shapeBS2.setAlpha(alpha);

        this.triggerSize = TextSpacing.interpolatePixels(0, theme.triggerIconSize, this.getResources().getDisplayMetrics());
        this.triggerPadding = TextSpacing.interpolatePixels(1, theme.triggerIconMargin, this.getResources().getDisplayMetrics());
    }

    /**
     * Moves the handle background to the chosen edge and puts alignTriggerMargin on the trigger
     * container's inner side: a left margin at the right edge, a right margin at the left edge.
     */
    private void applySide(int side) {
        int backGround;
        int alignMarginLeft = 0;
        int alignMarginRight = 0;
        int gravity;
        if (side == 0) {
            backGround = R.id.ll_sloth;
            gravity = Gravity.RIGHT;
            alignMarginLeft = alignTriggerMargin;
            ViewUtils.setBackground(slothView, slothDrawableRight);
        } else {
            backGround = R.id.ll_sloth;
            gravity = Gravity.LEFT;
            alignMarginRight = alignTriggerMargin;
            ViewUtils.setBackground(slothView, slothDrawableLeft);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(backGround).getLayoutParams();
        params.gravity = gravity;
        findViewById(backGround).setLayoutParams(params);

        LinearLayout.LayoutParams paramsContainer = (LinearLayout.LayoutParams) triggerContainer.getLayoutParams();
        paramsContainer.setMargins(alignMarginLeft, 0, alignMarginRight, 0);
    }

    public void addToWindow() {
        windowAttached = true;
        windowManager.addView(this, overlayLayoutParams);
    }

    final void openDrawer() {
        // A second request during an open slide is ignored; the open listener sets opening when
        // the slide starts.
        if (opening) {
            return;
        }

        // Translation 0 is the fully open position; DrawerOpenListener finishes the state change.
        slideoutContainer.animate().translationX(0)
                .setDuration(350)
                .setListener(new DrawerOpenListener(this))
                .start();
    }

    @Override
    public int getOverlayType() {
        return 1;
    }

    /**
     * Closes the drawer by sliding it back to the full drawerWidth translation over 350 ms; taps,
     * snaps and dismiss also close it through this method.
     */
    @Override
    public void onItemLaunched() {
        if (closing) {
            return;
        }

        int translationX = drawerWidth;
        if (side == 1) {
            translationX = translationX * -1;
        }

        slideoutContainer.animate().translationX(translationX)
                .setDuration(350)
                .setListener(new DrawerCloseListener(this))
                .start();
    }

    @Override
    public void onShortcutClick(long triggerId, long shortcutId) {
        Trigger trigger = findTrigger(triggerId);
        if (trigger != null) {
            try {
                Intent intent = trigger.findShortcut(shortcutId).intent;
                // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
                // setFlags replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                // Any failure while resolving or starting the shortcut is shown as a toast and
                // does not propagate.
                Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getQuickToggleState(int toggleId, boolean force) {
        return callbacks.queryState(toggleId, force);
    }

    @Override
    public void onQuickToggle(int toggleId) {
        callbacks.setState(toggleId);
    }

    /**
     * Linear scan that returns the first trigger with the given id, or null.
     */
    private Trigger findTrigger(long triggerId) {
        for (Trigger trigger : triggers) {
            if (trigger.triggerId == triggerId) {
                return trigger;
            }
        }
        return null;
    }

    /**
     * Only refreshes the drawer's bottom padding; it is called when the offset settles at fully
     * open.
     */
    final void showDrawer() {
        drawer.updateBottomPadding();
    }

    final void collapseDrawer() {
        // Does nothing when the drawer window is not attached.
        if (attached) {
            drawer.scrollToTop();
            // With a translucent theme, the handle was hidden during attach; it is shown again and
            // the drawer fades out over 10 ms, after which RemoveViewListener removes the window.
            if (translucent && !released) {
                slothView.setAlpha(1.0f);
                slothContainer.animate()
                        .alpha(0.0f)
                        .setDuration(10)
                        .setListener(new RemoveViewListener(this))
                        .start();
            } else {
                removeDrawer();

                if (released) {
                    drawer = null;
                }
            }
        }
    }

    /**
     * Takes the drawer window off the screen and resets the state to closed; removeView runs
     * unconditionally, so the drawer must be attached when this is called.
     */
    final void removeDrawer() {
        drawer.setVisibility(View.INVISIBLE);
        windowManager.removeView(drawer);
        attached = false;
        drawerOffset = 0;
    }

    /**
     * Frame step for flings, first posted by the gesture listener: while the scroller runs, it
     * applies the next offset and reposts itself; once the scroller finishes, it settles the
     * drawer.
     */
    @Override
    public void run() {
        if (scroller.isFinished()) {
            if (drawerOffset == drawerWidth) {
                showDrawer();
            } else if (drawerOffset == 0) {
                collapseDrawer();
            } else if (!touching) {
                // Snaps to the nearer end: with a drawerWidth of 300, offset 160 opens the drawer
                // and offset 150 closes it.
                if (drawerOffset > drawerWidth / 2) {
                    openDrawer();
                } else {
                    onItemLaunched();
                }
            }
        } else {
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            if (x != drawerOffset) {
                setScrollOffset(x);
            }
            if (more) {
                post(this);
            }
        }
    }

    @Override
    public void onDismissClicked() {
        callbacks.onSlideEnd();
    }

    final void attachDrawer() {
        if (!attached) {
            attached = true;
            drawer.setVisibility(View.VISIBLE);
            slothContainer.setAlpha(1.0f);

            // Rewrites the flags without FLAG_NOT_TOUCHABLE, which a closing tap may have set, so
            // the drawer accepts touches again.
            fullscreenLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.addView(drawer, fullscreenLayoutParams);

            // A translucent handle is hidden while the drawer is attached; collapseDrawer and a
            // long press restore its alpha.
            if (translucent) {
                slothView.animate()
                        .alpha(0.0f)
                        .setDuration(10)
                        .start();
            }
        }
    }

    /**
     * Clamps the offset to the range 0 to drawerWidth and converts it to a translation: with width
     * 300, offset 350 clamps to 300 and gives translation 0 (open), and offset 120 gives
     * translation 180, negated on the left edge.
     */
    void setScrollOffset(int offset) {
        if (offset > drawerWidth) {
            offset = drawerWidth;
        } else if (offset < 0) {
            offset = 0;
        }
        drawerOffset = offset;
        setDrawerTranslation(drawerWidth - drawerOffset);
    }

    @Override
    public void addTrigger(final Trigger newTrigger) {
        // Triggers already in the list, compared by equals, are ignored.
        if (!triggers.contains(newTrigger)) {
            int previousTriggerAmount = triggers.size();
            triggers.add(newTrigger);
            // The window is resized first; icons after the first one are added 100 ms later by
            // TriggerAddTask.
            updateSize();
            drawer.addTrigger(newTrigger);
            if (previousTriggerAmount == 0) {
                addTriggerIcon(newTrigger);
            } else {
                final Handler handler = new Handler();
                handler.postDelayed(new TriggerAddTask(this, newTrigger), 100);
            }
        }
    }

    /**
     * Always returns null after adding the trigger.
     */
    @Override
    public Notification addTriggerForNotification(Trigger trigger) {
        addTrigger(trigger);
        return null;
    }

    final void updateSize() {
        boolean updated = false;

        // Height grows with the trigger count: triggerSize 48, padding 8, container padding 4,
        // background padding 6 and three triggers give 144 + 48 + 8 + 24 = 224, raised to
        // minHeight if smaller.
        int height = (int) (triggerSize * triggers.size() + (triggerPadding * 2 * triggers.size()) + (triggerContainerPadding * 2) + (backgroundPadding * 4));
        if (height < minHeight) {
            height = (int) minHeight;
        }
        if (height != overlayLayoutParams.height) {
            overlayLayoutParams.height = height;
            updated = true;
        }

        int width = (int) (triggerSize + (triggerContainerPadding * 2) + (backgroundPadding * 2));
        width = width < minWidth ? minWidth : width;
        if (width != overlayLayoutParams.width) {
            overlayLayoutParams.width = width;
            updated = true;
        }

        // New params are sent only when the size changed and the window is attached.
        if (updated && windowAttached) {
            windowManager.updateViewLayout(this, overlayLayoutParams);
        }
    }

    /**
     * A delay of 0 resizes now; any other delay posts a LayoutRefreshTask.
     */
    private void refreshDelayed(int delay) {
        if (delay == 0) {
            updateSize();
        } else {
            final Handler handler = new Handler();
            handler.postDelayed(new LayoutRefreshTask(this), delay);
        }
    }

    void addTriggerIcon(Trigger trigger) {
        final ImageView triggerIcon = new ImageView(getContext());
        // The icon resource is looked up by the name trigger_ followed by the trigger type.
        triggerIcon.setImageResource(LauncherUtils.getDrawableId(getContext(), "trigger_" + trigger.type));
        triggerIcon.setColorFilter(theme.triggerIconColor, PorterDuff.Mode.MULTIPLY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(triggerSize, triggerSize);
        lp.setMargins(0, triggerPadding, 0, triggerPadding);
        triggerIcon.setLayoutParams(lp);
        // Icons are appended in the same order as the triggers list, so removeTrigger can use one
        // index for both.
        triggerIcon.setTag(trigger.triggerId);
        triggerContainer.addView(triggerIcon);
    }

    @Override
    public void removeTrigger(long triggerId) {
        for (int i = 0; i < triggers.size(); i++) {
            Trigger trigger = triggers.get(i);
            // A trigger is only removed while more than one trigger exists.
            if (trigger.triggerId == triggerId && triggers.size() > 1) {
                triggers.remove(i);
                triggerContainer.removeViewAt(i);
                drawer.removeTrigger(triggerId);
                // The handle shrinks one second after the icon is removed.
                refreshDelayed(1000);
                drawer.removeTrigger(triggerId);
            }
        }
    }

    @Override
    public void updateTrigger(Trigger newTrigger) {
        // Matching triggers are updated in place and keep their position and icon; the drawer
        // section is replaced whether or not a match exists.
        for (Trigger trigger : triggers) {
            if (trigger.triggerId == newTrigger.triggerId) {
                trigger.name = newTrigger.name;
                trigger.apps = newTrigger.apps;
                trigger.shortcuts = newTrigger.shortcuts;
            }
        }
        drawer.replaceTriggerSection(newTrigger);
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void dismiss() {
        // released must be set before closing, so that the close path, when it finishes, removes
        // the drawer at once and drops it.
        this.released = true;
        onItemLaunched();
        // Cleared before removal, so later updateSize calls do not touch the removed window.
        windowAttached = false;
        windowManager.removeView(this);
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE hides the handle without removing its window.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTheme(OverlayTheme newTheme) {
        // The handle drawables and icons are rebuilt only when a relevant theme value changed.
        boolean colorAlteredBg = newTheme.backgroundColor != theme.backgroundColor;
        boolean colorAlteredSc = (newTheme.triggerIconColor != theme.triggerIconColor) ||
                (newTheme.triggerIconSize != theme.triggerIconSize) || (newTheme.triggerIconMargin != theme.triggerIconMargin);
        if (colorAlteredBg || colorAlteredSc) {
            applyTheme(newTheme);

            if (colorAlteredBg) {
                if (side == 0) {
                    ViewUtils.setBackground(slothView, slothDrawableRight);
                } else {
                    ViewUtils.setBackground(slothView, slothDrawableLeft);
                }
            }

            if (colorAlteredSc) {
                for (int i = 0; i < triggerContainer.getChildCount(); i++) {
                    ImageView icon = (ImageView) triggerContainer.getChildAt(i);
                    icon.setColorFilter(newTheme.triggerIconColor, PorterDuff.Mode.MULTIPLY);
                    // Icon size and margins follow the new theme, and the window is then resized
                    // to match.
                    icon.getLayoutParams().height = triggerSize;
                    icon.getLayoutParams().width = triggerSize;
                    ((LinearLayout.LayoutParams) icon.getLayoutParams()).setMargins(0, triggerPadding, 0, triggerPadding);
                }
                triggerContainer.requestLayout();
                updateSize();
            }
        }
        // The drawer always takes the new theme; its width may change, so drawerWidth is
        // recomputed and the slideout is returned to the closed translation.
        drawer.updateTheme(newTheme);
        drawerWidth = drawer.getDrawerWidth() - toggleWidthDiff;
        setDrawerTranslation(drawerWidth);
    }

    @Override
    public void updateQuickToggle(long triggerId, int toggleId, int state) {
        drawer.updateQuickToggle(triggerId, toggleId, state);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        // The gesture detector sees every event first; its callbacks may set dragging or attach
        // the drawer before the switch below runs.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                windowYAtDown = overlayLayoutParams.y;
                touchDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The window follows the finger's vertical travel: a window Y of 400 at down
                    // and a finger moving from 900 to 1000 give yPx 500, which is then bounded
                    // through MathUtils.clamp by 0 and usableHeight minus the handle height.
                    yPx = (int) (windowYAtDown + event.getRawY() - touchDownRawY);
                    yPx = MathUtils.clamp(yPx, 0, usableHeight - getHeight());
                    overlayLayoutParams.y = yPx;
                    // Crossing the middle of the screen moves the handle to the other edge and
                    // switches its gravity and background.
                    if (event.getRawX() > screenWidth / 2) {
                        if (side == 1) {
                            overlayLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                            side = 0;
                            applySide(side);
                        }
                    } else {
                        if (side == 0) {
                            overlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            side = 1;
                            applySide(side);
                        }
                    }
                    windowManager.updateViewLayout(this, overlayLayoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    resetDrawer();
                    drawer.setTopOffset(yPx);
                    // Saves the drop position as a percentage: yPx 450 over a usableHeight of 1800
                    // is 25.
                    percentY = (100f / (float) usableHeight) * yPx;
                    settings.setOverlayPosition(side, percentY);
                } else if (attached) {
                    // When no fling is running, the drawer settles as it does in run, but the
                    // fully open and fully closed states are left alone while a slide animation is
                    // in progress.
                    if (scroller.isFinished()) {
                        if (drawerOffset == drawerWidth) {
                            if (!closing && !opening) {
                                showDrawer();
                            }
                        } else if (drawerOffset == 0) {
                            if (!closing && !opening) {
                                collapseDrawer();
                            }
                        } else if (drawerOffset > drawerWidth / 2) {
                            openDrawer();
                        } else {
                            onItemLaunched();
                        }
                    }
                }
                touching = false;
                break;
            default:
                // Other actions are reported as unhandled.
                handled = false;
        }
        return handled;
    }

    @Override
    public void setIconPack(String packageName) {
        drawer.refreshAppIcons(packageName);
    }
}
