/*
 * Room entity for one asset package, with a plain getter and setter for each stored field, and
 * several fields stored under a column whose name differs from the field name. Room reads and
 * writes the private fields through these accessors, so each stored field keeps both of them.
 */
package app.asset.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One asset package in the `assets` table. Fields whose column has another name say so.
 */
@Entity(tableName = "assets")
public class ResourceRecord {
    /**
     * The primary key is stored as packageId and defaults to empty, so a newly made record already
     * has a non-null key.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "packageId")
    private String id = "";
    private int type;
    private String name;
    /**
     * Stored in the column path; it starts as an empty string, not null.
     */
    @ColumnInfo(name = "path")
    private String localPath = "";
    /**
     * Written to the column coverUri, not to a column of its own name.
     */
    @ColumnInfo(name = "coverUri")
    private String localName;
    @ColumnInfo(name = "categoryName")
    private String extra;
    /**
     * The int field state is stored in the column order.
     */
    @ColumnInfo(name = "order")
    private int state;
    private int version;
    /**
     * The long field timestamp is written to the duration column.
     */
    @ColumnInfo(name = "duration")
    private long timestamp;
    /**
     * Stored in the column isPreset; getByType filters on this value.
     */
    @ColumnInfo(name = "isPreset")
    private boolean bundled;
    private String categoryId;
    /**
     * Stored in the column templateId.
     */
    @ColumnInfo(name = "templateId")
    private String packId;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isBundled() {
        return bundled;
    }

    public void setBundled(boolean bundled) {
        this.bundled = bundled;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }
}
