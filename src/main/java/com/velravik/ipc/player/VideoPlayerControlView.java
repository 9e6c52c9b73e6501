/*
 * Lays out four camera windows, each with its own player and ScreenInfo, and passes their events
 * up to the listeners set here. setSource and changeDeviceToScreenBit place devices in windows,
 * switchSrceen starts the windows that show and stops the rest, and the per-window calls
 * (snapshot, talk, record) reach the ScreenInfo at the given ScreenBit's ordinal. Screen type and
 * selection live in fields inherited from ControlView and decide which windows count as showing.
 */
package com.velravik.ipc.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velravik.ipc.player.constant.ConnState;
import com.velravik.ipc.player.constant.ScreenBit;
import com.velravik.ipc.player.constant.ScreenType;
import com.velravik.ipc.player.constant.VideoState;
import com.velravik.ipc.player.ctrl.listener.OnConnStateChangedInCtrlListener;
import com.velravik.ipc.player.ctrl.listener.OnVideoStateChangedInCtrlListener;
import com.velravik.ipc.player.domain.ScreenInfo;
import com.velravik.ipc.player.listener.OnScreenSelectedListener;
import com.velravik.ipc.player.view.ControlView;
import com.velravik.video.interf.PlayerInterf;
import com.velravik.video.player.R;
import com.velravik.video.sdk.device.constant.PTZ;
import com.velravik.video.sdk.device.handler.DeviceResultHandler;
import com.velravik.video.sdk.platform.entity.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The player of cameras: one window or four, a device in each. Each window has its own player
 * and ScreenInfo (its state overlay, taps, pinch zoom); a double tap switches between one window
 * and four, and only the one window plays sound.
 */
public class VideoPlayerControlView extends ControlView implements OnScreenSelectedListener,
        OnConnStateChangedInCtrlListener, OnVideoStateChangedInCtrlListener {

    /**
     * Index i holds the window whose ScreenBit is ScreenBit.getType(i); every lookup by
     * screenBit.ordinal() depends on those two agreeing.
     */
    private final ScreenInfo[] mScreenInfos = new ScreenInfo[4];
    /**
     * Cover picture paths by device id, replaced on each setSource and on each device move in
     * changeDeviceToScreenBit.
     */
    private Map<String, String> mCoverPhotos;
    private OnScreenSelectedListener mScreenSelectedListener;
    private OnConnStateChangedInCtrlListener mConnStateListener;
    private OnVideoStateChangedInCtrlListener mVideoStateListener;

    public VideoPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The loop below reads mScreens[i] for i up to 3, so addScreens must provide at least four
        // windows.
        addScreens(R.layout.velravik_video_play_ipc_item_screen);
        for (int i = 0; i < mScreenInfos.length; i++) {
            PlayerInterf player = (PlayerInterf) mScreens[i].findViewById(R.id.velravik_video_play_player);
            player.initSurfaceView();
            player.initVelravikPlayer();
            ScreenInfo info = new ScreenInfo(context);
            info.setParentRl(mScreens[i]);
            info.setPlayer(player);
            info.setScreenBit(ScreenBit.getType(i));
            // This view is each window's listener, so taps and state changes of a window arrive in
            // the overrides below.
            info.setOnScreenSelectedListener(this);
            info.setOnConnStateChangedListener(this);
            info.setOnVideoStateChangedListener(this);
            mScreenInfos[i] = info;
        }
    }

    public void setOnScreenSelectedListener(OnScreenSelectedListener listener) {
        mScreenSelectedListener = listener;
    }

    public void setOnConnStateChangedListener(OnConnStateChangedInCtrlListener listener) {
        mConnStateListener = listener;
    }

    public void setOnVideoStateChangedListener(OnVideoStateChangedInCtrlListener listener) {
        mVideoStateListener = listener;
    }

    /**
     * The devices to show, with their last pictures by device id. With a device, it takes the
     * first window and the next devices of the list the others; without one, the windows keep
     * their devices.
     */
    public void setSource(List<Device> devices, Device device, Map<String, String> coverPhotos) {
        // Stored even when device is null, so later setScreenDevice calls use the new map.
        mCoverPhotos = coverPhotos;
        if (device == null) {
            return;
        }
        List<Device> shown = new ArrayList<>();
        shown.add(device);
        // Example: devices [A, B, C, D, E] and device C give [C, A, B, D]; E finds no window. Only
        // the chosen device's id is skipped, so other entries are taken as listed.
        for (Device other : devices) {
            if (shown.size() < mScreenInfos.length && !TextUtils.equals(other.getDeviceId(), device.getDeviceId())) {
                shown.add(other);
            }
        }
        for (int i = 0; i < mScreenInfos.length; i++) {
            // Windows past the end of the list are given a null device, e.g. a single device
            // leaves windows 1 to 3 with none.
            setScreenDevice(i, i < shown.size() ? shown.get(i) : null);
        }
    }

    private void setScreenDevice(int index, Device device) {
        mScreenInfos[index].setDevice(device);
        // Without a device or a map, the window's cover path is left as it was; an id missing from
        // the map sets a null path.
        if (device != null && mCoverPhotos != null) {
            mScreenInfos[index].setCoverPhotoPath(mCoverPhotos.get(device.getDeviceId()));
        }
    }

    /** Shows one window or four, the one selected, and plays what shows. */
    public void switchSrceen(ScreenType screenType, ScreenBit screenBit) {
        mScreenType = screenType;
        mSelectedScreenBit = screenBit;
        for (int i = 0; i < mScreenInfos.length; i++) {
            mScreenInfos[i].setScreenType(screenType);
            // In ONE only the selected window starts and the others stop; in any other type all
            // four start.
            if (screenType != ScreenType.ONE || i == screenBit.ordinal()) {
                mScreenInfos[i].start(screenType);
            } else {
                mScreenInfos[i].stop();
            }
        }
        showSelected();
        requestLayout();
        if (mScreenSelectedListener != null) {
            // Double taps also end here through onScreenTypeChanged, so the listener hears of
            // every switch, whoever made it.
            mScreenSelectedListener.onScreenTypeChanged(screenType, screenBit);
        }
    }

    public ScreenType getScreenType() {
        return mScreenType;
    }

    public ScreenBit getSelectedScreenBit() {
        return mSelectedScreenBit;
    }

    public Device getDeviceInScreenBit(ScreenBit screenBit) {
        return screenBit == null ? null : mScreenInfos[screenBit.ordinal()].getDevice();
    }

    /** Whether the window shows: in ONE only the selected one does. */
    private boolean shows(ScreenInfo info) {
        return mScreenType != ScreenType.ONE || info.getScreenBit() == mSelectedScreenBit;
    }

    /** The devices in the windows that show. */
    public List<Device> getDevicesInScreenBit() {
        List<Device> devices = new ArrayList<>();
        for (ScreenInfo info : mScreenInfos) {
            // In ONE this gives at most the selected window's device; otherwise every non-empty
            // window's device, in window order.
            if (info.getDevice() != null && shows(info)) {
                devices.add(info.getDevice());
            }
        }
        return devices;
    }

    /**
     * Puts the device into the window and plays it there; when a window shows it already, that
     * window, and nothing changes. A hidden window that holds it takes the window's device instead.
     */
    public ScreenBit changeDeviceToScreenBit(Device device, ScreenBit screenBit, Map<String, String> coverPhotos) {
        ScreenInfo hidden = null;
        for (ScreenInfo info : mScreenInfos) {
            // Matching is by device id, so a different Device object for the same camera still
            // counts as present.
            if (info.getDevice() != null && TextUtils.equals(info.getDevice().getDeviceId(), device.getDeviceId())) {
                if (shows(info)) {
                    return info.getScreenBit();
                }
                // The loop goes on after a hidden match, so a showing window with the same device
                // elsewhere still wins.
                hidden = info;
            }
        }
        mCoverPhotos = coverPhotos;
        if (hidden != null) {
            // Swap: the hidden window gets the target window's device before the target is
            // overwritten; e.g. windows [A, B, C, D] in ONE with window 0 selected, moving C into
            // window 0 leaves [C, B, A, D] and starts C.
            setScreenDevice(hidden.getScreenBit().ordinal(), getDeviceInScreenBit(screenBit));
        }
        setScreenDevice(screenBit.ordinal(), device);
        // Only the target starts; the hidden window that took the old device is not started, and
        // null tells the caller the device was placed.
        mScreenInfos[screenBit.ordinal()].start(mScreenType);
        return null;
    }

    public boolean snapShot(ScreenBit screenBit, String path, boolean videoThumb) {
        // A null screenBit throws here, unlike getDeviceInScreenBit, which returns null for it.
        return mScreenInfos[screenBit.ordinal()].snapShot(mScreenType, path, videoThumb);
    }

    public boolean snapShotWithoutBroadcast(ScreenBit screenBit, String path, boolean videoThumb) {
        return mScreenInfos[screenBit.ordinal()].snapShotWithoutBroadcast(mScreenType, path, videoThumb);
    }

    public boolean startTalkback(ScreenBit screenBit) {
        return mScreenInfos[screenBit.ordinal()].startTalkback(mScreenType);
    }

    public boolean stopTalkback(ScreenBit screenBit) {
        return mScreenInfos[screenBit.ordinal()].stopTalkback(mScreenType);
    }

    public boolean startRecord(ScreenBit screenBit, String path) {
        return mScreenInfos[screenBit.ordinal()].startRecord(mScreenType, path);
    }

    public boolean stopRecord(ScreenBit screenBit) {
        return mScreenInfos[screenBit.ordinal()].stopRecord(mScreenType);
    }

    public void setAllSilence(boolean silence) {
        for (ScreenInfo info : mScreenInfos) {
            info.setSilence(silence);
        }
    }

    /** Turns the camera of the selected window. */
    public void setDevicePtz(PTZ ptz, DeviceResultHandler handler) {
        // Acts on whichever window the last switchSrceen or tap selected.
        mScreenInfos[mSelectedScreenBit.ordinal()].setDevicePtz(ptz, handler);
    }

    public void release(boolean clear) {
        for (ScreenInfo info : mScreenInfos) {
            info.release(clear);
        }
    }

    @Override
    public void onScreenSelected(Device device, ScreenBit screenBit) {
        // The selection and highlight change before the listener runs, so it reads the new
        // getSelectedScreenBit.
        mSelectedScreenBit = screenBit;
        showSelected();
        if (mScreenSelectedListener != null) {
            mScreenSelectedListener.onScreenSelected(device, screenBit);
        }
    }

    /** A double tap on a window. */
    @Override
    public void onScreenTypeChanged(ScreenType screenType, ScreenBit screenBit) {
        // Goes through switchSrceen so the windows start and stop for the new type before the
        // listener hears of it.
        switchSrceen(screenType, screenBit);
    }

    @Override
    public void connect(Device device, ConnState connState, ScreenBit screenBit) {
        if (mConnStateListener != null) {
            // Passes each window's events on unchanged, with that window's ScreenBit so the
            // listener knows which one.
            mConnStateListener.connect(device, connState, screenBit);
        }
    }

    @Override
    public void onChanged(Device device, VideoState videoState, ScreenBit screenBit) {
        if (mVideoStateListener != null) {
            mVideoStateListener.onChanged(device, videoState, screenBit);
        }
    }
}
