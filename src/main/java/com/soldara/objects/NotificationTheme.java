/*
 * Holds a notification theme's action count and colour values and converts them two ways. One is a
 * Parcel in a fixed field order, where the Parcel constructor must read exactly what writeToParcel
 * writes. The other is a JSONObject with short keys, written by toJson and read back by the
 * JSONObject constructor. A theme built with no arguments has actionCount 5 and every other field
 * 0.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTheme implements Parcelable {

    /**
     * The only field with a non-zero default; the no-argument constructor leaves it at 5.
     */
    public int actionCount = 5;
    public int backgroundColor;
    public int iconColor;
    public int quickToggleColor;
    public int quickToggleActiveColor;
    public int quickToggleInactiveColor;
    public int pageBackgroundColor;
    public int accentColor;
    public int accentLightAlpha;

    public NotificationTheme() { }

    /**
     * Reads nine ints in the order writeToParcel writes them, so a new field must go at the same
     * position in both methods.
     */
    public NotificationTheme(Parcel in) {
        actionCount = in.readInt();
        backgroundColor = in.readInt();
        iconColor = in.readInt();
        quickToggleColor = in.readInt();
        quickToggleActiveColor = in.readInt();
        quickToggleInactiveColor = in.readInt();
        pageBackgroundColor = in.readInt();
        accentColor = in.readInt();
        accentLightAlpha = in.readInt();
    }

    /**
     * Keys must match those written by toJson. getInt throws on the first missing or non-numeric
     * key. The exception is only logged, so that field and all after it keep their defaults
     * (actionCount 5, the rest 0).
     */
    public NotificationTheme(JSONObject themeJson) {
        try {
            actionCount = themeJson.getInt("acc");
            backgroundColor = themeJson.getInt("bgc");
            iconColor = themeJson.getInt("icc");
            quickToggleColor = themeJson.getInt("qtc");
            quickToggleActiveColor = themeJson.getInt("qtca");
            quickToggleInactiveColor = themeJson.getInt("qtcia");
            pageBackgroundColor = themeJson.getInt("pagbc");
            accentColor = themeJson.getInt("acclr");
            accentLightAlpha = themeJson.getInt("acclrlghta");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order defines the Parcel layout, and the Parcel constructor reads the fields back
        // in the same sequence.
        out.writeInt(actionCount);
        out.writeInt(backgroundColor);
        out.writeInt(iconColor);
        out.writeInt(quickToggleColor);
        out.writeInt(quickToggleActiveColor);
        out.writeInt(quickToggleInactiveColor);
        out.writeInt(pageBackgroundColor);
        out.writeInt(accentColor);
        out.writeInt(accentLightAlpha);
    }

    /**
     * Used by Android to rebuild themes and theme arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NotificationTheme> CREATOR = new NotificationThemeCreator();

    /**
     * Puts each field under the key the JSONObject constructor reads, so a theme passed through
     * toJson and back into that constructor keeps all nine values.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject themeJson = new JSONObject();
        themeJson.put("acc", actionCount);
        themeJson.put("bgc", backgroundColor);
        themeJson.put("icc", iconColor);
        themeJson.put("qtc", quickToggleColor);
        themeJson.put("qtca", quickToggleActiveColor);
        themeJson.put("qtcia", quickToggleInactiveColor);
        themeJson.put("pagbc", pageBackgroundColor);
        themeJson.put("acclr", accentColor);
        themeJson.put("acclrlghta", accentLightAlpha);
        return themeJson;
    }
}
