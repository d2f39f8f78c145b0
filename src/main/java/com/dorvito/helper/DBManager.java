/*
 * Reference-counts one shared SQLiteDatabase over a helper it builds itself: each getter
 * increments the count and only the first opens the database, each closeDatabase decrements it and
 * the database closes at zero, so every get needs one matching close.
 */
package com.dorvito.helper;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();

    private static DBManager mInstance;
    private static DBHelper mDbHelper;
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    public static synchronized DBManager getInstance() {
        if (mInstance == null) {
            mInstance = new DBManager();
            mDbHelper = new DBHelper();
        }
        return mInstance;
    }

    public synchronized SQLiteDatabase getWriteDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database

            mDatabase = mDbHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized SQLiteDatabase getReadDatabase() {
        // Whichever getter runs first decides how the database is opened; while the count stays
        // above zero, the other getter returns that same object.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDbHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }
}
