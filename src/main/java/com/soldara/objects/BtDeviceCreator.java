/*
 * Parcelable.Creator behind BtDevice.CREATOR: createFromParcel hands the Parcel to the BtDevice
 * Parcel constructor, and newArray allocates a BtDevice array of the requested size with null
 * slots.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class BtDeviceCreator implements Parcelable.Creator<BtDevice> {

    @Override
    public BtDevice createFromParcel(Parcel in) {
        return createBtDevice(in);
    }

    public BtDevice createBtDevice(Parcel in) {
        return new BtDevice(in);
    }

    @Override
    public BtDevice[] newArray(int size) {
        return newBtDeviceArray(size);
    }

    public BtDevice[] newBtDeviceArray(int size) {
        return new BtDevice[size];
    }
}
