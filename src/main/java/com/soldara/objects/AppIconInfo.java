/*
 * Plain mutable holder that pairs an app's icon drawable with its label and package name.
 */
package com.soldara.objects;

import android.graphics.drawable.Drawable;

/**
 * Holds application information.
 */
public class AppIconInfo {

    public Drawable icon;
    public String label;
    public String packageName;

}
