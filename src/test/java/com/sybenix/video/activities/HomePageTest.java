/*
 * Tests the home screen's device list against a three-device backend. It covers ordering with
 * online devices first, card details such as the sharer and the offline mark, thumbnails refreshed
 * by broadcast, and firmware marks driven by EventBus RomUpdate events. It also covers the search
 * bar that appears on scroll, card clicks, pull-to-refresh, the empty state, the toolbar, and
 * leaving with two back presses. Each test opens a new screen through open(), which signs in and
 * loads devices before the activity starts. Row 0 of the list adapter is the refresh header, so
 * the helpers shift card positions by one.
 */
package com.sybenix.video.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.activities.AddDeviceSelectType;
import com.sybenix.video.device.activities.DeviceDetailActivity;
import com.sybenix.video.device.activities.MultiDvrNVRActivity;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.RomUpdate;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.FileUtils;
import com.velravik.rom.update.domain.RomUpdateInfo;
import com.velravik.rom.update.domain.RomUpdateInfo.RomUpdateState;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /** Garden is offline, Shop (a DVR) has newer firmware, Hall is shared by Olga and has some too. */
    private static final String WORLD = "{'accounts':[{'account':'tester@example.com','password':'secret'},"
            + "{'account':'olga@example.com','password':'x','nickname':'Olga'}],'devices':["
            + "{'id':'IPC1','alias':'Garden','owner':'tester@example.com','online':false},"
            + "{'id':'DVR1','type':'DVR','alias':'Shop','owner':'tester@example.com','online':true,"
            + "'version':'1.0','newestVersion':'2.0'},"
            + "{'id':'IPC2','alias':'Hall','owner':'olga@example.com','sharedWith':['tester@example.com'],"
            + "'online':true,'version':'1.0','newestVersion':'2.0'}]}";

    /**
     * This writes the backend, signs in and preloads devices, then builds the screen and settles
     * so cards are laid out. Touch mode is set before the activity is built.
     */
    private static HomePageActivity open(String world) throws Exception {
        TestWorld.write(world);
        TestWorld.signInAndLoad();
        // A finger is on the screen: the list shows its top, the refresh header.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        settle();
        return home;
    }

    /** Answers, then a frame drawn. */
    private static void settle() {
        ShadowLooper.idleMainLooper();
        // Idling for 100 ms of looper time lets work posted for the next frame run, so the list
        // has child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ListView list(HomePageActivity home) {
        return (ListView) home.findViewById(com.velravik.cloud.R.id.list);
    }

    private static List<String> shownIds(HomePageActivity home) {
        ListAdapter adapter = list(home).getAdapter();
        List<String> ids = new ArrayList<>();
        // The loop starts at 1 to skip the header row. Each remaining item is a Device.
        for (int i = 1; i < adapter.getCount(); i++) {
            ids.add(((Device) adapter.getItem(i)).getDeviceId());
        }
        return ids;
    }

    /** The card as the list shows it now (the header row is first). */
    private static View card(HomePageActivity home, int position) {
        ListView list = list(home);
        // Passing a null convertView builds a fresh card from the adapter's current data. The card
        // therefore reflects posted events without waiting for the list to redraw.
        return list.getAdapter().getView(position + 1, null, list);
    }

    /**
     * Sends down, two moves and up at x 100 over 150 ms of event time. For example, 400 to 100
     * moves through 250 to 100, the finger travelling up, while 10 to 400 pulls down from the top.
     */
    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void cardsShowTheAccountsDevicesOnlineFirst() throws Exception {
        HomePageActivity home = open(WORLD);
        // The online DVR1 and IPC2 come before the offline IPC1, even though IPC1 comes first in
        // the backend data.
        assertEquals(Arrays.asList("DVR1", "IPC2", "IPC1"), shownIds(home));
        assertEquals("Shop", ((TextView) card(home, 0).findViewById(R.id.home_card_alias)).getText().toString());
        TextView sharer = (TextView) card(home, 1).findViewById(R.id.home_card_sharer);
        // The sharer line uses the owner's nickname from the backend.
        assertEquals("Shared by Olga", sharer.getText().toString());
        assertEquals(View.GONE, card(home, 0).findViewById(R.id.home_card_offline).getVisibility());
        assertEquals(View.VISIBLE, card(home, 2).findViewById(R.id.home_card_offline).getVisibility());
    }

    @Test
    public void aThumbnailBroadcastRefreshesTheCardsPicture() throws Exception {
        HomePageActivity home = open(WORLD);
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // An 8 by 6 PNG is written to the path where DVR1's card looks for its thumbnail. Its
        // width of 8 is what identifies it below.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getDeviceThumbAbsolutePath(TestWorld.ACCOUNT, "DVR1"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Child 1 is the first card after the header, DVR1, because the list shows its top.
        ImageView thumb = (ImageView) list(home).getChildAt(1).findViewById(R.id.home_card_thumb);
        // Before the broadcast, the card must not already show the new file.
        assertFalse(thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 8);

        home.sendBroadcast(new Intent(HomePageActivity.ACTION_UPDATE_DEVICE_THUMB)
                .putExtra(HomePageActivity.EXTRA_DEVICE_ID, "DVR1"));
        ShadowLooper.idleMainLooper();
        // The broadcast carrying DVR1's id makes the card reload its picture from the file, so the
        // width is now 8.
        assertEquals(8, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void firmwareMarksOnlyOwnDevicesAndFollowTheUpdate() throws Exception {
        HomePageActivity home = open(WORLD);
        View shop = card(home, 0);
        // Shop is owned and has a newer version, so it is marked. Hall also has a newer version
        // but is shared, so its mark stays gone.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.home_card_rom_mark).getVisibility());
        assertEquals(View.GONE, card(home, 1).findViewById(R.id.home_card_rom_mark).getVisibility());
        shop.findViewById(R.id.home_card_rom_mark).performClick();
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("DVR1", hub.getStringExtra("deviceId"));

        // 250 of 1000 is shown as 25%, that is 250 × 100 / 1000. The card is rebuilt to read the
        // posted state.
        EventBus.getDefault().post(new RomUpdate(new RomUpdateInfo("DVR1", RomUpdateState.DOWNLOAD_ING, 1000, 250)));
        TextView state = (TextView) card(home, 0).findViewById(R.id.home_card_rom_state);
        assertEquals("Downloading firmware 25%", state.getText().toString());

        EventBus.getDefault().post(new RomUpdate(new RomUpdateInfo("DVR1", RomUpdateState.ROMUPDATE_SUCCESS, 1000, 1000)));
        // A successful update removes the firmware mark.
        assertEquals(View.GONE, card(home, 0).findViewById(R.id.home_card_rom_mark).getVisibility());
    }

    @Test
    public void theSearchBarFadesInOnScrollAndFindsDevicesByName() throws Exception {
        HomePageActivity home = open(WORLD);
        View searchLayout = home.findViewById(R.id.search_layout);
        View searchBar = home.findViewById(com.velravik.cloud.R.id.search_bar);
        searchBar.performClick();
        // Before any scroll, clicking the search bar starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        // An upward swipe records the search layout as shown with a true tag and fades it in with
        // an AlphaAnimation. After that, clicking the bar opens search.
        swipe(list(home), 400, 100);
        assertEquals(true, searchLayout.getTag());
        assertTrue(searchLayout.getAnimation() instanceof AlphaAnimation);
        searchBar.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText words = (EditText) search.findViewById(R.id.home_search_input);
        ListView results = (ListView) search.findViewById(R.id.home_search_list);
        // The match ignores case, so "sH" finds only the alias Shop.
        words.setText("sH");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("DVR1", ((Device) results.getAdapter().getItem(0)).getDeviceId());
        words.setText("attic");
        // With no match the list is empty and the none view is shown.
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.home_search_none).getVisibility());

        // Swiping back down sets the tag to false, hiding the search layout again.
        swipe(list(home), 100, 400);
        assertEquals(false, searchLayout.getTag());
    }

    @Test
    public void aDvrCardOpensItsMultiScreenAnOfflineCardNothing() throws Exception {
        HomePageActivity home = open(WORLD);
        card(home, 0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Clicking an online DVR card opens the multi-channel screen with the card's device id.
        assertEquals(MultiDvrNVRActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("DVR1", intent.getStringExtra("deviceId"));

        card(home, 2).performClick();
        // Clicking the offline card starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pullingDownAsksForTheDevicesAgain() throws Exception {
        HomePageActivity home = open(WORLD);
        // This inserts an online IPC9 after IPC1 in the backend. Pulling down from near the top
        // asks again, and IPC9 lands among the online devices, ahead of IPC1.
        TestWorld.write(WORLD.replace("'online':false}",
                "'online':false},{'id':'IPC9','alias':'Attic','owner':'tester@example.com','online':true}"));
        swipe(list(home), 10, 400);
        settle();
        assertEquals(Arrays.asList("DVR1", "IPC2", "IPC9", "IPC1"), shownIds(home));
    }

    @Test
    public void withoutDevicesAddingOneIsOffered() throws Exception {
        HomePageActivity home = open("{'accounts':[{'account':'tester@example.com','password':'secret'}]}");
        // With no devices the list is hidden and the add-device layout is shown instead.
        assertEquals(View.GONE, list(home).getVisibility());
        View add = home.findViewById(R.id.add_device_layout);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(AddDeviceSelectType.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theToolbarOpensTheSideMenuAndTheSettings() throws Exception {
        HomePageActivity home = open(WORLD);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // Every clickable ImageView in the toolbar is clicked. Between them, one opens the sliding
        // menu and one starts settings.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i).isClickable() && toolbar.getChildAt(i) instanceof ImageView) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        HomePageActivity home = open(WORLD);
        // The first back press is consumed, returning true, and shows a toast while the screen
        // stays open. The second press finishes the screen.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
