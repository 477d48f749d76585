/*
 * Stores recorded media entries in the `record` table, where the statements find rows by filePath.
 * Inserts and list deletes go through entity adapters. deleteByPath and updateFile acquire a
 * shared statement, bind it, run it inside a transaction and release it. queryByMimeTypes builds
 * its SQL on each call because the number of placeholders follows the size of the list. bindText
 * is also used by AssetsDaoImpl.
 */
package common.screen.recorder.core.business.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.dao.HistoryDao;
import app.db.entity.MediaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * HistoryDao on the `record` table, in the form Room generates: shared statements bound with the
 * caller's values.
 */
public final class HistoryDaoImpl implements HistoryDao {
    /**
     * Each adapter and shared statement is created once in the constructor and compiled on demand
     * by Room.
     */
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<MediaEntity> __insertionAdapterOfMediaEntity;
    private final EntityDeletionOrUpdateAdapter<MediaEntity> __deletionAdapterOfMediaEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;
    private final SharedSQLiteStatement __preparedStmtOfUpdateFile;

    public HistoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMediaEntity = new EntityInsertionAdapter<MediaEntity>(__db) {
            @Override
            public String createQuery() {
                // Ten columns and ten placeholders, bound in this order; the column `mineType` is
                // filled from getMimeType. INSERT OR REPLACE overwrites a conflicting row instead
                // of failing.
                return "INSERT OR REPLACE INTO `record` (`filePath`,`fileName`,`createTime`,`frameRate`,`mediaWidth`,`mediaHeight`,`fileSize`,`duration`,`mineType`,`resolution`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaEntity value) {
                // filePath is bound directly with bindString, while the nullable text fields go
                // through bindText.
                stmt.bindString(1, value.getFilePath());
                bindText(stmt, 2, value.getFileName());
                stmt.bindLong(3, value.getCreateTime());
                stmt.bindLong(4, value.getFrameRate());
                stmt.bindLong(5, value.getMediaWidth());
                stmt.bindLong(6, value.getMediaHeight());
                stmt.bindLong(7, value.getFileSize());
                stmt.bindLong(8, value.getDuration());
                bindText(stmt, 9, value.getMimeType());
                bindText(stmt, 10, value.getResolution());
            }
        };
        // Only filePath is bound, so an entity's other fields play no part in which row is
        // deleted.
        this.__deletionAdapterOfMediaEntity = new EntityDeletionOrUpdateAdapter<MediaEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `record` WHERE `filePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaEntity value) {
                stmt.bindString(1, value.getFilePath());
            }
        };
        // Same SQL as the deletion adapter, but it takes a bare path instead of an entity.
        this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `record` WHERE `filePath` = ?";
            }
        };
        this.__preparedStmtOfUpdateFile = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Parameter order is new path, new name, then the old path in the WHERE clause.
                // updateFile binds in this order even though its own arguments list oldPath first.
                return "UPDATE `record` SET `filePath` = ?, `fileName` = ? WHERE `filePath` = ?";
            }
        };
    }

    /**
     * Binds NULL for a null value and the text otherwise, so an empty string stays an empty
     * string. It is package-private and static so AssetsDaoImpl can share it.
     */
    static void bindText(SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insert(MediaEntity entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfMediaEntity.insert(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<MediaEntity> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the DELETE once per entity, all inside one
            // transaction. An entity with no matching row deletes nothing.
            __deletionAdapterOfMediaEntity.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByPath(String filePath) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction begins. A null path binds
        // NULL, and since `filePath = NULL` is never true in SQL, no row is deleted.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPath.acquire();
        bindText(_stmt, 1, filePath);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released after the transaction ends and inside finally, so it goes
            // back to the shared pool even when execution throws.
            __preparedStmtOfDeleteByPath.release(_stmt);
        }
    }

    /**
     * Example: updateFile("/a/x.mp4", "/a/y.mp4", "y.mp4") binds ?1 = /a/y.mp4, ?2 = y.mp4 and ?3
     * = /a/x.mp4, renaming the row stored under /a/x.mp4.
     */
    @Override
    public void updateFile(String oldPath, String newPath, String newName) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFile.acquire();
        bindText(_stmt, 1, newPath);
        bindText(_stmt, 2, newName);
        bindText(_stmt, 3, oldPath);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateFile.release(_stmt);
        }
    }

    @Override
    public List<MediaEntity> queryByMimeTypes(List<String> mimeTypes) {
        // For two mime types the query becomes "... IN (?,?) ORDER BY `createTime` DESC".
        StringBuilder _sql = StringUtil.newStringBuilder();
        _sql.append("SELECT * FROM `record` WHERE `mineType` IN (");
        StringUtil.appendPlaceholders(_sql, mimeTypes.size());
        _sql.append(") ORDER BY `createTime` DESC");
        // The argument count passed to acquire must equal the number of placeholders appended
        // above.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql.toString(), mimeTypes.size());
        int _argIndex = 1;
        for (String _item : mimeTypes) {
            // SQL arguments are numbered from 1, in the list's order; a null entry binds NULL.
            bindText(_statement, _argIndex++, _item);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved once, before the row loop.
            final int _path = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _createTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _frameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "frameRate");
            final int _width = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaWidth");
            final int _height = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaHeight");
            final int _fileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _duration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _mimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mineType");
            final int _resolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            // Rows come out newest createTime first; no match gives an empty list.
            final List<MediaEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MediaEntity _item = new MediaEntity();
                _item.setFilePath(_cursor.getString(_path));
                _item.setFileName(_cursor.getString(_name));
                _item.setCreateTime(_cursor.getLong(_createTime));
                _item.setFrameRate(_cursor.getInt(_frameRate));
                _item.setMediaWidth(_cursor.getInt(_width));
                _item.setMediaHeight(_cursor.getInt(_height));
                _item.setFileSize(_cursor.getLong(_fileSize));
                _item.setDuration(_cursor.getLong(_duration));
                _item.setMimeType(_cursor.getString(_mimeType));
                _item.setResolution(_cursor.getString(_resolution));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released whether mapping succeeds or
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
