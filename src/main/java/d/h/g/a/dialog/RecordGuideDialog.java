/*
 * Shows a full-screen, untitled guide dialog in which a tap on either the root layout or the OK
 * button runs finishGuide. finishGuide either opens PermissionGuideActivity for the read and write
 * storage permissions or posts true on the "event_overlay_changed" bus. It then notifies the
 * dismiss listener and closes the dialog. The lifecycle overrides forward to the Sensors Data
 * fragment tracking helpers, and onCreate also records an authorization track event.
 */
package d.h.g.a.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jeremyliao.liveeventbus.LiveEventBus;
import app.track.events.HomeTrack;
import app.util.SystemUtils;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.record.PermissionGuideActivity;

public class RecordGuideDialog extends DialogFragment {
    /**
     * Optional; set through the chainable setDismissListener and called only from finishGuide.
     */
    public DismissListener dismissListener;


    public final void finishGuide() {
        // Without storage permission the permission guide opens; otherwise the overlay change is broadcast.
        if (!SystemUtils.hasStoragePermission(getContext())) {
            String message = ResourceUtils.getString(com.cydalin.screen.recorder.R.string.read_write_permission_tips);
            PermissionGuideActivity.start(getContext(), new String[]{ "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" }, message, true);
        } else {
            LiveEventBus.get("event_overlay_changed").post(true);
        }

        // The listener runs before dismiss, while the fragment is still attached.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No-title style with the CustomDialog theme; the window size is set later in
        // onViewCreated.
        this.setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        HomeTrack.trackAuthorization(this, "guide_window");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_record_guide, container, false);
        // The root layout and the OK button run the same finishGuide, so a tap anywhere on the
        // dialog finishes the guide; tracking is recorded after it.
        view.findViewById(R.id.root_layout).setOnClickListener(v -> {
            this.finishGuide();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            this.finishGuide();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return view;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cancelable, so back or an outside touch can dismiss the dialog without finishGuide, and
        // the dismiss listener is not called in that case.
        this.setCancelable(true);
        Window window = this.getDialog().getWindow();
        ScreenUtil.clearNavigationBarLight(window);
        // The window is stretched to fill the screen in both directions after the light
        // navigation-bar flag is cleared.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public RecordGuideDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        // Returns this, so the setter can be chained after construction.
        return this;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
