/*
 * Concrete media presenter that adds nothing to BaseMediaPresenter.
 */
package app.album.presenter;

public class MediaPresenter extends BaseMediaPresenter {


}
