/*
 * Shows the devices held in the application's shareWithOthersDevice collection as a list, and
 * labels each row by its share state. On create, and again whenever a ShareWithOthers event
 * arrives on the EventBus, updateData refills mDeviceList and the adapter redraws from it. A row
 * for a private device shared with the user opens a confirm dialog that deletes the share. A row
 * for a device that the logged-in account shares out starts a two-step lookup, first the share
 * list and then the user infos, whose handlers write the recipients into that row's tip and make
 * it open ShareFriendListActivity. The activity is registered on the bus from onCreate until
 * onDestroy.
 */
package com.sybenix.video.share.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.cloud.utils.StringUtils;
import com.velravik.common.preference.GlobalPrefs;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.constant.GetType;
import com.velravik.video.sdk.platform.constant.ShareType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.entity.UserInfo;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.velravik.video.sdk.platform.result.GetDeviceShareListResult;
import com.velravik.video.sdk.platform.result.GetUserInfosResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.ShareWithOthers;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.ListUtils;
import com.sybenix.video.util.ServiceUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareManagerListActivity extends BaseToolbarActivity{

	private ListView mListView;
	/**
	 * Backing list for the adapter; getCount and getView read it directly, so it must be changed
	 * before notifyDataSetChanged is called.
	 */
	private List<Device> mDeviceList;
	private ShareAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_manager);
		setTitlebar();
		mListView = (ListView) findViewById(R.id.listView);
		mDeviceList = new ArrayList<Device>();
		mAdapter = new ShareAdapter();
		mListView.setAdapter(mAdapter);

		// Runs before registering, so the first fill comes straight from the application's
		// collection without waiting for an event.
		updateData();
		// Needs the matching unregister in onDestroy, or the bus keeps a reference to the finished
		// activity and goes on calling onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void setEmptyView() {
		// With this check the empty view is inflated and added to the list's parent only once,
		// however often updateData finds the list empty.
		if(mListView.getEmptyView() == null) {
			View emptyView = View.inflate(this, R.layout.empty_share_list, null);
			((ViewGroup)mListView.getParent()).addView(emptyView);
			mListView.setEmptyView(emptyView);
		}
	}
	
	private void updateData() {
		// Clearing first stops each refresh from appending duplicates of the devices already
		// shown.
		mDeviceList.clear();
		shareWithOthers();
		// getCount reads mDeviceList, so this check sees the list that was just refilled.
		if(mAdapter.getCount() == 0){
			setEmptyView();
		}
	}
	
	/**
	 * EventBus calls this on the main thread for each posted ShareWithOthers, so the list and
	 * adapter can be updated directly.
	 */
	public void onEventMainThread(ShareWithOthers sto){
		updateData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class ShareAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ListUtils.getCount(mDeviceList);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Device device = mDeviceList.get(position);
			// Each call inflates a new row and ignores convertView, so the tip text and listeners
			// set here, or later by the async handlers, belong to this one view only.
			View view = View.inflate(ShareManagerListActivity.this, R.layout.share_item, null);
			TextView title = (TextView) view.findViewById(com.velravik.cloud.R.id.title);
			TextView shareTips = (TextView) view.findViewById(R.id.share_tips);

			// An empty device alias falls back to the owner's alias.
			title.setText(TextUtils.isEmpty(device.getAlias())?device.getOwnerAlias():device.getAlias());

			if(device.getShareType() == ShareType.PUBLIC) {
				shareTips.setText(R.string.publicity);
			} else if(device.getShareType()==ShareType.PRIVATE && device.getGetType()==GetType.SHARE_WITH_ME) {
				shareTips.setText(getString(R.string.from)+device.getOwnerAlias()+getString(R.string.share));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						newYesNoDialog(R.string.refuse_share, R.string.refuse_share_msg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(Session.getSession() != null) {
									// On success the list is rebuilt and ServiceUtils updates the
									// device list; on either failure nothing happens and the row
									// stays as it is.
									Session.getSession().deleteDeviceShare(0, device.getDeviceId(), new PlatformResultHandler() { 
										@Override
										public void onSuccess(PlatformResult result) {
											updateData();
											ServiceUtils.updateDeviceList(ShareManagerListActivity.this);
										}

										@Override
										public void onOtherFailure(PlatformResult result, HttpException exception) {
										}

										@Override
										public void onCommandExecFailure(PlatformResult result, int errorCode) {
										}
									});
								}
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				});
			} else if(device.getGetType() == GetType.SHARE_WITH_OTHERS){
				
				// Only devices owned by the logged-in account list their share recipients
				if(StringUtils.isEquals(device.getOwnerAccount(), GlobalPrefs.getPreferences(ShareManagerListActivity.this).getLastLoginAccountName())){
			        // The lookup is asynchronous, and its handlers later write into this row's
			        // shareTips and set this view's click listener.
			        getDeviceShareList(view, device, shareTips);
		        }

			}
			return view;
		}
		
		private void getDeviceShareList(final View convertView,final Device device,
				final TextView shareTips) {
        	if(Session.getSession() != null) { 
    			// The result goes to the handler built by getOnShareListResultHandler, which
    			// carries this row's view, tip and device.
    			Session.getSession().getDeviceShareList(0, device.getDeviceId(), 1, 100, getOnShareListResultHandler(convertView, shareTips ,device));
    		} 
        }

	}
	
	private void shareWithMe() {
		// Works like shareWithOthers but takes the application's shareWithMeDevice collection.
		mDeviceList.addAll(VelravikApplication.mContext.shareWithMeDevice);
		mAdapter.notifyDataSetChanged();
	}

	private void shareWithOthers() {
		// Appends rather than replaces the list's contents, which is why updateData clears the
		// list first.
		mDeviceList.addAll(VelravikApplication.mContext.shareWithOthersDevice);
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 获取好友别名
	 * @param friend
	 * @return String
	 */
	public String getFriendAlias(UserInfo friend){
		// If the alias is null or empty, the user name is returned instead.
		String fAlias = friend.getAlias();
		if(TextUtils.isEmpty(fAlias)){
			fAlias = friend.getUserName();
		}
		return fAlias;
	}
	
	
	/**
	 * 获取分享设备列表结果
	 * @param convertView
	 * @param shareTips
	 * @param returnDevice
	 * @return PlatformResultHandler
	 */
	public PlatformResultHandler getOnShareListResultHandler(final View convertView
			,final TextView shareTips ,final Device returnDevice ){
		return (new PlatformResultHandler() {
			@Override
			public void onSuccess(PlatformResult result) {
				final GetDeviceShareListResult gdsr = (GetDeviceShareListResult) result;
				// Reads the recipients stored under this device's id; if that list is empty, no
				// user info request is made and the tip keeps its inflated text.
				List<String> shareList = gdsr.getShareData(returnDevice.getDeviceId());
				if(shareList.size() > 0){
					// Passes on the same row view, tip and device so the next handler can fill in
					// the tip.
					Session.getUserInfos(0, shareList, null, getOnUserInfoResultHandler(convertView, shareTips,returnDevice));
				}
			}

			@Override
			public void onOtherFailure(PlatformResult result, HttpException exception) {
			}

			@Override
			public void onCommandExecFailure(PlatformResult result, int errorCode) {
			}
		});
	}
	
	
	private PlatformResultHandler getOnUserInfoResultHandler(final View convertView, final TextView shareTips, final Device device) {
        return (new PlatformResultHandler() {
            @Override
            public void onSuccess(PlatformResult result) {
                final GetUserInfosResult guir = (GetUserInfosResult) result;
                final List<UserInfo> userinfos = guir.getUserInfos();
                // With more than two users, the tip shows the first user's name and the second
                // user's alias or name, then an ellipsis, so users A, B and C give "<share_to>
                // A,B...".
                if(guir.getUserInfos().size()>2){
                    shareTips.setText(getString(R.string.share_to) + " " +userinfos.get(0).getUserName()
                            + "," + getFriendAlias(userinfos.get(1)) + "...");

                }else{
                	// With one or two recipients all user names are joined and the trailing comma
                	// removed. For A and B the tip reads "<share_to> A,B"; with none found, no name.
                	final StringBuffer sb = new StringBuffer();
					for(UserInfo user :userinfos){
						sb.append(user.getUserName()).append(",");

					}
					shareTips.setText(getString(R.string.share_to) +" "+ (sb.length() > 0 ? sb.deleteCharAt(sb.lastIndexOf(",")) : sb));
				}
                // The click action is set only once the user infos arrive, so before that, or
                // after any failure, tapping the row does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	Intent intent = new Intent();
	                	// The list is passed as Serializable together with the device id, so the
	                	// list object must be serializable at run time.
	                	intent.putExtra("USER_INFO_LIST",(Serializable) userinfos);
	                	intent.putExtra("deviceId",device.getDeviceId());
		                ActivityUtil.startActivityByIntent(ShareManagerListActivity.this, ShareFriendListActivity.class, intent);
	                }
                });
            }

            @Override
            public void onOtherFailure(PlatformResult result, HttpException exception) {
            }

            @Override
            public void onCommandExecFailure(PlatformResult result, int errorCode) {
            }
        });
    }
	
	@Override
	public void setHeaderView() {
		
	}
}
