/*
 * Holds a widget's record: widget id and type, profile, selected trigger id, pinned flag and a map
 * of string extras. The full constructor rebuilds a stored record and parses extras from a JSON
 * object string. The three-argument constructor starts a new record with default values.
 */
package com.soldara.objects;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerRecord {

    /**
     * recordId and selectedTriggerId stay -1, and pinned stays false, when the three-argument
     * constructor is used.
     */
    public int recordId = -1;
    public int widgetId;
    public int widgetType;
    public long profile;
    public long selectedTriggerId = -1;
    public boolean pinned = false;
    public HashMap<String, String> extras = new HashMap<String, String>();

    public TriggerRecord(int recordId, int widgetId, int widgetType, long profile, long selectedTriggerId,
                         boolean pinned, String extras)
    {
        this.recordId = recordId;
        this.widgetId = widgetId;
        this.widgetType = widgetType;
        this.profile = profile;
        this.selectedTriggerId = selectedTriggerId;
        this.pinned = pinned;

        // Null or empty extras leave the map empty. If parsing fails, the error is logged and only
        // the keys copied before the failure are kept, which is none when the string itself is
        // malformed.
        if (extras != null && extras.length() > 0) {
            try {
                JSONObject extrasJson = new JSONObject(extras);
                Iterator<String> keys = extrasJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = extrasJson.getString(key);
                    this.extras.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public TriggerRecord(int widgetId, int widgetType, long profile) {
        this.widgetId = widgetId;
        this.widgetType = widgetType;
        this.profile = profile;
    }
}
