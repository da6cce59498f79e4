/*
 * Rebuilds AppInfo objects from parcels by delegating to the AppInfo Parcel constructor.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs AppInfo.CREATOR. newArray returns an array of the given size with every entry null.
 */
final class AppInfoCreator implements Parcelable.Creator<AppInfo> {

    @Override
    public AppInfo createFromParcel(Parcel in) {
        return createAppInfo(in);
    }

    /**
     * Public alias of createFromParcel; both paths reach the same constructor.
     */
    public AppInfo createAppInfo(Parcel in) {
        return new AppInfo(in);
    }

    @Override
    public AppInfo[] newArray(int size) {
        return newAppInfoArray(size);
    }

    public AppInfo[] newAppInfoArray(int size) {
        return new AppInfo[size];
    }
}
