/*
 * Implements the abstract database for Room at schema version 1. It builds the open helper whose
 * delegate creates, drops and checks the tables, registers the tables with the invalidation
 * tracker, empties them in one transaction, and creates each DAO once on first request. Room asks
 * for the open helper and the tracker while the database is being set up. The helper then calls
 * back into the delegate as the file is created, migrated or opened. onOpen stores the handle and
 * starts the tracker before the registered callbacks see it. The two DAO fields are shared by
 * every thread that calls the accessors, and both accessors lock on this instance.
 */
package com.cydalin.screen.recorder.business.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.asset.db.dao.AssetsDao;
import app.db.dao.HistoryDao;
import common.screen.recorder.core.business.db.dao.AssetsDaoImpl;
import common.screen.recorder.core.business.db.dao.HistoryDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes five tables: assets, music, active_info, history and record. The same five appear in
 * the create, drop, check, clear and table-list code below, so a table added or renamed in one
 * place must be changed in all five.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Filled by assetsDao on first use. It is volatile so a thread that reads it as non-null
     * without taking the lock also sees a fully built object.
     */
    public volatile AssetsDao _assetsDao;

    /**
     * Lazy cache for historyDao, filled and published the same way as _assetsDao.
     */
    public volatile HistoryDao _historyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 is the schema version. The two strings passed after the delegate are the identity
        // and legacy hashes that RoomOpenHelper compares with what the file records before
        // trusting its schema.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS makes the statement harmless on a file that already has the table.
                // order is wrapped in backticks because ORDER is an SQL keyword, and the statement
                // would not parse without them. packageId is the key, so at most one row exists
                // per package.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `assets` (`packageId` TEXT NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `path` TEXT NOT NULL, `coverUri` TEXT, `categoryId` TEXT, `categoryName` TEXT, `aspectRatio` INTEGER NOT NULL, `remotePackageSize` INTEGER NOT NULL, `templateId` TEXT, `order` INTEGER NOT NULL, `version` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isPreset` INTEGER NOT NULL, PRIMARY KEY(`packageId`))");
                // onValidateSchema expects an index with exactly this name on type alone. Renaming
                // it or adding a column here without changing that check makes validation fail.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_type` ON `assets` (`type`)");
                // With AUTOINCREMENT, SQLite never hands out an id that was used before. For
                // example, after rows 1 to 5 exist and row 5 is deleted, the next insert still
                // gets 6.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `music` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `category` INTEGER NOT NULL, `mineType` TEXT, `path` TEXT, `duration` INTEGER NOT NULL, `create_at` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `active_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `record_time` TEXT, `count` INTEGER NOT NULL)");
                // rid never reuses a value, as with music. The index on type must stay matched by
                // the index_history_type entry in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`rid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT, `uid` TEXT, `type` INTEGER NOT NULL, `date` INTEGER NOT NULL, `extra` TEXT)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_type` ON `history` (`type`)");
                // filePath is the key, so a second row for the same file path conflicts with the
                // first instead of being added beside it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `record` (`filePath` TEXT NOT NULL, `fileName` TEXT, `createTime` INTEGER NOT NULL, `frameRate` INTEGER NOT NULL, `mediaWidth` INTEGER NOT NULL, `mediaHeight` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `mineType` TEXT, `resolution` TEXT, PRIMARY KEY(`filePath`))");
                // Room keeps the schema hash in this one-row table, using id 42 as the fixed row
                // key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE rewrites the row if it already exists, so running
                // createAllTables again does not fail. The stored hash must equal the identity
                // hash passed to RoomOpenHelper, or Room rejects the file when opening it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1b155e38ee66c61858e932be91dff308')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // No table has a foreign key, so the drop order does not matter. room_master_table
                // is not dropped here; its row is overwritten when createAllTables runs again.
                _db.execSQL("DROP TABLE IF EXISTS `assets`");
                _db.execSQL("DROP TABLE IF EXISTS `music`");
                _db.execSQL("DROP TABLE IF EXISTS `active_info`");
                _db.execSQL("DROP TABLE IF EXISTS `history`");
                _db.execSQL("DROP TABLE IF EXISTS `record`");
                // mCallbacks may be null, and then no listener runs. The size is read once, so entries
                // appended during the loop are not visited.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Each callback is told about a first creation in registration order, after
                // createAllTables has already built every table.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored in mDatabase before the tracker and the listeners run, so any
                // of them that reads mDatabase gets this handle rather than an older one.
                AppDatabase_Impl.this.mDatabase = _db;
                // The tracker is set up on each open so that change listeners watching the tables
                // named in createInvalidationTracker work on this handle.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any full-text-search sync triggers before a migration changes tables.
                // None of the tables here is a full-text table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares the expected schema of each table with the one found on disk.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Arguments are column name, declared type, not-null flag and position in the
                // primary key, where 0 means not a key column. packageId, at 1, is the only key
                // column, and the 14 entries match the 14 columns created above.
                final HashMap<String, TableInfo.Column> _columnsAssets = new HashMap<String, TableInfo.Column>(14);
                _columnsAssets.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 1, null, 1));
                _columnsAssets.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsAssets.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
                _columnsAssets.put("coverUri", new TableInfo.Column("coverUri", "TEXT", false, 0, null, 1));
                _columnsAssets.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0, null, 1));
                _columnsAssets.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0, null, 1));
                _columnsAssets.put("aspectRatio", new TableInfo.Column("aspectRatio", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("remotePackageSize", new TableInfo.Column("remotePackageSize", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("templateId", new TableInfo.Column("templateId", "TEXT", false, 0, null, 1));
                _columnsAssets.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsAssets.put("isPreset", new TableInfo.Column("isPreset", "INTEGER", true, 0, null, 1));
                // The expected set is empty, so a foreign key found on disk makes the tables
                // unequal.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAssets = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAssets = new HashSet<TableInfo.Index>(1);
                _indicesAssets.add(new TableInfo.Index("index_assets_type", false, Arrays.asList("type")));
                final TableInfo _infoAssets = new TableInfo("assets", _columnsAssets, _foreignKeysAssets, _indicesAssets);
                // TableInfo.read describes the table as it exists in the file, and equals compares
                // columns, foreign keys and indices. On the first mismatch the method returns at
                // once, so tables after this one are not checked.
                final TableInfo _existingAssets = TableInfo.read(_db, "assets");
                if (!_infoAssets.equals(_existingAssets)) {
                    // The message names the table and its entity class, then prints the expected
                    // and found descriptions one after the other.
                    return new RoomOpenHelper.ValidationResult(false, "assets(com.cydalin.screen.recorder.business.db.entity.AssetsEntity).\n"
                            + " Expected:\n" + _infoAssets + "\n"
                            + " Found:\n" + _existingAssets);
                }
                // Only id has a key position, 1. The other six columns are checked for type and
                // nullability alone.
                final HashMap<String, TableInfo.Column> _columnsMusic = new HashMap<String, TableInfo.Column>(7);
                _columnsMusic.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsMusic.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsMusic.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, 1));
                _columnsMusic.put("mineType", new TableInfo.Column("mineType", "TEXT", false, 0, null, 1));
                _columnsMusic.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                _columnsMusic.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsMusic.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMusic = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMusic = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMusic = new TableInfo("music", _columnsMusic, _foreignKeysMusic, _indicesMusic);
                final TableInfo _existingMusic = TableInfo.read(_db, "music");
                if (!_infoMusic.equals(_existingMusic)) {
                    return new RoomOpenHelper.ValidationResult(false, "music(com.cydalin.screen.recorder.business.db.entity.MusicEntity).\n"
                            + " Expected:\n" + _infoMusic + "\n"
                            + " Found:\n" + _existingMusic);
                }
                // active_info has no index, so a table on disk that carries an extra index fails
                // this check.
                final HashMap<String, TableInfo.Column> _columnsActiveInfo = new HashMap<String, TableInfo.Column>(3);
                _columnsActiveInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsActiveInfo.put("record_time", new TableInfo.Column("record_time", "TEXT", false, 0, null, 1));
                _columnsActiveInfo.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysActiveInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesActiveInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoActiveInfo = new TableInfo("active_info", _columnsActiveInfo, _foreignKeysActiveInfo, _indicesActiveInfo);
                final TableInfo _existingActiveInfo = TableInfo.read(_db, "active_info");
                if (!_infoActiveInfo.equals(_existingActiveInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "active_info(com.cydalin.screen.recorder.business.db.entity.ActiveEntity).\n"
                            + " Expected:\n" + _infoActiveInfo + "\n"
                            + " Found:\n" + _existingActiveInfo);
                }
                // rid is the single key column, and the index set must hold index_history_type on
                // type for equality to succeed.
                final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(6);
                _columnsHistory.put("rid", new TableInfo.Column("rid", "INTEGER", true, 1, null, 1));
                _columnsHistory.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, 1));
                _columnsHistory.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, 1));
                _columnsHistory.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsHistory.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
                _columnsHistory.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(1);
                _indicesHistory.add(new TableInfo.Index("index_history_type", false, Arrays.asList("type")));
                final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
                final TableInfo _existingHistory = TableInfo.read(_db, "history");
                if (!_infoHistory.equals(_existingHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "history(com.cydalin.screen.recorder.business.db.entity.HistoryEntity).\n"
                            + " Expected:\n" + _infoHistory + "\n"
                            + " Found:\n" + _existingHistory);
                }
                // filePath is the key, at position 1. All nine other columns must match in type
                // and nullability, with no index expected.
                final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(10);
                _columnsRecord.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1, null, 1));
                _columnsRecord.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsRecord.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("frameRate", new TableInfo.Column("frameRate", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("mediaWidth", new TableInfo.Column("mediaWidth", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("mediaHeight", new TableInfo.Column("mediaHeight", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                _columnsRecord.put("mineType", new TableInfo.Column("mineType", "TEXT", false, 0, null, 1));
                _columnsRecord.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecord = new TableInfo("record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
                final TableInfo _existingRecord = TableInfo.read(_db, "record");
                if (!_infoRecord.equals(_existingRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "record(com.cydalin.screen.recorder.business.db.entity.RecordEntity).\n"
                            + " Expected:\n" + _infoRecord + "\n"
                            + " Found:\n" + _existingRecord);
                }
                // Reached only when all five tables match their expected descriptions.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Nothing runs after migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "1b155e38ee66c61858e932be91dff308", "d39a0fa7199430daa006a8443cbdeb46");
        // Both the name and the helper factory come from the Room configuration. With
        // AppDatabase.getInstance, the name is ws_screen_recorder.db.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no table has a full-text shadow table and no view is
        // declared. Every table a change listener may observe must be listed in the call below.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "assets","music","active_info","history","record");
    }

    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread, because the deletes block on disk work.
        super.assertNotMainThread();
        // Getting the writable database may first open the file, which runs the create or
        // validation callbacks above.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction. If any of them throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every table, so
            // none is left half cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `assets`");
            _db.execSQL("DELETE FROM `music`");
            _db.execSQL("DELETE FROM `active_info`");
            _db.execSQL("DELETE FROM `history`");
            _db.execSQL("DELETE FROM `record`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public AssetsDao assetsDao() {
        // The fast path reads the volatile field without locking. Only callers that see null take
        // the lock, and the second null check inside stops two such threads from each building a
        // DAO.
        if (_assetsDao != null) {
            return _assetsDao;
        } else {
            synchronized(this) {
                if(_assetsDao == null) {
                    // The DAO is given this database, so it runs its queries through the same open
                    // helper and tracker.
                    _assetsDao = new AssetsDaoImpl(this);
                }
                return _assetsDao;
            }
        }
    }

    @Override
    public HistoryDao historyDao() {
        // Same pattern as assetsDao, on the same monitor. A first call here can therefore wait
        // briefly for a first call to assetsDao.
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
