/*
 * Stores one row per session in the user table of nexgtv.db, schema version 1. addUserDetail reads
 * the stored profile JSON from shared preferences, copies the five listed fields from its "result"
 * object, and writes them with replace, so a row with the same sessionId is overwritten. Any
 * upgrade drops and recreates the table, which loses the stored rows.
 */
package com.lorrilix.bollywoodfilms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorrilix.bollywoodfilms.utils.AppSharedPrefrence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-up user's details, taken from the stored profile, in the app's database.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "nexgtv.db";
    public static final String TABLE_USER = "user";
    /**
     * These names serve both as the JSON keys read and as the table columns written, so a rename
     * has to change both.
     */
    private static final String[] COLUMNS = {"sessionId", "first_name", "email", "dob", "mobile"};
    private final Context context;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (sessionId TEXT PRIMARY KEY, first_name TEXT, email TEXT, dob TEXT, mobile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    public void addUserDetail() {
        try {
            JSONObject result = new JSONObject(AppSharedPrefrence.getString(context, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO)).getJSONObject("result");
            ContentValues values = new ContentValues();
            for (String column : COLUMNS)
                values.put(column, result.optString(column));
            SQLiteDatabase db = getWritableDatabase();
            db.replace(TABLE_USER, null, values);
            db.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
