/*
 * Parcelable.Creator behind Trigger.CREATOR: createFromParcel hands the Parcel to the
 * package-private Trigger Parcel constructor, and newArray allocates a Trigger array of the
 * requested size.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class TriggerCreator implements Parcelable.Creator<Trigger> {

    @Override
    public Trigger createFromParcel(Parcel in) {
        return createTrigger(in);
    }

    public Trigger createTrigger(Parcel in) {
        return new Trigger(in);
    }

    @Override
    public Trigger[] newArray(int size) {
        return newTriggerArray(size);
    }

    public Trigger[] newTriggerArray(int size) {
        return new Trigger[size];
    }
}
