package com.soldara.objects;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerRecord {

    /**
     * recordId and endTime stay -1, and enabled stays false, when the three-argument constructor
     * is used.
     */
    public int recordId = -1;
    public int typeId;
    public int subtypeId;
    public long startTime;
    public long endTime = -1;
    public boolean enabled = false;
    public HashMap<String, String> extras = new HashMap<String, String>();

    public TriggerRecord(int recordId, int typeId, int subtypeId, long startTime, long endTime,
                         boolean enabled, String extras)
    {
        this.recordId = recordId;
        this.typeId = typeId;
        this.subtypeId = subtypeId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;

        // Null or empty extras leave the map empty. getString stores every value as text, so
        // {"n":3} stores "3". A parse error is only logged, and entries read before it are kept.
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

    public TriggerRecord(int typeId, int subtypeId, long startTime) {
        this.typeId = typeId;
        this.subtypeId = subtypeId;
        this.startTime = startTime;
    }
}
