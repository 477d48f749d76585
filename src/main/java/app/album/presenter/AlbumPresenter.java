package app.album.presenter;

import app.album.model.AlbumBucket;
import app.album.model.MediaResource;

import h.a.c_2;
import h.a.e_2;
import h.a.g_2;
import h.a.i.b.a_2;

import java.util.ArrayList;

/**
 * Holds the view directly; each result is dropped if view is null when it arrives.
 */
public class AlbumPresenter extends AlbumBasePresenter {

    public AlbumView view;


    public AlbumPresenter(AlbumView view) {
        this.view = view;
    }

    /**
     * Only the first bucket is checked: false for a null or empty list, or for a first bucket with
     * no files.
     */
    public boolean hasAlbumFiles(ArrayList<AlbumBucket> albumBuckets) {
        if (albumBuckets != null && albumBuckets.size() > 0) {
            ArrayList<MediaResource> albumFiles = albumBuckets.get(0).getAlbumFiles();
            return albumFiles != null && albumFiles.size() > 0;
        }
        return false;
    }

    public void loadMedia() {
        c_2
                .a((e_2<ArrayList<MediaResource>>) emitter -> {
                    // Runs first, inside the same callback that then emits createColorVideos'
                    // result.
                    MediaLibrary.createColorBackgrounds();
                    emitter.a(MediaLibrary.createColorVideos());
                })
                .b(h.a.p.b_2.a())
                .a(a_2.a())
                .a(new g_2<ArrayList<MediaResource>>() {
                    @Override
                    public void a(h.a.j.b_2 d) {
                    }

                    @Override
                    public void a(ArrayList<MediaResource> list) {
                        if (view != null) {
                            // Null or empty lists are dropped, so the view keeps whatever it
                            // showed before.
                            if (list != null && list.size() > 0) {
                                view.showMedia(list);
                            }
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void loadAlbums() {
        // Same chain as loadMedia, but emits MediaLibrary.loadRecentAlbums() and forwards to
        // showAlbums.
        c_2.a((e_2<ArrayList<AlbumBucket>>) emitter ->
                        emitter.a(MediaLibrary.loadRecentAlbums())
                ).b(h.a.p.b_2.a())
                .a(a_2.a())
                .a(new g_2<ArrayList<AlbumBucket>>() {
                    @Override
                    public void a(h.a.j.b_2 d) {
                        
                    }

                    @Override
                    public void a(ArrayList<AlbumBucket> list) {
                        if (view != null) {
                            if (list != null && list.size() > 0) {
                                view.showAlbums(list);
                            }
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        
                    }

                    @Override
                    public void onComplete() {
                        
                    }
        });
    }

    public void loadFavoriteAlbums() {
        // Emits MediaLibrary.loadAlbums() and forwards a non-empty result to showFavoriteAlbums.
        c_2.a((e_2<ArrayList<AlbumBucket>>) emitter ->
                        emitter.a(MediaLibrary.loadAlbums())
                ).b(h.a.p.b_2.a())
                .a(a_2.a())
                .a(new g_2<ArrayList<AlbumBucket>>() {
                    @Override
                    public void a(h.a.j.b_2 d) {

                    }

                    @Override
                    public void a(ArrayList<AlbumBucket> list) {
                        if (view != null) {
                            if (list != null && list.size() > 0) {
                                view.showFavoriteAlbums(list);
                            }
                        }
                    }

                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void loadMediaList() {
        c_2
                .a((e_2<ArrayList<MediaResource>>) emitter -> {
                    emitter.a(createEmptyMediaList());
                })
                .b(h.a.p.b_2.a())
                .a(a_2.a())
                .a(new g_2<ArrayList<MediaResource>>() {
                    @Override
                    public void a(h.a.j.b_2 d) {
                    }

                    @Override
                    public void a(ArrayList<MediaResource> list) {
                        if (view != null) {
                            if (list != null && list.size() > 0) {
                                view.showRecentMedia(list);
                            }
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds a new list on every call, so callers never share one instance.
     */
    public final ArrayList<MediaResource> createEmptyMediaList() {
        ArrayList<MediaResource> list = new ArrayList<>();
        return list;
    }
}
