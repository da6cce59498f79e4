/*
 * Parcelable.Creator for OverlayTheme: createFromParcel hands the Parcel to the OverlayTheme
 * Parcel constructor, and newArray allocates an OverlayTheme array of the requested size.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class OverlayThemeCreator implements Parcelable.Creator<OverlayTheme> {

    @Override
    public OverlayTheme createFromParcel(Parcel in) {
        return createOverlayTheme(in);
    }

    public OverlayTheme createOverlayTheme(Parcel in) {
        return new OverlayTheme(in);
    }

    @Override
    public OverlayTheme[] newArray(int size) {
        return newOverlayThemeArray(size);
    }

    public OverlayTheme[] newOverlayThemeArray(int size) {
        return new OverlayTheme[size];
    }
}
