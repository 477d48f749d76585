/*
 * Loads screenshot records from the app's Room history table and deletes them, turning database
 * entities into MediaInfo beans for the UI and back. Each public method wraps its work in an
 * Observable that runs on the RxJava io scheduler and delivers results on the Android main thread,
 * so callers may touch views in their callbacks. The database is reached through the AppDatabase
 * singleton built from the application context. Any exception thrown inside the work reaches the
 * onError callback.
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

public class ImageRepository {

    /**
     * Queries the history table by image MIME types and maps each entity field by field into a
     * MediaInfo. onSuccess receives exactly one list, possibly empty, before the stream completes.
     */
    public void loadImages(Consumer<List<MediaInfo>> onSuccess, Consumer<Throwable> onError) {
        Observable.create((ObservableOnSubscribe<List<MediaInfo>>) emitter -> {
            // These three strings are the whole filter handed to queryByMimeTypes.
            List<String> types = new ArrayList<>();
            types.add("image/png");
            types.add("image/jpg");
            types.add("image/jpeg");

            AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
            List<MediaEntity> entityList = roomDb.historyDao().queryByMimeTypes(types);

            // A null or empty query result still emits an empty list, so onSuccess always runs and
            // the screen can show its empty state.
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
     * Removes the records for the given beans from the database and then deletes their files,
     * reporting the outcome through onError as described at the subscribe call.
     */
    public void deleteMedias(List<MediaInfo> beanList, Consumer<Throwable> onError) {
        Observable.create((ObservableOnSubscribe<Throwable>) emitter -> {
            AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
            HistoryDao historyDao = roomDb.historyDao();

            // Each bean is copied back into a fresh MediaEntity so the DAO's delete can take
            // entity objects.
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
            // Rows are removed before any file. If this call throws, no file is deleted and the
            // exception goes to onError.
            historyDao.delete(deleteEntity);

            // Files go one by one after the database delete, so a failure partway leaves earlier
            // files deleted while their rows are already gone.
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
