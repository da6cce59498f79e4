package com.soldara.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.RectEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldara.adapters.SortableAppAdapter;

import java.util.ArrayList;

/**
 * ListView that lets the user reorder rows by long-pressing one and dragging a bitmap of it. Swaps
 * are written into listItems by adapter position and the adapter is then refreshed, so the reorder
 * only shows if listItems is the list the adapter reads.
 */
public class AppSortListView extends ListView {

    private SortChangeListener callback;
    public ArrayList<String> listItems;

    private final int AUTO_SCROLL_DURATION = 150;

    /**
     * Base amount of scroll while auto scrolling
     */
    private final int SCROLL_STEP_DP = 15;
    private int scrollStep = 0;

    private final int stopDelay = 0;

    /**
     * Image of the dragged item, drawn over the list
     */
    BitmapDrawable dragDrawable;

    /**
     * Vibrator used for haptic feedback
     */
    Vibrator vibrator;

    private final int NO_POINTER = -1;

    /**
     * Ids of the dragged row and its current neighbours; -1 when no drag is active.
     */
    long aboveItemId = -1;
    long draggedItemId = -1;
    long belowItemId = -1;

    private final int NO_ITEM_ID = -1;

    /**
     * The multi touch pointer tracked for the drag
     */
    private int activePointerId = NO_POINTER;

    /**
     * Last y position of the tracked pointer
     */
    private int lastTouchY = -1;
    int downY = -1;
    int downX = -1;

    /**
     * Added to the drag position in onTouchEvent and swapDraggedItem; reset to 0 when a swap
     * animation ends while the drag is still going.
     */
    int scrollOffset = 0;

    /**
     * Bounds of the dragged item when the drag started, set in {@link #createDragDrawable(View)}.
     */
    private Rect itemRect;

    /**
     * Current bounds of dragDrawable, used when it is drawn from {@link #dispatchDraw}
     */
    private Rect dragRect;

    /**
     * TypeEvaluator used by the Object animator
     */
    private static final TypeEvaluator<Rect> rectEvaluator = new RectEvaluator();

    /**
     * true while an item is dragged
     */
    boolean dragging = false;

    /**
     * true while the list auto scrolls
     */
    boolean scrolling = false;

    /**
     * Set in {@link AppSortListView#init}; starts the drag when an item is long tapped.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            // first hide the real clicked view
            view.setVisibility(View.INVISIBLE);

            // create dragRect with the bitmap for later use
            dragDrawable = createDragDrawable(view);

            // The id must be stored before the neighbour lookup. That lookup works through visible
            // children only.
            draggedItemId = id;
            // At the first or last row, position - 1 or position + 1 falls outside the list, so
            // the neighbour ids depend on what SortableAppAdapter returns there.
            updateNeighborIds(id);
            dragging = true;
            if (vibrator != null) {
                vibrator.vibrate(50);
            }
            // Consuming the long press keeps ListView from also firing a click for it.
            return true;
        }
    };

    /**
     * Used by swapDraggedItem()/stopDrag() to finish the drop once swap animations are done
     */
    boolean settling = false;
    int settleCount = 0;

    public AppSortListView(Context context) {
        super(context);
        init(context);
    }

    public AppSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        // set the listener of clicking items and start drag
        setOnItemLongClickListener(itemLongClickListener);
        // init runs from every constructor. Calling setOnItemLongClickListener or
        // setOnScrollListener later replaces these and turns off dragging or auto scroll.
        setOnScrollListener(scrollListener);
        float density = context.getResources().getDisplayMetrics().density;
        // scrollStep is the distance passed to smoothScrollBy per auto scroll step; with density
        // 2.0 it is 15 / 2.0 = 7.5, truncated to 7.
        scrollStep = (int) (SCROLL_STEP_DP / density);
    }

    /**
     * OnScrollLister used to initiate auto scroll at configured step
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // keep track of the scroll offset while dragging
            if (dragging && !settling) {
                scrollOffset += view.getFirstVisiblePosition() - firstVisibleItem;
            }
            if (dragRect != null) {
                // Each scroll callback checks dragRect against the edges again, so auto scroll
                // keeps going while the drawable stays at an edge.
                scrolling = autoScroll(dragRect);
            }
        }
    };

    /**
     * Creates the drag drawable and sets itemRect and dragRect from the view's dimensions
     * @param view the View that was tapped for the longClick
     * @return a BitmapDrawable from the view parameter
     */
    private BitmapDrawable createDragDrawable(View view) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int viewTop = view.getTop();
        int viewLeft = view.getLeft();

        Bitmap bitmap = createBorderedBitmap(view);

        BitmapDrawable result = new BitmapDrawable(getResources(), bitmap);
        // getTop/getLeft are relative to this list, so itemRect is in list coordinates. dragRect
        // is a copy, so moving it leaves itemRect as the drag origin.
        itemRect = new Rect(viewLeft, viewTop, viewLeft + viewWidth, viewTop + viewHeight);
        dragRect = new Rect(itemRect);

        // place the drawable at the bounds of the view we used for the bitmap
        result.setBounds(dragRect);
        return result;
    }

    /**
     * Creates a bitmap with a border around it
     * @param view the source to use for the Bitmap. Bitmap is the same size as view
     * @return the bitmap of view with the border drawn on it
     */
    private Bitmap createBorderedBitmap(View view) {
        Bitmap bitmap = captureView(view);
        Canvas canvas = new Canvas(bitmap);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint border = new Paint();
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(0);
        border.setColor(0x00FF0000);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(rect, border);
        return bitmap;
    }

    /**
     * Returns a bitmap constructed from a given view
     *
     * @param view View to get the bitmap from
     * @return a bitmap of view
     */
    private Bitmap captureView(View view) {
        // The bitmap has the view's current size; Bitmap.createBitmap throws if the width or
        // height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void updateNeighborIds(long dragId) {
        int position = getPositionForItemId(dragId);
        SortableAppAdapter adapter = (SortableAppAdapter) getAdapter();
        aboveItemId = adapter.getItemId(position - 1);
        belowItemId = adapter.getItemId(position + 1);
    }

    /**
     * Finds the Views child of this view that have matching itemId
     *
     * @param itemId list item id to check against when iterating over the views
     * @return the view in question
     */
    public View findViewForItemId(long itemId) {
        // We can retrieve the first visible position of the ListView
        // from the superclass
        int first = getFirstVisiblePosition();
        SortableAppAdapter adapter = (SortableAppAdapter) getAdapter();
        // Only attached children are checked, so an id scrolled out of view gives null. The
        // adapter position of child i is first + i.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            int pos = first + i;
            long otherItemId = adapter.getItemId(pos);

            if (otherItemId == itemId) {
                return v;
            }
        }
        return null;
    }

    /**
     * Retrieves the adapter position for an item id
     *
     * @param itemId itemId
     * @return position of item in the list
     */
    public int getPositionForItemId(long itemId) {
        View view = findViewForItemId(itemId);
        if (view == null) {
            return INVALID_POSITION;
        }
        return this.getPositionForView(view);
    }

    /**
     * Draws the dragged item over the normal ListView content.
     *
     * @param canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the dragged image sits on top of the rows.
        super.dispatchDraw(canvas);
        // we draw dragRect over the ListView rendering
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

    /**
     * Touch event logic
     *
     * @param event Touch Event data structure
     * @return false while an item is moved, otherwise the result of the ListView handling
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Masking strips the pointer index so ACTION_POINTER_UP matches for any pointer.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            /**
             * on initial down just save off screen x/y as downX/downY.
             */
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Only the first pointer of the gesture drives the drag; moves of other pointers
                // are ignored.
                activePointerId = event.getPointerId(0);
                break;

            /**
             * User is moving the pinned item
             * call swapDraggedItem() to possibly swap two items.
             */
            case MotionEvent.ACTION_MOVE:

                if (activePointerId != NO_POINTER) {

                    lastTouchY = (int) event.getY(event.findPointerIndex(activePointerId));
                    // downY is rebased to lastTouchY after every swap, so after a swap this is the
                    // distance moved since that swap.
                    int moveY = lastTouchY - downY;
                    if (dragging) {
                        // set dragRect coords to item location + dragged distance
                        int top = itemRect.top + moveY + scrollOffset;
                        int left = itemRect.left;

                        // don't allow dragRect to scroll off the screen
                        int heightLimit = getHeight() - itemRect.height();
                        if (top < 0) {
                            top = 0;
                        } else if (top > heightLimit) {
                            top = heightLimit;
                        }

                        // adjust dragged item location
                        dragRect.offsetTo(left, top);

                        // reset dragRect bounds before invalidating
                        dragDrawable.setBounds(dragRect);

                        // make sure the ListView redraws
                        invalidate();

                        swapDraggedItem();

                        // Auto scroll is re-decided on every move from the new dragRect.
                        scrolling = false;
                        updateScrollState();

                        // Returning before super.onTouchEvent keeps ListView from scrolling or
                        // selecting while a row is dragged.
                        return false;
                    }
                }
                break;

            /**
             * the gesture was cancelled: cancel the drag effort.
             */
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            /**
             * the finger was lifted: finish the drag
             */
            case MotionEvent.ACTION_UP:
                stopDrag();
                // setCallback must be called before the first touch ends. onSortChanged fires on
                // every ACTION_UP, whether or not a row moved.
                callback.onSortChanged();
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                // Example: an action of 0x0106 (POINTER_UP) gives pointer index 1.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                // Only lifting the tracked pointer ends the drag, and no onSortChanged is sent
                // here.
                if (pointerId == activePointerId) {
                    stopDrag();
                }
                break;
            }
        }
        // ListView gets every event except moves during a drag.
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the dragged item with the item above or below it once it is dragged past that item's top,
     * then notifies the adapter so the ListView reorders.
     */
    final void swapDraggedItem() {

        int moveY = lastTouchY - downY;


        // set dragRect coords to item location + dragged distance
        int top = itemRect.top + moveY + scrollOffset;
        View belowView = findViewForItemId(belowItemId);
        View draggedView = findViewForItemId(draggedItemId);
        View aboveView = findViewForItemId(aboveItemId);
        // A swap happens once top passes a neighbour's top. If both apply, the row below wins.
        boolean isAfterNext = belowView != null && top > belowView.getTop();
        boolean isBeforePrev = aboveView != null && top < aboveView.getTop();
        if (isAfterNext || isBeforePrev) {
            long switchId = isAfterNext ? belowItemId : aboveItemId;
            View switchView = isAfterNext ? belowView : aboveView;
            int positionPrev = getPositionForView(draggedView);
            if (switchView == null) {
                updateNeighborIds(draggedItemId);
            } else {

                int positionTarget = getPositionForView(switchView);
                swapItems(listItems, positionPrev, positionTarget);
                ((BaseAdapter) (getAdapter())).notifyDataSetChanged();

                // Rebases the move distance to the swap point, and moves the drag origin by the
                // distance moved so far, so the image stays under the finger.
                itemRect.offset(0, lastTouchY - downY);
                downY = lastTouchY;
                int switchViewStartTop = switchView.getTop();

                // On API 19 and lower the two visibility flags are set the other way round.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                    draggedView.setVisibility(View.VISIBLE);
                    switchView.setVisibility(View.INVISIBLE);
                } else {
                    draggedView.setVisibility(View.INVISIBLE);
                    switchView.setVisibility(View.VISIBLE);
                }
                // The neighbours have changed after the swap and must be read again.
                updateNeighborIds(draggedItemId);

                final ViewTreeObserver observer = getViewTreeObserver();
                // This runs once, after the relayout, when the switched row already has its new
                // top. It removes itself first so later frames don't start new animations.
                observer.addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                observer.removeOnPreDrawListener(this);
                                // count running swap animations
                                // so we can control calls to stopDrag()
                                settleCount++;

                                View switchView = findViewForItemId(switchId);
                                int switchViewNewTop = switchView.getTop();
                                // Starts at the old spot and slides to the new one; old top 200
                                // and new top 320 animate from -120 to 0.
                                TranslateAnimation anim = new TranslateAnimation(0, 0, switchViewStartTop - switchViewNewTop, 0);
                                anim.setDuration(100);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        settleCount--;
                                        // If the finger was lifted during the swaps, the last
                                        // animation to end finishes the deferred stopDrag.
                                        if (!dragging && settleCount == 0) {
                                            stopDrag();
                                        } else {
                                            // the swap animation has stopped,
                                            // reset the scroll offset
                                            scrollOffset = 0;
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                switchView.startAnimation(anim);
                                // Returning true lets this frame draw.
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * Both indexes must be within the list or get/set throw IndexOutOfBoundsException.
     */
    private void swapItems(ArrayList array, int i, int j) {
        Object temp = array.get(i);
        array.set(i, array.get(j));
        array.set(j, temp);
    }


    /**
     * Ends the drag and animates the dragged item into its place
     */
    final void stopDrag() {
        View dragView = findViewForItemId(draggedItemId);
        if (dragging || settling) {
            dragging = false;
            settling = false;
            scrolling = false;
            activePointerId = NO_POINTER;
            // While swap animations run, only settling is set. The final onAnimationEnd calls
            // stopDrag again, and settling lets that call pass the check above.
            if (settleCount != 0) {
                settling = true;
            } else {
                dragRect.offsetTo(itemRect.left, dragView.getTop());
                // Given a single value, ObjectAnimator takes the start from getBounds and calls
                // setBounds with Rects from rectEvaluator until the drawable reaches dragRect.
                ObjectAnimator anim = ObjectAnimator.ofObject(dragDrawable, "bounds", rectEvaluator, dragRect);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The drawable is drawn in dispatchDraw, so the list must redraw on every
                        // frame.
                        invalidate();
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        settleCount = 0;
                        dragView.setVisibility(View.VISIBLE);
                        aboveItemId = NO_ITEM_ID;
                        draggedItemId = NO_ITEM_ID;
                        belowItemId = NO_ITEM_ID;
                        // Clearing the drawable removes the overlay from dispatchDraw, and clearing
                        // dragRect stops auto scroll.
                        dragDrawable = null;
                        dragRect = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                anim.start();
            }

        } else {
            // With no drag or settle in progress, only the flags and pointer are reset.
            cancelDrag();
        }
    }

    /**
     * cleanup of view by removing the dragRect items from
     * the ListView by clearing object state
     */
    private void cancelDrag() {
        // Looked up before the ids are reset to -1.
        View dragView = findViewForItemId(draggedItemId);
        if (dragging) {
            aboveItemId = NO_ITEM_ID;
            draggedItemId = NO_ITEM_ID;
            belowItemId = NO_ITEM_ID;
            dragView.setVisibility(View.VISIBLE);
            dragDrawable = null;
            dragRect = null;
            invalidate();
        }
        dragging = false;
        scrolling = false;
        activePointerId = NO_POINTER;
    }

    /**
     * auto scroll if necessary
     */
    final void updateScrollState() {
        scrolling = autoScroll(dragRect);
    }

    /**
     * Returns true if it started a scroll. It scrolls up when the drawable touches the top and the
     * list is scrolled down. It scrolls down when the drawable touches the bottom and content
     * remains below.
     */
    public boolean autoScroll(Rect dragRect) {
        int offset = computeVerticalScrollOffset();
        int height = getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        int hoverViewTop = dragRect.top;
        int hoverHeight = dragRect.height();

        if (hoverViewTop <= 0 && offset > 0) {
            smoothScrollBy(-scrollStep, 0);
            return true;
        }

        if (hoverViewTop + hoverHeight >= height && (offset + extent) < range) {
            smoothScrollBy(scrollStep, 0);
            return true;
        }
        return false;
    }

    public void setListItems(ArrayList<String> listItems) {
        this.listItems = listItems;
    }
    public void setCallback(SortChangeListener callback) {
        this.callback = callback;
    }
    public void setVibrator(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

}
