/*
 * Immutable Bluetooth device name and address, parcelled as two strings so it can be passed
 * between Android components.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class BtDevice implements Parcelable {

    public final String name;
    public final String address;

    public BtDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * Reads name before address to match writeToParcel; the fields are final, so this constructor
     * is the only way to rebuild one from a Parcel.
     */
    public BtDevice(Parcel in) {
        name = in.readString();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(address);
    }

    public static final Parcelable.Creator<BtDevice> CREATOR = new BtDeviceCreator();
}
