/*
 * Holds the app-wide device state in static fields and, when the process starts, sets up the video
 * SDK, the cloud module, the crash handler, the ROM update manager and the logger. Server device
 * lists are merged into preLoadDevice by updateDevice. It copies fields onto a stored entry with
 * the same id, or else adds the new device stamped with the current deviceUpdateVersion. A refresh
 * must run addAllDevice before syncDeviceVersion, which drops every entry whose stamp differs and
 * rebuilds myDeviceList. groupDeviceByCloudState then splits the owned devices into cloud-service
 * buckets, and onClose empties most of these caches.
 */
package com.sybenix.video;

import android.app.Activity;
import android.content.Context;

import com.velravik.cloud.VelravikCloudModule;
import com.velravik.cloud.activity.base.BaseActivity;
import com.velravik.cloud.constant.SupportType;
import com.velravik.common.exception.utils.CrashExceptionHandler;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.rom.update.manager.RomUpdateManager;
import com.velravik.rom.update.service.RomUpdateService;
import com.velravik.video.comm.entity.ApiType;
import com.velravik.video.danapush.DanaPushManager;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.cloud.storage.constant.CloudState;
import com.velravik.video.sdk.cloud.storage.constant.UseType;
import com.velravik.video.sdk.platform.constant.ManufacturerCode;
import com.velravik.video.sdk.platform.entity.DeviceOtherInfo;
import com.velravik.video.sdk.platform.entity.SystemMsg;
import com.sybenix.video.activities.SplashActivity;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.SuperDevice;
import com.sybenix.video.device.entities.Terminal;
import com.sybenix.video.droidfu.DroidFuApplication;
import com.sybenix.video.util.FileUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The activity lifecycle callbacks at the end all have empty bodies, so activities that report to
 * this object cause no work here.
 */
public class VelravikApplication extends DroidFuApplication implements BaseActivity.OnBaseActivityCallback  {

    /**
     * Static handle to the single application instance; it is null until onCreate runs.
     */
    public static VelravikApplication mContext;
    public static Terminal mTerminal;
    public static List<SystemMsg> mSystemMsg;
    public static String nickname = "";
    public static String photoUrl = "";

    /**
     * Stamp written onto each device that updateDevice adds or injectProperties refreshes. For
     * example, with the counter at 3, a device last refreshed at 2 that was absent from the newest
     * batch keeps 2, and syncDeviceVersion removes it.
     */
    public static AtomicLong deviceUpdateVersion = new AtomicLong(0);
    /**
     * Plays the same role for superDeviceMap through syncSurperDeviceVersion.
     */
    public static AtomicLong superDeviceUpdateVersion = new AtomicLong(0);

    /**
     * A concurrent map, so syncSurperDeviceVersion can remove entries while iterating its keys
     * without a ConcurrentModificationException.
     */
    public static Map<String, SuperDevice> superDeviceMap = new ConcurrentHashMap<>();

    /**
     * Master list of known devices, searched linearly by id in getDevice; Vector locks each single
     * operation but not a whole iteration.
     */
    public static List<Device> preLoadDevice = new Vector<>();
    /**
     * These five buckets are filled only by groupDeviceByCloudState and emptied by
     * clearDeviceGroup.
     */
    public static List<Device> neverOpenCloudDeviceList = new ArrayList<>();
    public static List<Device> nearlyExpiredCloudDeviceList = new ArrayList<>();
    public static List<Device> expiredCloudDeviceList = new ArrayList<>();
    public static List<Device> notSuppertCloudDeviceList = new ArrayList<>();
    public static List<Device> niceCloudDeviceList = new ArrayList<>();
    /**
     * Subset of preLoadDevice whose isMyDevice is true; as a copy-on-write list, an iteration such
     * as the one in groupDeviceByCloudState runs over a snapshot.
     */
    public static CopyOnWriteArrayList<Device> myDeviceList = new CopyOnWriteArrayList<>();

    public RomUpdateManager mUpdateManager;

    private String mPushToken;

    /**
     * Id-keyed store filled by addDevice, kept apart from preLoadDevice; subscribePush()
     * subscribes its keys.
     */
    public Map<String, Device> devicePackage = new HashMap<>();
    public List<Device> shareWithMeDevice = new Vector<>();
    public List<Device> shareWithOthersDevice = new Vector<>();

    public void onCreate() {
        super.onCreate();

        // This must be set before initVelravikSDK, which passes mContext to the SDK.
        // updateMyDeviceList also calls through it.
        mContext = this;

        initVelravikSDK();
        initVelravikCloud();
        initImageLoader(this);
        // With false, the crash handler runs in debug mode, saves reports to file and sets no
        // activity to jump to.
        openReleaseMode(false);

        mUpdateManager = RomUpdateService.getRomUpdateManager(this, FileUtils.getRomUpdateDir().getAbsolutePath());

        initLogger();

    }

    private void initLogger(){
        Logger.init("VelravikPad")
                .hideThreadInfo()
                .methodCount(1);
    }


    /**
     * Both branches build a handler that saves to file and install it as the single instance; only
     * the release branch turns debug off and names SplashActivity as the jump target.
     */
    private void openReleaseMode(boolean isReleaseMode){

        if (isReleaseMode) {
            // 在 Applicaiton启动的时候初始化异常拦截器
            CrashExceptionHandler.Builder builder = new CrashExceptionHandler.Builder(getApplicationContext());
            builder.setDebug(false) // 发布release版本的时候置为 false.
                    .setSaveToFile(true).setJumpActivityCls(SplashActivity.class);

            CrashExceptionHandler.setSingleInstance(builder.build());
        } else {
            CrashExceptionHandler.Builder builder = new CrashExceptionHandler.Builder(getApplicationContext());
            builder.setDebug(true) // 发布release版本的时候置为 false.
                    .setSaveToFile(true);
            CrashExceptionHandler.setSingleInstance(builder.build());
        }
    }

    private void initImageLoader(Context context) {

    }

    //初始化Danale SDK
    private void initVelravikSDK() {
        Velravik.initialize(mContext, ApiType.VIDEO, ManufacturerCode.MOMENTUM.getCode());
        DanaDevSession.setDebug(false);
    }

    private void initVelravikCloud() {
        VelravikCloudModule.init(this, this, ApiType.VIDEO, ManufacturerCode.MOMENTUM.getCode());
        VelravikCloudModule.setFileMainDir(FileUtils.getMainDir());
        VelravikCloudModule.getInstance().supportType = SupportType.IPCAM;
    }

    /**
     * Takes the class lock, as removeDevice does, and returns the first device whose id equals
     * deviceId, or null when none matches.
     */
    public synchronized static  Device getDevice(String deviceId){
        for (Device tmp : preLoadDevice){
            if (tmp.getDeviceId().equals(deviceId)){
                return tmp;
            }
        }
        return null;
    }

    /**
     * Not synchronized; after pruning stale entries it rebuilds myDeviceList, which also
     * resubscribes push for every owned device.
     */
    public static void syncDeviceVersion(){
        Iterator<Device> iterator = preLoadDevice.iterator();
        while (iterator.hasNext()){
            Device device = iterator.next();

            if (device.getDeviceUpdateVersion() != deviceUpdateVersion.get()){
                iterator.remove();
            }
        }
        updateMyDeviceList();
    }


    /**
     * Unlike syncDeviceVersion, this leaves every device list untouched.
     */
    public static void syncSurperDeviceVersion(){
        Iterator<String> iterator = superDeviceMap.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();

            if (superDeviceMap.get(key).getDeviceUpdateVersion() != superDeviceUpdateVersion.get()){
                superDeviceMap.remove(key);
            }
        }
    }

    /**
     * When the id is unknown, device is null; removing null from either list changes nothing
     * unless a null element is stored.
     */
    public synchronized static void removeDevice(String deviceId){
        Device device = getDevice(deviceId);
        preLoadDevice.remove(device);
        myDeviceList.remove(device);
    }

    /**
     * Merges in list order, so repeated ids inside one batch collapse: for [A, A'] with the same
     * id, A is added and then A' is copied into A.
     */
    public synchronized void addAllDevice(List<Device> list){
        for (int i = 0; i <  list.size(); i++){
            updateDevice(list.get(i));
        }
    }

    /**
     * A found device keeps its object identity, so references held elsewhere see the new fields;
     * only a new device is stored as the given object.
     */
    public void updateDevice(Device newDevice){

        Device savedDevice = getDevice(newDevice.getDeviceId());
        if (savedDevice != null){
            injectProperties(newDevice, savedDevice);
        }else {

            newDevice.setDeviceUpdateVersion(deviceUpdateVersion.get());
            preLoadDevice.add(newDevice);
        }
    }

    /**
     * The listed fields are overwritten even when the new value is null, but cloud info and cloud
     * state are replaced only when present. A refresh that lacks them therefore keeps the earlier
     * cloud data that groupDeviceByCloudState reads.
     */
    public void injectProperties(Device newDevice, Device savedDevice){
        savedDevice.setDeviceUpdateVersion(deviceUpdateVersion.get());
        savedDevice.setAlias(newDevice.getAlias());
        savedDevice.setLocation(newDevice.getLocation());
        savedDevice.setNetmask(newDevice.getNetmask());
        savedDevice.setOwnerAlias(newDevice.getOwnerAlias());
        savedDevice.setP2pPort(newDevice.getP2pPort());
        savedDevice.setIp(newDevice.getIp());
        savedDevice.setGetType(newDevice.getGetType());
        savedDevice.setDeviceType(newDevice.getDeviceType());
        savedDevice.setChannelNum(newDevice.getChannelNum());
        savedDevice.setOnlineType(newDevice.getOnlineType());
        savedDevice.setOwnerAccount(newDevice.getOwnerAccount());
        savedDevice.setShareType(newDevice.getShareType());
        savedDevice.setSn(newDevice.getSn());
        savedDevice.setSupportNetworkConfigureMethods(newDevice.getSupportNetworkConfigureMethods());
        savedDevice.setFeatures(newDevice.getFeatures());
        savedDevice.setCollectionType(newDevice.getCollectionType());
        savedDevice.setProductType(newDevice.getProductType());
        savedDevice.setApiVersion(newDevice.getApiVersion());


        if (newDevice.getCloudInfo()!=null){
            savedDevice.setCloudInfo(newDevice.getCloudInfo());
        }
        if (newDevice.getCloudStateInfo()!=null){
            savedDevice.setCloudStateInfo(newDevice.getCloudStateInfo());
        }


    }





    /**
     * Each info is matched to a preloaded newDevice by id. Infos whose id has no newDevice are ignored.
     */
    public static void addAllDeviceOtherInfos(List<DeviceOtherInfo> deviceOtherInfos){
        // Each lookup goes through getDevice, so it takes the class lock; when preLoadDevice is
        // empty the inner loop never runs and nothing is assigned.
        for (int i = 0 ; i < deviceOtherInfos.size(); i++){
            for (int j = 0; j < preLoadDevice.size(); j++){
                Device device = getDevice(deviceOtherInfos.get(i).getDeviceId());
                if (device!=null){
                    device.setDeviceOtherInfo(deviceOtherInfos.get(i));
                }
            }
        }
    }

    /**
     * Every device in the given list that shares an info's id gets that info, and a later info
     * with the same id overwrites an earlier one.
     */
    public static void addAllDeviceOtherInfos(List<Device> devices, List<DeviceOtherInfo> deviceOtherInfos){
        for (int i = 0 ; i < deviceOtherInfos.size(); i++){
            for (int j = 0; j < devices.size(); j++){
                if (deviceOtherInfos.get(i).getDeviceId().equals(devices.get(j).getDeviceId())){
                    devices.get(j).setDeviceOtherInfo(deviceOtherInfos.get(i));
                }
            }
        }
    }

    /**
     * Same merge rules as injectProperties, but against devicePackage and without a version stamp.
     */
    public Device addDevice(Device deviceInfo){
        if (devicePackage.containsKey(deviceInfo.getDeviceId())){
            Device retDevice = devicePackage.get(deviceInfo.getDeviceId());
            retDevice.setAlias(deviceInfo.getAlias());
            retDevice.setLocation(deviceInfo.getLocation());
            retDevice.setNetmask(deviceInfo.getNetmask());
            retDevice.setOwnerAlias(deviceInfo.getOwnerAlias());
            retDevice.setP2pPort(deviceInfo.getP2pPort());
            retDevice.setIp(deviceInfo.getIp());
            retDevice.setGetType(deviceInfo.getGetType());
            retDevice.setDeviceType(deviceInfo.getDeviceType());
            retDevice.setChannelNum(deviceInfo.getChannelNum());
            retDevice.setOnlineType(deviceInfo.getOnlineType());
            retDevice.setOwnerAccount(deviceInfo.getOwnerAccount());
            retDevice.setShareType(deviceInfo.getShareType());
            retDevice.setSn(deviceInfo.getSn());
            retDevice.setSupportNetworkConfigureMethods(deviceInfo.getSupportNetworkConfigureMethods());
            retDevice.setFeatures(deviceInfo.getFeatures());
            retDevice.setCollectionType(deviceInfo.getCollectionType());
            retDevice.setProductType(deviceInfo.getProductType());
            retDevice.setApiVersion(deviceInfo.getApiVersion());
            if (deviceInfo.getCloudInfo()!=null){
                retDevice.setCloudInfo(deviceInfo.getCloudInfo());
            }
            if (deviceInfo.getCloudStateInfo()!=null){
                retDevice.setCloudStateInfo(deviceInfo.getCloudStateInfo());
            }
        }else{
            devicePackage.put(deviceInfo.getDeviceId(), deviceInfo);
        }
        // Always returns the argument, so after a merge the caller holds the incoming object, not
        // the stored entry that was updated.
        return deviceInfo;

    }

    @Override
    public void onClose() {

        // photoUrl, superDeviceMap and the two share lists are not reset here.
        devicePackage.clear();
        preLoadDevice.clear();

        if (mSystemMsg != null){
            mSystemMsg.clear();
        }


        nickname = "";

        // clearDeviceGroup also empties myDeviceList, so all owned-device views are gone after
        // close.
        clearDeviceGroup();

        super.onClose();

    }

    public void clearDeviceList(){
        preLoadDevice.clear();

    }

    public void subscribePush(){

        // The key set is copied into a new list, so the push manager gets a snapshot of the
        // current ids.
        DanaPushManager.getInstance("").addSubscribePush(new ArrayList<>(devicePackage.keySet()), false);

    }

    public void subscribePush(String deviceId){

        List<String> deviceIdContainer = new ArrayList<>();
        deviceIdContainer.add(deviceId);
        // The push manager instance is chosen by the current account name read from GlobalPrefs.
        DanaPushManager.getInstance(GlobalPrefs.getPreferences(this).getCurrentAccName()).addSubscribePush(deviceIdContainer, false);

    }

    public void unSubscribePush(String deviceId){

        List<String> deviceIdContainer = new ArrayList<>();
        deviceIdContainer.add(deviceId);
        DanaPushManager.getInstance(GlobalPrefs.getPreferences(this).getCurrentAccName()).cancelSubscribePush(deviceIdContainer, false);

    }

    public void unSubscribeAllPush(){

        List<String> deviceIdContainer = new ArrayList<>();
        // Only owned devices in preLoadDevice are cancelled; the call is made even when the list
        // ends up empty.
        for (Device device : preLoadDevice){
            if (device.isMyDevice()){
                deviceIdContainer.add(device.getDeviceId());
            }
        }
        DanaPushManager.getInstance(GlobalPrefs.getPreferences(this).getCurrentAccName()).cancelSubscribePush(deviceIdContainer, false);

    }


    public String getPushToken(){ return ""; }
    public void setPushToken(String token){
        mPushToken = token;
    }

    public static void clearDeviceGroup(){

        neverOpenCloudDeviceList.clear();
        nearlyExpiredCloudDeviceList.clear();
        expiredCloudDeviceList.clear();
        notSuppertCloudDeviceList.clear();
        niceCloudDeviceList.clear();
        myDeviceList.clear();

    }

    /**
     * Cleared first so owned devices are not duplicated; each call resubscribes every owned device
     * one id at a time.
     */
    public static void updateMyDeviceList(){
        myDeviceList.clear();
        for (Device mDevice : preLoadDevice){
            if (mDevice.isMyDevice()){
                myDeviceList.add(mDevice);
                mContext.subscribePush(mDevice.getDeviceId());
            }
        }

    }

    /**
     * Devices without cloud state info fall into no bucket, and neither do OPENED devices without
     * cloud info.
     */
    public static void groupDeviceByCloudState(){

        clearDeviceGroup();
        updateMyDeviceList();
        for (Device mDevice : myDeviceList){
            if (mDevice.getCloudStateInfo() != null && mDevice.getCloudStateInfo().getCloudState() == CloudState.NOT_OPEN){

                // A device with no cloud info, or with cloud info not marked USED, counts as never
                // opened; cloud info marked USED means a past service that has lapsed.
                if (mDevice.getCloudInfo() == null){
                    neverOpenCloudDeviceList.add(mDevice);
                }else if (mDevice.getCloudInfo() != null && mDevice.getCloudInfo().getUseType() == UseType.USED){
                    expiredCloudDeviceList.add(mDevice);
                }else{
                    neverOpenCloudDeviceList.add(mDevice);
                }

            }else if (mDevice.getCloudStateInfo() != null && mDevice.getCloudStateInfo().getCloudState() == CloudState.OPENED){

                if (mDevice.getCloudInfo() != null){

                    // The window is 7 days, 604,800,000 ms, which still fits in an int. Expiry in
                    // 3 days goes to nearly expired, expiry at or before now goes to expired, and
                    // 7 days or more goes to nice. The clock is read anew for each comparison.
                    long expireTime = mDevice.getCloudInfo().getExpireTime();
                    if (expireTime - System.currentTimeMillis() > 0 && expireTime - System.currentTimeMillis() < 1000 * 60 * 60 * 24 * 7){
                        nearlyExpiredCloudDeviceList.add(mDevice);
                    }else if (expireTime - System.currentTimeMillis() <= 0){
                        expiredCloudDeviceList.add(mDevice);
                    }else{
                        niceCloudDeviceList.add(mDevice);

                    }

                }


            }else if (mDevice.getCloudStateInfo() != null && mDevice.getCloudStateInfo().getCloudState() == CloudState.NOT_SUPPERT){
                notSuppertCloudDeviceList.add(mDevice);
            }

        }

        // Every device in these three lists has non-null cloud info by the branches above, so the
        // comparator can read it; the never-opened and unsupported lists may lack it and are not
        // sorted.
        sortDeviceByCloudExpireTime(expiredCloudDeviceList);
        sortDeviceByCloudExpireTime(niceCloudDeviceList);
        sortDeviceByCloudExpireTime(nearlyExpiredCloudDeviceList);
    }

    /**
     * Ascending by expire time, soonest first; Collections.sort is stable, so ties keep their
     * insertion order.
     */
    public static void sortDeviceByCloudExpireTime(List<Device> list){
        Collections.sort(list, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {

                return Long.compare(lhs.getCloudInfo().getExpireTime(), rhs.getCloudInfo().getExpireTime());
            }
        });
    }

    @Override
    public void onResumeCallback(Activity activity) {
    }

    @Override
    public void onPauseCallback(Activity activity) {
    }

    @Override
    public void onStopCallback(Activity activity) {
    }

    @Override
    public void onDestroyCallback(Activity activity) {
    }

    @Override
    public void onCreateCallback(Activity activity) {
    }
}
