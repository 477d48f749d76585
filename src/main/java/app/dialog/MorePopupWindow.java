/*
 * 在锚点视图下方弹出的“更多”菜单，包含编辑、分享、删除、重命名四项，并在 Activity 的 decorView 上盖一层半透明遮罩。点击任意一项都会把动作编号和 offset
 * 字段回调给监听器，然后关闭弹窗；dismiss 会同时移除遮罩。context 必须是 Activity，因为显示和关闭时都要强转它来取 decorView。
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {

    public Context context;

    public View root;

    public View deleteButton;

    public OnItemClickListener itemClickListener;
    public View editButton;
    public View renameButton;
    public View shareButton;
    public View mask;
    public int offset;

    public MorePopupWindow(Context context) {
        super(context);
        this.context = context;
        // 这里的宽度只是初值，showAt 会按测量后的内容尺寸重新设置宽高。
        setWidth(200);
        setOutsideTouchable(true);
        setFocusable(true);
        // 透明背景让弹窗只显示布局本身的背景，同时配合 outsideTouchable 与 focusable，点外部即可关闭。
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initViews(context);
    }

    public final void initViews(Context context) {
        root = View.inflate(context, R.layout.layout_more_pop, null);
        editButton = root.findViewById(R.id.ll_edit);
        renameButton = root.findViewById(R.id.ll_rename);
        deleteButton = root.findViewById(R.id.ll_delete);
        shareButton = root.findViewById(R.id.ll_share);

        editButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        setContentView(root);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 先取消遮罩上正在进行的动画，再把遮罩从 decorView 移除；遮罩对象本身会保留，下次 showAt 复用。
        if (mask != null) {
            mask.animate().cancel();
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(mask);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // 没有监听器时只关闭弹窗并上报埋点，不会分发任何动作。
        if (itemClickListener == null) {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // 动作编号：编辑 1、分享 2、删除 3、重命名 4，调用方靠这些数字区分。
        switch (v.getId()) {
            default:
                break;
            case R.id.ll_delete:
                itemClickListener.onItemClick(3, offset);
                break;
            case R.id.ll_edit:
                itemClickListener.onItemClick(1, offset);
                break;
            case R.id.ll_rename:
                itemClickListener.onItemClick(4, offset);
                break;
            case R.id.ll_share:
                itemClickListener.onItemClick(2, offset);
                break;
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public void showAt(View anchor) {
        showAt(anchor, 0);
    }

    public void showAt(View anchor, int offset) {
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        if (mask == null) {
            mask = new View(context);
            mask.setBackgroundColor(Color.parseColor("#A6000000"));
        }
        // 以 -1, -1（MATCH_PARENT）铺满整个窗口，弹窗出现时会盖住下面的内容。
        decor.addView(mask, -1, -1);
        mask.animate().setDuration(200).alpha(1f).start();
        // 用 UNSPECIFIED 测量，得到内容的自然尺寸，弹窗就按这个尺寸显示。
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setHeight(root.getMeasuredHeight());
        setWidth(root.getMeasuredWidth());
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        int popTop = location[1] - root.getMeasuredHeight() - anchor.getMeasuredHeight();
        // 例：根宽 300、锚点宽 80，得 260。锚点 x=100 时，260≥100，偏移为 -100+offset，弹窗左边贴屏幕左边缘；锚点 x=500 时偏移为
        // -260，弹窗右边缘落在锚点中心 540 处。
        int xOffset = root.getMeasuredWidth() - anchor.getMeasuredWidth() / 2;
        // 判断x轴是否有情况
        if (xOffset >= location[0]) {
            xOffset = -location[0] + offset;
        } else {
            xOffset = -xOffset;
        }
        // y 偏移为 0，所以弹窗紧贴锚点下方显示。
        showAsDropDown(anchor, xOffset, 0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * action 取值见 onClick 中的 1 到 4；第二个参数回传的是 offset 字段。
     */
    public interface OnItemClickListener {
        void onItemClick(int action, int offsent);
    }

}
