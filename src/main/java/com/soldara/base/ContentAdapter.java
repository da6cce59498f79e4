/*
 * Gives a ListView exactly one row, the activity's content view, which is built lazily on the
 * first getView call.
 */
package com.soldara.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter with a single row: the content view of a ScrollHeaderActivity. The view is created
 * once, through createContentView and initListeners, and handed back on every later call.
 */
public class ContentAdapter extends BaseAdapter {
    final ScrollHeaderActivity activity;
    private View contentView;

    public ContentAdapter(ScrollHeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return contentView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; after the first call the stored view is returned unchanged for
        // every call.
        if (contentView == null) {
            contentView = activity.createContentView(parent);
            // initListeners runs only after the view exists and only once, so listeners are
            // attached a single time.
            activity.initListeners();
        }
        return contentView;
    }
}
