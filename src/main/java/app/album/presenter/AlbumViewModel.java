/*
 * Holds LiveData for the album screen. Each one is created on the first call to its getter and
 * reused after that, so all observers of one getter share an instance that lives as long as the
 * ViewModel across configuration changes. Most getters return a field with a different name, and
 * each getter's comment names the field behind it. A field read directly stays null until its
 * getter runs.
 */
package app.album.presenter;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.album.model.MediaResource;

import java.util.ArrayList;

public class AlbumViewModel extends ViewModel {

    public MutableLiveData<ArrayList<MediaResource>> selectedMedia;
    public MutableLiveData<ArrayList<MediaResource>> favoriteMedia;
    public MutableLiveData<Integer> albumCount;
    public MutableLiveData<ArrayList<MediaResource>> mediaCount;
    public MutableLiveData<Integer> checkedCount;
    public MutableLiveData<ArrayList<MediaResource>> selectedCount;
    public MutableLiveData<Integer> recentMedia;
    public MutableLiveData<Integer> albumList;


    /**
     * Creates and returns mediaCount.
     */
    public MutableLiveData<ArrayList<MediaResource>> getSelectedMedia() {
        if (mediaCount == null) {
            mediaCount = new MutableLiveData<>();
        }
        return mediaCount;
    }

    /**
     * Backed by favoriteMedia.
     */
    public MutableLiveData<ArrayList<MediaResource>> getFavoriteMedia() {
        if (favoriteMedia == null) {
            favoriteMedia = new MutableLiveData<>();
        }
        return favoriteMedia;
    }

    /**
     * Creates and returns albumCount.
     */
    public MutableLiveData<Integer> getMediaCount() {
        if (albumCount == null) {
            albumCount = new MutableLiveData<>();
        }
        return albumCount;
    }

    /**
     * Creates and returns albumList.
     */
    public MutableLiveData<Integer> getSelectedCount() {
        if (albumList == null) {
            albumList = new MutableLiveData<>();
        }
        return albumList;
    }

    /**
     * Creates and returns recentMedia.
     */
    public MutableLiveData<Integer> getCheckedCount() {
        if (recentMedia == null) {
            recentMedia = new MutableLiveData<>();
        }
        return recentMedia;
    }

    /**
     * Creates and returns checkedCount.
     */
    public MutableLiveData<Integer> getAlbumCount() {
        if (checkedCount == null) {
            checkedCount = new MutableLiveData<>();
        }
        return checkedCount;
    }

    /**
     * Creates and returns selectedCount.
     */
    public MutableLiveData<ArrayList<MediaResource>> getAlbumList() {
        if (selectedCount == null) {
            selectedCount = new MutableLiveData<>();
        }
        return selectedCount;
    }

    /**
     * Creates and returns selectedMedia.
     */
    public MutableLiveData<ArrayList<MediaResource>> getRecentMedia() {
        if (selectedMedia == null) {
            selectedMedia = new MutableLiveData<>();
        }
        return selectedMedia;
    }
    
}
