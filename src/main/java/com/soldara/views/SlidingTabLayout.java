/*
 * Draws a horizontal tab strip tied to a ViewPager. setViewPager builds the tabs from the
 * adapter's page titles and registers a page-change listener. That listener feeds selectedPosition
 * and selectionOffset into onPagerScrolled, which triggers a redraw, and onDraw paints the
 * indicator and dividers from those two fields. setCustomTabView must be called before
 * setViewPager, because the tabs are built only then.
 */
package com.soldara.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager, after Google's SlidingTabLayout sample: one tab per page title, the
 * tabs share the width evenly, a divider sits between tabs and an indicator under the selected
 * tab follows the pager's scrolling. A tab click selects its page.
 */
public class SlidingTabLayout extends LinearLayout {
    private final Paint paint = new Paint();
    private final int indicatorHeight;
    private final int dividerWidth;

    /**
     * Each colour array needs at least one colour, because onDraw picks colours by remainder over
     * the array's length.
     */
    private int[] dividerColors = {0x20000000};
    private int[] indicatorColors = {0xFF33B5E5};
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    /**
     * Page under the indicator and how far (0..1) the pager has scrolled towards the next page.
     */
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; clearing this flag lets the indicator and dividers
        // be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Sizes scale with screen density: at density 2 the indicator is 6 px tall and the
        // dividers 2 px wide. At density 0.75 the divider width would truncate to 0, so it is held
        // at 1 px.
        indicatorHeight = (int) (3 * density);
        dividerWidth = Math.max(1, (int) density);
    }

    /**
     * Colours of the dividers, used in turn from the first divider on.
     */
    public void setDividerColors(int... colors) {
        dividerColors = colors;
        invalidate();
    }

    /**
     * Colours of the selection indicator, used in turn per tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    /**
     * Layout inflated for each tab, and the id of the TextView in it that shows the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old tabs are removed first, so calling this again rebuilds the strip, and passing
        // null leaves it empty.
        removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new TabPageListener());
            selectedPosition = viewPager.getCurrentItem();
            populateTabs();
        }
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                // The custom layout must contain a TextView with tabViewTextViewId, or the title
                // cannot be set.
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                tabView = titleView = new TextView(getContext());
            }
            titleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new TabClickListener(i));
            // A width of 0 with weight 1 gives every tab the same share of the strip's width.
            addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    final void onPagerScrolled(int position, float offset) {
        selectedPosition = position;
        selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int count = getChildCount();
        // Nothing is drawn before any tabs exist, or while the position points past the last tab.
        if (count == 0 || selectedPosition >= count) {
            return;
        }

        // Indicator under the selected tab, moved part of the way to the next tab while scrolling
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        if (selectionOffset > 0f && selectedPosition < count - 1) {
            View next = getChildAt(selectedPosition + 1);
            // Each edge is a blend weighted by the offset: with the selected tab at 0..100, the
            // next at 100..200 and an offset of 0.25, the indicator runs from 25 to 125.
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        // With two colours, tab 3 uses index 1.
        paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        // Dividers between tabs, half the strip's height and centred vertically
        int top = height / 4;
        // For a 48 px strip, top is 12, so each divider spans 12 to 36; the loop stops before the
        // last tab, so no divider follows it.
        for (int i = 0; i < count - 1; i++) {
            View tab = getChildAt(i);
            paint.setColor(dividerColors[i % dividerColors.length]);
            canvas.drawRect(tab.getRight(), top, tab.getRight() + dividerWidth, height - top, paint);
        }
    }

    /**
     * Selects its tab's page.
     */
    private class TabClickListener implements View.OnClickListener {
        final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The pager then reports the change through TabPageListener, which moves the
            // indicator.
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Moves the indicator with the pager. A page selected without scrolling (idle state) moves it
     * at once.
     */
    private class TabPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, the value of SCROLL_STATE_IDLE, so a selection made before any scroll moves
         * the indicator.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onPagerScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already tracks the position,
            // so this only acts in the idle state.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                onPagerScrolled(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }
}
