/*
 * Shows a full-screen drawing overlay window with a toolbar for freehand strokes, shapes, eraser,
 * colour, brush size, undo/redo, screenshot and close. show() inflates a fresh view tree and adds
 * the window. If the first window type is refused it retries once with a second type. It then
 * links one long-lived PathHolder to the DoodleView and registers a dismiss broadcast receiver.
 * Toolbar clicks, seek bar moves and the back key all change the holder's settings, and the holder
 * reports undo/redo availability back through onUndoRedoChanged. dismiss() clears the strokes,
 * notifies the DismissListener once and removes the window.
 */
package app.drawing.shape;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.brush.BrushSizeView;
import com.cydalin.screen.recorder.view.brush.CircleColorView;
import com.cydalin.screen.recorder.view.brush.DoodleView;
import app.track.events.FloatingBallTrack;

public class BrushOverlay implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        PathHolder.ButtonStateListener
{
    public Context context;
    public WindowManager windowManager;
    /**
     * Built once in the constructor and reused by every show(), so a window type switched by the
     * fallback in show() stays in effect for later shows.
     */
    public WindowManager.LayoutParams windowParams;
    public FrameLayout rootLayout;

    public DoodleView doodleView;

    public ImageView cameraButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView rubberButton;
    public ImageView shapeButton;
    public ImageView colorButton;
    public ImageView closeButton;

    public ImageView shapeBackButton;
    public ImageView selectedShapeButton;
    public ImageView curveButton;
    public ImageView lineButton;
    public ImageView arrowButton;
    public ImageView rectButton;
    public ImageView circleButton;
    public ImageView starButton;
    public ImageView heartButton;
    public ImageView mosaicButton;

    public View menuLayout;
    public View shapeLayout;
    public View colorLayout;

    public SeekBar sizeSeekBar;
    public BrushSizeView sizeView;

    public ImageView colorBackButton;
    /**
     * Nine colour swatches; array index n holds color_view_(n+1), and selectColor and onClick use
     * the same indices 0 to 8.
     */
    public CircleColorView[] colorViews = new CircleColorView[9];

    public PathHolder pathHolder;
    /**
     * Last brush size on the seek bar. inflateViews pushes it back into the new seek bar on each
     * show, so a reopened overlay keeps the size chosen before.
     */
    public int brushProgress = 25;
    /**
     * -1 means no swatch is selected; valid values are 0 to 8.
     */
    public int selectedColorIndex = -1;

    /**
     * Starts true and is cleared only when addView fails. Because the constructor does not run
     * again, later shows keep the fallback type.
     */
    public boolean useAltWindowType = true;

    /**
     * Set to null by dismiss() right after onDismiss is called, so one registration gets at most
     * one onDismiss from dismiss().
     */
    public DismissListener dismissListener;

    /**
     * The window type is set before the other parameters. The window is anchored top-left at (0,0)
     * and matches the parent in both directions. Its RGBA format lets transparent areas of the
     * drawing show the screen underneath.
     */
    public BrushOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        windowParams = new WindowManager.LayoutParams();
        chooseWindowType();

        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        // The window can take input focus so the back key reaches it, and it may cover the whole
        // screen, including areas outside the normal layout bounds.
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.x = 0;
        windowParams.y = 0;
    }

    /**
     * Creates a new view tree on every call, so each show() works on fresh views that have no
     * selection state. Every button and swatch sends its clicks to onClick.
     */
    public final void inflateViews() {
        rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_brush_view, null);
        doodleView = (DoodleView) rootLayout.findViewById(R.id.doodle_view);
        cameraButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_camera);
        undoButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_undo);
        redoButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_redo);
        rubberButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_rubber);
        shapeButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_shape);
        colorButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_color);
        closeButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_close);

        shapeBackButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_shape_back);
        curveButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_curve);
        lineButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_line);
        arrowButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_arrow);
        rectButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_rect);
        circleButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_circle);
        starButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_star);
        heartButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_heart);
        mosaicButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_menu_mosaic);

        menuLayout = rootLayout.findViewById(R.id.layout_brush_menu);
        shapeLayout = rootLayout.findViewById(R.id.layout_brush_shape);
        colorLayout = rootLayout.findViewById(R.id.layout_brush_color);

        sizeSeekBar = (SeekBar) rootLayout.findViewById(R.id.sb_brush_size);
        sizeView = (BrushSizeView) rootLayout.findViewById(R.id.brush_size_view);

        colorBackButton = (ImageView) rootLayout.findViewById(R.id.iv_brush_color_back);
        colorViews[0] = (CircleColorView) rootLayout.findViewById(R.id.color_view_1);
        colorViews[1] = (CircleColorView) rootLayout.findViewById(R.id.color_view_2);
        colorViews[2] = (CircleColorView) rootLayout.findViewById(R.id.color_view_3);
        colorViews[3] = (CircleColorView) rootLayout.findViewById(R.id.color_view_4);
        colorViews[4] = (CircleColorView) rootLayout.findViewById(R.id.color_view_5);
        colorViews[5] = (CircleColorView) rootLayout.findViewById(R.id.color_view_6);
        colorViews[6] = (CircleColorView) rootLayout.findViewById(R.id.color_view_7);
        colorViews[7] = (CircleColorView) rootLayout.findViewById(R.id.color_view_8);
        colorViews[8] = (CircleColorView) rootLayout.findViewById(R.id.color_view_9);

        cameraButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        rubberButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        shapeBackButton.setOnClickListener(this);
        curveButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        rectButton.setOnClickListener(this);
        circleButton.setOnClickListener(this);
        starButton.setOnClickListener(this);
        heartButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);

        colorBackButton.setOnClickListener(this);
        for (CircleColorView colorView : colorViews) {
            colorView.setOnClickListener(this);
        }
        // The size preview is scaled to the bar's range before progress is set. setProgress comes
        // after the listener is attached, so onProgressChanged runs if the value changes. On the
        // first show pathHolder is still null at this point, so only the size preview is updated.
        sizeView.setMaxProgress(sizeSeekBar.getMax());
        sizeSeekBar.setOnSeekBarChangeListener(this);
        sizeSeekBar.setProgress(brushProgress);
    }

    /**
     * On API 23 to 25 the flag picks between a search-bar window and a phone window. Below API 23
     * a toast window is used whatever the flag says.
     */
    public final void chooseWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 2037 is tried first; show() falls back to the second type if adding the view fails
            windowParams.type = useAltWindowType ?
                    2037 :
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            windowParams.type = useAltWindowType ?
                    WindowManager.LayoutParams.TYPE_SEARCH_BAR :
                    WindowManager.LayoutParams.TYPE_PHONE;
        }
        else {
            windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
    }

    public void show() {
        // Inflates the views first, because addView needs rootLayout.
        inflateViews();
        try {
            windowManager.addView(rootLayout, windowParams);
        }
        catch (Exception e) {
            useAltWindowType = false;
            chooseWindowType();

            try {
                windowManager.removeViewImmediate(rootLayout);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                windowManager.addView(rootLayout, windowParams);
            }
            catch (Exception ex) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                return;
            }
        }

        doodleView.setCanDraw(true);

        Point screenSize = getScreenSize();
        // The holder and its strokes survive dismiss(). Size and corners are set up only when the
        // holder is first created; the mosaic bitmap is loaded on each show, as dismiss() recycles it.
        if (pathHolder == null) {
            pathHolder = new PathHolder(context);
            pathHolder.setListener(this);
            pathHolder.setWidth(screenSize.x);
            pathHolder.setHeight(screenSize.y);
            pathHolder.computeCorners();
        }
        pathHolder.loadMosaic();
        doodleView.setPathHolder(pathHolder);

        // The key listener catches the back key. Focus is requested through post(), so it runs
        // after the window is attached. Only a focused root receives key events.
        rootLayout.setOnKeyListener(new BackKeyListener());
        rootLayout.post(new FocusRequester());

        // Resetting to -1 makes selectColor(0) always run in full. That marks the new swatch view
        // as selected and pushes its colour into the holder, which clearAll() had reset to red.
        selectedColorIndex = -1;
        selectColor(0);
        // Only the highlight returns to the curve button here; the holder's shape type is not
        // changed by show().
        setSelectedShape(curveButton);

        // The buttons follow the holder's current undo and redo lists.
        undoButton.setEnabled(pathHolder.canUndo());
        redoButton.setEnabled(pathHolder.canRedo());
        rubberButton.setSelected(false);
        shapeButton.setSelected(true);

        // Any broadcast with this action closes the overlay through dismiss(). The receiver is
        // registered once per successful show and unregistered in dismiss().
        IntentFilter dismissFilter = new IntentFilter();
        dismissFilter.addAction("action.recorder.brush.dismiss");
        // API 33 requires an export flag for runtime receivers. RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(dismissReceiver, dismissFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(dismissReceiver, dismissFilter);
        }
    }

    /**
     * On API 17 and up getRealSize returns the full display, including system bar areas, which
     * matches the full-screen window. Older APIs return only the app area. The result sets the
     * holder's width and height once, when the holder is created.
     */
    public final Point getScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }
        else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every click is also reported to the analytics auto-track helper after the switch,
        // whichever case ran.
        switch (v.getId()) {
            case R.id.iv_brush_menu_camera:
                FloatingBallTrack.trackFloatingBall("brush_screenshots");
                if (dismissListener != null) {
                    dismissListener.onScreenshot();
                }
                break;
            case R.id.iv_brush_menu_undo:
                FloatingBallTrack.trackFloatingBall("brush_back");
                // Undo and redo work through the holder, which then calls onUndoRedoChanged to
                // update the buttons; the view is invalidated to redraw without the removed or
                // restored stroke.
                if (pathHolder != null) {
                    pathHolder.undo();
                }
                if (doodleView != null) {
                    doodleView.invalidate();
                }
                break;
            case R.id.iv_brush_menu_redo:
                FloatingBallTrack.trackFloatingBall("brush_go_ahead");
                if (pathHolder != null) {
                    pathHolder.redo();
                }
                if (doodleView != null) {
                    doodleView.invalidate();
                }
                break;
            case R.id.iv_brush_menu_rubber:
                FloatingBallTrack.trackFloatingBall("brush_rubber");
                // Turns on eraser mode without opening the shape panel; the rubber and shape
                // highlights always swap.
                pathHolder.setEraser(true);
                rubberButton.setSelected(true);
                shapeButton.setSelected(false);
                break;
            case R.id.iv_brush_menu_shape:
                FloatingBallTrack.trackFloatingBall("brush_shape");
                // Tapping shape leaves eraser mode and opens the shape panel. The menu becomes
                // INVISIBLE, keeping its space, while the panel is shown.
                if (pathHolder.isEraser()) {
                    pathHolder.setEraser(false);
                    rubberButton.setSelected(false);
                    shapeButton.setSelected(true);
                }
                menuLayout.setVisibility(View.INVISIBLE);
                shapeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_brush_menu_color:
                FloatingBallTrack.trackFloatingBall("brush_colour");
                menuLayout.setVisibility(View.INVISIBLE);
                colorLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_brush_menu_close:
                FloatingBallTrack.trackFloatingBall("brush_quit");
                dismiss();
                break;

            // Both panel back buttons return to the main menu and hide both panels with GONE. The
            // back-key listener checks for GONE.
            case R.id.iv_brush_shape_back:
            case R.id.iv_brush_color_back:
                menuLayout.setVisibility(View.VISIBLE);
                shapeLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                break;

            case R.id.iv_brush_menu_curve:
                setSelectedShape(curveButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(0);
                break;
            case R.id.iv_brush_menu_line:
                setSelectedShape(lineButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(1);
                break;
            case R.id.iv_brush_menu_arrow:
                setSelectedShape(arrowButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(2);
                break;
            case R.id.iv_brush_menu_rect:
                setSelectedShape(rectButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(4);
                break;
            case R.id.iv_brush_menu_circle:
                setSelectedShape(circleButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(3);
                break;
            case R.id.iv_brush_menu_star:
                setSelectedShape(starButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(6);
                break;
            case R.id.iv_brush_menu_heart:
                setSelectedShape(heartButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(7);
                break;
            case R.id.iv_brush_menu_mosaic:
                setSelectedShape(mosaicButton);
                pathHolder.setEraser(false);
                pathHolder.setShapeType(5);
                break;

            // Swatch view number minus one gives the index, e.g. color_view_4 selects index 3.
            case R.id.color_view_1:
                selectColor(0);
                break;
            case R.id.color_view_2:
                selectColor(1);
                break;
            case R.id.color_view_3:
                selectColor(2);
                break;
            case R.id.color_view_4:
                selectColor(3);
                break;
            case R.id.color_view_5:
                selectColor(4);
                break;
            case R.id.color_view_6:
                selectColor(5);
                break;
            case R.id.color_view_7:
                selectColor(6);
                break;
            case R.id.color_view_8:
                selectColor(7);
                break;
            case R.id.color_view_9:
                selectColor(8);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Does nothing when the same button is chosen again. Otherwise it resets the old button's tint
     * to white and highlights the new one. A null argument clears the highlight.
     */
    public final void setSelectedShape(ImageView imageView) {
        if (selectedShapeButton != imageView) {
            if (selectedShapeButton != null) {
                selectedShapeButton.setColorFilter(Color.WHITE);
            }
            if (imageView != null) {
                imageView.setColorFilter(Color.parseColor("#FF5081"));
            }
            selectedShapeButton = imageView;
        }
    }

    /**
     * index must be 0 to 8. Choosing the current index again does nothing. Otherwise the swatch's
     * fill colour becomes the holder's colour for new strokes; strokes already drawn keep their
     * colour.
     */
    public final void selectColor(int index) {
        if (selectedColorIndex != index) {
            if (selectedColorIndex >= 0) {
                colorViews[selectedColorIndex].setSelected(false);
            }
            CircleColorView colorView = colorViews[index];
            colorView.setSelected(true);
            pathHolder.setColor(colorView.getFillColor());
            selectedColorIndex = index;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (sizeView != null) {
            brushProgress = progress;
            sizeView.setCurrentProgress(progress);
            if (pathHolder != null) {
                // Rounds to the nearest dp, e.g. a 30 px size at density 2.0 gives 30 / 2.0 + 0.5
                // = 15.5, truncated to 15. ColorStroke turns dp back into pixels when it sets up
                // its paint.
                int dp = (int) ((sizeView.getCurrentSize() / context.getResources().getDisplayMetrics().density) + 0.5f);
                pathHolder.setStrokeWidth(dp);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (sizeView != null) {
            sizeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onStopTrackingTouch(SeekBar bar) {
        if (sizeView != null) {
            sizeView.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(bar);
    }

    /**
     * Unregisters the receiver that show() registered. Then it clears the strokes and redraws the
     * now empty view. Next it notifies and drops the listener, and removes the window last,
     * logging any removal error.
     */
    public void dismiss() {
        context.unregisterReceiver(dismissReceiver);
        // clearAll also recycles the mosaic bitmap, which show() reloads on the next show.
        if (pathHolder != null) {
            pathHolder.clearAll();
        }
        if (doodleView != null) {
            doodleView.invalidate();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        dismissListener = null;
        try {
            windowManager.removeViewImmediate(rootLayout);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
        undoButton.setEnabled(canUndo);
        redoButton.setEnabled(canRedo);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Posted from show() so the root becomes focusable in touch mode and takes focus after
     * attachment. Without it BackKeyListener would not receive the back key.
     */
    public class FocusRequester implements Runnable {

        @Override
        public void run() {
            getRootLayout(BrushOverlay.this).setFocusable(true);
            getRootLayout(BrushOverlay.this).setFocusableInTouchMode(true);
            getRootLayout(BrushOverlay.this).requestFocus();
            getRootLayout(BrushOverlay.this).requestFocusFromTouch();
        }
    }

    /**
     * Back closes the overlay only while the colour panel is GONE, and returns true to consume it.
     * In every other case it returns false, so the event passes on.
     */
    public class BackKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    getColorLayout(BrushOverlay.this).getVisibility() == View.GONE) {
                dismiss();
                return true;
            }
            return false;
        }
    }

    /**
     * Lets other code in the app close the overlay by broadcasting the dismiss action.
     */
    public BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };

    /**
     * Static accessors the inner classes use to reach the outer instance's views.
     */
    public static FrameLayout getRootLayout(BrushOverlay overlay) {
        return overlay.rootLayout;
    }

    public static View getColorLayout(BrushOverlay overlay) {
        return overlay.colorLayout;
    }

    /**
     * onScreenshot is sent by the camera button. onDismiss is sent by dismiss(), reached through
     * close, back or broadcast, and by a show() whose window could not be added.
     */
    public interface DismissListener {
        void onScreenshot();
        void onDismiss();
    }
}
