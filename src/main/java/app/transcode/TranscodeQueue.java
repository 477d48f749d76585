/*
 * Prepares a list of media items by shrinking large videos with LiTr's MediaTransformer and
 * handing oversized images to a TranscodeController. start walks the list. Each video whose width
 * and height both exceed MAX_SIZE starts a transform, tracked by a key in pendingPaths, and each
 * qualifying image goes into pendingItems keyed by its path. Results rewrite the item's path and
 * orgPath in place and send progress text through QueueListener. checkDone runs after each
 * finished video and after the image batch; once both collections are empty it reports onSuccess
 * or onFailure with the requestId and tears down the transformer and controller.
 */
package app.transcode;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.cydalin.screen.recorder.R;

import app.album.model.MediaResource;
import app.core.AppDelegate;
import app.ui.FileUtils2;
import app.ui.HashUtil;
import app.ui.ResourceUtils;
import app.util.SystemUtils;
import app.util.VideoSize;
import app.log.Logger;
import d.h.g.a.storage.StoragePaths;
import com.linkedin.android.litr.MediaTransformer;
import com.linkedin.android.litr.TransformationListener;
import com.linkedin.android.litr.analytics.TrackTransformationInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TranscodeQueue {
    /**
     * Target length of the shorter output side for videos, smaller on 32-bit devices; a video is
     * transcoded only when both of its sides exceed it.
     */
    public static final int MAX_SIZE = SystemUtils.is32BitDevice() ? 720 : 1088;
    public static TranscodeQueue instance;
    public List<MediaResource> items = null;
    public QueueListener listener;
    /**
     * Sequence number put into each transform key so that keys made in the same millisecond still
     * differ; start resets it to zero.
     */
    public AtomicInteger counter;
    public MediaTransformer transcoder;
    /**
     * Keys of video transforms still running; checkDone waits until this is empty.
     */
    public Set<String> pendingPaths;
    public List<MediaResource> failedItems;
    /**
     * Images awaiting compression, keyed by original path; that path is also the orgPath the
     * controller reports back, so each result can be matched and removed.
     */
    public HashMap<String, MediaResource> pendingItems;
    public TranscodeController controller;
    public int totalCount;

    /**
     * Number of video transforms started by the current start call, used as the total in video
     * progress.
     */
    public int doneCount;
    /**
     * Set only by a video transform error; checkDone uses it to choose between onFailure and
     * onSuccess.
     */
    public boolean failed;
    public int requestId;
    public static final String TAG = "c";

    public interface QueueListener {
        void onStart();

        void onProgress(boolean isVideoStep, String count);

        void onSuccess(int requestId);

        void onFailure(int requestId);
    }

    public static TranscodeQueue getInstance() {
        if (instance == null) {
            synchronized (TranscodeQueue.class) {
                if (instance == null) {
                    instance = new TranscodeQueue();
                }
            }
        }
        return instance;
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    public void start(List<MediaResource> items, int requestId) {
        this.requestId = requestId;
        if(listener != null){
            listener.onStart();
        }
        boolean needProgress = false;
        if (pendingPaths == null) {
            pendingPaths = new HashSet<>();
            counter = new AtomicInteger(0);
        }
        if (pendingItems == null) {
            pendingItems = new HashMap<>(20);
        }
        this.items = items;
        pendingPaths.clear();
        counter.set(0);
        failed = false;
        if (failedItems != null) {
            failedItems.clear();
        }
        MediaResource item;
        // Locked on the list itself, so code that also synchronizes on it cannot change the list
        // during the walk; videos start transcoding inside this loop, while images are only
        // collected.
        synchronized (items) {
            Iterator<MediaResource> it = items.iterator();
            while (it.hasNext()) {
                item = it.next();
                if (checkVideoItem(item)) {
                    needProgress = true;
                }
                if (enqueueItem(item)) {
                    needProgress = true;
                }
            }
        }

        // No item needed work, for example because every image already had a compressed copy, so
        // success is reported at once without using the controller.
        if (!needProgress) {
            if (this.listener != null) {
                this.listener.onSuccess(this.requestId);
            }
            return;
        }
        doneCount = pendingPaths.size();
        // The initial 0-of-n video progress is shown only when at least one video started and a
        // listener exists; images are enqueued either way.
        if (doneCount <= 0 || listener == null) {
            enqueuePending();
            return;
        }
        updateVideoProgress();
        enqueuePending();
    }

    public final boolean enqueueItem(MediaResource item) {
        if (item.type != 1) {
            return false;
        }
        if (controller == null) {
            controller = new TranscodeController();
            // The listener is built once per controller; checkDone discards the controller, so
            // each run after a completed one gets a new controller and listener.
            controller.setListener(new TranscodeController.TranscodeListener() {
                @Override
                public void onStart(int total, String path) {
                    String progressText = ResourceUtils.getString(R.string.on_transcoding_tip, 0, totalCount);
                    Logger.i(TAG, "onTranscodeBegin count == " + progressText);
                    if(listener != null){
                        listener.onProgress(false, progressText);
                    }
                }

                @Override
                public void onItemDone(int remain, int total, boolean suc, String orgPath, String path) {
                    MediaResource item = pendingItems.get(orgPath);
                    if (suc && item != null) {
                        item.orgPath = orgPath;
                        item.path = path;
                    } else if(item != null) {
                        // Failed images are recorded but leave failed unset; checkDone removes
                        // them from items only if a video error also set failed.
                        if(failedItems == null){
                            failedItems = new ArrayList<>(20);
                        }
                        failedItems.add(item);
                    }
                    pendingItems.remove(orgPath);
                    // remain is the controller's count after the decrement, so with totalCount 3
                    // the first result shows 1 of 3 and the last shows 3 of 3.
                    String progressText = ResourceUtils.getString(R.string.on_transcoding_tip, totalCount - remain, totalCount);
                    Logger.i(TAG, "onTranscodeSuccess count == " + progressText);
                    if (listener != null) {
                        listener.onProgress(false, progressText);
                    }
                }

                @Override
                public void onAllDone(boolean success) {
                    // Clearing the map lets checkDone go ahead even if some image never reported a
                    // result.
                    if(pendingItems != null){
                        pendingItems.clear();
                    }
                    checkDone();
                }
            });
        }
        // An image that already has a compressed copy under its name is redirected to it by
        // restoreExisting and is not queued.
        if(controller.isTranscodable(item.type, item.path)) {
            if(restoreExisting(item)){
                return false;
            }
            pendingItems.put(item.path, item);
            return true;
        }
        return false;
    }

    public final void enqueuePending() {
        if(pendingItems.isEmpty()){
            return;
        }
        // totalCount is fixed from the map size before enqueuing, because the progress text in
        // onItemDone measures against it.
        totalCount = pendingItems.size();
        Iterator<MediaResource> it = pendingItems.values().iterator();
        while (it.hasNext()){
            controller.enqueue(it.next());
        }
    }

    public final void updateVideoProgress() {
        // doneCount minus the keys still running is the number finished: with 3 started and 1
        // still running, this shows 2 of 3.
        String progressText = ResourceUtils.getString(R.string.on_transcoding_tip, doneCount - pendingPaths.size(), doneCount);
        Logger.i(TAG, "updateVideoProgress count == " + progressText);
        if(listener != null){
            listener.onProgress(true, progressText);
        }
    }

    public final boolean checkVideoItem(MediaResource item) {
        if (item.type != 2) {
            return false;
        }
        Logger.d(TAG, item.toString());
        int width = 0;
        int height = 0;
        int rotate = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(item.path);
        } catch (Exception e) {
            e.printStackTrace();
            VideoSize.releaseRetriever(retriever);
            return false;
        }
        // Missing metadata leaves rotation, width or height at 0, and a zero side never passes the
        // MAX_SIZE test below.
        String tempString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (!TextUtils.isEmpty(tempString)) {
            rotate = Integer.parseInt(tempString);
        }
        String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!TextUtils.isEmpty(widthString)) {
            width = Integer.parseInt(widthString);
        }
        if (!TextUtils.isEmpty(heightString)) {
            height = Integer.parseInt(heightString);
        }
        VideoSize.releaseRetriever(retriever);
        // Both sides must exceed MAX_SIZE: a 1920 by 1080 video passes with 720 but not with 1088,
        // since 1080 is not above 1088.
        if (width > MAX_SIZE && height > MAX_SIZE) {
            // The output name is a hash of the source path, so an earlier result for the same file
            // is found and reused; that case returns false because there is nothing to wait for.
            String fileName = HashUtil.hash(item.path);
            String path = StoragePaths.getTranscodeFilePath(fileName);
            File outFile = new File(path);
            if (outFile.exists()) {
                item.orgPath = item.path;
                item.path = path;
                try {
                    item.name = path.substring(path.lastIndexOf("/") + 1);
                } catch (Exception e) {
                    item.name = System.currentTimeMillis() + "_transcode.mp4";
                }
                return false;
            }
            // The transform writes to a temp_cache-prefixed path that is renamed only on
            // completion, so clearTempFiles can remove partial output.
            String tempPath = StoragePaths.getTranscodeFilePath("temp_cache" + fileName);
            startTranscode(item, width, height, rotate, tempPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Deletes every file in the transcode directory whose name starts with temp_cache, which is
     * where partial video output is left.
     */
    public final void clearTempFiles() {
        File dir = StoragePaths.getTranscodeDir();
        if (dir.isDirectory()) {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.getName().startsWith("temp_cache");
                }
            });
            for (File f : files) {
                FileUtils2.deleteFile(f);
            }
        }
    }

    public final boolean restoreExisting(MediaResource item) {
        // Looks for a compressed image under the item's name, the same path TranscodeTask writes
        // its output to.
        String filename = StoragePaths.getCompressedImagePath(item.name);
        File file = new File(filename);
        if (file.exists()) {
            item.orgPath = item.path;
            item.path = file.getAbsolutePath();
            return true;
        }
        return false;
    }

    public final void startTranscode(final MediaResource item, int width, int height, int rotation, final String outPath) {
        if (transcoder == null) {
            transcoder = new MediaTransformer(AppDelegate.getInstance().getContext());
        }
        // The key joins the current time and the counter value; a time of 500 with counter 2 gives
        // 500_2.
        final String key = System.currentTimeMillis() + "_" + counter.getAndIncrement();
        pendingPaths.add(key);
        transcoder.transform(key, Uri.parse(item.path), outPath, buildVideoFormat(width, height, rotation), null,
                new TransformationListener() {
                    @Override
                    public void onStarted(String key) {
                        Logger.d(TAG, "onStarted:" + key);
                    }

                    @Override
                    public void onProgress(String id, float progress) {
                        Integer.parseInt(key.split("_")[1]);
                    }

                    @Override
                    public void onCompleted(String key, List<TrackTransformationInfo> failureWarnings) {
                        String path = StoragePaths.getTranscodeFilePath(HashUtil.hash(item.path));
                        File file = new File(outPath);
                        // A failed rename is handled as a transform error, so the item is counted
                        // as failed and the temp file is deleted.
                        if (!file.renameTo(new File(path))) {
                            onError(key, null, failureWarnings);
                            return;
                        }
                        item.orgPath = item.path;
                        item.path = path;
                        try {
                            item.name = path.substring(path.lastIndexOf("/") + 1);
                        } catch (IndexOutOfBoundsException e) {
                            item.name = System.currentTimeMillis() + "_transcode.mp4";
                        }
                        // The key is removed before progress is updated and checkDone is called,
                        // so both see this video as finished.
                        pendingPaths.remove(key);
                        updateVideoProgress();
                        checkDone();
                    }

                    @Override
                    public void onCancelled(String key, List<TrackTransformationInfo> allWarnings) {
                        Logger.d(TAG, "onCancelled:" + key);
                    }

                    @Override
                    public void onError(String key, Throwable exception, List<TrackTransformationInfo> allWarnings) {
                        Logger.d(TAG, "onError:" + key + "outPath == " + outPath);
                        if(failedItems == null){
                            failedItems = new ArrayList<>(10);
                        }
                        failedItems.add(item);
                        // Removes the partial output; the item keeps its original path.
                        FileUtils2.deleteFile(new File(outPath));
                        failed = true;
                        pendingPaths.remove(key);
                        checkDone();
                    }
                }, 100, null);
    }

    public final void checkDone() {
        // Returns while any video transform is running or any image is still pending, so only the
        // last piece of work to finish reports.
        if (pendingPaths.size() != 0 || !pendingItems.isEmpty()) {
            return;
        }
        clearTempFiles();
        if (failed) {
            if(failedItems != null){
                items.removeAll(failedItems);
            }
            if (listener != null) {
                listener.onFailure(requestId);
            }
        } else {
            if (listener != null) {
                listener.onSuccess(requestId);
            }
        }
        // Per-run state is torn down here, so the transformer and controller are created again on
        // the next start.
        failed = false;
        counter.set(0);
        if (transcoder != null) {
            transcoder.release();
            transcoder = null;
        }
        if (controller != null) {
            controller.reset();
            controller = null;
        }
        if(pendingItems != null){
            pendingItems.clear();
        }
    }

    public MediaFormat buildVideoFormat(int width, int height, int rotation) {
        int transcodeWidth = 0;
        int transcodeHeight = 0;
        // Scales the shorter side to MAX_SIZE and keeps the aspect ratio; a square source takes
        // the else branch and becomes MAX_SIZE by MAX_SIZE.
        if (width > height) {
            transcodeHeight = MAX_SIZE;
            transcodeWidth = width * transcodeHeight / height;
        } else {
            transcodeWidth = MAX_SIZE;
            transcodeHeight = height * transcodeWidth / width;
        }
        // Odd sizes are rounded down to even: 1921 by 1089 with MAX_SIZE 1088 gives a width of
        // 1919, which becomes 1918.
        if ((transcodeWidth & 0x01) == 1) {
            transcodeWidth -= 1;
        }
        if ((transcodeHeight & 0x01) == 1) {
            transcodeHeight -= 1;
        }
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, transcodeWidth, transcodeHeight);
        // 5 * 1024 * 1000 is 5,120,000 bits per second, with a key frame every second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 5 * 1024 * 1000);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        format.setInteger(MediaFormat.KEY_ROTATION, rotation);
        return format;
    }
}
