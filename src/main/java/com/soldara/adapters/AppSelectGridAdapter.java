/*
 * Feeds a sticky-header grid where the user picks quick toggles, shortcuts and installed apps, up
 * to a maximum count. Positions run in one flat sequence: quick toggles, then shortcuts, then one
 * add-shortcut card, then apps; the first three form header 0 and apps form header 1. Each cell
 * gets a string key (toggle, shortcut or package) that drives both its selection state and its
 * icon lookup. Shortcut and app icons come from a bitmap cache or, on a miss, from a background
 * loader that reads this adapter's fields and writes results back into the cache.
 */
package com.soldara.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldara.R;
import com.soldara.objects.AppInfo;
import com.soldara.objects.QuickToggleUtils;
import com.soldara.objects.Shortcut;
import com.soldara.util.IconPackManager;
import com.soldara.util.ToastHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Adapter for the app grid.
 * <p/>
 * Provides and caches app icons and handles selection.
 */
public class AppSelectGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
    final Context context;
    /**
     * Filled by the background icon loader, keyed by shortcut key or package name, and capped by
     * it at 100 entries; getView reads it first to skip a reload.
     */
    final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    final IconPackManager iconProvider;
    final int iconSize;
    /**
     * Package-visible, like context, iconProvider and iconSize, because the icon loader reads them
     * from its background thread.
     */
    final ArrayList<Shortcut> shortcuts;
    private final ArrayList<AppInfo> apps;
    private final LayoutInflater inflater;
    private final int maxSelection;
    /**
     * Keys in the order they were chosen; a list rather than a set, so getSelectedKeys returns
     * them in that order.
     */
    private final ArrayList<String> selectedKeys = new ArrayList<>();
    private final int iconPadding;
    /**
     * Its length fixes how many leading positions are quick toggles.
     */
    private final int[] quickToggleIds;

    public AppSelectGridAdapter(Context context, LayoutInflater inflater, ArrayList<AppInfo> apps, String[] selectedKeys,
                                ArrayList<Shortcut> shortcuts, int maxSelection, IconPackManager iconProvider) {
        this.context = context;
        this.inflater = inflater;
        this.maxSelection = maxSelection;
        this.apps = apps;
        quickToggleIds = QuickToggleUtils.getQuickToggleIds();
        this.shortcuts = shortcuts;
        this.iconProvider = iconProvider;

        if (selectedKeys != null) {
            Collections.addAll(this.selectedKeys, selectedKeys);
        }

        // Get icon size
        Resources resources = context.getResources();
        iconSize = (int) resources.getDimension(R.dimen.app_grid_icon_size);
        int iconPaddingPercent = context.getResources().getInteger(R.integer.config_quick_toggle_icon_padding_percent);
        // Padding as a percent of the icon size, e.g. a 48 px icon at 25 percent gives 12 px on
        // each side.
        iconPadding = (int) (iconSize / 100f * iconPaddingPercent);
    }

    // Number of items
    @Override
    public int getCount() {
        // Example: 3 toggles, 2 shortcuts and 10 apps give 16 cells: positions 0-2 are toggles,
        // 3-4 shortcuts, 5 the add card and 6-15 apps.
        return quickToggleIds.length + shortcuts.size() + 1 + apps.size(); // + 1 for add shortcut item
    }

    // Get item for a position
    @Override
    public Object getItem(int position) {
        // Only app positions map to an entry here; with 3 toggles and 2 shortcuts, position 7
        // yields apps.get(1).
        return apps.get(position - quickToggleIds.length - shortcuts.size() - 1);
    }

    // Get item id for position
    @Override
    public long getItemId(int position) {
        return position;
    }

    // Get view for position
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        AppIconHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.gridviewitem_app, parent, false);
            holder = new AppIconHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.iv_app_icon);
            holder.name = (TextView) rowView.findViewById(R.id.tv_app_name);
            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (AppIconHolder) rowView.getTag();
        }

        // Set data
        if (position < quickToggleIds.length) {
            // Quick toggle
            int id = quickToggleIds[position];
            // Same key format that toggleSelection builds, so the selection check below matches
            // it.
            holder.key = "qt:" + id;
            holder.name.setText(QuickToggleUtils.getQuickToggleName(context, id));
            holder.icon.setImageResource(QuickToggleUtils.getToggleIconRes(id, 1));
            // The tint, background and padding set here stay on the view when it is recycled,
            // which is why every other branch resets them.
            holder.icon.setColorFilter(context.getResources().getColor(R.color.theme_toggle_active_default), PorterDuff.Mode.MULTIPLY);
            holder.icon.setBackgroundResource(R.drawable.bg_toggle);
            holder.icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        } else if (position >= quickToggleIds.length && position < quickToggleIds.length + shortcuts.size()) {
            // Show shortcut item
            Shortcut item = shortcuts.get(position - quickToggleIds.length);
            holder.key = "sc:" + item.shortcutId;
            holder.name.setText(item.name);
            holder.icon.setColorFilter(null);
            holder.icon.setBackgroundDrawable(null);
            holder.icon.setPadding(0, 0, 0, 0);

            // Get icon (on background thread)
            if (bitmapCache.containsKey(holder.key)) {
                // A cache hit shows the bitmap directly and starts no task.
                holder.icon.setImageBitmap(bitmapCache.get(holder.key));
            } else {
                // On a miss the loader shows a placeholder, decodes the icon, caches it while the
                // cache holds fewer than 100 entries, and sets it only if this holder still
                // carries the same key.
                new ShortcutIconLoader(AppSelectGridAdapter.this, holder).execute(holder.key);
            }
        } else if (position == (quickToggleIds.length + shortcuts.size())) {
            // Add shortcut card
            holder.key = null;
            // The add card's key is null, so the loader's key check fails for any task this
            // recycled view started earlier, and that task leaves the card's icon alone.
            holder.name.setText(R.string.dialog_select_apps_add_shortcut);
            holder.icon.setImageResource(R.drawable.ico_add_shortcut);
            holder.icon.setColorFilter(context.getResources().getColor(R.color.sloth_c), PorterDuff.Mode.SRC_IN);
            holder.icon.setBackgroundDrawable(null);
            holder.icon.setPadding(0, 0, 0, 0);
        } else {
            // Show installed apps item
            AppInfo item = apps.get(position - quickToggleIds.length - shortcuts.size() - 1);
            // Apps are keyed by bare package name, which the loader treats as an app because it
            // lacks the shortcut prefix.
            holder.key = item.packageName;
            holder.name.setText(item.label);
            holder.icon.setColorFilter(null);
            holder.icon.setBackgroundDrawable(null);
            holder.icon.setPadding(0, 0, 0, 0);

            // Get icon (on background thread)
            if (bitmapCache.containsKey(item.packageName)) {
                holder.icon.setImageBitmap(bitmapCache.get(item.packageName));
            } else {
                new ShortcutIconLoader(AppSelectGridAdapter.this, holder).execute(item.packageName);
            }
        }

        // Set selection state
        if (selectedKeys.contains(holder.key)) {
            // Activated state is set on every call, since a recycled view may carry the previous
            // cell's state.
            rowView.setActivated(true);
        } else {
            rowView.setActivated(false);
        }

        return rowView;
    }

    // Toggle's selection state
    public int toggleSelection(View rowView, int position) {
        // Get corresponding key of position
        String key;
        if (position < quickToggleIds.length) {
            // Rebuilds the key getView assigned to this position from the same ranges; app keys
            // skip one extra slot for the add card.
            key = "qt:" + quickToggleIds[position];
        } else if (position >= quickToggleIds.length && position < quickToggleIds.length + shortcuts.size()) {
            key = "sc:" + shortcuts.get(position - quickToggleIds.length).shortcutId;
        } else {
            key = apps.get(position - quickToggleIds.length - shortcuts.size() - 1).packageName;
        }

        // Selected keys toggle off; unselected ones are added only while fewer than maxSelection
        // are chosen. With a max of 4 and 4 chosen, a fifth tap shows a toast and changes nothing.
        if (selectedKeys.contains(key)) {
            // If app is already selected, deselect
            rowView.setActivated(false);
            selectedKeys.remove(key);
        } else {
            // If number of already selected apps is below max
            if (selectedKeys.size() < maxSelection) {
                rowView.setActivated(true);
                selectedKeys.add(key);
            } else {
                // Maximum number of apps selected, show toast
                ToastHelper.showToastResource(context, R.string.dialog_select_apps_limit_reached);
            }
        }

        // Returns the count after the change, unchanged when the limit was hit.
        return selectedKeys.size();
    }

    // Get selected apps
    public String[] getSelectedKeys() {
        // Copies the list into a new array, so later toggles do not change what the caller
        // received.
        String[] selectedKeysArray = new String[selectedKeys.size()];

        int i = 0;
        for (String key : selectedKeys) {
            selectedKeysArray[i] = key;
            i++;
        }

        return selectedKeysArray;
    }

    // StickyGridHeaders API
    @Override
    public int getCountForHeader(int header) {
        // Header 0 spans toggles, shortcuts and the add card; the two counts add up to getCount.
        return (header == 0) ? quickToggleIds.length + shortcuts.size() + 1 : apps.size();
    }

    @Override
    public int getNumHeaders() {
        return 2; // Quick toggles and shortcuts, installed apps
    }

    @Override
    public View getHeaderView(int section, View rowView, ViewGroup parent) {
        HeaderHolder holder = null;

        // Create view (initial loading)
        if (rowView == null) {
            rowView = this.inflater.inflate(R.layout.appgrid_header, parent, false);
            holder = new HeaderHolder(this);
            holder.title = (TextView) rowView.findViewById(R.id.tv_header_text);
            rowView.setTag(holder);
        }

        // Recycle view
        if (holder == null) {
            holder = (HeaderHolder) rowView.getTag();
        }

        // Update the TextView Header Section
        if (section == 0) {
            holder.title.setText(R.string.dialog_select_apps_heading_quick_toggle_shortcuts);
        } else {
            holder.title.setText(R.string.dialog_select_apps_heading_apps);
        }

        return rowView;
    }
}
