package com.soldara.objects;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class Shortcut implements Parcelable {

    public long shortcutId;
    public String name;
    public Intent intent;
    public String imageFilename;
    public String iconPackage;
    public String iconName;
    public boolean stored = false;

    public Shortcut() { }

    /**
     * Order mirrors writeToParcel. stored travels as an int, 1 for true.
     */
    public Shortcut(Parcel in) {
        shortcutId = in.readLong();
        name = in.readString();
        intent = in.readParcelable(Intent.class.getClassLoader());
        imageFilename = in.readString();
        iconPackage = in.readString();
        iconName = in.readString();
        stored = in.readInt() == 1;
    }

    /**
     * id and name are required and throw JSONException when absent. An unparsable intent URI is
     * only logged and leaves intent null. The image and icon fields are optional. Every shortcut
     * read from JSON is stored.
     */
    public Shortcut(JSONObject json) throws JSONException {
        shortcutId = json.getLong("id");
        name = json.getString("name");
        try {
            intent = Intent.parseUri(json.getString("intent"), 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (json.has("image_filename")) {
            imageFilename = json.getString("image_filename");
        }
        if (json.has("iconres_package")) {
            iconPackage = json.getString("iconres_package");
        }
        if (json.has("iconres_name")) {
            iconName = json.getString("iconres_name");
        }
        stored = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(shortcutId);
        out.writeString(name);
        out.writeParcelable(intent, flags);
        out.writeString(imageFilename);
        out.writeString(iconPackage);
        out.writeString(iconName);
        out.writeInt(stored ? 1 : 0);
    }

    public static final Parcelable.Creator<Shortcut> CREATOR = new ShortcutCreator();

    /**
     * stored is not written, because the JSON constructor always sets it true. JSONObject.put
     * with a null value removes the key, so unset image and icon fields are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", shortcutId);
        json.put("name", name);
        json.put("intent", intent.toUri(0));
        json.put("image_filename", imageFilename);
        json.put("iconres_package", iconPackage);
        json.put("iconres_name", iconName);
        return json;
    }

}
