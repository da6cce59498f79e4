package com.soldara.adapters;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.soldara.R;

// AsyncTask to load app icon
public class AppIconLoader extends AsyncTask<String, Drawable, Drawable> {
    /**
     * Loads the icon from PackageManager on every request, with no caching.
     */
    final AppListAdapter outer;
    private final AppListHolder holder;
    private String packageName;

    // Constructor
    public AppIconLoader(AppListAdapter outer, AppListHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    // Show placeholder before load
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        holder.icon.setImageResource(R.drawable.ico_placeholder);
    }

    // Load icon on background thread
    @Override
    protected Drawable doInBackground(String... params) {
        Drawable icon = null;

        packageName = params[0];

        // Load icon
        try {
            // An unknown package logs and returns null, so the placeholder stays.
            icon = outer.context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }

    // Show image in views
    @Override
    protected void onPostExecute(Drawable icon) {
        // Make sure we display the correct image (the view might have been recycled)
        if (holder.key.equals(packageName) && icon != null) {
            // Applied only if the holder still shows this package and an icon was found.
            holder.icon.setImageDrawable(icon);
        }
    }
}
