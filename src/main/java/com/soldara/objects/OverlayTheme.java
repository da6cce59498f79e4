/*
 * Holds the overlay drawer's theme and carries it in two forms: a Parcel of twelve ints for
 * passing between components, and a JSON object with short keys for storage. The Parcel
 * constructor and writeToParcel must list the fields in the same order, and the JSON constructor
 * and toJson must use the same keys. Changing one side without the other corrupts themes that were
 * already written. A new instance starts with all colours at 0 and all sizes at 100.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colours and sizes of the overlay drawer. Size fields are percentages (0..200, 100 = normal).
 */
public class OverlayTheme implements Parcelable {

    public int backgroundColor;
    public int triggerIconColor;
    public int textColor;
    public int toggleColor;
    public int toggleActiveColor;
    public int toggleInactiveColor;
    /**
     * Sizes default to 100, so a theme built by the no-argument constructor, or read from JSON
     * that lacks these keys, draws at normal size.
     */
    public int triggerIconSize = 100;
    public int triggerIconMargin = 100;
    public int iconSize = 100;
    public int itemPaddingHorizontal = 100;
    public int textSize = 100;
    public int itemPaddingVertical = 100;

    public OverlayTheme() { }

    /**
     * Reads the twelve ints in exactly the order writeToParcel writes them.
     */
    public OverlayTheme(Parcel in) {
        backgroundColor = in.readInt();
        triggerIconColor = in.readInt();
        textColor = in.readInt();
        toggleColor = in.readInt();
        toggleActiveColor = in.readInt();
        toggleInactiveColor = in.readInt();
        triggerIconSize = in.readInt();
        triggerIconMargin = in.readInt();
        iconSize = in.readInt();
        itemPaddingHorizontal = in.readInt();
        textSize = in.readInt();
        itemPaddingVertical = in.readInt();
    }

    /**
     * Keys must match those written by toJson. The toggle colours are -1 (unset) when absent, which
     * SettingsManager.getOverlayTheme fills in; absent sizes stay 100.
     */
    public OverlayTheme(JSONObject themeJson) throws JSONException {
        // The three base colours are required: a missing bgc, tic or txc makes getInt throw
        // JSONException, and no theme is built.
        backgroundColor = themeJson.getInt("bgc");
        triggerIconColor = themeJson.getInt("tic");
        textColor = themeJson.getInt("txc");
        toggleColor = themeJson.optInt("tgc", -1);
        toggleActiveColor = themeJson.optInt("tgca", -1);
        toggleInactiveColor = themeJson.optInt("tgci", -1);
        // optInt falls back to the field's current value, which the initializer has already set to
        // 100.
        triggerIconSize = themeJson.optInt("tis", triggerIconSize);
        triggerIconMargin = themeJson.optInt("tim", triggerIconMargin);
        iconSize = themeJson.optInt("is", iconSize);
        itemPaddingHorizontal = themeJson.optInt("iph", itemPaddingHorizontal);
        textSize = themeJson.optInt("txs", textSize);
        itemPaddingVertical = themeJson.optInt("ipv", itemPaddingVertical);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(backgroundColor);
        out.writeInt(triggerIconColor);
        out.writeInt(textColor);
        out.writeInt(toggleColor);
        out.writeInt(toggleActiveColor);
        out.writeInt(toggleInactiveColor);
        out.writeInt(triggerIconSize);
        out.writeInt(triggerIconMargin);
        out.writeInt(iconSize);
        out.writeInt(itemPaddingHorizontal);
        out.writeInt(textSize);
        out.writeInt(itemPaddingVertical);
    }

    /**
     * Parcelable requires this public static field; Android uses it to rebuild themes written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<OverlayTheme> CREATOR = new OverlayThemeCreator();

    /**
     * These short keys are the stored format (prefs "overlay_theme") read back by the JSON constructor.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject themeJson = new JSONObject();
        themeJson.put("bgc", backgroundColor);
        themeJson.put("tic", triggerIconColor);
        themeJson.put("txc", textColor);
        // Toggle colours are written even while they are still -1, so reading the JSON back
        // restores -1 rather than a colour.
        themeJson.put("tgc", toggleColor);
        themeJson.put("tgca", toggleActiveColor);
        themeJson.put("tgci", toggleInactiveColor);
        themeJson.put("tis", triggerIconSize);
        themeJson.put("tim", triggerIconMargin);
        themeJson.put("is", iconSize);
        themeJson.put("iph", itemPaddingHorizontal);
        themeJson.put("txs", textSize);
        themeJson.put("ipv", itemPaddingVertical);
        return themeJson;
    }
}
