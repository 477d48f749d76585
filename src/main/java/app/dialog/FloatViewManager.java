/*
 * 全局悬浮按钮的单例管理类，同时作为 Activity 生命周期回调：创建时记录 content 容器，resume 时把按钮加入当前 Activity 的
 * android.R.id.content，destroy 时移除。点击按钮会先检查悬浮窗权限，没有就申请；有权限时延迟 500ms 再检查悬浮窗和存储权限，都满足就启动
 * FloatViewService，移除按钮，并注销回调，之后的 Activity 不会再出现按钮。所有状态都保存在这个单例上，任意时刻只跟踪一个 floatView。
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.service.FloatViewService;

import app.util.OverlayPermission;
import app.util.SystemUtils;

import java.lang.ref.WeakReference;

/**
 * 全局悬浮按钮管理类
 *
 */
public class FloatViewManager implements Application.ActivityLifecycleCallbacks, View.OnTouchListener {
    public int layoutId;
    public View floatView;
    public WeakReference<ViewGroup> contentRef;
    public boolean touchEnabled = false;
    public float downX, downY;
    public boolean contentAttached = false;
    /**
     * 单例使用双重检查锁定，volatile 保证其他线程看到的是完整构造的对象。
     */
    public volatile static FloatViewManager instance;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }

        }
        return instance;
    }

    /**
     * 先清掉 handler 上所有待执行的延迟权限检查，避免 Activity 销毁后再回调它。
     */
    public void removeFloatView(Activity activity) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            ViewGroup decorView = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            // 只有按钮确实挂在这个 Activity 的 content 上才移除，所以销毁别的 Activity 不会误删当前的按钮。
            if (floatView != null && decorView != null && floatView.getParent() == decorView) {
                decorView.removeView(floatView);
                floatView = null;
            }
            if (contentRef != null && contentRef.get() == decorView) {
                contentRef.clear();
                contentRef = null;
            }
        } catch (Exception e) {
            // nothing
        }
        // 无论是否移除成功都重置这个标志，让下一个 Activity 创建时 bindContent 可以重新绑定。
        contentAttached = false;
    }

    /**
     * Returns early when this content already holds a float view, which becomes the current
     * floatView, so repeated resumes do not add duplicates. Otherwise it inflates a new view into
     * floatView, so layoutId must be set before the first resume.
     */
    public void addFloatView(final Activity activity) {
        try {
            ViewGroup decorView = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            if (decorView == null) return;
            View existing = decorView.findViewWithTag(FloatViewManager.class);
            if (existing != null) {
                floatView = existing;
                return;
            }
            // 以 attachToRoot 为 false 方式 inflate，这样会应用 decorView 的布局参数，但仍由下方的 addView 负责加入。
            floatView = LayoutInflater.from(decorView.getContext())
                    .inflate(layoutId, decorView, false);
            if (floatView != null) {
                // 用类对象作为 tag，它是 findViewWithTag 识别已存在按钮的依据。
                floatView.setTag(FloatViewManager.class);
                floatView.setOnClickListener(v -> {
                    // 去获取权限
                    if (OverlayPermission.hasPermission(activity)) {
                        // 延迟 500ms 再检查，此时两项权限都满足才启动服务；否则这次点击只会上报埋点，什么也不做。
                        handler.postDelayed(() -> {
                            // 权限获取完成
                            if (OverlayPermission.hasPermission(activity)
                                    && SystemUtils.hasStoragePermission(activity)) {
                                // 悬浮窗
                                Intent floatIntent = new Intent(activity, FloatViewService.class);
                                // Android O 及以上，后台启动的服务要用 startForegroundService。
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    activity.startForegroundService(floatIntent);
                                } else {
                                    activity.startService(floatIntent);
                                }
                                removeFloatView(activity);
                                // 注销后，后续 Activity 的 create、resume、destroy 都不会再触发管理逻辑，所以按钮不会再被加回来。
                                activity.getApplication().unregisterActivityLifecycleCallbacks(getInstance());
                            }

                        }, 500);
                    } else {
                        OverlayPermission.requestPermission(activity);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                decorView.addView(floatView);
            }
        } catch (Exception e) {
            //nothing
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 生命周期回调都转给单例处理，因此回调对象和 getInstance() 指向同一份状态。
        getInstance().bindContent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        getInstance().addFloatView(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getInstance().removeFloatView(activity);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // touchEnabled 默认为 false，此时返回 false，把事件交给点击处理。
        if (!touchEnabled) {
            return false;
        }
        event.getRawX();
        event.getRawY();
        // 记录按下点的本地坐标，供 MOVE 时判断位移是否超过 3 像素。
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //获取新的坐标位置
            float newDownX = event.getX();
            float newDownY = event.getY();
            //当位置有变化时
            if (Math.abs(downX - newDownX) > 3 || Math.abs(downY - newDownY) > 3) {
                // 拖动不作处理
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            downX = downY = 0;
        }
        // 一直返回 false，所以触摸事件不会被消费，点击监听仍会触发。
        return false;
    }

    /**
     * 返回 this 以便链式调用。必须在第一个 Activity resume 前设置，否则 inflate 会失败并被 catch 吞掉。
     */
    public FloatViewManager setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public void bindContent(Activity activity) {
        // 成功绑定一次后会跳过，直到 removeFloatView 重置 contentAttached。
        if (contentAttached) {
            return;
        }
        try {
            ViewGroup decorView = activity.getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            if (contentRef != null && floatView != null) {
                // 按钮已经在这个 content 里时直接返回，contentRef 保持不变。
                if (floatView.getParent() == decorView) {
                    return;
                }
                // 当 content 被销毁，而悬浮窗却仍在
                if (floatView.getParent() != null) {
                    ((ViewGroup) floatView.getParent()).removeView(floatView);
                }
                // 先把按钮从旧父容器摘下，再指向新的 content，避免之后 addView 时因为已有父容器而报错。
                contentRef = new WeakReference<>(decorView);
            } else {
                contentRef = new WeakReference<>(decorView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 放在 finally 中，即使出现异常也会标记为已绑定，所以出错后不会每次都重试。
            contentAttached = true;
        }
    }

    /**
     * 应由 Activity 的 onActivityResult 调用，并传入相同的 Activity。只处理 requestCode 1024，其余直接忽略。
     */
    public void handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1024:
                // 延时验证权限
                handler.postDelayed(() -> {
                    // 只要已有悬浮窗权限就先移除按钮，即使还没有存储权限、服务尚未启动也会移除。
                    if (OverlayPermission.hasPermission(activity)) {
                        removeFloatView(activity);
                    }
                    // 权限获取完成
                    if (OverlayPermission.hasPermission(activity)
                            && SystemUtils.hasStoragePermission(activity)) {
                        // 悬浮窗
                        Intent floatIntent = new Intent(activity, FloatViewService.class);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            activity.startForegroundService(floatIntent);
                        } else {
                            activity.startService(floatIntent);
                        }
                        // 这里再次调用是安全的：如果前面已经移除，floatView 为 null，里面的判断会直接跳过。
                        removeFloatView(activity);
                        activity.getApplication().unregisterActivityLifecycleCallbacks(getInstance());
                    }

                }, 500);
                break;

            default:
                break;
        }
    }
}
