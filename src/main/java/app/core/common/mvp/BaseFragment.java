/*
 * Wires the MVP pieces in a fixed order once the view exists: it binds the views, creates and
 * attaches the presenter, and then lets the subclass set up its views, its view models and its
 * data. In onDestroyView it detaches the presenter and releases the bindings, so the presenter
 * holds the fragment only while the fragment's view is alive.
 */
package app.core.common.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Inflates getLayoutId(), binds the views (ButterKnife), attaches the presenter from createPresenter(), then
 * runs initView(root), initViewModel() and loadData().
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {
    public P presenter;
    private Unbinder unbinder;

    public abstract int getLayoutId();

    public abstract P createPresenter();

    public void initView(View root) {
    }

    public void initViewModel() {
    }

    public void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs first so that initView and the later hooks can use the bound fields.
        unbinder = ButterKnife.bind(this, view);
        // A new presenter is made for each created view; createPresenter may return null, and the
        // null checks let a fragment run without one.
        presenter = createPresenter();
        if (presenter != null) {
            // The fragment is passed as the view type that the presenter expects, which is why the
            // cast warning is suppressed.
            presenter.attachView(this);
        }
        initView(view);
        initViewModel();
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
        if (unbinder != null) {
            // Unbinding clears the references to the destroyed views.
            unbinder.unbind();
            unbinder = null;
        }
    }
}
