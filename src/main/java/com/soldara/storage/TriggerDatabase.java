/*
 * Stores user triggers in one SQLite table inside soldara.db, reached through a single
 * process-wide helper built on the application context. Inserts and updates flatten a Trigger into
 * columns, joining its activateFilters and apps with "||" and saving its toJson output in
 * shortcuts, while every read rebuilds a Trigger from a cursor row by column position. Schema
 * version 2 added the shortcuts column, which onUpgrade appends to version-1 databases. Queries
 * select triggers by id, by status 1 for enabled ones, or by package name within apps.
 */
package com.soldara.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.soldara.objects.Trigger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TriggerDatabase extends SQLiteOpenHelper {

    private static TriggerDatabase instance = null;

    /**
     * The first call creates the helper from the application context, so keeping it for the whole
     * process does not hold on to the caller's Activity; later calls return the same helper
     * whatever context they pass.
     */
    public static TriggerDatabase getInstance(Context context) {
        if(instance == null){
            instance = new TriggerDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private TriggerDatabase(Context context) {
        super(context, "soldara.db", null /* factory */, 2 /* version */);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is what cursorToTrigger reads by index, since every query passes null
        // columns and receives all columns in table order.
        db.execSQL("CREATE TABLE trigger (" +
                "_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "status INTEGER, " +
                "type INTEGER, " +
                "config TEXT, " +
                "apps TEXT, " +
                "hasautoname INTEGER, " +
                "shortcuts TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled; ALTER TABLE appends shortcuts as the last column,
        // so it sits at index 7 just as on a fresh install.
        if(oldVersion == 1 && newVersion == 2){
            db.execSQL("ALTER TABLE trigger ADD COLUMN shortcuts TEXT");
        }
    }

    /**
     * Column names differ from Trigger fields: "config" holds activateFilters and "hasautoname"
     * holds defaultName. Insert returns the new row id, or -1 on failure.
     */
    public long insertTrigger(Trigger trigger) {
        SQLiteDatabase db = getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        values.put("name", trigger.name);
        // Status is stored as 1 or 0, and the enabled queries match only 1.
        values.put("status", trigger.active ? 1 : 0);
        values.put("type", trigger.type);
        values.put("config", TextUtils.join("||", trigger.activateFilters));
        values.put("apps", TextUtils.join("||", trigger.apps));
        values.put("hasautoname", trigger.defaultName ? 1 : 0);
        values.put("shortcuts", trigger.toJson());
        // Insert the new row, returning the primary key value of the new row
        return db.insert("trigger", null, values);
    }

    public ArrayList<Trigger> getAllTriggers() {
        ArrayList<Trigger> triggers = new ArrayList<Trigger>();

        SQLiteDatabase db = getReadableDatabase();

        // Null columns select every column in table order, which is the order cursorToTrigger
        // depends on.
        Cursor cursor = db.query("trigger", null, null, null, null, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Trigger trigger = cursorToTrigger(cursor);
            if (trigger != null) {
                triggers.add(trigger);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return triggers;
    }

    public HashMap<Long, Trigger> getEnabledTriggerMap() {
        HashMap<Long, Trigger> triggers = new HashMap<Long, Trigger>();
        SQLiteDatabase db = getReadableDatabase();

        // Keyed by triggerId, so callers can look an enabled trigger up directly by its id.
        Cursor cursor = db.query("trigger", null, "status = 1", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Trigger trigger = cursorToTrigger(cursor);
            if (trigger != null) {
                triggers.put(trigger.triggerId, trigger);
            }

            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return triggers;
    }

    public Trigger getTrigger(long id) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("trigger", null, "_id = ?", new String[]{ String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        Trigger trigger = null;
        // Returns null when no row has that id.
        if (!cursor.isAfterLast()) {
            trigger = cursorToTrigger(cursor);
        }
        cursor.close();
        return trigger;
    }

    public boolean deactivateTriggersByType(Integer[] triggerTypes) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 0);
        // Type codes are inlined, e.g. {2, 5} gives "type in (2,5) and status = 1"; the result is
        // true only when at least one active trigger was switched off.
        String selectionSpec = "type in (" + TextUtils.join(",", triggerTypes) + ") and status = 1";
        return db.update("trigger", values, selectionSpec, new String[0]) > 0;
    }

    public boolean updateTrigger(Trigger trigger) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("name", trigger.name);
        values.put("status", trigger.active ? 1 : 0);
        values.put("type", trigger.type);
        // A null filter array is stored as an empty string rather than passed to join.
        values.put("config", trigger.activateFilters != null ? TextUtils.join("||", trigger.activateFilters) : "");
        values.put("apps", TextUtils.join("||", trigger.apps));
        values.put("hasautoname", trigger.defaultName ? 1 : 0);
        values.put("shortcuts", trigger.toJson());
        // Update the row, returning whether any row was changed
        return db.update("trigger", values, "_id = ?", new String[]{String.valueOf(trigger.triggerId)}) > 0;
    }

    public ArrayList<Trigger> getEnabledTriggers() {
        ArrayList<Trigger> triggers = new ArrayList<Trigger>();

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("trigger", null, "status = ?", new String[] { "1"}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Trigger trigger = cursorToTrigger(cursor);
            if (trigger != null) {
                triggers.add(trigger);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        return triggers;
    }

    public ArrayList<Trigger> getTriggersByApp(String packageName) {
        ArrayList<Trigger> triggers = new ArrayList<>();

        ArrayList<Trigger> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        // LIKE matches any substring, so "com.a" also matches a row listing "com.ab"; this only
        // narrows the rows before the exact check below.
        Cursor cursor = db.query("trigger", null, "apps like ?", new String[] { "%" + packageName + "%"}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Trigger trigger = cursorToTrigger(cursor);
            if (trigger != null) {
                triggers.add(trigger);
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        for (Trigger trigger : triggers) {
            // Keeps only triggers whose apps array holds the exact package name, dropping
            // substring hits from the LIKE query.
            if (Arrays.asList(trigger.apps).indexOf(packageName) < 0) {
                continue;
            }
            result.add(trigger);
        }

        return result;
    }

    public void deleteTrigger(long triggerId) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that has no row changes nothing and raises no error.
        db.delete("trigger", "_id = ?", new String[] { String.valueOf(triggerId)});
    }

    private Trigger cursorToTrigger(Cursor cursor) {
        // Columns are read by position: 0 _id, 1 name, 2 status, 3 type, 4 config, 5 apps, 6
        // hasautoname, 7 shortcuts, with any non-zero integer read as true.
        return new Trigger(
                cursor.getLong(0),
                cursor.getString(1),
                cursor.getInt(2) != 0,
                cursor.getInt(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getInt(6) != 0,
                cursor.getString(7)
        );
    }
}
