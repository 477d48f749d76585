/*
 * Shows a bottom-docked, full-width sheet with a horizontal row of share targets for a video whose
 * path arrives in the launching intent's "filePath" extra. buildShareTargets supplies the list and
 * ShareAdapter draws each icon and label. Tapping an item calls shareToTarget. If that target's
 * package is installed, it opens a share intent aimed at it; if not, it shows the target's tip
 * message. The sheet then closes either way, as it does for the cancel button.
 */
package com.cydalin.screen.recorder.module.home;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;

import app.core.common.mvp.BasePresenter;
import app.toast.SystemToast;
import app.ui.ResourceUtils;
import app.share.ShareTarget;
import app.util.ShareUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class ShareActivity extends BaseMvpActivity {

    /**
     * Horizontal list of share targets, set up in initView.
     */
    public RecyclerView recyclerView;

    /**
     * 展示提示
     */
    public final void showTip(int resId) {
        // Shows the given string resource as a short system toast.
        SystemToast.showResWithDuration(this, resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_list);
        // A horizontal, non-reversed layout lays the targets out side by side in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // When the adapter position is 0, the item also gets a left inset. Every item gets a
                // right inset. Insets are raw pixels.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = 24;
                }
                outRect.right = 24;
            }
        });
        BaseQuickAdapter<ShareTarget, BaseViewHolder> adapter = new ShareAdapter(buildShareTargets());
        // Each tap passes the adapter item at the tapped position to shareToTarget.
        adapter.setOnItemClickListener((OnItemClickListener) (adapter1, view, position) -> shareToTarget((ShareTarget) adapter1.getItem(position)));
        recyclerView.setAdapter(adapter);
        // Cancel closes the sheet without sharing, and the click is reported to analytics.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Zero decor padding, bottom gravity, full width and wrap-content height dock the window
        // as a bottom sheet; this runs once the window is attached, so its layout params exist to
        // update.
        View decorView = getWindow().getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindowManager().updateViewLayout(decorView, layoutParams);
    }

    @Override
    public void initData() {
        // Sets the window to full width and wrap-content height, the same size onAttachedToWindow
        // applies.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 构建分享目标
     */
    public final List<ShareTarget> buildShareTargets() {
        // Five targets are added, and the order they are added in is the order they are shown;
        // their constructor ids run from 1 to 5 in that order. Each target holds an icon, a label,
        // the package id to check and a tip shown when that package is missing.
        List<ShareTarget> list = new ArrayList<>(5);
        // videap
        ShareTarget videapTarget = new ShareTarget(1);
        videapTarget.setIconResId(R.drawable.share_videap);
        videapTarget.setText("videap");
        videapTarget.setPackageId("com.cydalin.videap");
        videapTarget.setTipsResId(R.string.videap_notice);
        list.add(videapTarget);
        // filmoraGo
        ShareTarget filmoraGoTarget = new ShareTarget(2);
        filmoraGoTarget.setIconResId(R.drawable.share_filmorago);
        filmoraGoTarget.setText("filmoraGo");
        filmoraGoTarget.setPackageId("com.cydalin.filmorago");
        filmoraGoTarget.setTipsResId(R.string.filmorago_notice);
        list.add(filmoraGoTarget);
        // youtube
        ShareTarget youTubeTarget = new ShareTarget(3);
        youTubeTarget.setIconResId(R.drawable.share_youtobe);
        youTubeTarget.setText("youtube");
        youTubeTarget.setPackageId("com.google.android.youtube");
        youTubeTarget.setTipsResId(R.string.youtube_notice);
        list.add(youTubeTarget);
        // instagram
        ShareTarget inshotTarget = new ShareTarget(4);
        inshotTarget.setIconResId(R.drawable.share_inshot);
        inshotTarget.setText("inshot");
        inshotTarget.setPackageId("com.instagram.android");
        inshotTarget.setTipsResId(R.string.inshot_notice);
        list.add(inshotTarget);
        // tiktok
        ShareTarget tiktokTarget = new ShareTarget(5);
        tiktokTarget.setIconResId(R.drawable.share_tiktok);
        tiktokTarget.setText("tiktok");
        tiktokTarget.setPackageId("com.zhiliaoapp.musically");
        tiktokTarget.setTipsResId(R.string.tiktok_notice);
        list.add(tiktokTarget);
        return list;
    }

    /**
     * 分享到目标
     */
    public final void shareToTarget(ShareTarget target) {
        String shareTitle = ResourceUtils.getString(R.string.share_to);
        // Only an installed package receives the share intent, which carries the path from the
        // launching intent's "filePath" extra and the share title; otherwise the target's tip
        // resource is shown.
        if (ShareUtils.isPackageInstalled(target.getPackageId())) {
            startActivity(ShareUtils.createVideoShareIntent(getIntent().getStringExtra("filePath"), target.getPackageId(), shareTitle));
        } else {
            showTip(target.getTipsResId());
        }
        // The sheet finishes whether or not the share started.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * Inflates item_share for each target in the list it is given.
     */
    public class ShareAdapter extends BaseQuickAdapter<ShareTarget, BaseViewHolder> {

        public ShareAdapter(List<ShareTarget> data) {
            super(R.layout.item_share, data);
        }

        @Override
        public void convert(BaseViewHolder helper, ShareTarget item) {
            // Binds the target's icon resource and label text into the row's icon and text views.
            helper.setImageResource(R.id.icon, item.getIconResId());
            helper.setText(R.id.text, item.getText());
        }
    }
}
