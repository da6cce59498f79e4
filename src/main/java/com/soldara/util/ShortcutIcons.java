/*
 * Loads a shortcut's icon bitmap either from a file in the app's private files directory or from a
 * named resource in another package, and returns null when neither yields one.
 */
package com.soldara.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.soldara.objects.Shortcut;

import java.io.File;

public class ShortcutIcons {
	static public Bitmap loadShortcutIcon(Shortcut shortcut, Context ctx,
			int imageSize) {
		Bitmap b = null;
		if (shortcut.imageFilename != null) {
			File sourceImage = new File(ctx.getFilesDir(),
					shortcut.imageFilename);
			if (sourceImage.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the dimensions, so calculateInSampleSize can pick a
				// power-of-two reduction before the full decode near imageSize.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(sourceImage.getPath(), options);

				options.inSampleSize = LauncherUtils.calculateInSampleSize(
						options, imageSize, imageSize);

				options.inJustDecodeBounds = false;
				b = BitmapFactory.decodeFile(sourceImage.getPath(), options);
			}
		} else if (shortcut.iconName != null) {
			try {
				Resources iconResources = ctx.getPackageManager()
						.getResourcesForApplication(shortcut.iconPackage);
				// With no type or package given, iconName must be a fully qualified resource name;
				// any failure, including a drawable that is not a BitmapDrawable, is swallowed and
				// leaves null.
				int iconId = iconResources.getIdentifier(shortcut.iconName,
						null, null);
				b = ((BitmapDrawable) iconResources.getDrawable(iconId))
						.getBitmap();
			} catch (Exception e) {

			}
		}
		return b;
	}
}
