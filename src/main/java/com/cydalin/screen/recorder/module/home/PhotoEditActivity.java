/*
 * Hosts the photo edit screen: it supplies only the activity_photo_edit layout, leaves view and
 * data setup empty and returns no presenter.
 */
package com.cydalin.screen.recorder.module.home;

import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;

import app.core.common.mvp.BasePresenter;

public class PhotoEditActivity extends BaseMvpActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_edit;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }
}
