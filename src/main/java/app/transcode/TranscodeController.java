/*
 * Runs image compression for a batch through one TranscodeTask on a shared executor, and reports
 * the results on the main thread. enqueue starts the task on the first item and counts items in
 * count. The task's callbacks post messages to a main-looper Handler, which lowers count for each
 * result and forwards it to the TranscodeListener. When count reaches zero the task is cancelled,
 * and its closing onFinished message becomes onAllDone. reset drops pending messages and detaches
 * the task, so nothing more is reported.
 */
package app.transcode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.album.model.MediaResource;
import app.core.AppDelegate;
import app.ui.BitmapUtil;

public class TranscodeController implements TranscodeTask.TaskCallback {
    /**
     * Number of items enqueued but not yet reported; enqueue raises it and each result message
     * lowers it.
     */
    public int count;
    public TranscodeListener listener;
    public Handler handler;
    public TranscodeTask task;

    public void reset() {
        count = 0;
        if (handler != null) {
            // Dropping queued messages and the handler discards results already sent by the
            // cancelled task.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (task != null) {
            // Detached first, so its late results never reach a handler made by a later enqueue.
            task.setCallback(null);
            task.cancel();
            task = null;
        }
    }

    public final void initHandler() {
        if (handler != null) {
            return;
        }
        // Bound to the main looper, so listener callbacks run on the main thread whichever thread
        // the task reports from.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        count--;
                        if (listener != null) {
                            listener.onItemDone(count, 1, msg.getData().getBoolean("is_suc"), msg.getData().getString("old_path"), msg.getData().getString("new_path"));
                        }
                        // Cancelling interrupts the worker, but its callback stays attached, so
                        // the task's closing onFinished still arrives here as message 1 and
                        // triggers onAllDone.
                        if (count <= 0 && task != null) {
                            task.cancel();
                            task = null;
                        }
                        break;
                    }

                    case 1: {
                        count = 0;
                        if (listener != null) {
                            listener.onAllDone(true);
                        }
                        break;
                    }
                }
            }
        };
    }

    public boolean isTranscodable(int type, String path) {
        if (type != 1) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only type 1 items with a non-empty path qualify, and only when BitmapUtil judges them to
        // need compressing at a 1920 by 1920 limit.
        return BitmapUtil.needsCompress(path, 1920, 1920);
    }

    public void enqueue(MediaResource task) {
        if (null == task) {
            return;
        }
        initHandler();
        // A new task is made only when none exists, so count restarts at zero; after a cancel or
        // reset, the next item starts a new worker.
        if (this.task == null) {
            count = 0;
            this.task = new TranscodeTask();
            this.task.setCallback(this);
            AppDelegate.getInstance().getExecutor().execute(this.task);
        }
        count++;
        this.task.enqueue(task);
        // Fires only for the first item of a batch, with a total of 1 whatever follows.
        if (listener != null && count == 1) {
            listener.onStart(1, task.path);
        }
    }

    @Override
    public void onResult(boolean suc, String orgPath, String path) {
        if (handler != null) {
            Bundle data = new Bundle();
            data.putString("old_path", orgPath);
            data.putString("new_path", path);
            data.putBoolean("is_suc", suc);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFinished() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    public void setListener(TranscodeListener listener) {
        this.listener = listener;
    }

    public interface TranscodeListener {
        void onStart(int total, String path);
        void onItemDone(int remain, int total, boolean suc, String orgPath, String path);
        void onAllDone(boolean success);
    }
}
