package com.soldara.adapters;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.soldara.R;
import com.soldara.objects.Shortcut;
import com.soldara.util.LauncherUtils;

import java.io.File;

// AsyncTask to load shortcut icon
public class ShortcutIconLoader extends AsyncTask<String, Bitmap, Bitmap> {
    /**
     * Loads the icon for one grid key off the UI thread. "sc:" keys are looked up in the owner's
     * shortcuts, and any other key is treated as a package name.
     */
    final AppSelectGridAdapter owner;
    private final AppIconHolder holder;
    private String requestKey;

    // Constructor
    public ShortcutIconLoader(AppSelectGridAdapter outer, AppIconHolder holder) {
        owner = outer;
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
    protected Bitmap doInBackground(String... params) {
        Bitmap bmp = null;
        // Kept so onPostExecute can compare it with the holder's current key.
        requestKey = params[0];

        try {
            // Handle shortcuts and regular apps
            if (requestKey.indexOf("sc:") == 0) {
                // Get shortcut id
                long scId = Long.valueOf(requestKey.substring(3));

                // Get shortcut
                Shortcut item = null;
                // Linear search by id. With no match, bmp stays null and the error icon is shown.
                for (Shortcut i : owner.shortcuts) {
                    if (i.shortcutId == scId) {
                        item = i;
                        break;
                    }
                }

                if (item != null) {
                    // If shortcut has a custom icon, get it from internal storage
                    if (item.imageFilename != null) {
                        // enabled chooses between the files dir and the cache dir.
                        File path = new File((item.stored ? owner.context.getFilesDir() : owner.context.getCacheDir()), item.imageFilename);

                        if (path.exists()) {
                            // Create bitmap to store
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first pass reads only the dimensions, so inSampleSize can be
                            // chosen before any pixels are decoded.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path.getPath(), options);
                            options.inSampleSize = LauncherUtils.calculateInSampleSize(options, owner.iconSize, owner.iconSize);
                            options.inJustDecodeBounds = false;
                            bmp = BitmapFactory.decodeFile(path.getPath(), options);
                        }

                        // Shortcut has no custom icon, get icon resource from the other app
                    } else if (item.iconName != null) {
                        // Get resources
                        Resources res = owner.context.getPackageManager().getResourcesForApplication(item.iconPackage);

                        // With a null type and package, getIdentifier needs a fully qualified
                        // name. A lookup that fails leaves bmp null.
                        try {
                            // Get icon from other app's resources, get bitmap from drawable
                            bmp = ((BitmapDrawable) res.getDrawable(res.getIdentifier(
                                    item.iconName, null, null))).getBitmap();
                        } catch (Resources.NotFoundException ignored) {}
                    }
                }

                // It's a regular app
            } else {
                // Get icon from corresponding app; an unknown package has none
                Drawable icon = owner.iconProvider.getIcon(requestKey);
                if (icon != null) {
                    bmp = LauncherUtils.toBitmap(icon, owner.iconSize);
                }
            }

            // Only width is checked, and scaling always produces a square iconSize by iconSize
            // bitmap.
            if (bmp != null) {
                // Resize bitmap
                if (bmp.getWidth() > owner.iconSize) {
                    bmp = Bitmap.createScaledBitmap(bmp, owner.iconSize, owner.iconSize, true);
                }

                // Store image in cache
                // Don't cache unlimited amount of icons
                if (owner.bitmapCache.size() < 100) {
                    // Once 100 entries are cached, any further icons are reloaded each time they
                    // are shown.
                    owner.bitmapCache.put(requestKey, bmp);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves bmp null; for a shortcut that leads to the error icon.
            e.printStackTrace();
        }

        return bmp;
    }

    // Show image in views
    @Override
    protected void onPostExecute(Bitmap bmp) {
        // Make sure we display the correct image (the view might have been recycled)
        if (requestKey.equals(holder.key)) {
            if (bmp != null) {
                holder.icon.setImageBitmap(bmp);
                // Shortcut icon could not be loaded
            } else if (bmp == null && holder.key.contains("sc:")) {
                // Only shortcut keys get the error icon; a failed app icon keeps the placeholder.
                bmp = BitmapFactory.decodeResource(owner.context.getResources(), R.drawable.ico_add_shortcut_error);
                holder.icon.setImageBitmap(bmp);
                holder.icon.setColorFilter(owner.context.getResources().getColor(R.color.shortcut_error));
            }
        }
    }
}
