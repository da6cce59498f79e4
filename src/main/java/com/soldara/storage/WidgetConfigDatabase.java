/*
 * Persists per-widget settings in the widgetconfig table of widgetconfig.db through one
 * process-wide helper. Each row ties an app widget id and widget type to a profile, a selected
 * trigger id, a pinned flag and extras saved as JSON text, and rows are converted to and from
 * TriggerRecord. Lookups and deletes are scoped by widget type as well as by widget id. A
 * selected_trigger of -1 means no selection: clearSelectedTrigger resets unpinned selections
 * within one profile, while clearTriggerSelection resets and unpins every widget that points at a
 * given trigger.
 */
package com.soldara.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.soldara.objects.TriggerRecord;

import java.util.HashMap;

import org.json.JSONObject;

public class WidgetConfigDatabase extends SQLiteOpenHelper {

    private static WidgetConfigDatabase instance = null;

    /**
     * Built from the application context on the first call; later calls return the same helper
     * whatever context they pass.
     */
    public static WidgetConfigDatabase getInstance(Context context){
        if(instance == null){
            instance = new WidgetConfigDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private WidgetConfigDatabase(Context context) {
        super(context, "widgetconfig.db", null /* factory */, 1 /* version */);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id becomes the record id used by updateWidgetConfig, and this column
        // order is what cursorToWidgetConfig reads by index.
        db.execSQL("CREATE TABLE widgetconfig (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "widgetId INTEGER, " +
                "widgettype INTEGER, " +
                "profile INTEGER, " +
                "selected_trigger INTEGER, " +
                "trigger_pinned INTEGER, " +
                "config TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertWidgetConfig(TriggerRecord config) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("widgetId", config.widgetId);
        values.put("widgettype", config.widgetType);
        values.put("profile", config.profile);
        values.put("selected_trigger", config.selectedTriggerId);
        values.put("trigger_pinned", config.pinned ? 1 : 0);
        // Extras are saved as JSON text in the config column; pinned is stored as 1 or 0.
        values.put("config", new JSONObject(config.extras).toString());

        db.insert("widgetconfig", null, values);
    }

    public void updateWidgetConfig(TriggerRecord config) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("widgetId", config.widgetId);
        values.put("widgettype", config.widgetType);
        values.put("profile", config.profile);
        values.put("selected_trigger", config.selectedTriggerId);
        values.put("trigger_pinned", config.pinned ? 1 : 0);
        values.put("config", new JSONObject(config.extras).toString());

        // Rows are matched by record id rather than widgetId, so the stored widgetId itself can
        // change in an update.
        db.update("widgetconfig", values, "_id = ?", new String[]{String.valueOf(config.recordId)});
    }

    /**
     * The integer ids are inlined into the SQL. The result is keyed by widgetId, so two rows
     * sharing a widgetId leave only the later one.
     */
    public HashMap<Integer, TriggerRecord> getWidgetConfigs(Integer[] widgetIds, int widgetType) {
        HashMap<Integer, TriggerRecord> configs = new HashMap<>();

        SQLiteDatabase db = getReadableDatabase();

        // Ids are joined into the SQL text, e.g. {4, 9} gives "widgetId in (4,9) AND
        // widgettype=?", and only the type is bound as an argument.
        Cursor cursor = db.query("widgetconfig", null,
                "widgetId in (" + TextUtils.join(",", widgetIds) + ") AND widgettype=?",
                new String[]{String.valueOf(widgetType)},
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TriggerRecord config = cursorToWidgetConfig(cursor);
            if (config != null) {
                configs.put(config.widgetId, config);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return configs;
    }

    public TriggerRecord getWidgetConfig(int widgetId, int widgetType) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("widgetconfig", null, "widgetId= ?  AND widgettype=?", new String[]{String.valueOf(widgetId), String.valueOf(widgetType)}, null, null, null);

        cursor.moveToFirst();
        TriggerRecord config = null;
        // Returns the first matching row, or null when this widget and type have no row.
        if (!cursor.isAfterLast()) {
            config = cursorToWidgetConfig(cursor);
        }
        cursor.close();
        return config;
    }

    public void deleteWidgetConfigs(Integer[] ids, int widgetType) {
        SQLiteDatabase db = getWritableDatabase();
        // Uses the same inlined id list as getWidgetConfigs, limited to one widget type.
        db.delete("widgetconfig", "widgetId in (" + TextUtils.join(",", ids) + ")  AND widgettype=?", new String[]{String.valueOf(widgetType)});
    }

    public void deleteWidgetConfigsByType(int type) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("widgetconfig", "widgettype=?", new String[]{String.valueOf(type)});
    }

    public void clearSelectedTrigger(long currentProfile) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("selected_trigger", -1);
        // Only changes rows in the given profile that have a selection and are not pinned; pinned
        // widgets keep their trigger.
        db.update("widgetconfig", values, "selected_trigger != -1 AND trigger_pinned = 0 AND profile = ?", new String[]{String.valueOf(currentProfile)});
    }

    private TriggerRecord cursorToWidgetConfig(Cursor cursor) {
        // Positions follow the table: 0 _id, 1 widgetId, 2 widgettype, 3 profile, 4
        // selected_trigger, 5 trigger_pinned, 6 config; pinned is true only for exactly 1.
        return new TriggerRecord(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getInt(2),
                cursor.getLong(3),
                cursor.getLong(4),
                cursor.getInt(5) == 1,
                cursor.getString(6)
        );
    }

    public void clearTriggerSelection(long triggerId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("selected_trigger", -1);
        values.put("trigger_pinned", 0);
        // Applies across all profiles and widget types, and clears the pinned flag too, unlike
        // clearSelectedTrigger, which leaves pinned rows alone.
        db.update("widgetconfig", values, "selected_trigger = ?", new String[]{String.valueOf(triggerId)});
    }
}
