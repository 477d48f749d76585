/*
 * Reads, renames and deletes recorded video entries, keeping the Room history table and the files
 * on disk in step. Every method runs its body on the RxJava io scheduler and calls back on the
 * Android main thread, using the AppDatabase singleton from the application context. Loading maps
 * entities to MediaInfo beans, including resolution. Rename and delete report success and failure
 * through a single Throwable callback that receives null on success, so callers must check for
 * null.
 */
package app.media.model;

import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;

import app.core.AppDelegate;
import app.db.dao.HistoryDao;
import app.db.entity.MediaEntity;
import app.ui.FileUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoRepository {

    /**
     * Loads the entries whose MIME type is one of the two strings below and emits them as one
     * list, empty when nothing matches, before completing.
     */
    public void loadVideos(Consumer<List<MediaInfo>> onSuccess, Consumer<Throwable> onError) {
        Observable.create((ObservableOnSubscribe<List<MediaInfo>>) emitter -> {
            List<String> types = new ArrayList<>();
            types.add("video/mp4");
            // Records stored as "audio/ogg" are listed on the video screen together with mp4
            // files.
            types.add("audio/ogg");

            AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
            List<MediaEntity> entityList = roomDb.historyDao().queryByMimeTypes(types);

            if (entityList != null && entityList.size() > 0) {
                List<MediaInfo> beanList = new ArrayList<>(entityList.size());
                for (MediaEntity entity : entityList) {
                    MediaInfo mediaInfo = new MediaInfo(entity.getFilePath());
                    mediaInfo.setFileName(entity.getFileName());
                    mediaInfo.setCreateTime(entity.getCreateTime());
                    mediaInfo.setDuration(entity.getDuration());
                    mediaInfo.setFileSize(entity.getFileSize());
                    mediaInfo.setMediaWidth(entity.getMediaWidth());
                    mediaInfo.setMediaHeight(entity.getMediaHeight());
                    mediaInfo.setFrameRate(entity.getFrameRate());
                    mediaInfo.setMineType(entity.getMimeType());
                    // Resolution is copied here so the video row can show it next to the file
                    // size.
                    mediaInfo.setResolution(entity.getResolution());

                    beanList.add(mediaInfo);
                }
                emitter.onNext(beanList);

            } else {
                emitter.onNext(Collections.emptyList());
            }

            emitter.onComplete();
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess, onError);
    }

    /**
     * Renames the file on disk, then the matching database row, and finally updates the passed
     * MediaInfo so the caller's list item shows the new name. fileName is the bare name without
     * extension.
     */
    public void renameMedia(MediaInfo mediaInfo, String fileName, Consumer<Throwable> onError) {
        Observable.create((ObservableOnSubscribe<Throwable>) emitter -> {
            File file = new File(mediaInfo.getFilePath());

            // 更新文件名字，对应的数据库数据也需要更新
            String oldFileName = file.getAbsolutePath();
            // The old extension is kept: if getFileExtension yields "mp4" for the old path, a new
            // name "clip" becomes "clip.mp4", placed in the same parent directory.
            String fileNameSuffix = fileName + "." + FileUtils2.getFileExtension(oldFileName);
            File newFile = new File(file.getParent() + File.separator + fileNameSuffix);
            // The database is touched only when the file rename reports success, so a failed
            // rename leaves the row pointing at the still existing old file.
            boolean success = FileUtils2.renameFile(oldFileName, fileNameSuffix);
            if (success) {
                AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
                // The row is found by its old absolute path and given the new absolute path and
                // the bare name without extension.
                roomDb.historyDao().updateFile(oldFileName, newFile.getAbsolutePath(), fileName);

                // The bean is changed in place on the io thread, before completion is delivered on
                // the main thread, so the callback already sees the new path and name.
                mediaInfo.setFilePath(newFile.getAbsolutePath());
                mediaInfo.setFileName(fileName);
            } else {
                // Once onError has been emitted, the onComplete below is ignored by the emitter,
                // so the callback receives only this exception.
                emitter.onError(new IllegalStateException("Rename failed: " + fileNameSuffix));
            }

            emitter.onComplete();
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // Completion reports success to the same callback as a null error.
            .subscribe(onError, onError, () -> onError.accept(null));
    }

    /**
     * Deletes a single entry by its file path: the row first, then the file. A thrown exception
     * reaches onError, otherwise onError receives null.
     */
    public void deleteMedia(MediaInfo mediaInfo, Consumer<Throwable> onError) {
        Observable.create((ObservableOnSubscribe<Throwable>) emitter -> {
            AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
            roomDb.historyDao().deleteByPath(mediaInfo.getFilePath());
            FileUtils2.deleteFile(new File(mediaInfo.getFilePath()));
            emitter.onComplete();
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // Completion reports success to the same callback as a null error.
            .subscribe(onError, onError, () -> onError.accept(null));
    }

    /**
     * Same flow as the list delete for images: entities are rebuilt from the beans, all rows are
     * deleted in one DAO call, and only then are the files removed.
     */
    public void deleteMedias(List<MediaInfo> beanList, Consumer<Throwable> onError) {
        Observable.create((ObservableOnSubscribe<Throwable>) emitter -> {
            AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
            HistoryDao historyDao = roomDb.historyDao();

            List<MediaEntity> deleteEntity = new ArrayList<>(beanList.size());
            for (MediaInfo bean : beanList) {
                MediaEntity entity = new MediaEntity();
                entity.setFilePath(bean.getFilePath());
                entity.setFileName(bean.getFileName());
                entity.setCreateTime(bean.getCreateTime());
                entity.setFrameRate(bean.getFrameRate());
                entity.setFileSize(bean.getFileSize());
                entity.setMimeType(bean.getMineType());
                entity.setDuration(bean.getDuration());
                entity.setMediaWidth(bean.getMediaWidth());
                entity.setMediaHeight(bean.getMediaHeight());
                deleteEntity.add(entity);
            }
            historyDao.delete(deleteEntity);

            for (MediaInfo bean : beanList) {
                FileUtils2.deleteFile(new File(bean.getFilePath()));
            }
            emitter.onComplete();
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            // Completion reports success to the same callback as a null error.
            .subscribe(onError, onError, () -> onError.accept(null));
    }
}
