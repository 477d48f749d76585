package app.core.common.mvp;

/** A presenter holds its view while the view is attached; getView() is null before and after. */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
