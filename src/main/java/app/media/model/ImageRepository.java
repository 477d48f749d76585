package app.media.model;

import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.business.db.AppDatabase;

import app.core.AppDelegate;
import app.db.dao.HistoryDao;
import app.db.entity.MediaEntity;
import app.ui.FileUtils2;

import h.a.c_2;
import h.a.e_2;
import h.a.i.b.a_2;
import h.a.l.d_2;
import h.a.p.b_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads screenshot records from the history table and deletes them together with their files.
 */
public class ImageRepository {

    public void loadImages(d_2<List<MediaInfo>> onSuccess, d_2<Throwable> onError) {
        c_2.a((e_2<List<MediaInfo>>) emitter -> {
            // Only rows with one of these three MIME types are loaded. Both "image/jpg" and
            // "image/jpeg" are listed, so either stored spelling matches.
            List<String> types = new ArrayList<>();
            types.add("image/png");
            types.add("image/jpg");
            types.add("image/jpeg");

            AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
            List<MediaEntity> entityList = roomDb.historyDao().queryByMimeTypes(types);

            if (entityList != null && entityList.size() > 0) {
                List<MediaInfo> beanList = new ArrayList<>(entityList.size());
                for (MediaEntity entity : entityList) {
                    // Each row is copied into a new MediaInfo. Resolution is not copied for
                    // images.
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
                emitter.a(beanList);

            } else {
                // A null or empty query result is passed on as an empty, immutable list, never as
                // null.
                emitter.a(Collections.emptyList());
            }

            emitter.onComplete();
        })
            .b(b_2.a())
            .a(a_2.a())
            .a(onSuccess, onError);
    }

    public void deleteMedias(List<MediaInfo> beanList, d_2<Throwable> onError) {
        c_2.a((e_2<Throwable>) emitter -> {
            AppDatabase roomDb = AppDatabase.getInstance(AppDelegate.getInstance().getContext());
            HistoryDao historyDao = roomDb.historyDao();

            List<MediaEntity> deleteEntity = new ArrayList<>(beanList.size());
            for (MediaInfo bean : beanList) {
                // Entities are rebuilt from MediaInfo fields rather than read back from the
                // database, and resolution is left unset on them.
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
            // Rows are removed before files. If this call throws, no file is deleted.
            historyDao.delete(deleteEntity);

            for (MediaInfo bean : beanList) {
                FileUtils2.deleteFile(new File(bean.getFilePath()));
            }
            emitter.a(null);
            emitter.onComplete();
        })
            .b(b_2.a())
            .a(a_2.a())
            .a(onError, onError);
    }

}
