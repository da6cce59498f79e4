/*
 * Builds the theme editor's two pager pages: position 0 inflates the color tab and position 1 the
 * size tab. On inflation the found views are written into the activity's fields, the activity
 * refreshes them from its current values, and only then is the activity registered as click or
 * seekbar listener. Those activity fields therefore stay unset until the matching page has been
 * instantiated. Each page view is added to and removed from the container directly and doubles as
 * the key object the pager tracks.
 */
package com.soldara;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

class ThemeEditorPagerAdapter extends PagerAdapter {

    /**
     * Supplies the inflater and resources, and receives the view references and the listener roles
     * for both pages.
     */
    final OverlayThemeEditorActivity activity;

    ThemeEditorPagerAdapter(OverlayThemeEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Only positions 0 and 1 assign a view, which matches the page count of two.
        View pageView = null;

        if (position == 0) {
            pageView = activity.getLayoutInflater().inflate(R.layout.themeeditor_tab_1, collection, false);

            // get the color views
            activity.triggerIconColorView = (ImageView)pageView.findViewById(R.id.iv_trigger_icon_color);
            activity.textColorView = (ImageView)pageView.findViewById(R.id.iv_text_color);
            activity.drawerColorView = (ImageView)pageView.findViewById(R.id.iv_background_color);
            activity.toggleActiveColorView = (ImageView)pageView.findViewById(R.id.iv_toggle_color_active);
            activity.toggleInactiveColorView = (ImageView)pageView.findViewById(R.id.iv_toggle_color_inactive);
            // Runs after all five color views are stored in the activity, so they are already set
            // for this page when it is called.
            activity.updateColorFilters();

            // wire up the color click events
            pageView.findViewById(R.id.ll_trigger_icon_color).setOnClickListener(activity);
            pageView.findViewById(R.id.ll_text_color).setOnClickListener(activity);
            pageView.findViewById(R.id.ll_drawer_color).setOnClickListener(activity);
            pageView.findViewById(R.id.ll_toggle_color_active).setOnClickListener(activity);
            pageView.findViewById(R.id.ll_toggle_color_inactive).setOnClickListener(activity);
        }
        else if (position == 1) {
            // Inflated with attachToRoot false; the view is attached to the container explicitly
            // further down.
            pageView = activity.getLayoutInflater().inflate(R.layout.themeeditor_tab_2, collection, false);

            // get the seekbar instances
            activity.triggerIconSizeBar = (SeekBar)pageView.findViewById(R.id.sb_trigger_icon_size);
            activity.triggerIconSpacingBar = (SeekBar)pageView.findViewById(R.id.sb_trigger_icon_spacing);
            activity.appIconSizeBar = (SeekBar)pageView.findViewById(R.id.sb_app_icon_size);
            activity.appIconSpacingBar = (SeekBar)pageView.findViewById(R.id.sb_app_icon_spacing);
            activity.appNameSizeBar = (SeekBar)pageView.findViewById(R.id.sb_app_name_size);
            activity.appIconPaddingBar = (SeekBar)pageView.findViewById(R.id.sb_app_icon_padding);

            // get the corresponding text views
            activity.triggerIconSizeText = (TextView)pageView.findViewById(R.id.tv_trigger_icon_size);
            activity.triggerIconSpacingText = (TextView)pageView.findViewById(R.id.tv_trigger_icon_spacing);
            activity.appIconSizeText = (TextView)pageView.findViewById(R.id.tv_app_icon_size);
            activity.appIconSpacingText = (TextView)pageView.findViewById(R.id.tv_app_icon_spacing);
            activity.appNameSizeText = (TextView)pageView.findViewById(R.id.tv_app_name_size);
            activity.appIconPaddingText = (TextView)pageView.findViewById(R.id.tv_app_icon_padding);

            // initialize the size editor
            activity.updateSizeBars();

            // set up the listeners
            activity.triggerIconSizeBar.setOnSeekBarChangeListener(activity);
            // Listeners are attached after updateSizeBars, so any progress set during
            // initialization does not call back into the activity.
            activity.triggerIconSpacingBar.setOnSeekBarChangeListener(activity);
            activity.appIconSizeBar.setOnSeekBarChangeListener(activity);
            activity.appIconSpacingBar.setOnSeekBarChangeListener(activity);
            activity.appNameSizeBar.setOnSeekBarChangeListener(activity);
            activity.appIconPaddingBar.setOnSeekBarChangeListener(activity);
        }

        // Needed because inflation did not attach the view; the returned view is the object later
        // passed to isViewFromObject and destroyItem.
        collection.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so the cast holds.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // Fixed at two pages; instantiateItem and getPageTitle handle exactly positions 0 and 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison suffices because instantiateItem returns the page view itself as its
        // key.
        return (view == object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 or 1 gets this empty title.
        String title = "";
        switch (position) {
            case 0:
                title = activity.getResources().getString(R.string.tab_title_colors);
                break;
            case 1:
                title = activity.getResources().getString(R.string.tab_title_size);
                break;
        }
        return title;
    }
}
