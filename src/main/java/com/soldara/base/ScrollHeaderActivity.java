/*
 * Base activity for screens whose header shrinks as a list scrolls. onCreate loads the header and
 * title dimensions, and onScroll turns the top row's offset into a header height clamped between
 * the minimum and maximum, which it hands to the subclass through setHeaderHeight. The many
 * listener interfaces get empty or false-returning defaults, so a subclass overrides only the
 * callbacks it uses and can still register itself as the list's scroll listener, text watcher or
 * click handler.
 */
package com.soldara.base;

import android.animation.Animator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.dialog.OnAppsSelectedListener;
import com.soldara.dialog.OnTriggerConfiguredListener;

public abstract class ScrollHeaderActivity
        extends BaseActivity
        implements
        Animator.AnimatorListener,
        TextWatcher, View.OnClickListener, AbsListView.OnScrollListener,
        TextView.OnEditorActionListener, OnTriggerConfiguredListener, OnAppsSelectedListener {

    /**
     * Pixel sizes from dimension resources; getDimension's float is truncated by the int cast, and
     * every field stays 0 until onCreate has run.
     */
    protected int headerMaxHeight;
    protected int headerMinHeight;
    protected int titleLabelMarginTop;
    protected int titleMarginTop;
    protected int titleMinMarginTop;
    protected int statusBarOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerMaxHeight = (int) getResources().getDimension(R.dimen.header_max_height);
        headerMinHeight = (int) getResources().getDimension(R.dimen.header_min_height);

        titleLabelMarginTop = (int) getResources().getDimension(R.dimen.header_title_label_margin_top);
        titleMarginTop = (int) getResources().getDimension(R.dimen.header_title_margin_top);
        titleMinMarginTop = (int) getResources().getDimension(R.dimen.header_title_min_margin_top);

        statusBarOffset = (int) getResources().getDimension(R.dimen.statusbar_offset);
    }

    protected abstract View createContentView(ViewGroup parent);

    /**
     * Always receives a value already clamped to the range headerMinHeight to headerMaxHeight.
     */
    protected abstract void setHeaderHeight(int height);

    protected abstract void initListeners();

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int height;

        // retrieve the current top-most item
        View mostTopItem = absListView.getChildAt(0);

        // An empty list has no child 0, so the header keeps its current height.
        if (mostTopItem != null) {

            // Example with max 300 and min 100: item 0 at top -120 gives height 120 and header
            // 180; item 3 at top -50 gives 350 and then -50, clamped to 100; item 0 at top 20
            // gives -20 and then 320, clamped to 300.
            if (firstVisibleItem == 0) {
                // if we are currently still scrolling within the first cell, simply
                // return top (0 minus top)
                height = -mostTopItem.getTop();
            } else {
                // if the first visible item is any other than #0, we shall assume she is scrolled totally, in order to make sure
                // the header is set to minHeight
                height = -mostTopItem.getTop() + headerMaxHeight;
            }

            // invert the scrolled value to end up with a number between 0 and maxHeight
            int calculatedHeight = headerMaxHeight - height;

            // ensure we limit our number
            if (calculatedHeight > headerMaxHeight) {
                calculatedHeight = headerMaxHeight;
            } else if (calculatedHeight < headerMinHeight) {
                calculatedHeight = headerMinHeight;
            }

            // Called on every scroll callback, even when the value has not changed.
            setHeaderHeight(calculatedHeight);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    /**
     * Returning false leaves the editor action unhandled, so the system's default handling still
     * runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The premium callbacks are left empty here; subclasses that show premium content override
     * them.
     */
    @Override
    protected void onPremiumEnabled() {

    }

    @Override
    protected void onPremiumDisabled() {

    }

    @Override
    protected void onPremiumChanged(boolean val) {

    }

    @Override
    public void onAppsSelected(String[] pkg) {

    }
}
