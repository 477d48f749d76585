package com.cydalin.screen.recorder.service;

import static app.gallery.list.VideoListFragmentTest.row;
import static app.gallery.list.VideoListFragmentTest.startHome;
import static com.cydalin.screen.recorder.AppSteps.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.view.Surface;
import android.widget.TextView;

import com.cydalin.screen.recorder.MyApplication;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.module.record.ScreenshotResultActivity;
import com.cydalin.screen.recorder.module.record.VideoResultActivity;
import com.cydalin.screen.recorder.view.RecordButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.gallery.list.VideoListFragment;
import app.settings.SettingsStore;
import app.settings.model.AudioSource;
import app.ui.ClickUtils;
import d.h.g.a.dialog.PrivacyConfirmDialog;
import lib.shared.recorder.base.engine.RecorderEngine;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * Recording from the home screen's record button, pause/resume/stop with the timer, a screenshot,
 * the microphone's track, a refused consent, and the too-short and low-space branches. Robolectric's
 * codec and muxer shadows stand in for the device's; the test stands in for the screen by composing
 * frames on the virtual display, and for the microphone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderServiceTest {
    private Application app;
    private VideoListFragment list;
    private MainActivity main;
    private RecordButton button;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        freeSpace(1 << 20);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in)));
        // These statics outlive a test, while the clock starts afresh in each one: the last click
        // is moved to another view so that the record button's first click counts.
        MyApplication.setMediaProjectionIntent(null);
        StartScreenRecordingActivity.isPreparing = false;
        StartScreenRecordingActivity.lastRequestTime = 0;
        ClickUtils.isClickAllowed(R.id.btn_record);
        list = startHome(app);
        main = (MainActivity) list.requireActivity();
        button = main.recordButton;
        button.setEnabled(true);
    }

    @Test
    public void recordPauseResumeStopWritesAListedVideo() throws Exception {
        ScreenRecorderService service = record();
        RecorderEngine engine = service.engine;
        drawFrame(engine);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:03", button.timeView.getText().toString());

        button.iconView.performClick();
        deliver(service);
        assertEquals(ScreenRecorderService.RecordState.Paused, service.recordState);
        assertEquals(3, button.state);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:03", button.timeView.getText().toString());

        button.iconView.performClick();
        deliver(service);
        assertEquals(ScreenRecorderService.RecordState.Recording, service.recordState);
        drawFrame(engine);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:04", button.timeView.getText().toString());

        File video = stop(service, "4000");
        assertEquals(4, button.state);
        assertEquals("00:00", button.timeView.getText().toString());
        assertEquals(SettingsStore.getInstance().getSaveDirectory(), video.getParent());
        assertTrue(video.length() > 0);
        Intent result = next(true, ResultService.class);
        assertEquals(video.getPath(), result.getStringExtra("filePath"));
        Robolectric.buildService(ResultService.class, result).create().startCommand(0, 1);
        await(() -> row(list) != null);
        assertEquals(video.getName().replace(".mp4", ""),
                ((TextView) row(list).findViewById(R.id.tv_file_name)).getText().toString());
        assertNotNull(next(false, VideoResultActivity.class));
    }

    @Test
    public void idleScreenshotRequestWritesAPng() throws Exception {
        ScreenRecorderService service = runChain(open(new Intent(app, StartScreenRecordingActivity.class)
                .putExtra(ScreenRecorderService.EXTRA_IS_SCREENSHOT, true)));
        drawFrame(service.engine);
        ShadowLooper.idleMainLooper();
        Intent result = next(true, ResultService.class);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(result.getStringExtra("filePath"))) {
            in.read(head);
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        assertEquals(ScreenRecorderService.RecordState.None, service.recordState);
        assertNull(service.mediaProjection);
        Robolectric.buildService(ResultService.class, result).create().startCommand(0, 1);
        Intent[] shown = new Intent[1];
        await(() -> shown[0] != null || (shown[0] = next(false, ScreenshotResultActivity.class)) != null);
    }

    @Test
    public void recordingWithTheMicrophoneMuxesItsAacTrack() throws Exception {
        SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MIC.getValue());
        // AudioEncoder looks its codec up in the codec list.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)).build()).build());
        // The AAC "encoding" inverts each byte, so the file shows what went through it.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
            while (in.hasRemaining()) {
                out.put((byte) ~in.get());
            }
        }));
        // The microphone: a rising ramp of samples, in real time.
        short[] next = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = next[0]++;
                }
                LockSupport.parkNanos(size * 1000000000L / 44100);
                return size;
            }
        });
        ScreenRecorderService service = record();
        drawFrame(service.engine); // the muxer starts with the first frame
        Thread.sleep(300);
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(stop(service, "2000").toPath())).order(ByteOrder.nativeOrder());
        // The inverted ramp falls by one a sample: its longest run in the file.
        int run = 0;
        int longest = 0;
        for (int i = 2; i + 1 < file.limit(); i += 2) {
            run = file.getShort(i) == (short) (file.getShort(i - 2) - 1) ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        assertTrue("run " + longest, longest > 4096);
    }

    @Test
    public void refusedConsentThenOneTapAsksAgain() {
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class).create().get();
        deliver(service); // the home screen brought it up
        StartScreenRecordingActivity chain = tapRecord();
        shadowOf(chain).receiveResult(shadowOf(chain).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        deliver(service);
        assertEquals(4, button.state);
        StartScreenRecordingActivity.lastRequestTime -= 1000; // the tap comes a second later
        assertNotNull(shadowOf(tapRecord()).getNextStartedActivityForResult());
    }

    @Test
    public void preparationEndsOnceWhileRecording() {
        // After the consent, the countdown's timeout no longer ends the preparation a second time.
        record();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        int ends = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            ends += StartScreenRecordingActivity.endPrepareAction.equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, ends);
    }

    @Test
    public void tooShortOrLowSpaceRecordingIsDropped() throws Exception {
        ScreenRecorderService service = record();
        drawFrame(service.engine);
        File video = stop(service, "900");
        assertFalse(video.exists());
        assertEquals(app.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());

        service = record();
        drawFrame(service.engine);
        freeSpace(100);
        stop(service, "900");
        assertEquals(app.getString(R.string.disk_space_not_available_recorder_error), ShadowToast.getTextOfLatestToast());

        // With under 100 MiB free the record button starts nothing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.textButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(next(false, StartScreenRecordingActivity.class));
    }

    /** Free blocks of 4 KiB on external storage. */
    private static void freeSpace(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 21, blocks, blocks);
    }

    /** The system capture dialog's answer: a projection token. */
    private static Intent consent() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? (Object) 0 : null);
        token.attachInterface(projection, IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, (IBinder) token);
    }

    /** Taps record on the home screen and follows the chain it opens. */
    private ScreenRecorderService record() {
        return runChain(tapRecord());
    }

    /** Taps record on the home screen and opens the chain it starts, up to the capture consent. */
    private StartScreenRecordingActivity tapRecord() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the button's double-click guard
        button.textButton.performClick();
        Intent request = next(false, StartScreenRecordingActivity.class);
        assertNotNull(request);
        return open(request);
    }

    /** Permissions and the privacy dialog (first time only). */
    private StartScreenRecordingActivity open(Intent request) {
        StartScreenRecordingActivity activity = Robolectric.buildActivity(StartScreenRecordingActivity.class, request).setup().get();
        if (ShadowDialog.getLatestDialog() instanceof PrivacyConfirmDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** The capture consent, then the service. */
    private ScreenRecorderService runChain(StartScreenRecordingActivity activity) {
        // The consent is asked once; later starts reuse it.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        if (capture != null) {
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, consent());
        }
        Intent start;
        do {
            start = next(true, ScreenRecorderService.class);
        } while (!start.hasExtra(ScreenRecorderService.EXTRA_RESULT_CODE));
        ScreenRecorderService service = Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** The next started service (or activity) of that class, null if none. */
    private Intent next(boolean service, Class<?> cls) {
        Intent intent;
        do {
            intent = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
        } while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * Hands the service the commands the app has sent it since the last ones, all taken before
     * any runs (what they start is left for the test).
     */
    private void deliver(ScreenRecorderService service) {
        List<Intent> commands = new ArrayList<>();
        for (Intent command; (command = next(true, ScreenRecorderService.class)) != null; ) {
            commands.add(command);
        }
        for (Intent command : commands) {
            service.onStartCommand(command, 0, 2);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Stops from the record button; the file's metadata reports the given duration (ms). */
    private File stop(ScreenRecorderService service, String durationMs) throws Exception {
        RecorderEngine engine = service.engine;
        ShadowMediaMetadataRetriever.addMetadata(engine.filePath, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the button's double-click guard
        button.textButton.performClick();
        deliver(service);
        engine.thread.join(10000);
        ShadowLooper.idleMainLooper();
        return new File(engine.filePath);
    }

    /** The screen composes one frame on the virtual display; the engine encodes it or saves it. */
    private static void drawFrame(RecorderEngine engine) throws Exception {
        shadowOf(engine.thread.getLooper()).idle();
        long before = engine.lastFrameUs;
        Surface surface = engine.imageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        for (int i = 0; i < 500 && (engine.recording ? engine.lastFrameUs == before : engine.screenshotPath != null); i++) {
            Thread.sleep(10);
            shadowOf(engine.thread.getLooper()).idle();
        }
    }
}
