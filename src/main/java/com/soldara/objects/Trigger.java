/*
 * Models a trigger: an event type, positional activation filters, attached apps and shortcuts, and
 * an active flag. One constructor rebuilds a trigger from stored text columns, with filters and
 * apps joined by "||" and shortcuts as a JSON array; toJson writes the shortcuts back in that
 * array form. Triggers travel between components as Parcelables. matchEvent compares an incoming
 * TriggerEvent with the filters and uses TriggerUtils.getFilterMask to decide which filters still
 * apply when the event deactivates.
 */
package com.soldara.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for a trigger
 * (listener for a particular system event).
 */
public class Trigger implements Parcelable {

     /**
      * Stays at -1 when the trigger is built by a constructor that takes no id.
      */
     public long triggerId = -1;
     public String name;
     public boolean active;
     public int type;
     /**
      * Filters by position, each compared with the event arg at the same index; a null entry
      * leaves that position unchecked, and a null array checks nothing.
      */
     public String[] activateFilters;
     public String[] apps;
     public boolean defaultName = true;
     /**
      * Starts empty; the column constructor fills it from JSON, and the Parcel constructor
      * replaces it with the list read back.
      */
     public ArrayList<Shortcut> shortcuts = new ArrayList<>();
     /**
      * Not written to the Parcel and not compared by equals or matchesFilters.
      */
     public long profile = 0;

    public Trigger() { }

    public Trigger(long triggerId, String name, boolean active, int type, String activateFilters,
                   String apps, boolean defaultName, String shortcutsJson)
    {
        this.triggerId = triggerId;
        this.name = name;
        this.active = active;
        this.type = type;

        // An empty string leaves the array null rather than holding one empty entry, and "a||b"
        // splits into {"a", "b"}; a null argument throws NullPointerException.
        if (activateFilters.length() > 0) {
            this.activateFilters = activateFilters.split("\\|\\|");
        }
        if (apps.length() > 0) {
            this.apps = apps.split("\\|\\|");
        }

        this.defaultName = defaultName;

        // A null shortcuts string leaves the list empty; if element i fails to parse, only the
        // shortcuts before it are kept.
        if (shortcutsJson != null) {
            try {
                JSONArray shortcutsJsonArr = new JSONArray(shortcutsJson);
                for (int i = 0; i < shortcutsJsonArr.length(); ++i) {
                    JSONObject obj = shortcutsJsonArr.getJSONObject(i);
                    shortcuts.add(new Shortcut(obj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves triggerId at -1 and shortcuts empty.
     */
    public Trigger(String name, boolean active, int type,
            String[] activateFilters, String[] apps, boolean defaultName)
    {
        this.name = name;
        this.active = active;
        this.type = type;
        this.activateFilters = activateFilters;
        this.apps = apps;
        this.defaultName = defaultName;
    }

    public Trigger(long triggerId, String name, boolean active, int type,
                   String[] activateFilters,String[] apps, boolean defaultName)
    {
        this.triggerId = triggerId;
        this.name = name;
        this.active = active;
        this.type = type;
        this.activateFilters = activateFilters;
        this.apps = apps;
        this.defaultName = defaultName;
    }

    /**
     * Order mirrors writeToParcel. profile is not parcelled and comes back as 0.
     */
    Trigger(Parcel in) {
        triggerId = in.readLong();
        name = in.readString();
        active = in.readInt() == 1;
        type = in.readInt();
        activateFilters = in.createStringArray();
        apps = in.createStringArray();
        defaultName = in.readInt() == 1;
        // Passes Shortcut's class loader so the list elements can be rebuilt as Shortcut objects.
        shortcuts = in.readArrayList(Shortcut.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(triggerId);
        out.writeString(name);
        out.writeInt(active ? 1 : 0);
        out.writeInt(type);
        out.writeStringArray(activateFilters);
        out.writeStringArray(apps);
        out.writeInt(defaultName ? 1 : 0);
        // Each Shortcut is written as a Parcelable, and readArrayList in the Parcel constructor
        // reads it back.
        out.writeList(shortcuts);
    }

    // Matches an event to this trigger.
    // Returns NO_MATCH for another type or a differing filter arg,
    // else MATCH_ACTIVATE or MATCH_DEACTIVATE after the event's state.
    public TriggerMatch matchEvent(TriggerEvent event) {
        if (type != event.type) {
            return TriggerMatch.NO_MATCH;
        }

        // On a deactivating event, only the args flagged in the filter mask
        // are checked against the activation filters.
        boolean[] filtersMask = TriggerUtils.getFilterMask(type);

        // Match the event args against the activation filters
        if (activateFilters != null) {
            // Compares only the indexes present in both arrays, so with filters {"x", null} and
            // args {"x"} only index 0 is checked. Extra filters or extra args are ignored.
            for (int i = 0; i < Math.min(activateFilters.length, event.args.length); ++i) {
                String filteredArg = activateFilters[i];
                // On an activating event any mismatch fails the match. On a deactivating event a
                // mismatch fails only where the type's mask is true, so for GEO_FENCE a differing
                // arg at index 1 still passes.
                if (filteredArg != null && !filteredArg.equals(event.args[i])) {
                    // Check the filter mask to see if we need to match this arg with the event
                    if (event.active || (filtersMask != null && filtersMask[i])) {
                        return TriggerMatch.NO_MATCH;
                    }
                }
            }
        }

        // Reached when every compared filter matched or was masked out; the event's own active
        // flag picks the result.
        return event.active ? TriggerMatch.MATCH_ACTIVATE : TriggerMatch.MATCH_DEACTIVATE;
    }

    @Override
    public boolean equals(Object otherObj) {
        if (this == otherObj) {
            return true;
        } else if (otherObj == null) {
            return false;
        } else if (otherObj instanceof Trigger) {
            Trigger other = (Trigger) otherObj;
            // Compares every field except shortcuts and profile, so triggers that differ only in
            // those two are equal.
            return triggerId == other.triggerId
                    && (name == null ? other.name == null : name.equals(other.name))
                    && active == other.active
                    && type == other.type
                    && Arrays.equals(activateFilters, other.activateFilters)
                    && Arrays.equals(apps, other.apps)
                    && defaultName == other.defaultName;
        } else {
            return false;
        }
    }

    // Returns true if the other Trigger has the same type and activation filters.
    public boolean matchesFilters(Object otherObj) {
        if (this == otherObj) {
            return true;
        } else if (otherObj == null) {
            return false;
        } else if (otherObj instanceof Trigger) {
            Trigger other = (Trigger) otherObj;
            // Apps, id, name and defaultName are not compared.
            return type == other.type && Arrays.equals(activateFilters, other.activateFilters);
        } else {
            return false;
        }
    }

    /**
     * Linear scan that returns the first shortcut with this id, or null when none has it.
     */
    public Shortcut findShortcut(long shortcutId) {
        for (Shortcut shortcut : shortcuts) {
            if (shortcut.shortcutId == shortcutId) {
                return shortcut;
            }
        }
        return null;
    }

    public static final Parcelable.Creator<Trigger> CREATOR = new TriggerCreator();

    /**
     * Serialises only the shortcuts, as the JSON array string the column constructor parses; a
     * shortcut whose toJson throws is logged and left out.
     */
    public String toJson() {
        JSONArray shortcutsJson = new JSONArray();
        for (Shortcut shortcut : this.shortcuts) {
            try {
                shortcutsJson.put(shortcut.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return shortcutsJson.toString();
    }
}
