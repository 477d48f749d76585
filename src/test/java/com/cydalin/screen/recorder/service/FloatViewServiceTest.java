/*
 * Tests the floating control service. On creation it starts ScreenRecorderService, adds the ball,
 * panel and capture windows through the window manager, and posts a foreground notification. The
 * tests read the windows from the shadow window manager's view list, where the last entry is the
 * top-most window. tap maps a view to a screen point with frame and sends the touch to the highest
 * shown window that covers that point, as a finger would. Recorder state broadcasts drive the
 * ball's time text and the notification, a LiveEventBus post opens the exit dialog, and a dismiss
 * broadcast removes the brush overlay.
 */
package com.cydalin.screen.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cydalin.screen.recorder.R;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.module.settings.SettingsDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;

import app.drawing.shape.BrushOverlay;

@RunWith(RobolectricTestRunner.class)
public class FloatViewServiceTest {
    private Application app;
    private ShadowApplication shadowApp;
    private FloatViewService service;

    @Before
    public void setUp() {
        // Granted before the service is built, because it adds its float windows while it is
        // created.
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        service = Robolectric.buildService(FloatViewService.class).create().get();
        // The service brings the recorder up; the panel opens, then folds into the ball after 2.5 s.
        assertEquals(ScreenRecorderService.ACTION_START, shadowApp.getNextStartedService().getAction());
        // Three seconds is past the 2.5 s fold, so every test starts with only the ball showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void click(int id) {
        // Robolectric's SystemClock.sleep moves the fake clock instead of blocking, so this costs
        // no real time.
        SystemClock.sleep(600); // past ClickUtils' debounce
        service.controlView.unfoldLayout.findViewById(id).performClick();
    }

    @Test
    public void showsBallAndToolbarNotification() {
        assertTrue(windows().contains(service.controlView.foldLayout));
        assertFalse(windows().contains(service.controlView.unfoldLayout));
        assertTrue(windows().contains(service.captureView.captureButton));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the id R.string.app_name and uses the custom
        // notification_layout view.
        assertEquals(R.layout.notification_layout, shadowOf(nm).getNotification(R.string.app_name).contentView.getLayoutId());
        assertEquals(R.string.app_name, shadowOf(service).getLastForegroundNotificationId());

        // Clicking the ball adds the panel window again.
        service.controlView.statusButton.performClick();
        assertTrue(windows().contains(service.controlView.unfoldLayout));
    }

    @Test
    public void panelButtonsReachTheirActions() {
        click(R.id.btn_home);
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_setting);
        Intent settings = shadowApp.getNextStartedActivity();
        assertEquals(SettingsDialogActivity.class.getName(), settings.getComponent().getClassName());
        // Building SettingsDialogActivity from the very intent the panel sent checks that this
        // intent opens a screen whose watermark switch is shown.
        assertTrue(Robolectric.buildActivity(SettingsDialogActivity.class, settings).setup().get().switchWatermark.isShown());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with 100000 free blocks is registered first; after that, the start
        // button opens StartScreenRecordingActivity.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        click(R.id.btn_start);
        assertEquals(StartScreenRecordingActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        // A recording in progress: the ball shows its time and the panel offers pause and stop.
        Intent state = new Intent(ScreenRecorderService.ACTION_BROADCAST).setPackage(app.getPackageName())
                .putExtra("isRecording", true).putExtra("seconds", 65L);
        // Limited to the app's package. 65 seconds shows as 01:05 on the ball: 65 = 1 × 60 + 5, as
        // zero-padded minutes and seconds.
        app.sendBroadcast(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:05", service.controlView.statusButton.text);
        // Once isRecording is true, pause/resume sends ACTION_PAUSE and stop sends ACTION_STOP to
        // the recorder service.
        click(R.id.btn_pause_resume);
        assertEquals(ScreenRecorderService.ACTION_PAUSE, shadowApp.getNextStartedService().getAction());
        click(R.id.btn_stop);
        assertEquals(ScreenRecorderService.ACTION_STOP, shadowApp.getNextStartedService().getAction());
        service.captureView.captureButton.performClick();
        assertEquals(ScreenRecorderService.ACTION_SCREENSHOT, shadowApp.getNextStartedService().getAction());
    }

    @Test
    public void editorExitAsksOverTheScreenThenOpensHome() {
        // The editor asks to leave (VideoEditActivity posts this across processes).
        LiveEventBus.get("edit_status_changed").post(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The exit question is added as its own window over the screen, so it is the last entry in
        // the window list.
        View dialog = windows().get(windows().size() - 1);
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(windows().contains(dialog));
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brushDrawsShapeThatUndoRemovesAndRedoRestores() {
        // Every tap is a finger on the screen: it reaches whichever window is on top there.
        tap(service.controlView.statusButton);
        // After the ball opens the panel, this button adds the brush overlay window.
        tap(service.controlView.btnScreenCapture);
        BrushOverlay brush = service.brushDialog;
        assertTrue(windows().contains(brush.rootLayout));
        // The panel folds back into the ball, whose window comes back over the brush at its default place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The ball's window is last in the list, so it is above the brush and later taps at its
        // place go to it.
        assertEquals(service.controlView.foldLayout, windows().get(windows().size() - 1));
        // Opens the shape menu, picks the rectangle and returns to drawing, each tap reaching the
        // brush only where nothing lies above it.
        tap(brush.shapeButton);
        tap(brush.rectButton);
        tap(brush.shapeBackButton);
        long t = SystemClock.uptimeMillis();
        // A drag from (100,100) to (300,400) sent straight to the doodle view makes one shape of
        // the chosen kind.
        brush.doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        brush.doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
        brush.doodleView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 400, 0));
        assertEquals(1, brush.pathHolder.paths.size());
        assertEquals(4, brush.pathHolder.paths.get(0).getShapeType());
        assertTrue(brush.undoButton.isEnabled());

        // Undo takes the only path off the list, so undo turns off and redo turns on; redo puts
        // the path back.
        tap(brush.undoButton);
        assertTrue(brush.pathHolder.paths.isEmpty());
        assertFalse(brush.undoButton.isEnabled());
        assertTrue(brush.redoButton.isEnabled());
        tap(brush.redoButton);
        assertEquals(1, brush.pathHolder.paths.size());

        // Limited to the app's package; the service removes the brush window and sets brushDialog
        // to null.
        app.sendBroadcast(new Intent("action.recorder.brush.dismiss").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(service.brushDialog);
        assertFalse(windows().contains(brush.rootLayout));
    }

    @Test
    public void notificationKeepsItsSizeWhileTheRecordingTimeTicks() {
        // Each second's state update leaves the notification's views no bigger than after the first one.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The size after the first update is the baseline that the 300th update is compared
        // against.
        int first = 0;
        for (long seconds = 1; seconds <= 300; seconds++) {
            // One state update per simulated second, from 1 to 300.
            app.sendBroadcast(new Intent(ScreenRecorderService.ACTION_BROADCAST).setPackage(app.getPackageName())
                    .putExtra("isRecording", true).putExtra("seconds", seconds));
            shadowOf(Looper.getMainLooper()).idle();
            if (seconds == 1) first = contentViewSize(nm);
        }
        // A RemoteViews parcels the actions it carries, so the same size after 1 and after 300
        // updates shows the updates do not pile up actions.
        assertEquals(first, contentViewSize(nm));
    }

    private static int contentViewSize(NotificationManager nm) {
        // Taken from the parcel pool; recycle hands it back once its size is read.
        Parcel parcel = Parcel.obtain();
        shadowOf(nm).getNotification(R.string.app_name).contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    /** A finger on the middle of the view's visible part: the top-most window at that point on the screen takes the touch. */
    private void tap(View view) {
        SystemClock.sleep(600); // past ClickUtils' debounce
        // Idling first lets pending window and layout changes settle before any position is read.
        shadowOf(Looper.getMainLooper()).idle();
        Rect visible = new Rect();
        // The rect is in the coordinates of the view's own window; false, meaning nothing of the
        // view is visible, fails the test.
        assertTrue(view.getGlobalVisibleRect(visible));
        Rect frame = frame(view.getRootView());
        // Adding the window's frame turns the window-local centre into a screen point, e.g. a
        // window placed at (50,200) with a visible centre of (20,30) gives (70,230).
        int x = frame.left + visible.centerX(), y = frame.top + visible.centerY();
        List<View> windows = windows();
        // Walks from the end of the list, top-most first, and stops at the first match, so one
        // window at most gets the touch; if none covers the point, nothing is sent.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            Rect bounds = frame(window);
            if (window.isShown() && bounds.contains(x, y)) {
                long t = SystemClock.uptimeMillis();
                // A DOWN and then an UP 50 ms later at the same point make a click.
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // the raw point stays on the screen; the window sees it in its own place
                    MotionEvent event = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
                    // For the example above, the screen point (70,230) becomes (20,30) inside the
                    // window at (50,200).
                    event.offsetLocation(-bounds.left, -bounds.top);
                    window.dispatchTouchEvent(event);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** Where the window manager places a window: its gravity and x/y offsets on the screen. */
    private Rect frame(View window) {
        // Views added to the window manager carry WindowManager.LayoutParams, which hold the
        // gravity and the x/y offsets.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Rect frame = new Rect();
        // Places a width×height box inside the full screen by gravity, then shifts it by x and y;
        // with TOP|LEFT, x=50 and y=200 the frame starts at (50,200).
        Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, screen.widthPixels, screen.heightPixels), params.x, params.y, frame);
        return frame;
    }
}
