package com.cydalin.screen.recorder.business.db;

import b.q.g_2;
import b.q.j_2;
import b.q.l_2;
import b.q.s.f_2;
import common.screen.recorder.core.business.db.dao.AssetsDao;
import common.screen.recorder.core.business.db.dao.AssetsDaoImpl;
import common.screen.recorder.core.business.db.dao.HistoryDao;
import common.screen.recorder.core.business.db.dao.HistoryDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes five tables: assets, music, active_info, history and record. The same five appear in
 * the create, drop, check and table-list code below, so a table added or renamed in one place must
 * be changed in all four.
 */
public final class AppDatabase_Impl extends AppDatabase {
    public volatile AssetsDao _assetsDao;

    public volatile HistoryDao _historyDao;

    @Override
    public b.s.a.c_2 a(b.q.a_2 config) {
        final l_2 _openCallback = new l_2(config, new l_2.a_2(1) {
            @Override
            public void a(b.s.a.b_2 _db) {
                // Every CREATE uses IF NOT EXISTS, so running it on a file that already holds
                // these tables leaves them and their rows as they are. The column `order` is
                // quoted because ORDER is an SQL keyword, and it must stay quoted in any query
                // that names it.
                _db.a("CREATE TABLE IF NOT EXISTS `assets` (`packageId` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `path` TEXT NOT NULL, `coverUri` TEXT, `categoryId` TEXT, `categoryName` TEXT, `aspectRatio` INTEGER NOT NULL, `remotePackageSize` INTEGER NOT NULL, `templateId` TEXT, `order` INTEGER NOT NULL, `version` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isPreset` INTEGER NOT NULL, PRIMARY KEY(`packageId`))");
                _db.a("CREATE INDEX IF NOT EXISTS `index_assets_type` ON `assets` (`type`)");
                _db.a("CREATE TABLE IF NOT EXISTS `music` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `category` INTEGER NOT NULL, `mineType` TEXT, `path` TEXT, `duration` INTEGER NOT NULL, `create_at` INTEGER NOT NULL)");
                _db.a("CREATE TABLE IF NOT EXISTS `active_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `record_time` TEXT, `count` INTEGER NOT NULL)");
                _db.a("CREATE TABLE IF NOT EXISTS `history` (`rid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT, `uid` TEXT, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL, `extra` TEXT)");
                _db.a("CREATE INDEX IF NOT EXISTS `index_history_type` ON `history` (`type`)");
                _db.a("CREATE TABLE IF NOT EXISTS `record` (`filePath` TEXT NOT NULL, `fileName` TEXT, `createTime` INTEGER NOT NULL, `frameRate` INTEGER NOT NULL, `mediaWidth` INTEGER NOT NULL, `mediaHeight` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `mineType` TEXT, `resolution` TEXT, PRIMARY KEY(`filePath`))");
                _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row, so repeated runs overwrite
                // it instead of failing or adding duplicates.
                _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1b155e38ee66c61858e932be91dff308')");
            }

            @Override
            public void b(b.s.a.b_2 _db) {
                // IF EXISTS keeps the drops from failing when a table is absent. room_master_table
                // is not dropped here.
                _db.a("DROP TABLE IF EXISTS `assets`");
                _db.a("DROP TABLE IF EXISTS `music`");
                _db.a("DROP TABLE IF EXISTS `active_info`");
                _db.a("DROP TABLE IF EXISTS `history`");
                _db.a("DROP TABLE IF EXISTS `record`");
                // g may be null, and then no listener runs. The size is read once, so entries
                // appended during the loop are not visited.
                if (AppDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        ((j_2.b_2) AppDatabase_Impl.this.g.get(_i)).b(_db);
                    }
                }
            }

            @Override
            public void c(b.s.a.b_2 _db) {
                if (AppDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        ((j_2.b_2) AppDatabase_Impl.this.g.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(b.s.a.b_2 _db) {
                // The handle is stored in field a before a(_db) and the listeners run, so any of
                // them that reads field a gets this handle rather than an older one.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.g != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
                        ((j_2.b_2) AppDatabase_Impl.this.g.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void f(b.s.a.b_2 _db) {
                b.q.s.c_2.a(_db);
            }

            // Compares the expected schema of each table with the one found on disk.
            @Override
            public l_2.b_2 g(b.s.a.b_2 _db) {
                // The map's initial size equals the column count: 14 here, 7, 3, 6 and 10 for the
                // later tables. In every entry, the boolean is true exactly for the columns
                // declared NOT NULL above. The number is 1 only for the primary-key column and 0
                // otherwise. A column changed in a CREATE statement must be changed the same way
                // here, or the comparison fails.
                final HashMap<String, f_2.a_2> _columnsAssets = new HashMap<String, f_2.a_2>(14);
                _columnsAssets.put("packageId", new f_2.a_2("packageId", "TEXT", true, 1, null, 1));
                _columnsAssets.put("type", new f_2.a_2("type", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("name", new f_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsAssets.put("path", new f_2.a_2("path", "TEXT", true, 0, null, 1));
                _columnsAssets.put("coverUri", new f_2.a_2("coverUri", "TEXT", false, 0, null, 1));
                _columnsAssets.put("categoryId", new f_2.a_2("categoryId", "TEXT", false, 0, null, 1));
                _columnsAssets.put("categoryName", new f_2.a_2("categoryName", "TEXT", false, 0, null, 1));
                _columnsAssets.put("aspectRatio", new f_2.a_2("aspectRatio", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("remotePackageSize", new f_2.a_2("remotePackageSize", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("templateId", new f_2.a_2("templateId", "TEXT", false, 0, null, 1));
                _columnsAssets.put("order", new f_2.a_2("order", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("version", new f_2.a_2("version", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("duration", new f_2.a_2("duration", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("isPreset", new f_2.a_2("isPreset", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysAssets = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesAssets = new HashSet<f_2.d_2>(1);
                // Index names and column lists must match the CREATE INDEX statements, since
                // indices are part of the comparison.
                _indicesAssets.add(new f_2.d_2("index_assets_type", false, Arrays.asList("type")));
                final f_2 _infoAssets = new f_2("assets", _columnsAssets, _foreignKeysAssets, _indicesAssets);
                final f_2 _existingAssets = f_2.a(_db, "assets");
                // The check stops at the first table that differs, so later tables are not
                // compared. The message names the table and entity class and prints the expected
                // and found descriptions.
                if (!_infoAssets.equals(_existingAssets)) {
                    return new l_2.b_2(false, "assets(com.cydalin.screen.recorder.business.db.entity.AssetsEntity).\n"
                            + " Expected:\n" + _infoAssets + "\n"
                            + " Found:\n" + _existingAssets);
                }
                final HashMap<String, f_2.a_2> _columnsMusic = new HashMap<String, f_2.a_2>(7);
                _columnsMusic.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsMusic.put("name", new f_2.a_2("name", "TEXT", false, 0, null, 1));
                _columnsMusic.put("category", new f_2.a_2("category", "INTEGER", true, 0, null, 1));
                _columnsMusic.put("mineType", new f_2.a_2("mineType", "TEXT", false, 0, null, 1));
                _columnsMusic.put("path", new f_2.a_2("path", "TEXT", false, 0, null, 1));
                _columnsMusic.put("duration", new f_2.a_2("duration", "INTEGER", true, 0, null, 1));
                _columnsMusic.put("create_at", new f_2.a_2("create_at", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysMusic = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesMusic = new HashSet<f_2.d_2>(0);
                final f_2 _infoMusic = new f_2("music", _columnsMusic, _foreignKeysMusic, _indicesMusic);
                final f_2 _existingMusic = f_2.a(_db, "music");
                if (!_infoMusic.equals(_existingMusic)) {
                    return new l_2.b_2(false, "music(com.cydalin.screen.recorder.business.db.entity.MusicEntity).\n"
                            + " Expected:\n" + _infoMusic + "\n"
                            + " Found:\n" + _existingMusic);
                }
                final HashMap<String, f_2.a_2> _columnsActiveInfo = new HashMap<String, f_2.a_2>(3);
                _columnsActiveInfo.put("id", new f_2.a_2("id", "INTEGER", true, 1, null, 1));
                _columnsActiveInfo.put("record_time", new f_2.a_2("record_time", "TEXT", false, 0, null, 1));
                _columnsActiveInfo.put("count", new f_2.a_2("count", "INTEGER", true, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysActiveInfo = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesActiveInfo = new HashSet<f_2.d_2>(0);
                final f_2 _infoActiveInfo = new f_2("active_info", _columnsActiveInfo, _foreignKeysActiveInfo, _indicesActiveInfo);
                final f_2 _existingActiveInfo = f_2.a(_db, "active_info");
                if (!_infoActiveInfo.equals(_existingActiveInfo)) {
                    return new l_2.b_2(false, "active_info(com.cydalin.screen.recorder.business.db.entity.ActiveEntity).\n"
                            + " Expected:\n" + _infoActiveInfo + "\n"
                            + " Found:\n" + _existingActiveInfo);
                }
                final HashMap<String, f_2.a_2> _columnsHistory = new HashMap<String, f_2.a_2>(6);
                _columnsHistory.put("rid", new f_2.a_2("rid", "INTEGER", true, 1, null, 1));
                _columnsHistory.put("keyword", new f_2.a_2("keyword", "TEXT", false, 0, null, 1));
                _columnsHistory.put("uid", new f_2.a_2("uid", "TEXT", false, 0, null, 1));
                _columnsHistory.put("type", new f_2.a_2("type", "INTEGER", true, 0, null, 1));
                _columnsHistory.put("date", new f_2.a_2("date", "INTEGER", true, 0, null, 1));
                _columnsHistory.put("extra", new f_2.a_2("extra", "TEXT", false, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysHistory = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesHistory = new HashSet<f_2.d_2>(1);
                _indicesHistory.add(new f_2.d_2("index_history_type", false, Arrays.asList("type")));
                final f_2 _infoHistory = new f_2("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
                final f_2 _existingHistory = f_2.a(_db, "history");
                if (!_infoHistory.equals(_existingHistory)) {
                    return new l_2.b_2(false, "history(com.cydalin.screen.recorder.business.db.entity.HistoryEntity).\n"
                            + " Expected:\n" + _infoHistory + "\n"
                            + " Found:\n" + _existingHistory);
                }
                final HashMap<String, f_2.a_2> _columnsRecord = new HashMap<String, f_2.a_2>(10);
                _columnsRecord.put("filePath", new f_2.a_2("filePath", "TEXT", true, 1, null, 1));
                _columnsRecord.put("fileName", new f_2.a_2("fileName", "TEXT", false, 0, null, 1));
                _columnsRecord.put("createTime", new f_2.a_2("createTime", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("frameRate", new f_2.a_2("frameRate", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("mediaWidth", new f_2.a_2("mediaWidth", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("mediaHeight", new f_2.a_2("mediaHeight", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("fileSize", new f_2.a_2("fileSize", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("duration", new f_2.a_2("duration", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("mineType", new f_2.a_2("mineType", "TEXT", false, 0, null, 1));
                _columnsRecord.put("resolution", new f_2.a_2("resolution", "TEXT", false, 0, null, 1));
                final HashSet<f_2.b_2> _foreignKeysRecord = new HashSet<f_2.b_2>(0);
                final HashSet<f_2.d_2> _indicesRecord = new HashSet<f_2.d_2>(0);
                final f_2 _infoRecord = new f_2("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
                final f_2 _existingRecord = f_2.a(_db, "record");
                if (!_infoRecord.equals(_existingRecord)) {
                    return new l_2.b_2(false, "record(com.cydalin.screen.recorder.business.db.entity.RecordEntity).\n"
                            + " Expected:\n" + _infoRecord + "\n"
                            + " Found:\n" + _existingRecord);
                }
                // Reached only when all five tables match.
                return new l_2.b_2(true, null);
            }

            @Override
            public void e(b.s.a.b_2 _db) {
            }
        }, "1b155e38ee66c61858e932be91dff308", "d39a0fa7199430daa006a8443cbdeb46");
        final b.s.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.s.a.c_2.b_2.a(config.b);
        _sqliteConfigBuilder.a(config.c);
        _sqliteConfigBuilder.a(_openCallback);
        final b.s.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        return config.a.a(_sqliteConfig);
    }

    @Override
    public g_2 d() {
        // No shadow tables or views; the name list must cover exactly the tables created above.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new g_2(this, _shadowTablesMap, _viewTables, "assets","music","active_info","history","record");
    }

    @Override
    public AssetsDao assetsDao() {
        // The volatile read lets callers skip the lock once the DAO exists. The check under the
        // lock on this object stops two threads from creating two instances.
        if (_assetsDao != null) {
            return _assetsDao;
        } else {
            synchronized(this) {
                if(_assetsDao == null) {
                    _assetsDao = new AssetsDaoImpl(this);
                }
                return _assetsDao;
            }
        }
    }

    @Override
    public HistoryDao historyDao() {
        // Same lazy creation as assetsDao, sharing the same lock object.
        if (_historyDao != null) {
            return _historyDao;
        } else {
            synchronized(this) {
                if(_historyDao == null) {
                    _historyDao = new HistoryDaoImpl(this);
                }
                return _historyDao;
            }
        }
    }
}
