/*
 * Loads album buckets and media lists for an AlbumView with RxJava. Each load method wraps a
 * MediaLibrary call or a local helper in an Observable. That Observable runs on the io scheduler
 * and delivers its single list on the Android main thread. There, the matching view callback runs
 * only if the view is set and the list is non-empty. The source never calls onComplete, and
 * onError does nothing, so a failure leaves the view unchanged. hasAlbumFiles is a separate
 * synchronous check on buckets that are already loaded.
 */
package app.album.presenter;

import app.album.model.AlbumBucket;
import app.album.model.MediaResource;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Keeps its own view reference, set at construction.
 */
public class AlbumPresenter extends AlbumBasePresenter {

    /**
     * Each callback checks this for null, so setting it to null stops any further delivery to the
     * view.
     */
    public AlbumView view;


    public AlbumPresenter(AlbumView view) {
        this.view = view;
    }

    /**
     * Looks only at the first bucket. For buckets holding 0 and 3 files it returns false, and a
     * null or empty bucket list also gives false.
     */
    public boolean hasAlbumFiles(ArrayList<AlbumBucket> albumBuckets) {
        if (albumBuckets != null && albumBuckets.size() > 0) {
            ArrayList<MediaResource> albumFiles = albumBuckets.get(0).getAlbumFiles();
            return albumFiles != null && albumFiles.size() > 0;
        }
        return false;
    }

    /**
     * createColorBackgrounds runs before createColorVideos on the io thread, and only the list
     * from createColorVideos is emitted to showMedia.
     */
    public void loadMedia() {
        Observable
                .create((ObservableOnSubscribe<ArrayList<MediaResource>>) emitter -> {
                    MediaLibrary.createColorBackgrounds();
                    emitter.onNext(MediaLibrary.createColorVideos());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<MediaResource>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<MediaResource> list) {
                        // Skips delivery if the view is gone or nothing was loaded, so the view
                        // keeps what it showed before.
                        if (view != null) {
                            if (list != null && list.size() > 0) {
                                view.showMedia(list);
                            }
                        }
                    }

                    // An exception thrown inside the create block arrives here and is ignored.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Emits the result of MediaLibrary.loadRecentAlbums and hands it to showAlbums if it is
     * non-empty.
     */
    public void loadAlbums() {
        Observable.create((ObservableOnSubscribe<ArrayList<AlbumBucket>>) emitter ->
                        emitter.onNext(MediaLibrary.loadRecentAlbums())
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<AlbumBucket>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        
                    }

                    @Override
                    public void onNext(ArrayList<AlbumBucket> list) {
                        if (view != null) {
                            if (list != null && list.size() > 0) {
                                view.showAlbums(list);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        
                    }

                    @Override
                    public void onComplete() {
                        
                    }
        });
    }

    /**
     * Emits the result of MediaLibrary.loadAlbums and hands it to showFavoriteAlbums, not
     * showAlbums, if it is non-empty.
     */
    public void loadFavoriteAlbums() {
        Observable.create((ObservableOnSubscribe<ArrayList<AlbumBucket>>) emitter ->
                        emitter.onNext(MediaLibrary.loadAlbums())
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<AlbumBucket>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<AlbumBucket> list) {
                        if (view != null) {
                            if (list != null && list.size() > 0) {
                                view.showFavoriteAlbums(list);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Emits the list from createEmptyMediaList. showRecentMedia runs only when that list has
     * items.
     */
    public void loadMediaList() {
        Observable
                .create((ObservableOnSubscribe<ArrayList<MediaResource>>) emitter -> {
                    emitter.onNext(createEmptyMediaList());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<MediaResource>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<MediaResource> list) {
                        if (view != null) {
                            if (list != null && list.size() > 0) {
                                view.showRecentMedia(list);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds a new list on every call, so no two callers share one. The method is final, so
     * subclasses cannot change it.
     */
    public final ArrayList<MediaResource> createEmptyMediaList() {
        ArrayList<MediaResource> list = new ArrayList<>();
        return list;
    }
}
