package com.cydalin.common.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.common.mvp.BasePresenter;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's activities: initWindow() runs before the content view (false finishes the activity, as
 * when it was only brought to the front), then getLayoutId() is set, the views bound (ButterKnife), the
 * presenter from createPresenter() attached, and initView() and initData() run.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends AppCompatActivity {
    public P presenter;
    private Unbinder unbinder;

    public boolean initWindow() {
        return true;
    }

    public abstract int getLayoutId();

    public abstract P createPresenter();

    public abstract void initView();

    public abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initWindow()) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
