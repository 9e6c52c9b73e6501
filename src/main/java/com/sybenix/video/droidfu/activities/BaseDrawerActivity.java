/*
 * Builds a navigation drawer whose list holds a profile header, three menu rows and a
 * non-selectable footer with an About button. setupDrawer wires it all together: it adds the
 * header and sets the MenuItemAdapter, then fills the header from account details fetched through
 * the inherited as service and installs click handling. The header is the list's first child, so
 * each row's adapter index is one less than its click position; for example, the Account row at
 * index 0 is clicked as position 1.
 */
package com.sybenix.video.droidfu.activities;

import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.velravik.localfile.LocalFileActivity;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.result.GetUserInfoResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.activities.AccountDetailActivity;
import com.sybenix.video.activities.AboutUsActivity;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.pad.R;
import com.sybenix.video.share.activities.ShareManagerListActivity;
import com.sybenix.video.util.ActivityUtil;
import com.sybenix.video.util.BitmapUtil;
import com.sybenix.video.util.FileUtils;

import java.io.File;

public abstract class BaseDrawerActivity extends BaseHeaderActivity {

	protected DrawerLayout drawerLayout;
	private ListView navigationView;

	protected void setupDrawer(View parentView) {

		drawerLayout = (DrawerLayout) parentView.findViewById(R.id.drawer_layout);
		navigationView = (ListView) parentView.findViewById(R.id.id_lv_left_menu);
		LayoutInflater inflater = LayoutInflater.from(this);
		View nav_header = inflater.inflate(R.layout.nav_header, navigationView, false);
		// The header is added before setAdapter so it sits at list position 0, which is why
		// onItemClick starts at case 1.
		navigationView.addHeaderView(nav_header);
		navigationView.setHeaderDividersEnabled(false);
		// These labels must stay in step with the drawables passed below and with the cases in
		// onItemClick and MenuItemAdapter.getView.
		int[] menuItemRes = 	new int[] { R.string.nav_item_account,
				 						R.string.nav_item_files,
				 						R.string.nav_item_share };
		navigationView.setAdapter(
				new MenuItemAdapter(
				menuItemRes,
					new int[]{	R.drawable.account,
								R.drawable.files,
								R.drawable.share}
			)
		);

		setupToolbar(parentView, navigationView);
		if (navigationView != null) {
			setHeaderOnClickListener((ImageView) navigationView.findViewById(R.id.header));
			setHeaderContent();
			setupDrawerContent(navigationView);
		}
	}

	private void setHeaderContent() {
		final TextView nickname = (TextView) navigationView.findViewById(R.id.nickname);
		final TextView telephone = (TextView) navigationView.findViewById(R.id.telephone);
		// Both text views are looked up once and captured as finals so the success callback can
		// update them.
		as.getAccountDetail(new BaseSuccessResultHandler.onSuccessHander() {
			@Override
			public void handle(PlatformResult result) {
				GetUserInfoResult ret = (GetUserInfoResult) result;

				String username = GlobalPrefs.getPreferences(VelravikApplication.mContext).getLastLoginAccountName();
				// An empty alias falls back to the last login name, and the same choice is saved
				// as the current account's display name.
				nickname.setText(TextUtils.isEmpty(ret.getUserInfo().getAlias()) ? username : ret.getUserInfo().getAlias());
				GlobalPrefs.getPreferences(VelravikApplication.mContext).putCurrentAccLikeName(TextUtils.isEmpty(ret.getUserInfo().getAlias()) ? username : ret.getUserInfo().getAlias());
				// A login name containing "@" leaves the telephone field blank; otherwise the
				// login name itself is shown there.
				telephone.setText(username.contains("@")?"":username);

			}
		});
	}

	@Override
	public void setHeaderView() {
		headerView = (ImageView) navigationView.findViewById(R.id.header);
		// Uses the locally stored avatar file when it exists, scaled down by BitmapUtil; otherwise
		// it shows the bundled default image.
		if (new File(as.getLocalHeaderPath()).exists()) {
			headerView.setImageBitmap(BitmapUtil.getSmallBitmap(as.getLocalHeaderPath()));
		} else {
			headerView.setImageResource(R.drawable.default_header);
		}
	}

	private void setupToolbar(View parentView, ListView navigationView) {

	}

	protected void setupDrawerContent(ListView navigationView) {
		View footView = View.inflate(getApplicationContext(), R.layout.draw_menu_buttom, null);
		// Passing false as isSelectable keeps the footer out of item selection; its About button
		// handles its own clicks.
		navigationView.addFooterView(footView, null, false);
		footView.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityUtil.start(BaseDrawerActivity.this, AboutUsActivity.class);
			}
		});

		navigationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header view: 1 opens Account, 2 opens local files and 3
				// opens sharing; 0 (the header) and any other position do nothing here.
				switch (position) {

					case 1:
						ActivityUtil.start(BaseDrawerActivity.this, AccountDetailActivity.class);
						break;
					case 2:
						// The local file browser gets the last logged-in account's thumbnail,
						// recording and snapshot directories plus the session's country.
						String currentAccName = GlobalPrefs.getPreferences(BaseDrawerActivity.this)
								.getLastLoginAccountName();
						LocalFileActivity.startActivity(BaseDrawerActivity.this,
								FileUtils.getRecordThumbsDir(currentAccName).getAbsolutePath(),
								FileUtils.getRecordDir(currentAccName).getAbsolutePath(),
								FileUtils.getSnapshotDir(currentAccName).getAbsolutePath(),
								Session.getSession().getCountry());
						break;
					case 3:
						ActivityUtil.start(BaseDrawerActivity.this, ShareManagerListActivity.class);
						break;
					default:
						break;
				}
			}

			private void closeDrawer(final ListView navigationView) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						drawerLayout.closeDrawer(navigationView);
					}
				}, 1000);
			}

		});
	}

	/**
	 * Feeds the drawer rows from parallel arrays of string and drawable resources; both must have
	 * the same length, because getCount checks only names.
	 */
	class MenuItemAdapter extends BaseAdapter{
		private int[] names;
		private int[] drawableLeftRes;
		public MenuItemAdapter(int[] names, int[] drawableLeftRes) {
			this.names = names;
			this.drawableLeftRes = drawableLeftRes;
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so divider
			// visibility set below never carries over between rows.
			View view = View.inflate(getApplicationContext(), R.layout.menu_item, null);
			((ImageView)view.findViewById(R.id.img)).setImageResource(drawableLeftRes[position]);
			((TextView)view.findViewById(R.id.menu_text)).setText(getString(names[position]));
			View topOne = view.findViewById(R.id.divide_top);
			View topTwo = view.findViewById(R.id.divide_top2);
			View downOne = view.findViewById(R.id.divide_bottom);
			View downTwo = view.findViewById(R.id.divide_bottom2);
			// Dividers frame the group: the first row shows its top line and its second bottom
			// line, the last row shows its second top line and its first bottom line, and the
			// middle row keeps the layout's defaults.
			switch (position) {
				case 0:
					topOne.setVisibility(View.VISIBLE);
					downTwo.setVisibility(View.VISIBLE);
					break;
				case 2:
					topTwo.setVisibility(View.VISIBLE);
					downOne.setVisibility(View.VISIBLE);
					break;
				case 1:
				default:
					break;
			}
			return view;
		}
	}
}
