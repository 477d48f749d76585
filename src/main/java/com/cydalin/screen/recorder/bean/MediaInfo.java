/*
 * Parcelable holder for one media file's metadata, plus a selection flag the UI can toggle.
 * Identity depends on filePath alone: equals and hashCode ignore every other field, so two
 * instances for the same path match in sets and maps. writeToParcel and the Parcel constructor
 * read and write the same ten fields in the same order. isChecked is not parceled, so an
 * unparceled copy always starts unchecked.
 */
package com.cydalin.screen.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class MediaInfo implements Parcelable {

    public String filePath;
    public String fileName;
    public long createTime;
    public int frameRate;
    public String resolution;
    public boolean isChecked;
    public int mediaWidth;
    public int mediaHeight;
    public long fileSize;
    public long duration;

    /**
     * Must be set before isImage or isVideo is called, because both call startsWith on it
     * directly.
     */
    public String mineType;

    public MediaInfo(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass never equals a plain MediaInfo.
        if (obj == null || MediaInfo.class != obj.getClass()) {
            return false;
        }
        MediaInfo mediaInfo = (MediaInfo) obj;
        return Objects.equals(filePath, mediaInfo.filePath);
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getMediaHeight() {
        return mediaHeight;
    }

    public int getMediaWidth() {
        return mediaWidth;
    }

    public String getMineType() {
        return mineType;
    }

    /**
     * Falls back to the shorter side plus "P" when resolution is null or empty: 1920×1080 gives
     * "1080P", and both dimensions zero give "0P".
     */
    public String getResolution() {
        if (TextUtils.isEmpty(resolution)){
            return Math.min(mediaWidth, mediaHeight)  + "P";
        }
        return resolution;
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isImage() {
        return mineType.startsWith("image");
    }

    public boolean isVideo() {
        return mineType.startsWith("video");
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setMediaHeight(int mediaHeight) {
        this.mediaHeight = mediaHeight;
    }

    public void setMediaWidth(int mediaWidth) {
        this.mediaWidth = mediaWidth;
    }

    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void toggle() {
        setChecked(!isChecked);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in MediaInfo(Parcel); adding a field means adding
     * it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeLong(createTime);
        dest.writeInt(frameRate);
        dest.writeString(resolution);
        dest.writeInt(mediaWidth);
        dest.writeInt(mediaHeight);
        dest.writeLong(fileSize);
        dest.writeLong(duration);
        dest.writeString(mineType);
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            // A negative requested size is clamped to an empty array.
            return new MediaInfo[Math.max(size, 0)];
        }
    };

    public MediaInfo(Parcel in) {
        filePath = in.readString();
        fileName = in.readString();
        createTime = in.readLong();
        frameRate = in.readInt();
        resolution = in.readString();
        mediaWidth = in.readInt();
        mediaHeight = in.readInt();
        fileSize = in.readLong();
        duration = in.readLong();
        mineType = in.readString();
    }
}
