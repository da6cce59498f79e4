/*
 * Parcelable.Creator behind Shortcut.CREATOR: createFromParcel hands the Parcel to the Shortcut
 * Parcel constructor, and newArray allocates a Shortcut array of the requested size.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class ShortcutCreator implements Parcelable.Creator<Shortcut> {

    @Override
    public Shortcut createFromParcel(Parcel in) {
        return createShortcut(in);
    }

    public Shortcut createShortcut(Parcel in) {
        return new Shortcut(in);
    }

    @Override
    public Shortcut[] newArray(int size) {
        return newShortcutArray(size);
    }

    public Shortcut[] newShortcutArray(int size) {
        return new Shortcut[size];
    }
}
