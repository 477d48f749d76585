/*
 * Room entity for one media file row keyed by its path, with a plain getter and setter for each
 * stored column. The path defaults to empty, so a new instance has a non-null key, and bitrate has
 * a setter only.
 */
package app.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One recording or screenshot in the `record` table, keyed by its path. The MIME type is stored in
 * the column `mineType`; the bitrate is read for tracking only and not stored.
 */
@Entity(tableName = "record")
public class MediaEntity {
    /**
     * The path is the key, so two entities with the same path are the same row.
     */
    @PrimaryKey
    @NonNull
    private String filePath = "";
    private String fileName;
    private long createTime;
    private int frameRate;
    private int mediaWidth;
    private int mediaHeight;
    private long fileSize;
    private long duration;
    /**
     * SQL written against this table must use the column name mineType, not the field name.
     */
    @ColumnInfo(name = "mineType")
    private String mimeType;
    /**
     * Stored as text, separate from the width and height columns.
     */
    private String resolution;
    /**
     * Room skips this field, so it is 0 on every row that is read back.
     */
    @Ignore
    private int bitrate;

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * There is only a setter, so the value stays on this instance.
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
