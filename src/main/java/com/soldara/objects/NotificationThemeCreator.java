/*
 * Parcelable.Creator behind NotificationTheme.CREATOR: createFromParcel hands the Parcel to the
 * NotificationTheme Parcel constructor, and newArray allocates a NotificationTheme array of the
 * requested size with null slots.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationThemeCreator implements Parcelable.Creator<NotificationTheme> {

    @Override
    public NotificationTheme createFromParcel(Parcel in) {
        return createNotificationTheme(in);
    }

    public NotificationTheme createNotificationTheme(Parcel in) {
        return new NotificationTheme(in);
    }

    @Override
    public NotificationTheme[] newArray(int size) {
        return newNotificationThemeArray(size);
    }

    public NotificationTheme[] newNotificationThemeArray(int size) {
        return new NotificationTheme[size];
    }
}
