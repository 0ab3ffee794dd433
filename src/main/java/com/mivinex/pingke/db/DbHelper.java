/*
 * Creates the database with a style table and a user table. The style table's column names match
 * the fields of StyleDetail, so DAOs can read them by name.
 */
package com.mivinex.pingke.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the style and user tables, with columns named as the fields.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Version 1; onUpgrade is empty, so a higher version number would leave existing tables
        // unchanged.
        super(context, "pingke.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // serverId is the primary key, so each style id has at most one row; level is REAL, and
        // the other numbers are INTEGER.
        db.execSQL("CREATE TABLE style (serverId TEXT PRIMARY KEY, title TEXT, zipUrl TEXT,"
                + " themeMd5Code TEXT, pictureUrl TEXT, type INTEGER, optType INTEGER,"
                + " price INTEGER, status INTEGER, freeTime INTEGER, minCharisma INTEGER,"
                + " rewardCharisma INTEGER, themeZipSize INTEGER, level REAL, expiredTime INTEGER)");
        db.execSQL("CREATE TABLE user (userId TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
