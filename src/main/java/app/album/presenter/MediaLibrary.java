/*
 * Static helpers that query the Android MediaStore for images, videos and audio, and turn each
 * usable row into a MediaResource. Images and videos are grouped into AlbumBucket lists headed by
 * a recent bucket. loadAlbums and loadRecentAlbums create a map and a recent bucket, fill them
 * through loadImages or loadVideos, then flatten them with the recent bucket first. The color
 * helpers write solid-color PNGs into the app's external files folder once, and return resources
 * pointing at them on every call. The loaders get their ContentResolver or Context from
 * AppDelegate's application.
 */
package app.album.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.screen.recorder.R;

import app.core.AppDelegate;
import app.ui.FileUtils2;
import app.log.Logger;
import app.ui.StreamUtils;
import app.album.model.AlbumBucket;
import app.album.model.MediaResource;
import app.util.VideoSize;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 媒体库
 */
public class MediaLibrary {

    /**
     * Log tag passed to Logger.error when writing a color file fails.
     */
    public static final String TAG = "i";

    // 图片字段
    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE
    };

    // 视频字段
    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE
    };

    // 音频字段
    public static final String[] AUDIO_PROJECTION = {
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.MIME_TYPE,
    };

    /**
     * 加载系统图片文件
     *
     * @param albums     图片相册表
     * @param recent     最近相册
     * @param mimeBlocks 屏蔽的mime
     */
    public static void loadImages(Map<String, AlbumBucket> albums, AlbumBucket recent, List<String> mimeBlocks) {
        // Queries every external image row. Rows whose MIME type is in mimeBlocks, or whose file
        // is missing on disk, are skipped. Each kept image is added both to recent and to the
        // bucket keyed by its BUCKET_DISPLAY_NAME; that bucket is created the first time the name
        // appears.
        ContentResolver contentResolver = AppDelegate.getInstance().getApplication().getContentResolver();
        // Newest-first order from DATE_ADDED carries into recent and into every bucket, because
        // files are appended in cursor order.
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC ";
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION, null, null, orderBy);
        // A null cursor adds nothing and leaves albums and recent as they were.
        if (cursor != null) {
            // The finally block closes the cursor even when getColumnIndexOrThrow throws for a
            // missing column; that exception still reaches the caller.
            try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                // A null mimeBlocks blocks nothing. The match uses List.contains, so it is exact
                // and case-sensitive: "image/GIF" would not match a blocked "image/gif".
                if (mimeBlocks != null && mimeBlocks.contains(mime)) continue;
                MediaResource mediaFile = new MediaResource();
                // Type 1 is one of the values toClip treats as a photo. The image projection reads
                // no duration, so a fixed 5000 is stored.
                mediaFile.type = 1;
                mediaFile.duration = 5000;
                mediaFile.path = path;
                mediaFile.name = name;
                mediaFile.mimeType = mime;
                // Rows whose path no longer exists on disk are dropped, so callers never get a
                // resource pointing at a missing file.
                if (new File(path).exists()) {
                    recent.addAlbumFile(mediaFile);
                    // Buckets are keyed by display name, so two folders with the same name share
                    // one bucket. A null name is a valid HashMap key and gets its own bucket.
                    AlbumBucket albumBucket = albums.get(albumName);
                    if (albumBucket != null) {
                        albumBucket.addAlbumFile(mediaFile);
                    } else {
                        albumBucket = new AlbumBucket();
                        albumBucket.setBucketName(albumName);
                        albumBucket.addAlbumFile(mediaFile);
                        albums.put(albumName, albumBucket);
                    }
                }
            }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * 是否为图片文件
     */
    public static boolean isImageMime(String mime) {
        // Exact, case-sensitive match against three types: null or empty gives false, and so do
        // "image/gif" and "IMAGE/PNG".
        if (TextUtils.isEmpty(mime)) return false;
        String[] imageMines = {"image/jpg", "image/jpeg", "image/png",};
        for (String mine : imageMines) {
            if (mime.equals(mine)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为视频文件
     */
    public static boolean isVideoMime(String mime) {
        // Same exact, case-sensitive match as isImageMime: "video/webm" or "VIDEO/MP4" give false.
        // loadVideos filters by file extension and does not call this.
        if (TextUtils.isEmpty(mime)) return false;
        String[] videoMines = {"video/mp4", "video/3gp", "video/mov", "video/wmv", "video/x-ms-wmv", "video/m2v", "video/mpg"};
        for (String mine : videoMines) {
            if (mime.equals(mine)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 生成颜色背景图
     */
    public static ArrayList<MediaResource> createColorBackgrounds() {
        // Returns one type-4 resource per entry of colors, in array order, each pointing at an
        // 840x480 PNG filled with that color.
        Context context = AppDelegate.getInstance().getApplication();
        System.currentTimeMillis();
        // Each int is used three ways: as the packed color for eraseColor, as the file name, and
        // as the resource name.
        int[] colors = {
                -1,
                -2500135,
                -5723992,
                -11250604,
                -13421773,
                -14277082,
                -6094848,
                -65536,
                -43776,
                -29696,
                -23808,
                -25009,
                -12439,
                -256,
                -107,
                -3342545,
                -7667968,
                -16727803,
                -16017354,
                -16752098,
                -16758210,
                -10431616,
                -9708289,
                -16661505,
                -16741633,
                -16750849,
                -16761157,
                -16766287,
                -12255007,
                -12451712,
                -10747726,
                -6408449,
                -4325145,
                -3538782,
                -49447,
                -53388,
                -37999,
                -29256,
                -8820409,
                -9948416,
                -12574976};

        ArrayList<MediaResource> mediaFiles = new ArrayList<>();
        // 获取颜色图片存放文件夹
        String colorsDir = context.getExternalFilesDir("") + File.separator + "color";
        // The folder sits under the app-specific external files directory, so writing there needs
        // no storage permission.
        File bgColorFilesDir = new File(colorsDir);
        if (!bgColorFilesDir.exists()) {
            bgColorFilesDir.mkdir();
        }
        // A .nomedia file makes the media scanner skip this folder, so the generated PNGs do not
        // show up in loadImages' MediaStore query.
        FileUtils2.createFile(colorsDir + File.separator + ".nomedia");
        MediaResource mediaFile;
        FileOutputStream out = null;
        try {
            for (int color : colors) {
                // The file name is the signed decimal value plus ".png"; the entry -256, for
                // example, is stored as "-256.png". This keeps one file per distinct color value.
                File colorFile = new File(new StringBuffer(colorsDir).append(File.separator).append(color).append(".png").toString());
                mediaFile = new MediaResource();
                // An existing file is reused without being rewritten, so only the first call pays
                // for creating and encoding bitmaps.
                if (!colorFile.exists()) {
                    Bitmap bmp = Bitmap.createBitmap(840, 480, Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(color);
                    out = new FileOutputStream(colorFile);
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    // Each stream is closed after its file. The finally block passes the last
                    // stream assigned to out to StreamUtils.close, which also covers a stream left
                    // open when a write throws.
                    out.close();
                }
                // Type 4 is one of the values toClip treats as a still image, so these get the
                // fixed still-image trim.
                mediaFile.type = 4;
                mediaFile.duration = 5000;
                mediaFile.path = colorFile.getAbsolutePath();
                // The name is the color's decimal text, matching the file name without its
                // extension.
                mediaFile.name = color + "";
                mediaFiles.add(mediaFile);

            }
        } catch (Throwable throwable) {
            // Any Throwable, Errors included, is logged here and the list built so far is
            // returned, so a failure can leave fewer entries than colors.
            Logger.error(TAG, "Exception == " + Log.getStackTraceString(throwable));
        } finally {
            StreamUtils.close(out);
        }

        return mediaFiles;
    }

    /**
     * 生成纯色视频背景图
     */
    public static ArrayList<MediaResource> createColorVideos() {
        // Same steps as createColorBackgrounds, but with eight colors and 1280x720 bitmaps,
        // written into the same color folder.
        Context context = AppDelegate.getInstance().getApplication();
        System.currentTimeMillis();
        int[] colors = {
                -1,
                -8158333,
                -9914691,
                -6712361,
                -1537664,
                -868216,
                -6111520,
                -16777216,
        };
        ArrayList<MediaResource> mediaFiles = new ArrayList<>();
        // 获取颜色图片存放文件夹
        String colorsDir = context.getExternalFilesDir("") + File.separator + "color";
        File bgColorFilesDir = new File(colorsDir);
        if (!bgColorFilesDir.exists()) {
            bgColorFilesDir.mkdir();
        }
        FileUtils2.createFile(colorsDir + File.separator + ".nomedia");
        MediaResource mediaFile;
        FileOutputStream out = null;
        try {
            for (int color : colors) {
                File colorFile = new File(new StringBuffer(colorsDir).append(File.separator).append(color).append(".png").toString());
                mediaFile = new MediaResource();
                // Existence is checked by file name only, and the folder is shared with
                // createColorBackgrounds. A file already written there for the same color value is
                // reused with whatever dimensions it has.
                if (!colorFile.exists()) {
                    Bitmap bmp = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(color);
                    out = new FileOutputStream(colorFile);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                }
                mediaFile.type = 4;
                mediaFile.duration = 5000;
                mediaFile.path = colorFile.getAbsolutePath();
                mediaFile.name = color + "";
                mediaFiles.add(mediaFile);
            }
        } catch (Exception ex) {
            // Only Exceptions are caught here. An Error thrown while creating or encoding a bitmap
            // propagates to the caller, unlike in createColorBackgrounds.
            Logger.error(TAG, "Exception == " + Log.getStackTraceString(ex));
        } finally {
            StreamUtils.close(out);
        }

        return mediaFiles;
    }

    public static ArrayList<AlbumBucket> loadRecentAlbums() {
        // Builds the video album list: loadVideos fills a fresh map and a recent bucket. The
        // result holds the recent bucket first, then each folder bucket.
        Context context = AppDelegate.getInstance().getApplication();

        Map<String, AlbumBucket> albums = new HashMap<>();

        // 最近相册
        AlbumBucket recent = new AlbumBucket();
        // This is the same label getRecentAlbumName returns, so callers can identify the recent
        // bucket by name.
        recent.setBucketName(context.getString(R.string.recent_projects));

        // 加载相册内容
        loadVideos(albums, recent);

        // 重组数据
        ArrayList<AlbumBucket> result = new ArrayList<>();
        result.add(recent);
        // Folder buckets follow HashMap iteration order, not name or recency; sort the result if
        // the order matters.
        for (Map.Entry<String, AlbumBucket> entry : albums.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    /**
     * 最近项目
     */
    public static String getRecentAlbumName() {
        // Used by loadAlbums, and matched by loadRecentAlbums, to name the recent bucket.
        return AppDelegate.getInstance().getApplication().getString(R.string.recent_projects);
    }

    /**
     * 加载手机相册视频
     *
     * @param albums 相册
     * @param recent 最近更新
     */
    public static void loadVideos(Map<String, AlbumBucket> albums, AlbumBucket recent) {
        // Reads every external video row newest first. A video is kept only if it lasts at least
        // 500 ms, has an mp4 extension and exists on disk. Each kept video goes into recent and
        // its folder bucket, exactly as in loadImages.
        ContentResolver resolver = AppDelegate.getInstance().getApplication().getContentResolver();
        String orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC ";
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION, null, null, orderBy);
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                // 文件路径
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // 文件名称
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                // 相册分类名称
                String bname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                // 时长
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // MediaStore durations are in milliseconds, so videos shorter than half a second
                // are skipped before any object is built.
                if (duration < 500) continue;
                // mime
                String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                // The resource is built before the extension check but stored only when valid;
                // rejected rows simply drop it.
                MediaResource video = new MediaResource();
                video.type = 2;
                video.path = path;
                // Validity rests only on what FileUtils2.getFileExtension returns, compared
                // case-insensitively with "mp4". The MIME type is stored but never checked.
                String extension = FileUtils2.getFileExtension(path);
                boolean valid = false;
                if (!TextUtils.isEmpty(extension)) {
                    if (extension.toLowerCase().equals("mp4")) {
                        valid = true;
                    }
                }
                if (valid) {
                    video.name = name;
                    video.duration = duration;
                    video.mimeType = mime;
                    // endUs gets the full duration, so toClip's trim range covers the whole video;
                    // toFrames converts this same millisecond value.
                    video.endUs = duration;

                    if (new File(path).exists()) {
                        recent.addAlbumFile(video);
                        // Same bucket rule as loadImages: keyed by display name, created on first
                        // use.
                        AlbumBucket album = albums.get(bname);
                        if (album != null) {
                            album.addAlbumFile(video);
                        } else {
                            album = new AlbumBucket();
                            album.setBucketName(bname);
                            album.addAlbumFile(video);
                            albums.put(bname, album);
                        }
                    }
                }
            }

            } finally {
                // Closing in finally releases the cursor even when a column lookup throws.
                cursor.close();
            }
        }
    }

    /**
     * 加载手机相册音频
     *
     * @param filter 过滤器
     */
    public static ArrayList<MediaResource> loadAudio(String filter) {
        // Returns a flat list of audio resources, newest first, optionally limited to display
        // names that begin with filter. Audio is not grouped into buckets.
        ContentResolver resolver = AppDelegate.getInstance().getApplication().getContentResolver();
        String orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC ";
        String selection = null;
        String[] selectionArgs = null;
        // A null filter lists all audio. An empty string yields the pattern "%", which matches
        // every non-null name.
        if (filter != null) {
            // 名称前缀匹配，参数化以防注入
            selection = MediaStore.Audio.Media.DISPLAY_NAME + " like ?";
            // The filter "rec", for example, becomes "rec%": "record.mp3" matches, but "my
            // rec.mp3" does not.
            selectionArgs = new String[]{filter + "%"};
        }
        Cursor cursor = null;
        ArrayList<MediaResource> audios = new ArrayList<>();
        // The query sits inside the try, so a failing query or row is printed and the list
        // gathered so far is returned instead of throwing.
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    AUDIO_PROJECTION, selection, selectionArgs, orderBy);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 文件路径
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    // FileUtils2.isValidFile is checked before the other columns are read, so
                    // rejected paths cost no further work.
                    if (!FileUtils2.isValidFile(path)) continue;
                    // 文件名称
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    // 时长
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // Same half-second cutoff as loadVideos.
                    if (duration < 500) continue;
                    // mime
                    String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                    // The name is cut at its last dot: "a.b.mp3" becomes "a.b", a name with no dot
                    // stays whole, and ".mp3" becomes an empty string.
                    if (!TextUtils.isEmpty(name)) {
                        int dotIndex = name.lastIndexOf(".");
                        if (dotIndex >= 0) {
                            name = name.substring(0, dotIndex);
                        }
                    }
                    MediaResource audio = new MediaResource();
                    // Type 8 is toClip's audio case, which creates the clip with factory type 4.
                    audio.type = 8;
                    audio.path = path;
                    audio.name = name;
                    audio.duration = duration;
                    // As with video, endUs is set to the full duration so the trim spans the whole
                    // track.
                    audio.endUs = duration;
                    audio.mimeType = mime;
                    audios.add(audio);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is null when the query itself threw, hence the check before closing.
            if (cursor != null) cursor.close();
        }

        return audios;
    }


    /**
     * False for a video larger than 4K (3840x2160 pixels); a file whose size can't be read passes.
     */
    public static boolean isResolutionSupported(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Missing width or height metadata, as in a file with no video track, counts as
            // supported.
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) return true;
            // Pixel area is compared, not each side. 4096x2160 = 8,847,360 exceeds 8,294,400 and
            // fails, while 2160x3840 and 4000x2000 = 8,000,000 both pass. The long cast keeps the
            // product from overflowing int.
            return (long) Integer.parseInt(width) * Integer.parseInt(height) <= 3840L * 2160L;
        } catch (Exception e) {
            // Any exception, such as a path setDataSource cannot open or non-numeric metadata,
            // also returns true.
            return true;
        } finally {
            // VideoSize.releaseRetriever is called on every exit path, including both early
            // returns and the catch.
            VideoSize.releaseRetriever(retriever);
        }
    }

    public static boolean acceptAll(String path) {
        // Returns true for every path, null included.
        return true;
    }

    /**
     * Image counterpart of loadRecentAlbums: mimeBlocks is passed straight to loadImages, and the
     * result is the recent bucket first, then folder buckets in HashMap order.
     */
    public static ArrayList<AlbumBucket> loadAlbums(List<String> mimeBlocks) {
        AppDelegate.getInstance().getApplication();

        Map<String, AlbumBucket> albums = new HashMap<>();

        // 最近相册
        AlbumBucket recent = new AlbumBucket();
        recent.setBucketName(getRecentAlbumName());

        // 加载相册内容
        loadImages(albums, recent, mimeBlocks);

        // 重组数据
        ArrayList<AlbumBucket> result = new ArrayList<>();
        result.add(recent);
        for (Map.Entry<String, AlbumBucket> entry : albums.entrySet()) {
            result.add(entry.getValue());
        }
        return result;
    }

    public static ArrayList<AlbumBucket> loadAlbums() {
        // Null means no MIME type is blocked.
        return loadAlbums(null);
    }
}
