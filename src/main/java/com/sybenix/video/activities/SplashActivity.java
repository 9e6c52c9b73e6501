/*
 * First screen of the app. On the first launch it shows a three-page image guide in a ViewPager,
 * choosing the Chinese or English image set by locale, and stores a flag so later launches skip
 * the guide. Later launches show a progress splash, then either start auto-login after 200 ms or
 * fade to LoginActivity after 2000 ms. Tapping the last guide page also opens LoginActivity.
 */
package com.sybenix.video.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velravik.common.preference.GlobalPrefs;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.LoginActivity;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.droidfu.activities.BetterDefaultActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.DeviceInfo;
import com.sybenix.video.util.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BetterDefaultActivity {

    /**
     * Both arrays hold three images. GuideAdapter's position == 2 check relies on that to put the
     * login tap on the last page.
     */
    private final int[] guideRes = {
            R.drawable.splash_guide_one,
            R.drawable.splash_guide_two,
            R.drawable.splash_guide_three,
    };
    private final int[] guideResEN = {
            R.drawable.splash_guide_one_en,
            R.drawable.splash_guide_two_en,
            R.drawable.splash_guide_three_en,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceUtils.searchDevice(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//Android4.4才有效
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //透明化状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); //透明化导航栏
        }
        // The flag is stored as soon as the guide opens, so leaving partway through still skips
        // the guide next time.
        if (!GlobalPrefs.getPreferences(this).getGlobalBoolean("SPLASH_GUIDE")) {
            setContentView(R.layout.activity_splash_guide);
            GlobalPrefs.getPreferences(this).putGlobalBoolean("SPLASH_GUIDE", true);
            ViewPager vp = (ViewPager) findViewById(R.id.pager);
            List<View> views = new ArrayList<View>();

            if(DeviceInfo.isLocalCN(this)) {
                for (int res : guideRes) {
                    ImageView child = (ImageView) View.inflate(this, R.layout.splash_guide_item, null);
                    child.setBackgroundResource(res);
                    views.add(child);
                }
            }else{
                for (int res : guideResEN) {
                    ImageView child = (ImageView) View.inflate(this, R.layout.splash_guide_item, null);
                    child.setBackgroundResource(res);
                    views.add(child);
                }
            }

            vp.setAdapter(new GuideAdapter(views));
        } else {
            setContentView(R.layout.activity_splash);
            showProgress(this);
            // Auto-login needs a stored last account name and no "hasLogout" flag. If either check
            // fails, the login screen opens instead.
            if (!TextUtils.isEmpty(GlobalPrefs.getPreferences(this).getLastLoginAccountName()) &&
                    !GlobalPrefs.getPreferences(VelravikApplication.mContext).getBoolean("hasLogout")) {
                // The Handler is created on the main thread, so autoLogin runs there after the 200
                // ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AccountService.getAccountService(SplashActivity.this).autoLogin();
                    }
                }, 200);
            } else {
                ActivityUtil.startByFadeAndDelay(this, 2000L, LoginActivity.class, true);
            }
        }
    }

    /**
     * Pages are the prebuilt views passed in, added to and removed from the pager as it needs
     * them. The same view instances are reused when a page comes back.
     */
    class GuideAdapter extends PagerAdapter {
        List<View> views;

        public GuideAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // Position 2 is the last page for the three-image arrays above. Tapping it moves to
            // login after 200 ms.
            if (position == 2) {
                views.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.startByFadeAndDelay(SplashActivity.this, 200L, LoginActivity.class, true);
                    }
                });
            }
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }


    }
}
