/*
 * Works in the background on intents that carry a file path. It builds a media record from the
 * file, filling image bounds for pictures or retriever metadata for videos, and stores the record
 * in the app database. It then shows a result popup or screen, or only posts a list-refresh event,
 * and finally asks the media scanner to index the file. Most helpers return 0, an empty string or
 * a default instead of throwing, so one unreadable field does not stop the record from being
 * saved.
 */
package com.cydalin.screen.recorder.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;
import com.cydalin.screen.recorder.module.record.ScreenshotResultActivity;
import com.cydalin.screen.recorder.module.record.VideoResultActivity;

import d.h.g.a.storage.IndexedValue;
import app.db.entity.MediaEntity;
import app.screenshot.popup.ScreenshotPopup;
import app.settings.SettingsStore;
import app.settings.model.Resolution;
import app.track.events.HomeTrack;
import app.util.OverlayPermission;
import app.util.FileSizeFormat;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;

public class ResultService extends IntentService {
    public final String logTag = ResultService.class.getSimpleName();

    public ResultService() {
        super("ResultService");
    }

    /**
     * Images go to a popup when overlay permission is granted and to a result activity otherwise,
     * while videos open the video result activity. For any non-null info, a refresh event with
     * index 1 is posted afterwards so lists reload.
     */
    public void showResult(MediaInfo mediaInfo) {
        if (mediaInfo != null) {
            if (mediaInfo.isImage()) {
                if (OverlayPermission.hasPermission(this)) {
                    new ScreenshotPopup(this, mediaInfo).show();
                } else {
                    ScreenshotResultActivity.start(this, mediaInfo);
                }
            } else {
                VideoResultActivity.start(this, mediaInfo);
            }
            LiveEventBus.get("event_refresh_list").post(new IndexedValue<>(1, mediaInfo));
        }
    }

    /**
     * 处理后台服务任务
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Log.e(logTag, "onHandleIntent: ");
        if (intent == null) {
            return;
        }
        String filePath = intent.getStringExtra("filePath");
        // The flag defaults to true, so a caller that omits it gets the result UI and the
        // recording-done tracking.
        boolean showDialog = intent.getBooleanExtra("show_dialog", true);

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        MediaEntity mediaEntity = new MediaEntity();
        mediaEntity.setFilePath(filePath);
        mediaEntity.setFileName(getFileNameWithoutExtension(filePath));
        mediaEntity.setCreateTime(System.currentTimeMillis());
        mediaEntity.setMimeType(getMimeType(filePath));

        // A file whose header decodes to a positive width is treated as an image. Anything else,
        // including an unreadable file, takes the video branch.
        if (isImageFile(filePath)) {
            mediaEntity.setFileSize(getFileSize(filePath));
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels, so
                // a bitmap is normally not returned. The recycle in finally only acts if one was.
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(filePath, options);
                mediaEntity.setMediaWidth(options.outWidth);
                mediaEntity.setMediaHeight(options.outHeight);
            } catch (Exception e) {
                Log.e("ResultService", "Failed to get image size");
            } finally {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        } else {
            // The video resolution label comes from the current settings, not from the file. It is
            // set before the retriever runs, so it survives a metadata failure.
            mediaEntity.setResolution(getDefaultResolution());
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                String mineType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // When present, the container's own MIME type replaces the guess made from the
                // extension.
                if (!TextUtils.isEmpty(mineType)) {
                    mediaEntity.setMimeType(mineType);
                }
                long duration = getDurationWithFallback(retriever, filePath);
                mediaEntity.setFileSize(duration);
                mediaEntity.setDuration(getDuration(retriever));
                mediaEntity.setBitrate(getBitrate(retriever));
                mediaEntity.setMediaWidth(getVideoWidth(retriever));
                mediaEntity.setMediaHeight(getVideoHeight(retriever));
            } catch (Exception e) {
                Log.e("ResultService", "Failed to retrieve video information ," + e);
            } finally {
                // Release sits in finally so the retriever is freed after a failure too. Release
                // can itself throw, which is only logged.
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.e("ResultService", "Failed to release MediaMetadataRetriever");
                }
            }
        }
        // The record is inserted even when metadata extraction failed, carrying whatever fields
        // were filled before the exception.
        AppDatabase.getInstance(this).historyDao().insert(mediaEntity);
        MediaInfo mediaInfo = toMediaInfo(mediaEntity);
        if (showDialog) {
            showResult(mediaInfo);
        } else {
            // Without the dialog, only the same refresh event that showResult would post is sent.
            LiveEventBus.get("event_refresh_list").post(new IndexedValue<>(1, mediaInfo));
        }
        // toMediaInfo returns null for an empty path. Recording-done tracking fires only for
        // recorded videos; an export (sent without the dialog) is tracked by ExportShareActivity.
        if (showDialog && mediaInfo != null && mediaInfo.isVideo()) {
            HomeTrack.trackRecordDone(mediaInfo.getResolution(),mediaInfo.getDuration(), FileSizeFormat.formatFileSize(mediaInfo.getFileSize()));
        }

        try {
            // The scan broadcast asks the system media library to pick up the new file. Any
            // failure here is ignored.
            Uri uri = Uri.fromFile(new File(filePath));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
        }
    }

    /**
     * A missing or non-image file never yields a positive width, so it returns false and is
     * handled as a video.
     */
    public final boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0;
    }

    /**
     * Copies the entity's fields onto a new MediaInfo keyed by the path.
     */
    public final MediaInfo toMediaInfo(MediaEntity entity) {
        String filePath = entity.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            MediaInfo mediaInfo = new MediaInfo(filePath);
            mediaInfo.setFileName(entity.getFileName());
            mediaInfo.setCreateTime(entity.getCreateTime());
            mediaInfo.setDuration(entity.getDuration());
            mediaInfo.setFileSize(entity.getFileSize());
            mediaInfo.setMediaWidth(entity.getMediaWidth());
            mediaInfo.setMediaHeight(entity.getMediaHeight());
            mediaInfo.setFrameRate(entity.getFrameRate());
            mediaInfo.setMineType(entity.getMimeType());
            mediaInfo.setResolution(entity.getResolution());
            return mediaInfo;
        }
        return null;
    }

    /**
     * A missing path or a directory returns 0, so callers cannot tell an absent file from an empty
     * one.
     */
    public final long getFileSize(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Tries three sources in turn: Android's extension table, Java's URLConnection file-name map,
     * then a synthesized "image/" plus the text after the last dot. For example, "/a/b.png"
     * resolves to image/png at the first step. A path with no dot has lastIndexOf -1, so
     * substring(0) appends the whole path. If this last step throws, the result is image/jpeg.
     */
    public final String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (TextUtils.isEmpty(type)) {
            try {
                FileNameMap fileNameMap = URLConnection.getFileNameMap();
                type = fileNameMap.getContentTypeFor(url);
            } catch (Exception e) {
            }
        }
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        try {
            String typePrefix = "image";
            int index = url.lastIndexOf(".");
            return typePrefix + "/" + url.substring(index + 1);
        } catch (Exception e) {
            return "image/jpeg";
        }
    }

    public final int getBitrate(MediaMetadataRetriever retriever) {
        int bitrate = 0;
        try {
            String bitrateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // A null or non-numeric value makes parseInt throw, leaving 0.
            bitrate = Integer.parseInt(bitrateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitrate;
    }

    /**
     * Example: "/sdcard/rec/clip.mp4" gives pathIndex 11, start 12 and end 16, so the result is
     * "clip". "/dir.x/file" returns "" because its last dot (index 4) lies before the name's start
     * (index 7).
     */
    public final String getFileNameWithoutExtension(String filePath) {
        int pathIndex = filePath.lastIndexOf(File.separator);
        int startIndex = pathIndex + 1;
        int endIndex = filePath.lastIndexOf(".");
        if (pathIndex != -1 && endIndex >= startIndex) {
            return filePath.substring(startIndex, endIndex);
        }
        return "";
    }

    public final int getVideoHeight(MediaMetadataRetriever retriever) {
        int height = 0;
        try {
            // As with bitrate, missing or non-numeric metadata leaves 0.
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
        }
        return height;
    }

    public final int getVideoWidth(MediaMetadataRetriever retriever) {
        int width = 0;
        try {
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } catch (Exception e) {
        }
        return width;
    }

    public final long getDuration(MediaMetadataRetriever retriever) {
        long duration = 0;
        try {
            // A null or unparseable value leaves 0.
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
        }
        return duration;
    }

    // Falls back to the file length when the metadata value is missing or zero
    public final long getDurationWithFallback(MediaMetadataRetriever retriever, String filePath) {

        long duration = 0;
        try {
            // A null or non-numeric value makes parseLong throw. That exception is caught, so it
            // reaches the same file-length fallback as zero.
            duration = Long.parseLong(retriever.extractMetadata(34));
            if (duration != 0) {
                return duration;
            }
        } catch (Exception e) {
        }
        return getFileSize(filePath);
    }

    public final String getDefaultResolution() {
        // The stored code is mapped to a Resolution, and one whose value is 0 is replaced by HD's
        // label.
        int code = SettingsStore.getInstance().getResolution();
        Resolution resolution = Resolution.fromValue(code);
        if (resolution.getValue() == 0) {
            return Resolution.HD.getLabel();
        } else {
            return resolution.getLabel();
        }
    }
}
