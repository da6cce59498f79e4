/*
 * Carries an app's label and package name, passes between Android components as a Parcelable, and
 * sorts lists of itself by label without regard to case.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * Information about a launchable app
 */
public class AppInfo implements Parcelable, Comparator<AppInfo> {

    public String label = "";
    public String packageName = "";

    public AppInfo() {

    }

    /**
     * Reads label before package name, the order writeToParcel writes them; changing one side
     * alone swaps the two values.
     */
    public AppInfo(Parcel in) {
        label = in.readString();
        packageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        out.writeString(packageName);
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new AppInfoCreator();

    @Override
    public int compare(AppInfo lhs, AppInfo rhs) {
        return compareByLabel(lhs, rhs);
    }

    public int compareByLabel(AppInfo lhs, AppInfo rhs) {
        // Case-insensitive, so "mail" and "Mail" compare as 0; a null label on either side throws
        // NullPointerException.
        return lhs.label.compareToIgnoreCase(rhs.label);
    }
}
