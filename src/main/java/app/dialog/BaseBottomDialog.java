/*
 * A DialogFragment base for bottom sheets. onCreateView turns the dialog window into a
 * full-screen, untitled, transparent window and pins its content area to the bottom, using the
 * height and bottom margin that subclasses supply. It then inflates the subclass layout, binds it,
 * and calls initViews, initData and registerObservers in that order. Touches on the surrounding
 * area are forwarded to the host Activity, and a tap there dismisses the sheet unless the finger
 * moved. Four LiveEventBus observers are registered forever and removed in onDestroyView; the show
 * overrides do nothing once the manager's state is saved.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.screen.recorder.R;

import app.event.ClipSelectEvent;
import app.event.DragEvent;
import app.log.Logger;
import app.ui.ScreenUtil;

import java.lang.reflect.Field;

public abstract class BaseBottomDialog extends DialogFragment {

    /**
     * Gesture state shared by the outside touch listener and the outside click listener.
     * ACTION_DOWN resets it, ACTION_MOVE raises touchMoved, and the click listener reads
     * touchMoved to decide whether to dismiss.
     */
    public boolean touchMoved;
    public float downX, downY;
    /**
     * Called from onDismiss after any running slide animation has been cancelled.
     */
    public DialogInterface.OnDismissListener dismissListener;
    public Unbinder unbinder;
    /**
     * The observers are kept in fields so that unregisterObservers can remove the exact instances
     * that registerObservers added. They stay null until the first registration.
     */
    public Observer<DragEvent> dragObserver;
    public Observer<Boolean> fullScreenObserver;
    public Observer<ClipSelectEvent> clipObserver;
    /**
     * The clip this sheet acts on. setClipId and ClipSelectEvent both update it, and the clip
     * observer treats a value of 0 or less as no clip selected.
     */
    public int clipId = 0;
    public Observer<Object> undoRedoObserver;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setClipId(int clipId) {
        this.clipId = clipId;
        // The refresh runs at once, in whatever state the dialog's view is in.
        onRefresh();
    }

    /**
     * Subclass hook for redrawing the current clip. It is called from setClipId, from the clip
     * observer when the id is positive, and on every undo_redo event.
     */
    public void onRefresh() {
    }

    @Override
    public void dismiss() {
        // Routed to dismissAllowingStateLoss, so dismissing after the host has saved its state
        // does not throw.
        super.dismissAllowingStateLoss();
    }

    public int getClipId() {
        return clipId;
    }

    public final void slideUp() {
        if (getContext() == null) {
            return;
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            View view = getDialog().getWindow().getDecorView();

            // The offset moves the bottom-pinned content just below the screen. For example, with
            // content 600, nav bar 100, screen and decor both 2000, the content top sits at 2000 -
            // 100 - 600 = 1300, and a translation of 600 + 100 + 2000 - 2000 = 700 puts it at
            // 2000.
            view.animate().translationY(getContentHeight() + getNavigationBarHeight() + ScreenUtil.getRealHeight(getContext()) - view.getHeight()).start();
        }
    }

    public final void slideDown() {
        if (getContext() == null) {
            return;
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            View view = getDialog().getWindow().getDecorView();
            // The animation runs only when the sheet is actually displaced, so repeated drag-end
            // events do not restart it.
            if (view.getTranslationY() != 0) {
                view.animate().translationY(0).start();
            }
        }
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A window feature must be requested before the dialog's content is set, so this comes
            // first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                ScreenUtil.setNavigationBarLight(window);
                View decorView = window.getDecorView();
                decorView.setPadding(0, 0, 0, 0);

                WindowManager.LayoutParams lp = window.getAttributes();
                // The window covers the whole screen so that the content's parent receives touches
                // outside the sheet. The visible size comes from the content layout params below.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                lp.y = getNavigationBarHeight();
                lp.windowAnimations = R.style.BottomDialogAnimation;

                View contentView = decorView.findViewById(android.R.id.content);
                // This cast requires the content's parent to be a FrameLayout; any other parent
                // would throw ClassCastException.
                FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                contentLayoutParams.height = getContentHeight();
                contentLayoutParams.gravity = Gravity.BOTTOM;
                // The same nav-bar height is used for the window offset and for slideUp's
                // arithmetic, so all three must stay consistent.
                contentLayoutParams.bottomMargin = getNavigationBarHeight();
                contentView.setLayoutParams(contentLayoutParams);
                contentView.setFocusable(true);
                contentView.setFocusableInTouchMode(true);

                //点击其他地方消失
                View parentView = (View) contentView.getParent();
                // A drag that starts outside the sheet sets touchMoved, so lifting the finger
                // afterwards does not close the dialog.
                parentView.setOnClickListener(v -> {
                    if (!touchMoved) {
                        dismiss();
                    }
                });
                // Each event is first handed to the host Activity so the screen underneath still
                // responds. Returning false lets the parent's own click handling see the gesture
                // as well.
                parentView.setOnTouchListener((v, event) -> {
                    Activity activity = null;
                    //事件主动传递给Activity处理
                    if (getContext() instanceof Activity) {
                        activity = (Activity) getContext();
                        activity.dispatchTouchEvent(event);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // This branch handles an ACTION_UP above the bottom nav-bar strip.
                        if (event.getY() <= v.getHeight() - getNavigationBarHeight()) {
                            if (activity != null) {
                                View menuView = activity.findViewById(R.id.cl_center_navigation);
                                if (menuView != null) {
                                    int[] location = new int[2];
                                    menuView.getLocationOnScreen(location);
                                    Rect menuRect = new Rect(location[0], location[1], location[0] + menuView.getWidth(), location[1] + menuView.getHeight());
                                    // An up on the Activity's center navigation view becomes a
                                    // cancel after the Activity has already received the real up.
                                    // The parent's click then does not fire and the sheet stays
                                    // open.
                                    if (menuRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                                        //取消当前事件触发
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                    }
                                }
                            }
                        } else {
                            // An up inside the nav-bar strip is consumed when outside touch is
                            // disabled, so no click fires and nothing dismisses. With the default
                            // of true, it returns false and the tap dismisses.
                            return !isTouchOutsideEnabled();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // The threshold is 30 px on either axis. For example, a down at (100, 200)
                        // followed by a move to (100, 235) differs by 35 and marks the gesture as
                        // moved.
                        if (Math.abs(event.getX() - downX) > 30
                                || Math.abs(event.getY() - downY) > 30) {
                            touchMoved = true;
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                        touchMoved = false;
                    }

                    return false;
                });
                // Applying the attributes here makes the size, y offset and window animation
                // changes take effect.
                window.setAttributes(lp);
                if (shouldRemoveDim()) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                // A ColorDrawable with no color is transparent, which leaves the area around the
                // sheet see-through.
                window.setBackgroundDrawable(new ColorDrawable());
            }
        }

        // The layout is inflated with a null root, so its own root layout params are dropped; the
        // sheet height comes from getContentHeight instead.
        View view = inflater.inflate(getLayoutRes(), null);
        // A clickable root consumes touches inside the sheet, so they never reach the parent's
        // dismiss-on-click listener.
        view.setFocusable(true);//屏蔽事件
        view.setClickable(true);
        // The returned unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        initViews(view);
        initData();
        // Observers are registered last because observeForever can deliver the bus's latest value
        // immediately, and handlers such as onRefresh need the views already bound.
        registerObservers();
        return view;
    }

    /**
     * This value is consulted only for a tap released within the bottom nav-bar strip.
     */
    public boolean isTouchOutsideEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // observeForever is not tied to any lifecycle, so without this removal the observers would
        // keep calling into a destroyed view.
        unregisterObservers();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops any slide animation before the external listener is notified.
        cancelAnimation();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public final void cancelAnimation() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            View view = getDialog().getWindow().getDecorView();
            if (view.animate() != null) {
                view.animate().cancel();
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Does nothing when manager is null or its state is already saved.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        // show(ft, tag) forces the shown flags and commits. The pending transactions are then
        // executed so the dialog is attached before this returns; any failure there is only
        // logged.
        FragmentTransaction ft = manager.beginTransaction();
        this.show(ft, tag);
        try {
            manager.executePendingTransactions();
        } catch (Exception e) {
            Logger.error("BaseBottomDialog", "manager.executePendingTransactions err == " + Log.getStackTraceString(e));
        }
    }

    public void showDialog(FragmentManager manager) {
        // The class name serves as the fragment tag.
        this.showNow(manager, BaseBottomDialog.this.getClass().getName());
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        // Like show, it skips when the manager is null or its state is saved. commitNow adds the
        // fragment synchronously.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        forceShownFlags();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitNow();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (transaction == null) {
            // A null transaction returns -1 instead of a commit id, and nothing is added.
            return -1;
        }
        forceShownFlags();
        transaction.add(this, tag);
        return transaction.commit();
    }

    // resets the dialog fragment's private shown state through reflection
    public final void forceShownFlags() {
        // Clears mDismissed and sets mShownByMe, so DialogFragment treats the fragment as shown
        // through its own show path. If the first field lookup fails, neither flag is set; if the
        // second fails, only the first is; either error is just logged.
        try {
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.setBoolean(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.setBoolean(this, true);
        } catch (Exception e) {
            Logger.error("BaseBottomDialog", Log.getStackTraceString(e));
        }
    }

    /**
     * Must be paired one-to-one with unregisterObservers, because the fields hold only the latest
     * observer instances.
     */
    public final void registerObservers() {
        dragObserver = dragEvent -> {
            if (dragEvent.isDragging()) {
                slideUp();
            } else {
                slideDown();
            }
        };
        // Entering full-screen playback closes the sheet.
        fullScreenObserver = isFull -> {
            if (isFull) {
                dismissAllowingStateLoss();
            }
        };
        clipObserver = clipSelectEvent -> {
            // clipId is updated even when the new id does not trigger a refresh.
            clipId = clipSelectEvent.clipId;

            if (clipId > 0) {
                onRefresh();
            } else if (isDismissOnClipCleared()) {
                dismissAllowingStateLoss();
            }
        };
        undoRedoObserver = o -> onRefresh();
        LiveEventBus.get(DragEvent.class).observeForever(dragObserver);
        // The string keys must match the ones used by whoever posts these events.
        LiveEventBus.get("play_full_screen", Boolean.class).observeForever(fullScreenObserver);
        LiveEventBus.get(ClipSelectEvent.class).observeForever(clipObserver);
        LiveEventBus.get("undo_redo", Object.class).observeForever(undoRedoObserver);
    }

    public final void unregisterObservers() {
        if (dragObserver != null) {
            LiveEventBus.get(DragEvent.class).removeObserver(dragObserver);
        }
        if (fullScreenObserver != null) {
            LiveEventBus.get("play_full_screen", Boolean.class).removeObserver(fullScreenObserver);
        }
        if (clipObserver != null) {
            LiveEventBus.get(ClipSelectEvent.class).removeObserver(clipObserver);
        }
        if (undoRedoObserver != null) {
            LiveEventBus.get("undo_redo", Object.class).removeObserver(undoRedoObserver);
        }
    }

    public abstract int getLayoutRes();

    public abstract void initViews(View view);

    public abstract void initData();

    /**
     * Both heights are used as pixel values in layout params and in the slide offset. They are
     * read several times, so they should return stable values.
     */
    public abstract int getContentHeight();

    public abstract int getNavigationBarHeight();

    public boolean isDismissOnClipCleared() {
        return true;
    }

    /**
     * Returning true clears the window's dim-behind flag, so the screen behind stays at full
     * brightness.
     */
    public abstract boolean shouldRemoveDim();

}
