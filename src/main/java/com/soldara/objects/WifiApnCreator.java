package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs WifiApn's CREATOR. newArray returns an array of the given size with every entry null.
 */
final class WifiApnCreator implements Parcelable.Creator<WifiApn> {

    @Override
    public WifiApn createFromParcel(Parcel source) {
        return createWifiApn(source);
    }

    public WifiApn createWifiApn(Parcel source) {
        return new WifiApn(source);
    }

    @Override
    public WifiApn[] newArray(int size) {
        return newWifiApnArray(size);
    }

    public WifiApn[] newWifiApnArray(int size) {
        return new WifiApn[size];
    }

}
