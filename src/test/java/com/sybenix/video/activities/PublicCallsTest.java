/*
 * Tests a mixed set of app-wide calls under Robolectric: the client version query broadcast, the
 * push message labels, the crash report sent by mail, the picture and animation helpers, and the
 * player widgets. Each test builds real objects in the test application's context and checks what
 * they hand back, broadcast, start or post. When the work is posted rather than done at once, the
 * test idles the main looper before asserting, so that queued broadcasts and handler messages
 * arrive first.
 */
package com.sybenix.video.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.constants.ConfigManager;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.AccountUtil;
import com.sybenix.video.util.AnimaUtil;
import com.sybenix.video.util.CircleBitmapUtil;
import com.sybenix.video.widget.ChannelCircleScrollView;
import com.sybenix.video.widget.ChannelViewPager;
import com.sybenix.video.widget.VideoQualityDialog;
import com.velravik.common.exception.utils.CrashExceptionHandler;
import com.velravik.video.comm.constant.PushMsgType;
import com.velravik.video.sdk.device.constant.Orientation;
import com.velravik.video.sdk.platform.entity.ClientUpdateInfo;
import com.velravik.video.sdk.platform.entity.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void clientVersionQueryIsBroadcastBackWithTheInfoOrTheCode() throws Exception {
        // Every broadcast is stored in the order it arrives, so index 0 holds the answer to the
        // first query and index 1 the answer to the second.
        final List<Intent> answers = new ArrayList<>();
        VelravikApplication.mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, new IntentFilter(ConfigManager.ACTION_CHECK_QUERY_INFO));

        // The world has one PHONE client entry, so the query should answer with that entry's info,
        // and its version name 1.7.0 is checked below.
        TestWorld.write("{'clients':{'PHONE':{'versionCode':7,'versionName':'1.7.0','url':'file:///app.apk'}}}");
        ConfigManager.requestQueryInfo();
        // Idling runs the posted answer and delivers the broadcast to the receiver; without it the
        // list would still be empty and get(0) would throw.
        ShadowLooper.idleMainLooper();
        ClientUpdateInfo info = (ClientUpdateInfo) answers.get(0).getSerializableExtra(ConfigManager.EXTRA_CLIENT_INFO);
        assertEquals("1.7.0", info.getVersionName());

        // With no clients in the world, the answer carries an error code and no info; the default
        // of 0 passed to getIntExtra makes an answer with no code fail the check.
        TestWorld.write("{}");
        ConfigManager.requestQueryInfo();
        ShadowLooper.idleMainLooper();
        assertEquals(Session.ERR_NO_CLIENT, answers.get(1).getIntExtra(ConfigManager.EXTRA_CODE, 0));
    }

    @Test
    public void messageTypesHaveTheirLabels() {
        // The labels are read from the context's resources, so the expected English text depends
        // on the test's default locale.
        assertEquals("Motion detected", ConfigManager.getMsgContentType(VelravikApplication.mContext, PushMsgType.MOTION));
        assertEquals("Disk full", ConfigManager.getMsgContentType(VelravikApplication.mContext, ConfigManager.DISKFULL));
    }

    @Test
    public void aCrashFileIsPickedAndSentByMail() throws Exception {
        CrashExceptionHandler handler = CrashExceptionHandler.getInstance();
        handler.setMailAddress("support@example.com");
        // The crash file is saved before the dialog opens, so the selection dialog has at least
        // one file to list.
        handler.saveExceptionInfoToFile(Thread.currentThread(), new IllegalStateException("sent"));
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        // A mail app is registered for text/plain sends, so the package manager has a target for
        // the send intent that the dialog builds.
        shadowOf(VelravikApplication.mContext.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);
        handler.showSelectCrashFileDialog(activity);
        // Clicking item 0 picks the first listed crash file, and that click is what starts the
        // send.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = shadowOf(VelravikApplication.mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attachment is the saved crash report, checked only by its .txt ending.
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".txt"));
        // EXTRA_EMAIL holds an array of addresses, and the address set on the handler must be its
        // first recipient.
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void picturesAndAnimationHelpersWork() throws Exception {
        Animation upDown = AnimaUtil.getTransUpDownAnimation();
        // The animation lasts 3000 ms and repeats forever.
        assertEquals(3000, upDown.getDuration());
        assertEquals(Animation.INFINITE, upDown.getRepeatCount());

        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // With a radius of 30, a 40 by 40 source gives a 60 by 60 result, so the output size is
        // twice the radius and not the size of the source.
        Bitmap circle = CircleBitmapUtil.createCircleBitmap(square, 30);
        assertEquals(60, circle.getWidth());
        assertEquals(60, circle.getHeight());

        // The account's saved portrait is shown round; with none, the default picture.
        String account = "friend@example.com";
        ImageView view = new ImageView(VelravikApplication.mContext);
        // No portrait file is saved yet, so the call returns an empty path and the view gets the
        // default picture.
        assertEquals("", AccountUtil.setAccPortrait(VelravikApplication.mContext, account, view, null, true));
        // Writing a PNG to the path that getLocalHeaderPath gives makes the next call find a saved
        // portrait for the account.
        File portrait = new File(AccountService.getAccountService(VelravikApplication.mContext).getLocalHeaderPath(account));
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(portrait.getPath(), AccountUtil.setAccPortrait(VelravikApplication.mContext, account, view, null, true));
        // The saved square is 40 pixels wide but the view's bitmap is 200 wide, so the portrait is
        // scaled to that width before it is shown.
        assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void playerWidgetsPickQualityOrientationChannelAndPage() {
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        final List<Message> sent = new ArrayList<>();
        // A single main-looper handler serves as both handlers the dialog takes; copying each
        // message with obtain keeps its what and obj after the looper recycles the original.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        };
        // 60 is the current quality and UPRIGHT the current orientation, and the dialog shows
        // quality 60 as HD.
        VideoQualityDialog quality = new VideoQualityDialog(activity, 60, handler, handler, Orientation.UPRIGHT);
        quality.create();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("HD", ((TextView) dialog.findViewById(R.id.video_quality_value_tv)).getText().toString());
        // An orientation is sent at its tap; the quality when the dialog goes.
        dialog.findViewById(R.id.video_screen_180_rl).performClick();
        quality.dismiss();
        // Idling delivers both messages in the order they were sent: the orientation first, then
        // the quality.
        ShadowLooper.idleMainLooper();
        assertEquals(Orientation.TURN180, sent.get(0).obj);
        // The quality travels in what, with 60 passed through unchanged.
        assertEquals(60, sent.get(1).what);

        final int[] picked = {0};
        ChannelCircleScrollView channels = new ChannelCircleScrollView(activity, 4, 2);
        channels.setOnItemSelectedListener(new ChannelCircleScrollView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedChannel) {
                picked[0] = selectedChannel;
            }
        });
        LinearLayout row = (LinearLayout) channels.getChildAt(0);
        row.getChildAt(2).performClick();
        // Tapping child 2 of the first row reports channel 3, so the reported channel is the child
        // index plus one.
        assertEquals(3, picked[0]);
        // The selection moves to the tapped child, and the child before it is not selected.
        assertTrue(row.getChildAt(2).isSelected());
        assertTrue(!row.getChildAt(1).isSelected());

        ChannelViewPager pager = new ChannelViewPager(activity);
        // A bare three-page adapter: each page is an empty view added to the container, which also
        // serves as its own key, and isViewFromObject matches them by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
        });
        // Passing false jumps without a smooth scroll, so the pager reports item 2 straight away.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
    }
}
