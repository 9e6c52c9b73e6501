/*
 * Robolectric tests that drive the device-sharing screens against a fake backend, which TestWorld
 * seeds from JSON. Each test calls world() to write two accounts and two devices, sign in as the
 * tester and load devices. It then launches an activity and acts through its views. Each step that
 * reaches the backend is followed by idling the main looper, so the asynchronous result lands
 * before the test checks toasts, whether the activity is finishing, the backend's sharedWith
 * arrays or the application's device cache.
 */
package com.sybenix.video.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.video.TestWorld;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.pad.R;
import com.sybenix.video.share.activities.ShareActivity;
import com.sybenix.video.share.activities.ShareFriendListActivity;
import com.sybenix.video.share.activities.ShareManagerListActivity;
import com.sybenix.video.util.QuietResultHandler;
import com.sybenix.video.util.ServiceUtils;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * The second seeded account, with password "pw". It is used as a share recipient and, in the
     * first test, to sign in.
     */
    private static final String FRIEND = "friend@example.com";

    /** Two accounts; IPC1 is the tester's, shared as sharedWith says; DVR1 is the friend's, shared with the tester. */
    private static void world(String sharedWith) throws Exception {
        TestWorld.write("{'accounts':[{'account':'tester@example.com','password':'secret','nickname':'Tester'},"
                + "{'account':'friend@example.com','password':'pw','nickname':'Friend'}],"
                + "'devices':[{'id':'IPC1','alias':'Door','owner':'tester@example.com','sharedWith':[" + sharedWith
                + "]},{'id':'DVR1','type':'DVR','alias':'Hall','owner':'friend@example.com',"
                + "'sharedWith':['tester@example.com']}]}");
        TestWorld.signInAndLoad();
    }

    /**
     * Reads the backend record, not the activity's cache, so assertions see what the share calls
     * actually stored. The device is fetched again on each pass of the loop.
     */
    private static List<String> sharedWith(String id) throws Exception {
        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < TestWorld.device(id).getJSONArray("sharedWith").length(); i++) {
            accounts.add(TestWorld.device(id).getJSONArray("sharedWith").getString(i));
        }
        return accounts;
    }

    /**
     * Returns the text of the TextView with this id inside the list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a horizontal drag on one row: down at the list's horizontal middle, 5px below the
     * row's top, then a move and an up at toX on the same y, 50ms apart. With toX of 10, this is a
     * leftward swipe from the middle.
     */
    private static void swipe(ListView list, int row, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = list.getChildAt(row).getTop() + 5;
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * IPC1 starts with no recipients; the commit button is tried with empty, own, unknown and
     * valid accounts in turn.
     */
    @Test
    public void aDeviceIsSharedWithAnAccountWhichThenSeesItAsSharedByItsOwner() throws Exception {
        world("");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("deviceId", "IPC1")).setup().get();
        EditText account = (EditText) share.findViewById(R.id.et_account);
        View commit = share.findViewById(R.id.commit);

        // The empty and own-account cases are rejected without a backend call, so their toasts are
        // asserted without idling the looper.
        commit.performClick();
        assertEquals("Enter the account to share with", ShadowToast.getTextOfLatestToast());
        account.setText(TestWorld.ACCOUNT);
        commit.performClick();
        assertEquals("You can't share a device with your own account", ShadowToast.getTextOfLatestToast());
        account.setText("nobody@example.com");
        commit.performClick();
        // The unknown account needs a backend lookup, so its toast appears only after the looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertEquals("The account does not exist", ShadowToast.getTextOfLatestToast());
        // A failed share leaves the screen open; only success finishes it.
        assertFalse(share.isFinishing());

        account.setText(FRIEND);
        commit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        assertEquals(Collections.singletonList(FRIEND), sharedWith("IPC1"));
        // Besides the backend record, the application's shareWithOthersDevice cache gains the
        // device.
        assertEquals("IPC1", VelravikApplication.mContext.shareWithOthersDevice.get(0).getDeviceId());

        // The friend signs in: the device is in its list, held as shared by its owner.
        AccountService.getAccountService(VelravikApplication.mContext).login(FRIEND, "pw", new QuietResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
            }
        });
        // Login is asynchronous, so it must complete before the device list is reloaded under the
        // friend's session.
        ShadowLooper.idleMainLooper();
        ServiceUtils.updateDeviceList(VelravikApplication.mContext);
        // A second idle delivers the reloaded list, so getDevice sees the friend's view of IPC1.
        ShadowLooper.idleMainLooper();
        Device shared = VelravikApplication.getDevice("IPC1");
        assertEquals(GetType.SHARE_WITH_ME, shared.getGetType());
        assertFalse(shared.isMyDevice());
        assertEquals("Tester", shared.getOwnerAlias());
    }

    @Test
    public void theShareManagerListsSharesAndADeviceSharedWithMeIsRefused() throws Exception {
        // FRIEND already holds IPC1, so the manager shows one device of each direction.
        world("'friend@example.com'");
        ShareManagerListActivity manager = Robolectric.setupActivity(ShareManagerListActivity.class);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) manager.findViewById(R.id.listView);
        // Rows are the tester's own IPC1 first, then DVR1, which the friend shared with the
        // tester.
        assertEquals(2, list.getChildCount());
        View mine = list.getChildAt(0);
        View withMe = list.getChildAt(1);
        assertEquals("Door", text(mine, R.id.title));
        assertEquals("Shared with friend@example.com", text(mine, R.id.share_tips));
        assertEquals("Hall", text(withMe, R.id.title));
        assertEquals("From Friend (shared with you)", text(withMe, R.id.share_tips));

        // Clicking an owned device opens the recipient list, passing the device id and the
        // recipients as serialized UserInfo objects.
        mine.performClick();
        Intent recipients = shadowOf(manager).getNextStartedActivity();
        assertEquals(ShareFriendListActivity.class.getName(), recipients.getComponent().getClassName());
        assertEquals("IPC1", recipients.getStringExtra("deviceId"));
        assertEquals(FRIEND, ((List<UserInfo>) recipients.getSerializableExtra("USER_INFO_LIST")).get(0).getUserName());

        // Clicking a device shared with the tester asks for confirmation; the positive button
        // gives the share back.
        withMe.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Refusing removes the tester from DVR1 on the backend, drops DVR1 from the cache and
        // shrinks the adapter to one row.
        assertTrue(sharedWith("DVR1").isEmpty());
        assertNull(VelravikApplication.getDevice("DVR1"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aRecipientWhoseAccountIsGoneLeavesTheShareManagerStanding() throws Exception {
        // The recipient has no account in this world; the manager must still load both rows.
        world("'gone@example.com'");
        ShareManagerListActivity manager = Robolectric.setupActivity(ShareManagerListActivity.class);
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) manager.findViewById(R.id.listView);
        assertEquals(2, list.getChildCount());
        assertEquals("Door", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void aRecipientIsSwipedAwayAndAddedAgain() throws Exception {
        world("'friend@example.com'");
        // Builds the same extras the share manager sends when an owned device is clicked.
        ArrayList<UserInfo> users = new ArrayList<>();
        users.add(new UserInfo(FRIEND, "Friend", "", ""));
        ShareFriendListActivity friends = Robolectric.buildActivity(ShareFriendListActivity.class,
                new Intent().putExtra("deviceId", "IPC1").putExtra("USER_INFO_LIST", users)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) friends.findViewById(R.id.listview);
        assertEquals(FRIEND, text(list.getChildAt(0), R.id.tv_name));

        // The swipe reveals the row's second child, whose first child is the delete button.
        swipe(list, 0, 10);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        delete.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Share cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(sharedWith("IPC1").isEmpty());
        // Deleting cancels the share on the backend and removes the row from the adapter.
        assertEquals(0, list.getAdapter().getCount());

        ViewGroup toolbar = friends.findViewById(R.id.toolbar);
        // The last toolbar child opens the add-recipient dialog.
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText account = (EditText) dialog.findViewById(R.id.share_to_content_edit);
        account.setText("nobody@example.com");
        dialog.findViewById(R.id.share_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("The account does not exist", ShadowToast.getTextOfLatestToast());
        // An unknown account adds no row.
        assertEquals(0, list.getAdapter().getCount());
        account.setText(FRIEND);
        dialog.findViewById(R.id.share_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        // A successful add dismisses the dialog and restores the single row.
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList(FRIEND), sharedWith("IPC1"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(FRIEND, text(list.getChildAt(0), R.id.tv_name));

        // The share type row offers no sharing, which ends every share of the device.
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        // The dialog is opened again so the share type can be changed.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_type_rl).performClick();
        // The type picker is a second dialog; choosing item 0 hides the recipient field.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.share_to_rl).getVisibility());
        // Confirming with that type clears every recipient of IPC1 on the backend.
        dialog.findViewById(R.id.share_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(sharedWith("IPC1").isEmpty());
    }
}
