/*
 * Robolectric tests that drive the camera and recorder player views against a device world written
 * by TestWorld, and that check the H264 decoder pool. Each view test calls world() first, builds
 * an activity, makes the view its content, sets a source and switches the screen. It then idles
 * the main looper so that connections and listener callbacks run before the checks. The checks
 * read each window through window() and its overlay through overlayText(). The pool test uses a
 * second thread to show that obtaining a decoder blocks once the maximum is out.
 */
package com.velravik.ipc.player;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.pad.R;
import com.sybenix.video.pool.H264DecoderPoolFactory;
import com.sybenix.video.util.FileUtils;
import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.video.jni.Decoder;
import com.velravik.video.sdk.StandIn;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.device.result.DeviceResult;
import com.velravik.video.sdk.platform.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Two cameras on line and one off line; a DVR of eight channels. */
    private static void world() throws Exception {
        // The JSON uses single quotes. IPC2 is the only offline camera, so it is the one that
        // shows the offline text. DVR1's eight channels let the recorder test pick channel 6 as
        // valid and channel 9 as one the device lacks.
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret'}],'devices':["
                + "{'id':'IPC1','alias':'Door','owner':'tester@example.com','online':true},"
                + "{'id':'IPC2','alias':'Yard','owner':'tester@example.com','online':false},"
                + "{'id':'IPC3','alias':'Hall','owner':'tester@example.com','online':true},"
                + "{'id':'DVR1','type':'DVR','channels':8,'alias':'Shop','owner':'tester@example.com','online':true}]}");
        // This must follow write() so that the loaded devices match the JSON; device() reads from
        // VelravikApplication, so it only finds devices after this call.
        TestWorld.signInAndLoad();
    }

    private static Device device(String id) {
        return VelravikApplication.getDevice(id);
    }

    /** The control view's window at the index: its last four children. */
    private static View window(ViewGroup controlView, int index) {
        // This counts from the end, so it works whatever comes before the windows; with six
        // children, index 0 gives child 2.
        return controlView.getChildAt(controlView.getChildCount() - 4 + index);
    }

    private static String overlayText(View window) {
        // A hidden state layout counts as "playing". Otherwise the visible "other" text wins over
        // the plain state text, so the offline, no-device and error messages are all read from one
        // place.
        if (window.findViewById(R.id.velravik_video_play_vedio_state_ll).getVisibility() != View.VISIBLE) {
            return "playing";
        }
        TextView other = (TextView) window.findViewById(R.id.velravik_video_play_vedio_on_off_other_tv);
        return (other.getVisibility() == View.VISIBLE ? other
                : (TextView) window.findViewById(R.id.velravik_video_play_vedio_state_tv)).getText().toString();
    }

    /**
     * Builds one pointer per x value, with pointer id equal to its index and y fixed at 50, so a
     * pinch can be described by x positions alone.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void cameraWindowsPlayTheirDevicesAndTheOneWindowSnapshotsRecordsTalksZoomsAndTurns() throws Exception {
        world();
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoPlayerControlView view = new VideoPlayerControlView(activity, null);
        activity.setContentView(view);
        final List<String> playing = new ArrayList<>();
        view.setOnVideoStateChangedListener(new OnVideoStateChangedInCtrlListener() {
            @Override
            public void onChanged(Device device, VideoState videoState, ScreenBit screenBit) {
                if (videoState == VideoState.PLAYING) {
                    playing.add(device.getDeviceId() + "@" + screenBit);
                }
            }
        });
        view.setSource(Arrays.asList(device("IPC3"), device("IPC2"), device("IPC1")), device("IPC1"),
                Collections.<String, String>emptyMap());
        // The source order is IPC3, IPC2, IPC1 with IPC1 selected, and the test expects IPC1 in
        // FIRST, then IPC3, then offline IPC2, then an empty fourth window. The selected device
        // leads and the rest follow in list order. Only online cameras reach PLAYING.
        view.switchSrceen(ScreenType.FOUR, ScreenBit.FIRST);
        // One second of looper time lets the posted connect and state callbacks run before the
        // listener list is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("IPC1@FIRST", "IPC3@SECOND"), playing);
        assertEquals("playing", overlayText(window(view, 0)));
        assertEquals("The device is offline", overlayText(window(view, 2)));
        assertEquals("No device", overlayText(window(view, 3)));
        // IPC3 already plays in SECOND, so asking for FOURTH is expected to return the window it
        // already holds.
        assertEquals(ScreenBit.SECOND, view.changeDeviceToScreenBit(device("IPC3"), ScreenBit.FOURTH, null));

        view.switchSrceen(ScreenType.ONE, ScreenBit.FIRST);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // In ONE mode the first window takes the view's full width and the others collapse to zero
        // width.
        assertEquals(view.getWidth(), window(view, 0).getWidth());
        assertEquals(0, window(view, 1).getWidth());
        File snapshot = new File(FileUtils.getSnapshotDir(TestWorld.ACCOUNT), "door.png");
        view.snapShot(ScreenBit.FIRST, snapshot.getPath(), false);
        assertTrue(snapshot.isFile());
        File record = new File(FileUtils.getRecordDir(TestWorld.ACCOUNT), "door.mp4");
        assertTrue(view.startRecord(ScreenBit.FIRST, record.getPath()));
        // Two seconds of looper time let frames reach the recording before it stops.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        view.stopRecord(ScreenBit.FIRST);
        // The file must be longer than the marker text alone, which proves that content was
        // written after it.
        assertTrue(Files.readAllBytes(record.toPath()).length > "VELRAVIK-RECORD".length());
        assertTrue(view.startTalkback(ScreenBit.FIRST));

        View player = window(view, 0).findViewById(R.id.velravik_video_play_player);
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the finger that went
        // down; the same applies to the pointer-up below.
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                100, 150));
        // The fingers move from 50 px apart (100, 150) to 100 px apart (100, 200), and the label
        // is expected to read "1.5x" after the second finger lifts.
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200));
        player.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                100, 200));
        assertEquals("1.5x", ((TextView) window(view, 0).findViewById(R.id.velravik_video_play_video_zoom_scale_tv))
                .getText().toString());

        // A one-element array lets the anonymous handler count successes.
        final int[] turned = {0};
        view.setDevicePtz(PTZ.LEFT, new DeviceResultHandler() {
            @Override
            public void onSuccess(DeviceResult result) {
                turned[0]++;
            }

            @Override
            public void onFailure(DeviceResult result, int errorCode) {
                fail("PTZ failed: " + errorCode);
            }
        });
        // Idling with no time limit runs the posted PTZ result, so exactly one success is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, turned[0]);
    }

    @Test
    public void aCameraThatCannotBeReachedOffersRetryWhichConnectsOnceItIsBack() throws Exception {
        world();
        Activity activity = Robolectric.setupActivity(Activity.class);
        final VideoPlayerControlView view = new VideoPlayerControlView(activity, null);
        activity.setContentView(view);
        // IPC1 is marked offline in the world, and StandIn.save() runs before the view connects,
        // so the connect fails with the "Could not connect" text.
        TestWorld.device("IPC1").put("online", false);
        StandIn.save();
        view.setSource(Collections.singletonList(device("IPC1")), device("IPC1"), null);
        view.switchSrceen(ScreenType.ONE, ScreenBit.FIRST);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Could not connect to the device", overlayText(window(view, 0)));

        TestWorld.device("IPC1").put("online", true);
        StandIn.save();
        // The state icon acts as the retry button; IPC1 is online again by now, so the retry
        // plays.
        window(view, 0).findViewById(R.id.velravik_video_play_vedio_state_iv).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("playing", overlayText(window(view, 0)));

        // An offline camera that takes the window while another connects stays shown as offline.
        view.setOnConnStateChangedListener(new OnConnStateChangedInCtrlListener() {
            @Override
            public void connect(Device device, ConnState state, ScreenBit screenBit) {
                if (state == ConnState.CONN_ING) {
                    // The swap happens while IPC3 is still connecting, so the window must end on
                    // offline IPC2 and not on IPC3's late result.
                    view.changeDeviceToScreenBit(device("IPC2"), ScreenBit.FIRST, null);
                }
            }
        });
        view.changeDeviceToScreenBit(device("IPC3"), ScreenBit.FIRST, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("The device is offline", overlayText(window(view, 0)));
    }

    @Test
    public void dvrWindowsShowAChannelEachAndAChannelTheDeviceLacksFails() throws Exception {
        world();
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoPlayerDvrNvrControlView view = new VideoPlayerDvrNvrControlView(activity, null);
        activity.setContentView(view);
        // With a single recorder as the source, switching the screen stays supported.
        view.setSource(device("DVR1"));
        assertTrue(view.isSupportSwitchScreen());
        view.switchSrceen(ScreenType.FOUR, ScreenBit.FIRST);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Window i is expected to show channel i + 1, so the four windows cover channels 1 to 4.
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, (int) view.getScreenInfo(ScreenBit.getType(i)).getChannel());
            assertEquals("playing", overlayText(window(view, i)));
        }

        // Channel 6 is within DVR1's eight channels, so SECOND switches to it and keeps playing.
        view.changeChannelToScreenBit(6, ScreenBit.SECOND);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("6", ((TextView) window(view, 1).findViewById(R.id.velravik_video_play_video_nvr_dvr_channel_num_tv))
                .getText().toString());
        assertEquals("playing", overlayText(window(view, 1)));
        File snapshot = new File(FileUtils.getSnapshotDir(TestWorld.ACCOUNT), "shop.png");
        view.snapShot(ScreenBit.SECOND, snapshot.getPath(), false);
        assertTrue(snapshot.isFile());

        // Channel 9 is beyond the eight channels. The error is expected in window 0, with the
        // state icon visible for a retry.
        view.changeChannelToScreenBit(9, ScreenBit.SECOND);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Could not set the channels", overlayText(window(view, 0)));
        assertEquals(View.VISIBLE, window(view, 0).findViewById(R.id.velravik_video_play_vedio_state_iv).getVisibility());

        // Connected again once the recorder is gone, the windows that had played say so.
        TestWorld.device("DVR1").put("online", false);
        // The recorder is marked offline and the view is released, so the next FOUR switch
        // reconnects and fails in the first window.
        StandIn.save();
        view.release(false);
        view.switchSrceen(ScreenType.FOUR, ScreenBit.FIRST);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Could not connect to the device", overlayText(window(view, 0)));
    }

    @Test
    public void decoderPoolHandsOutUpToItsMaximumAndBlocksUntilOneComesBack() throws Exception {
        // The maximum is 2, so a third obtain has to wait.
        final H264DecoderPoolFactory pool = new H264DecoderPoolFactory.Builder().setMaxSize(2).build();
        Decoder first = pool.obtainDecoder();
        assertNotSame(first, pool.obtainDecoder());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The third request runs on a worker thread because it is expected to block the caller.
        Future<Decoder> third = executor.submit(new Callable<Decoder>() {
            @Override
            public Decoder call() {
                return pool.obtainDecoder();
            }
        });
        try {
            // A timeout after 300 ms is the passing case: it shows the call is still blocked.
            third.get(300, TimeUnit.MILLISECONDS);
            fail("a third decoder was handed out");
        } catch (TimeoutException expected) {
            // all are out
        }
        // Returning a decoder destroys it and frees a slot, so the blocked worker gets a fresh,
        // live decoder within two seconds.
        assertTrue(pool.returnDecoder(first));
        assertTrue(first.isDestroyed());
        Decoder fresh = third.get(2, TimeUnit.SECONDS);
        assertFalse(fresh.isDestroyed());
        // After the hand-back, the pool still counts two in total and none active, as asserted
        // here.
        assertEquals(2, pool.getTotalSize());
        assertEquals(0, pool.getActiveSize());

        // A pool built without a maximum takes the default one.
        final H264DecoderPoolFactory unset = new H264DecoderPoolFactory.Builder().build();
        // The single worker thread is free again because the third task has finished. The call
        // returning a live decoder within two seconds shows that the default maximum lets at least
        // one decoder out.
        Future<Decoder> any = executor.submit(new Callable<Decoder>() {
            @Override
            public Decoder call() {
                return unset.obtainDecoder();
            }
        });
        assertFalse(any.get(2, TimeUnit.SECONDS).isDestroyed());
        // Shutting down lets the worker thread end once its tasks are done.
        executor.shutdown();
    }
}
