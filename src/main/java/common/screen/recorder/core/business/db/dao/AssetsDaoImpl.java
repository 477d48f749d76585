/*
 * Keeps asset records in the Room-managed `assets` table. Every write goes through one insertion
 * adapter inside a transaction, and insert just wraps a single record for insertAll. getByType
 * reads rows back with the same field-to-column pairing that the adapter binds, so the two must be
 * changed together.
 */
package common.screen.recorder.core.business.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.asset.db.dao.AssetsDao;
import app.asset.db.entity.ResourceRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AssetsDao on the `assets` table, in the form Room generates; the column of each field is named
 * on ResourceRecord.
 */
public final class AssetsDaoImpl implements AssetsDao {
    /**
     * Owns transactions and query execution. The adapter below is built once per DAO and reused
     * for every insert.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<ResourceRecord> __insertionAdapterOfResourceRecord;

    public AssetsDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfResourceRecord = new EntityInsertionAdapter<ResourceRecord>(__db) {
            @Override
            public String createQuery() {
                // The statement names 14 columns but has only 12 placeholders, because aspectRatio
                // and remotePackageSize are always written as 0. The bind indices therefore run 1
                // to 12 and skip those two columns. With INSERT OR REPLACE, a row that conflicts
                // on a unique key is replaced instead of failing the insert.
                return "INSERT OR REPLACE INTO `assets` (`packageId`,`type`,`name`,`path`,`coverUri`,`categoryId`,`categoryName`,`aspectRatio`,`remotePackageSize`,`templateId`,`order`,`version`,`duration`,`isPreset`) VALUES (?,?,?,?,?,?,?,0,0,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResourceRecord value) {
                // Bind indices map to columns in order: 1 packageId, 3 name, 4 path, 5 coverUri, 6
                // categoryId, 7 categoryName, 8 templateId, 9 order, 10 version, 11 duration, 12
                // isPreset. Nullable strings go through bindText, which stores NULL.
                stmt.bindString(1, value.getId());
                stmt.bindLong(2, value.getType());
                HistoryDaoImpl.bindText(stmt, 3, value.getName());
                // A null local path is stored as an empty string, not NULL, so it reads back as ""
                // rather than null.
                stmt.bindString(4, value.getLocalPath() == null ? "" : value.getLocalPath());
                HistoryDaoImpl.bindText(stmt, 5, value.getLocalName());
                HistoryDaoImpl.bindText(stmt, 6, value.getCategoryId());
                HistoryDaoImpl.bindText(stmt, 7, value.getExtra());
                HistoryDaoImpl.bindText(stmt, 8, value.getPackId());
                stmt.bindLong(9, value.getState());
                stmt.bindLong(10, value.getVersion());
                stmt.bindLong(11, value.getTimestamp());
                stmt.bindLong(12, value.isBundled() ? 1 : 0);
            }
        };
    }

    @Override
    public void insertAll(List<ResourceRecord> records) {
        // The whole list is written in one transaction. If any row's bind or insert throws,
        // endTransaction runs without the success mark and none of the rows are kept.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfResourceRecord.insert(records);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(ResourceRecord record) {
        // A single record takes the same transactional path as a list of one.
        insertAll(Collections.singletonList(record));
    }

    @Override
    public List<ResourceRecord> getByType(int type, boolean bundled) {
        // The flag is bound as 1 or 0, matching how bind stores isPreset.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `assets` WHERE `type` = ? AND `isPreset` = ?", 2);
        _statement.bindLong(1, type);
        _statement.bindLong(2, bundled ? 1 : 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is sized from the cursor's row count. No matching rows gives an empty list,
            // not null.
            final List<ResourceRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ResourceRecord _item = new ResourceRecord();
                // Column indexes are looked up again for every row, and a missing column throws.
                // aspectRatio and remotePackageSize are not read back into the record.
                _item.setId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "packageId")));
                _item.setType(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "type")));
                _item.setName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")));
                _item.setLocalPath(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "path")));
                _item.setLocalName(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "coverUri")));
                _item.setCategoryId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId")));
                _item.setExtra(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName")));
                _item.setPackId(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "templateId")));
                _item.setState(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "order")));
                _item.setVersion(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "version")));
                _item.setTimestamp(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "duration")));
                _item.setBundled(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "isPreset")) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released on every path, including when a
            // row read throws.
            _cursor.close();
            _statement.release();
        }
    }
}
