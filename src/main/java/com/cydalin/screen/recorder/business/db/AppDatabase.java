package com.cydalin.screen.recorder.business.db;

import android.content.Context;

import b.q.i_2;
import b.q.j_2;
import common.screen.recorder.core.business.db.dao.AssetsDao;
import common.screen.recorder.core.business.db.dao.HistoryDao;

public abstract class AppDatabase extends j_2 {

    public static volatile AppDatabase instance;

    public static AppDatabase getInstance(Context context) {
        // Double-checked locking; the inner check keeps two racing threads from building two
        // instances.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Application context, so the shared instance holds no shorter-lived context.
                    instance = (AppDatabase) i_2.a(context.getApplicationContext(),
                            AppDatabase.class, "ws_screen_recorder.db").a();
                }
            }
        }
        return instance;
    }

    public abstract AssetsDao assetsDao();

    public abstract HistoryDao historyDao();
}
