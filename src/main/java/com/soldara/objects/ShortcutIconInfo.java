/*
 * Plain mutable holder for a shortcut's icon and label, plus the package and activity names that
 * identify it.
 */
package com.soldara.objects;

import android.graphics.drawable.Drawable;

/**
 * Holds Shortcut information.
 */
public class ShortcutIconInfo {

    public Drawable icon;
    public String label;
    public String packageName;
    public String activityName;

}
