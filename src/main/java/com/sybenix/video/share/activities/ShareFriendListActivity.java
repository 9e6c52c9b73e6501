/*
 * Shows the accounts a device is shared with in a swipe list. Swiping a row offers a delete item
 * that cancels that share, and a toolbar button opens a ShareDialog to add one. The list from the
 * launching intent is the same List the adapter reads, so edits to mUserInfos followed by
 * notifyDataSetChanged update the rows. A new share first appears as a placeholder built from the
 * typed account and is replaced once the platform returns its user info.
 */
package com.sybenix.video.share.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velravik.cloud.utils.ErrorCode;
import com.velravik.cloud.utils.StringUtils;
import com.velravik.common.BaseApplication;
import com.velravik.common.utils.ToastUtil;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.UserInfo;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetUserInfosResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ListUtils;
import com.sybenix.video.util.ServiceUtils;
import com.sybenix.video.widget.ShareDialog;
import com.sybenix.video.widget.swipemenu.SwipeMenu;
import com.sybenix.video.widget.swipemenu.SwipeMenuCreator;
import com.sybenix.video.widget.swipemenu.SwipeMenuItem;
import com.sybenix.video.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class ShareFriendListActivity extends BaseToolbarActivity {
    private SwipeMenuListView mListView;
    private ShareFriendAdapter mAdapter;
    private List<UserInfo> mUserInfos;
    /**
     * Read from the intent's deviceId extra; used both for cancel requests and to look up the
     * device for the add dialog.
     */
    private String mDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend_list);
        setupToolbar(getString(R.string.share_account));
        // Needs only the toolbar that setupToolbar has just set up, so it can run before the list
        // view is found.
        setShareMenu();
        mListView= (SwipeMenuListView) findViewById(R.id.listview);
        //设置滑动方向。
        mListView.setSwipeDirection(1);
        // Must follow the findViewById above, since it sets the adapter and menu creator on
        // mListView.
        resumeData();
        // Only installs the swipe-menu listener; a share is cancelled when a row's menu item is
        // tapped.
        deleteShare();

    }

    private void deleteShare() {
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The menu index is ignored because the creator adds a single delete item, so any
                // tap means delete.
                final UserInfo item = mUserInfos.get(position);
                showProgress(ShareFriendListActivity.this);
                // Progress stays on screen until one of the three callbacks hides it.
                Session.getSession().shareDevice(0, mDeviceId, ShareActionType.CANCEL_SHARE, item.getUserName(), new PlatformResultHandler() {
                    @Override
                    public void onOtherFailure(PlatformResult result, HttpException exception) {
                        hideProgress(mCover);
                        Toast.makeText(ShareFriendListActivity.this,R.string.delete_share_fail,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCommandExecFailure(PlatformResult result, int errorCode) {
                        ToastUtil.showToast(ErrorCode.getPlatformErrorString(errorCode));
                        hideProgress(mCover);
                    }

                    @Override
                    public void onSuccess(PlatformResult result) {
                        ServiceUtils.updateShare(ShareFriendListActivity.this);
                        // Removes by the position captured at tap time, and only after the
                        // platform confirms the cancel.
                        mUserInfos.remove(position);
                        mAdapter.notifyDataSetChanged(); 
                        hideProgress(mCover);
                        Toast.makeText(ShareFriendListActivity.this,R.string.delete_share_success,Toast.LENGTH_SHORT).show();
                    }
                });
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    private void setShareMenu() {
        Toolbar toolbar = getToolbar();
        ImageView addShareButton = new ImageView(this);
        addShareButton.setClickable(true);
        addShareButton.setImageResource(R.drawable.add_plan);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
        // setMargins takes pixels, so the right gap is 30 px whatever the screen density.
        layoutParams.setMargins(0, 0, 30,0);
        addShareButton.setLayoutParams(layoutParams);
        // The click listener is attached before the button is added to the toolbar.
        share(addShareButton);
        toolbar.addView(addShareButton);
    }

    private void share(ImageView addShareButton) {
        addShareButton.setOnClickListener(new View.OnClickListener() {
            // Held so the success callback can read the account from the dialog that fired it;
            // each click replaces it.
            private ShareDialog mShareDialog;

            @Override
            public void onClick(View v) {
                // An unknown device does nothing, and no progress is shown.
                if (VelravikApplication.getDevice(mDeviceId) != null) {
                    // A new list for each click, holding only the account just shared, for the
                    // user-info lookup.
                    final List<String> shareList = new ArrayList<>();
                    showProgress(ShareFriendListActivity.this);
                    mShareDialog = new ShareDialog(ShareFriendListActivity.this, VelravikApplication.getDevice(mDeviceId), new ShareDialog.OnSuccessListener() {
                        @Override
                        public void onSuccess() {
                            shareList.add(mShareDialog.getShareAccount());
                            // Placeholder row built from the typed account alone, shown until the
                            // real user info arrives.
                            mUserInfos.add(new UserInfo(mShareDialog.getShareAccount(),mShareDialog.getShareAccount(),null,null));
                            mAdapter.notifyDataSetChanged();
                            // Fetches the platform's user info for the new account so that the
                            // placeholder can be replaced.
                            Session.getUserInfos(0, shareList, null, new PlatformResultHandler() {
                                @Override
                                public void onSuccess(PlatformResult result) {
                                    // Share data is refreshed on any successful lookup, even one
                                    // that returns no users.
                                    ServiceUtils.updateShare(ShareFriendListActivity.this);
                                    GetUserInfosResult guir = (GetUserInfosResult) result;
                                    List<UserInfo> userinfos = guir.getUserInfos();
                                    // An empty result leaves the placeholder row in place.
                                    if(userinfos.size()>0){
                                        UserInfo userInfo = userinfos.get(0);
                                        int replaceIndex = mUserInfos.size() - 1;
                                        // Finds the row whose user name matches the returned user.
                                        // If none matches, the placeholder added last is replaced.
                                        for (int i = 0; i < mUserInfos.size(); i++) {
                                            if (StringUtils.isEquals(mUserInfos.get(i).getUserName(),userInfo.getUserName())){
                                                replaceIndex = i;
                                                break;
                                            }
                                        }
                                        // With rows alice, bob and placeholder carol, a returned
                                        // carol is found at index 2 and replaces it, so there are
                                        // still three rows.
                                        mUserInfos.set(replaceIndex, userInfo);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    hideProgress(mCover);
                                }

                                @Override
                                public void onOtherFailure(PlatformResult result, HttpException exception) {
                                    // Lookup failures keep the placeholder row and only hide
                                    // progress.
                                    hideProgress(mCover);
                                }

                                @Override
                                public void onCommandExecFailure(PlatformResult result, int errorCode) {
                                    hideProgress(mCover);
                                }
                            });
                        }
                    }, new ShareDialog.OnFailureListener() {
                        // Failure or cancel in the dialog hides the progress shown before it
                        // opened, since no lookup follows.
                        @Override
                        public void onFailure() {
                            hideProgress(mCover);
                        }

                        @Override
                        public void onCancel() {
                            hideProgress(mCover);
                        }
                    });
                    // The dialog is built and shown anew on each click.
                    mShareDialog.create();
                    mShareDialog.show();
                }
            }
        });

    }

    private void resumeData() {
        // The cast is unchecked. This list object is handed straight to the adapter, so later adds
        // and removes here show after notifyDataSetChanged.
        mUserInfos = (List<UserInfo>) getCurrentIntent().getSerializableExtra("USER_INFO_LIST");
        mDeviceId = getCurrentIntent().getStringExtra("deviceId");
        mAdapter = new ShareFriendAdapter(mUserInfos);
        mListView.setAdapter(mAdapter);
        // The creator adds one delete item to each row menu, which is what makes deleteShare treat
        // any menu tap as a delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(R.string.delete);
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(getResources().getColor(com.velravik.localfile.R.color.white));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);
    }

    /**
     * Left empty; this screen adds no header view.
     */
    @Override
    public void setHeaderView() {

    }

    /**
     * Reads the same list object as mUserInfos, so the activity's edits reach it without copying.
     */
    class ShareFriendAdapter extends BaseAdapter {

        private List<UserInfo> userInfos;

        public ShareFriendAdapter(List<UserInfo> userInfos){

            this.userInfos = userInfos;
        }
        @Override
        public int getCount() {
            return ListUtils.getCount(userInfos);
        }

        @Override
        public UserInfo getItem(int position) {
            return ListUtils.getItem(userInfos, position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout, and its ViewHolder tags itself onto the view for
            // getTag below; recycled rows skip the lookups.
            if (convertView == null){
                convertView = View.inflate(getApplicationContext(), R.layout.share_friend_item,null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            UserInfo item = getItem(position);
            holder.tv_name.setText(item.getUserName());
            // Loads through the application context, so the request is not tied to this activity's
            // lifecycle; a failed load also shows default_header.
            Glide.with(BaseApplication.getInstance())
                    .load(item.getPhotoUrl())
                    .placeholder(R.drawable.default_header)
                    .error(R.drawable.default_header)
                    .dontAnimate()
                    .into(holder.iv_icon);
            return convertView;
        }

        class ViewHolder{
            ImageView iv_icon;
            TextView tv_name;
            public ViewHolder(View view){
                iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(this);
            }
        }
    }

    /**
     * Converts dp to pixels by display density and truncates the result; at density 2.0, 90 dp
     * gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

}
