package app.asset.db.dao;

import app.asset.db.entity.ResourceRecord;

import java.util.List;

/**
 * The asset packages kept in the `assets` table (implemented by AssetsDaoImpl).
 */
public interface AssetsDao {
    /** A row with the same id is replaced. */
    void insertAll(List<ResourceRecord> records);

    void insert(ResourceRecord record);

    /** Rows of one category type, bundled or not. */
    List<ResourceRecord> getByType(int type, boolean bundled);
}
