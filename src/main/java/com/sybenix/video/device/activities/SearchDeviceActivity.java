/*
 * Runs the device-search screen while sending Wi-Fi settings to a device through air link.
 * onCreate starts a search through ServiceUtils and reads the SSID, password, encryption type and
 * device id from the launching intent. It then starts air link with those values and requests the
 * local device list with the shared superDeviceMap. A slow rotation animation drives the screen:
 * when it ends, the same intent is forwarded to SearchDeviceResultActivity and this screen
 * finishes. The title bar's left image is the other way out, and it stops air link first.
 */
package com.sybenix.video.device.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.velravik.localfile.ui.TitleBar;
import com.velravik.video.sdk.device.constant.AirLinkResult;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.AirLink;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.engine.DeviceService;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.entities.AirLinkOperator;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ServiceUtils;

import java.io.File;

public class SearchDeviceActivity extends 	BaseToolbarActivity {
    private String mSsid;
    private String mSsidPwd;
    private WifiEnctype mWifiEnctype;
    private String deviceId;
    /**
     * Set true by stopAirLink and false by startAirLink; the title bar stops air link and finishes
     * only while it is false.
     */
    private boolean isAirLinkClose = false;
    private DeviceService ds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_search_device);
        ServiceUtils.searchDevice(this);
        initData();
        initViews();
        
    }

    private void initData() {
        mSsid = getCurrentIntent().getStringExtra("SSID");
        mSsidPwd = getCurrentIntent().getStringExtra("SSID_PWD");
        mWifiEnctype = (WifiEnctype) getCurrentIntent().getSerializableExtra("WIFI_ENCTYPE");
        deviceId = getCurrentIntent().getStringExtra("deviceId");
        ds = DeviceService.getDeviceService(this);
        // Must come after the extras are read, since startAirLink passes those fields.
        startAirLink();
        requestLocalDeviceList();
    }

    private void requestLocalDeviceList(){
        ds.getLocalDeviceList(VelravikApplication.superDeviceMap);
    }
    
    private void startAirLink(){
        // 60*60*1000L evaluates to 3,600,000. The result listener is empty, so air-link results
        // are not acted on here.
        ds.startAirLink(deviceId, mSsid, mSsidPwd, mWifiEnctype, 60*60*1000L, new AirLink.OnReceiveAirLinkListener() {
            @Override
            public void onReceiveAirLinkResult(AirLinkResult arg0) {
            }
        });
        isAirLinkClose = false;
    }

    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.showDivide(false);
        titleBar.setOnTitleViewClickListener(new TitleBar.OnTitleViewClickListener() {
            @Override
            public void onTitleBarClick(TitleBar.TitleBarView view) {
                if (TitleBar.TitleBarView.LEFT_IMAGE_VIEW.equals(view)){
                    if(!isAirLinkClose){
                        stopAirLink();
                        finish();  
                    }
                }
            }
        });
        ImageView mSearchingMovingIv = (ImageView) findViewById(R.id.add_device_search);
        // Nothing else moves the screen forward, so the length of this animation sets how long the
        // search screen stays up.
        startSearchAnimationSlow(mSearchingMovingIv);  
    }

    @Override
    public void setHeaderView() {
        headerView =(ImageView) findViewById(R.id.header);
        // Shows the image file at the path from getLocalHeaderPath in the header view.
        headerView.setImageURI(Uri.fromFile(new File(as.getLocalHeaderPath())));
    }

    private void startSearchAnimationSlow(ImageView view) {
        if (view != null) {
            // 加载动画  
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.add_device_rotation_slow);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            if (operatingAnim != null) {
                view.startAnimation(operatingAnim);
            }
            operatingAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Marks the air link closed in the shared AirLinkOperator before moving on.
                    // The intent is passed on unchanged, so the result screen receives the same
                    // extras.
                    AirLinkOperator.getInstance().setClosed(true);
                    Intent intent = getCurrentIntent();
                    ActivityUtil.startActivityByIntent(SearchDeviceActivity.this, SearchDeviceResultActivity.class, intent);
                    finish(); 
                }
            });
           
        }
    }
    
    private void startSearchAnimationQuick(ImageView view) {
        if (view != null) {
            // 加载动画  
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.add_device_rotation_quick);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            if (operatingAnim != null) {
                view.startAnimation(operatingAnim);
            }
        }
    }

    /**
     * 停止查找动画
     *
     * @param view 执行动画的view
     */
    private void stopSearchingAnimation(ImageView view) {
        if (view != null && view.getAnimation() != null) {
            view.clearAnimation();
        }
    }

    /**
     * With back disabled, the title bar's left image is the only way to leave before the animation
     * ends, and that path stops air link.
     */
    @Override
    public void onBackPressed() {
        // disable back key
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private boolean stopAirLink(){
        isAirLinkClose = true;
        // Returns the result of AirLink.stop(). The title bar caller ignores it and finishes
        // anyway.
        return AirLink.stop();
    }
}
