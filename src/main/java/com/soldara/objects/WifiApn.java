/*
 * An immutable pair of a Wi-Fi network id and an SSID that can be passed in a Parcel.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A configured Wi-Fi network: its network id and SSID.
 */
public class WifiApn implements Parcelable {

    public final int networkId;
    public final String ssid;

    public WifiApn(int networkId, String ssid) {
        this.networkId = networkId;
        this.ssid = ssid;
    }

    /**
     * Fields are read in the same order writeToParcel writes them: networkId, then ssid.
     */
    public WifiApn(Parcel in) {
        networkId = in.readInt();
        // readString returns null when writeString was given null, so a missing SSID survives the
        // round trip.
        ssid = in.readString();
    }

    @Override
    public int describeContents() {
        // Only an int and a string are written, with no file descriptors, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(networkId);
        out.writeString(ssid);
    }

    /**
     * Rebuilds networks through the Parcel constructor above.
     */
    public static final Parcelable.Creator<WifiApn> CREATOR = new WifiApnCreator();
}
