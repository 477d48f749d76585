package app.db.dao;

import app.db.entity.MediaEntity;

import java.util.List;

/**
 * The recordings and screenshots kept in the `record` table (implemented by HistoryDaoImpl).
 */
public interface HistoryDao {
    /** A row with the same path is replaced. */
    void insert(MediaEntity entity);

    void deleteByPath(String filePath);

    /** Rows whose MIME type is one of the given, newest first. */
    List<MediaEntity> queryByMimeTypes(List<String> mimeTypes);

    /** Moves the row at oldPath to newPath with the new name. */
    void updateFile(String oldPath, String newPath, String newName);

    void delete(List<MediaEntity> entities);
}
