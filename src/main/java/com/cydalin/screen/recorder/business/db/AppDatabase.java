/*
 * Keeps one Room database for the whole process, backed by the file ws_screen_recorder.db and
 * built on first call with double-checked locking. It exposes two DAO accessors that
 * AppDatabase_Impl implements.
 */
package com.cydalin.screen.recorder.business.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.asset.db.dao.AssetsDao;
import app.db.dao.HistoryDao;

public abstract class AppDatabase extends RoomDatabase {

    public static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is used so the shared database never holds on to the
                    // activity or service that happened to ask first.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "ws_screen_recorder.db").build();
                }
            }
        }
        return instance;
    }

    public abstract AssetsDao assetsDao();

    public abstract HistoryDao historyDao();
}
