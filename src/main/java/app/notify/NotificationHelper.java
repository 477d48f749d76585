/*
 * Builds and refreshes the app's single ongoing notification, keeping both the Notification and
 * its RemoteViews in static fields that every method shares. buildNotification creates the
 * notification once and returns that cached object afterwards; on Android O and later it first
 * registers a silent, low-importance channel. createRemoteViews inflates the layout and attaches
 * one click PendingIntent per button from createPendingIntent. updateNotification works only after
 * both fields are set: it replaces the views with fresh ones, shows or hides buttons for idle,
 * recording or paused state, and posts the notification again. formatTime turns elapsed seconds
 * into the mm:ss text shown in the notification.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.service.FloatViewService;
import com.cydalin.screen.recorder.service.ScreenRecorderService;
import com.cydalin.screen.recorder.service.StartScreenRecordingActivity;
import com.cydalin.screen.recorder.service.ToolbarControlActivity;

/**
 * Keeps one notification and one RemoteViews in static fields. The notification is built once
 * and then reused; the RemoteViews is rebuilt on each update.
 */
public class NotificationHelper {

    // 当前状态的通知消息
    public static Notification cachedNotification;
    // 通知UI
    public static RemoteViews notificationViews;

    //Build a notification.
    public static Notification buildNotification(Context context, NotificationManager notificationManager, RemoteViews remoteViews, CharSequence tickerText) {
        // Returns null without touching the cache, so a later call with valid arguments can still
        // build the notification.
        if (context == null || notificationManager == null) {
            return null;
        }

        Notification notification = null;
        try {
            // Once a notification is cached, this call returns it as is: the remoteViews and
            // tickerText passed in are ignored, and the channel is not registered again.
            if (cachedNotification != null) {
                return cachedNotification;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The id passed to setChannelId further down must equal this channel id, or the
                // notification would not be tied to the channel created here.
                String CHANNEL_ID = "ScreenRecorder";
                String CHANNEL_NAME = "ScreenRecorder";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);//设置Notification不发出声音
                channel.setSound(null, null);
                channel.enableVibration(false);//不震动
                channel.enableLights(false);//不闪灯
                notificationManager.createNotificationChannel(channel);//向系统注册NotificationChannel

                // The builder is created without a channel id; the channel is attached by
                // setChannelId in the same chain.
                cachedNotification = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(tickerText)
                        .setWhen(System.currentTimeMillis())
                        .setCustomContentView(remoteViews).setChannelId(CHANNEL_ID)//与上面创建的channel保持一致
                        .setSound(null, null)//Notification不发声
                        .build();
            } else {
                // Before Android O there are no channels, so a low priority on the notification
                // itself takes the channel's place.
                cachedNotification = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(tickerText)
                        .setWhen(System.currentTimeMillis())
                        .setCustomContentView(remoteViews)
                        .setPriority(Notification.PRIORITY_LOW)//低优先级
                        .setSound(null, null)//Notification不发声
                        .build();
            }
            // The local variable is set only after build() has returned, so if the builder throws,
            // the method returns null and the cache stays empty for a retry.
            notification = cachedNotification;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return notification;
    }
    //创建UI
    public static RemoteViews createRemoteViews(Context context) {
        // Returns the existing views as they are; a caller that needs new views must set
        // notificationViews to null first, as updateNotification does.
        if (notificationViews != null) {
            return notificationViews;
        }

        // Each of the six buttons gets its own PendingIntent, so each tap starts a different
        // activity or action.
        notificationViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
        notificationViews.setOnClickPendingIntent(R.id.tv_record, createPendingIntent(context, R.id.tv_record));
        notificationViews.setOnClickPendingIntent(R.id.tv_home, createPendingIntent(context, R.id.tv_home));
        notificationViews.setOnClickPendingIntent(R.id.tv_begin, createPendingIntent(context, R.id.tv_begin));
        notificationViews.setOnClickPendingIntent(R.id.tv_end, createPendingIntent(context, R.id.tv_end));
        notificationViews.setOnClickPendingIntent(R.id.tv_screenshot, createPendingIntent(context, R.id.tv_screenshot));
        notificationViews.setOnClickPendingIntent(R.id.tv_quit, createPendingIntent(context, R.id.tv_quit));

        return notificationViews;
    }

    /**
     * Maps a button id to the PendingIntent fired on click. Record and screenshot start
     * StartScreenRecordingActivity in a new task and differ only in the screenshot extra; the
     * other buttons start ToolbarControlActivity with a distinct action. Math.round(9999.0f) is
     * the int 9999. Any id not listed here returns null.
     */
    public static PendingIntent createPendingIntent(Context context, int whichView) {
        switch (whichView) {
            case R.id.tv_record:
                Intent intent = new Intent(context, StartScreenRecordingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ScreenRecorderService.EXTRA_IS_SCREENSHOT, false);
                // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the extras of
                // this new intent instead of keeping its old ones.
                return PendingIntent.getActivity(context, (int) Math.round(9999.0f), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            case R.id.tv_home:
                intent = new Intent(context, ToolbarControlActivity.class);
                // Home, pause, stop and quit share request code 9999 and the same target activity,
                // but their actions differ, so Android keeps their PendingIntents separate.
                intent.setAction(FloatViewService.ACTION_HOME);
                return PendingIntent.getActivity(context, (int) Math.round(9999.0f), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            case R.id.tv_begin:
                intent = new Intent(context, ToolbarControlActivity.class);
                intent.setAction(ScreenRecorderService.ACTION_TOGGLE_PAUSE);
                return PendingIntent.getActivity(context, (int) Math.round(9999.0f), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            case R.id.tv_end:
                intent = new Intent(context, ToolbarControlActivity.class);
                intent.setAction(ScreenRecorderService.ACTION_STOP);
                return PendingIntent.getActivity(context, (int) Math.round(9999.0f), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            case R.id.tv_screenshot:
                intent = new Intent(context, StartScreenRecordingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ScreenRecorderService.EXTRA_IS_SCREENSHOT, true);
                // 与录制按钮的Intent仅extra不同，需使用不同的requestCode，否则会覆盖录制按钮的PendingIntent
                return PendingIntent.getActivity(context, (int) Math.round(9999.0f) + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            case R.id.tv_quit:
                intent = new Intent(context, ToolbarControlActivity.class);
                intent.setAction(FloatViewService.ACTION_QUIT);
                return PendingIntent.getActivity(context, (int) Math.round(9999.0f), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            default:
                return null;
        }
    }


    //update Notification.
    public static void updateNotification(Context context, NotificationManager notificationManager, boolean isRecording, boolean isPause, long timeInSeconds) {
        // Any failure while updating is printed and swallowed, so a failed refresh leaves the last
        // posted notification on screen.
        try {
            // Until buildNotification and createRemoteViews have both run, updates are dropped
            // silently.
            if (context != null && notificationViews != null && notificationManager != null && cachedNotification != null) {
                // Start from fresh views each time so actions do not pile up on one RemoteViews.
                RemoteViews previousViews = notificationViews;
                // Setting the field to null makes createRemoteViews build a new instance with
                // fresh click intents instead of returning the old one.
                notificationViews = null;
                createRemoteViews(context);
                // The new views are swapped in only while the cached notification still points at
                // the views being replaced; otherwise its content is left as it is.
                if (cachedNotification.contentView == previousViews) {
                    cachedNotification.contentView = notificationViews;
                }
                // Recording and paused share one layout: the timer, pause/resume, stop and divider
                // are shown, and record, home and quit are hidden.
                if (isPause || isRecording) {
                    notificationViews.setViewVisibility(R.id.tv_record, View.GONE);
                    notificationViews.setViewVisibility(R.id.tv_home, View.GONE);
                    notificationViews.setViewVisibility(R.id.tv_quit, View.GONE);
                    notificationViews.setViewVisibility(R.id.tv_time, View.VISIBLE);
                    notificationViews.setViewVisibility(R.id.tv_begin, View.VISIBLE);
                    notificationViews.setViewVisibility(R.id.tv_end, View.VISIBLE);
                    notificationViews.setViewVisibility(R.id.iv_line, View.VISIBLE);
                }
                // While paused, the toggle button shows the begin icon and text; while recording
                // it shows pause, so one tap switches between the two states.
                if (isPause) {
                    notificationViews.setTextViewCompoundDrawables(R.id.tv_begin, 0, R.drawable.icon32_toolbar_begin, 0, 0);
                    notificationViews.setTextViewText(R.id.tv_begin, context.getString(R.string.begin));
                } else {
                    if (isRecording) {
                        notificationViews.setTextViewCompoundDrawables(R.id.tv_begin, 0, R.drawable.icon32_toolbar_pause, 0, 0);
                        notificationViews.setTextViewText(R.id.tv_begin, context.getString(R.string.pause));
                    } else {
                        // Idle state: the start controls come back, the recording controls are
                        // hidden, and the toggle is reset to begin so it starts correctly on the
                        // next recording.
                        notificationViews.setViewVisibility(R.id.tv_record, View.VISIBLE);
                        notificationViews.setViewVisibility(R.id.tv_home, View.VISIBLE);
                        notificationViews.setViewVisibility(R.id.tv_quit, View.VISIBLE);
                        notificationViews.setViewVisibility(R.id.tv_time, View.GONE);
                        notificationViews.setViewVisibility(R.id.tv_begin, View.GONE);
                        notificationViews.setTextViewCompoundDrawables(R.id.tv_begin, 0, R.drawable.icon32_toolbar_begin, 0, 0);
                        notificationViews.setTextViewText(R.id.tv_begin, context.getString(R.string.begin));
                        notificationViews.setViewVisibility(R.id.tv_end, View.GONE);
                        notificationViews.setViewVisibility(R.id.iv_line, View.GONE);
                        // The idle branch posts and returns here, so the timer text is not updated
                        // when nothing is recording.
                        notificationManager.notify(com.cydalin.ui.R.string.app_name, cachedNotification);
                        return;
                    }
                }
                // Reached only while recording or paused, so the elapsed time is written just when
                // tv_time is visible.
                notificationViews.setTextViewText(R.id.tv_time, formatTime(timeInSeconds));

                // Both notify calls use the same int id, so each post replaces the one before it.
                notificationManager.notify(com.cydalin.ui.R.string.app_name, cachedNotification);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Negative input is clamped to 0, giving "00:00". Minutes do not roll over into hours: 125
     * gives "02:05" and 3725 gives "62:05".
     */
    public static String formatTime(long timeInSeconds) {

        if (timeInSeconds < 0) {
            timeInSeconds = 0;
        }
        long minute = timeInSeconds / 60;
        long second = timeInSeconds % 60;
        String str = String.format("%02d", minute) + ":" + String.format("%02d", second);
        return str;
    }
}
