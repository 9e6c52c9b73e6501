/*
 * Shows a full-screen pager of image files with a thumbnail strip beneath it, and lets the user
 * save the current file into the system image store or delete it. The caller passes the selected
 * MediaObj and the full path list. The path built from that object's folder and name gives the
 * starting index in the list. The shared currentIndex and mPaths drive the pager, the strip, the
 * counter text and the modified-time title. Paging, strip taps and deletion each update
 * currentIndex and then refresh those views from it.
 */
package com.velravik.localfile;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;
import com.velravik.localfile.horlv.HorizontalListView;
import com.velravik.localfile.urliamgeview.GalleryViewPager;
import com.velravik.localfile.urliamgeview.UrlPagerAdapter;
import com.velravik.localfile.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示图片详情，包含保存功能
 */
public class PicDetailActivity extends
		BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Packs the selected object and the path list into the intent under the keys initData reads
	 * back. The cast requires paths to be an ArrayList, or a ClassCastException is thrown here.
	 */
	public static void startActivity(Activity activity,
			MediaObj selectObj, List<String> paths,String country) {
		
		Intent intent = new Intent(activity, PicDetailActivity.class);
		intent.putExtra("SELECT_OBJ", selectObj);
		intent.putStringArrayListExtra("PIC_OBJ_LIST", (ArrayList<String>)paths);
		
		activity.startActivity(intent);
	}


	private GalleryViewPager mViewPager;
	private HorizontalListView mHorLv;
	private UrlPagerAdapter mAdapter;
	private RelativeLayout mTopBarRl;
	private TextView mPicTime, mTvSavePic;
	private MediaFragment.MediaType mMediaType;
	private ImageView mBackIv;
	private String mCurrentPath;
	private MediaObj mSelectObj;
	private ArrayList<String> mPaths;
	private int currentIndex;
	private HorLvAdapter mHorLvAdapter;
	private TextView mTvCount;
	private ImageView mIvDelete;
	
	private RelativeLayout mRlSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
		setContentView(R.layout.local_file_activity_pic_detail);

		// Views must be looked up before listeners are attached and before initData fills them, so
		// this order matters.
		initView();
		initListener();
		initData();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes any progress dialog opened through showProgDialog, such as one still showing for
		// a delete when the screen is left.
		dismissProgDialog();
	}

	private void initListener() {
		mBackIv.setOnClickListener(this);
		mTopBarRl.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(this);
		mTvSavePic.setOnClickListener(this);
		mIvDelete.setOnClickListener(this);
		mHorLv.setOnHorLvItemClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// Reads the extras written by startActivity. Without a SELECT_OBJ extra, mSelectObj is
		// null and the next line throws.
		mSelectObj = (MediaObj) intent.getSerializableExtra("SELECT_OBJ");
		
		mMediaType = mSelectObj.mediaType;
		mPaths = intent.getStringArrayListExtra("PIC_OBJ_LIST");
		mCurrentPath = mSelectObj.fileDir + "/" + mSelectObj.fileName;
		// indexOf compares strings exactly, so a path spelled differently from the list entry
		// gives -1, and the counter then reads 0/N.
		currentIndex = mPaths.indexOf(mCurrentPath);

		refreshCountData();
		refreshHorData();
		refreshUrlViewPagerData();
		updateTitle(mCurrentPath);
	}

	/**
	 * 更新选择器指针的坐标[1/10]数据
	 */
	private void refreshCountData() {
		if (mPaths != null) {
			// Shows a 1-based position, e.g. currentIndex 2 with 10 paths reads 3/10.
			mTvCount.setText((currentIndex + 1) + "/" + mPaths.size());
		}
	}

	private void refreshUrlViewPagerData() {

		// A fresh adapter is built on every call so the pager matches mPaths after a removal.
		mAdapter = new UrlPagerAdapter(PicDetailActivity.this, mPaths);
		mViewPager.setAdapter(mAdapter);

		// A new adapter starts the pager at page 0, and this moves it to currentIndex.
		mViewPager.setCurrentItem(currentIndex);
	}

	private void refreshHorData() {
		// An empty or absent list closes the screen with a notice. Otherwise the strip is pointed
		// at currentIndex.
		if (mPaths == null || mPaths.size() == 0) {
			Toast.makeText(this, R.string.there_is_no_file, Toast.LENGTH_LONG).show();
			finish();
		} else {
			mHorLv.setItemClickPostion(currentIndex);
			// The strip adapter is created once and then only notified, since HorLvAdapter reads
			// mPaths live.
			if (mHorLvAdapter == null) {
				mHorLvAdapter = new HorLvAdapter();
				mHorLv.setAdapter(mHorLvAdapter);
			} else {
				mHorLvAdapter.notifyDataSetChanged();
			}

		}
	}

	private void initView() {
		mViewPager = (GalleryViewPager) findViewById(R.id.pic_detail_view_pager);
		mTopBarRl = (RelativeLayout) findViewById(R.id.pic_detail_top_bar_rl);
		mPicTime = (TextView) findViewById(R.id.pic_detail_pic_name_modif_time);
		mBackIv = (ImageView) findViewById(R.id.pic_detail_top_back_iv);
		mTvSavePic = (TextView) findViewById(R.id.pic_detail_pic_save_pic);
		mHorLv = (HorizontalListView) findViewById(R.id.local_file_hor_lv);
		mRlSetting = (RelativeLayout) findViewById(R.id.local_file_setting_rl);
		mTvCount = (TextView)findViewById(R.id.local_file_count);
		mIvDelete = (ImageView)findViewById(R.id.local_file_delete);
	}

	private void updateTitle(String filePath) {
		File file = new File(filePath);
		// File.lastModified returns 0 for a missing file, and that value is passed to DateUtil as
		// is.
		long lastModif = file.lastModified();

		mPicTime.setText(DateUtil.getDateTime(lastModif));
	}

	@Override
	public void onClick(View v) {
		// Each branch matches the clicked view against a stored field.
		if (v.equals(mBackIv)) {
			finish();
		} else if (v.equals(mTvSavePic)) {
			/** 保存图片到本地 */
			if (saveImgToGallery(mPaths.get(currentIndex))) {
				Toast.makeText(this, getString(R.string.file_save_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.save_file_fail), Toast.LENGTH_SHORT).show();
			}
		} else if (v.equals(mIvDelete)) {
			// Deletion is confirmed first. Only the positive button starts doDeleteFile, while
			// cancel or back just closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
							R.string.local_file_delete_des)
					.setPositiveButton(R.string.local_file_delete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									doDeleteFile();
								}
							})
					.setNeutralButton(R.string.local_file_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setCancelable(true).create();
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Shows the top bar and schedules it to hide after 5000 ms. The hide is posted to the UI
	 * thread because TimerTask runs on the timer's own thread, and it is skipped once the activity
	 * is finishing. A call while the bar is visible does nothing.
	 */
	private void toggleTitleBar() {
		if (mTopBarRl.getVisibility() == View.GONE) {
			mTopBarRl.setVisibility(View.VISIBLE);
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								mTopBarRl.setVisibility(View.GONE);
							}
						}
					});
				}
			}, 5000);

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Both swipes and setCurrentItem calls arrive here, and the path, title, index, counter
		// and strip are all updated from the new position.
		mCurrentPath = mPaths.get(position);
		updateTitle(mCurrentPath);
		currentIndex = position;
		refreshCountData();
		refreshHorData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A strip tap only moves the pager, and the rest is refreshed when onPageSelected fires.
		// Tapping the item already shown causes no page change.
		currentIndex = position;
		mViewPager.setCurrentItem(currentIndex);
		
	}

	private void doDeleteFile() {
		// Deletes on a background thread while a progress dialog shows, then updates the list and
		// views on the UI thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				showProgDialog(getString(R.string.local_file_deleting));
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The entry at currentIndex is removed from mPaths in onPostExecute whatever
				// File.delete returns, and for any other media type nothing is deleted but the
				// entry is still removed.
				if (MediaFragment.MediaType.MEDIA_TYPE_PIC == mMediaType) {
					File file = new File(mPaths.get(currentIndex));
					file.delete();
				} else if (MediaFragment.MediaType.MEDIA_TYPE_VEDIO == mMediaType) {
				
					String path = mPaths.get(currentIndex);
					File file = new File(path);
					file.delete();
					if (path.toLowerCase().endsWith(".dnav")) {
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mPaths.remove(currentIndex);

				dismissProgDialog();
				if (mPaths.size() == 0) {
					Toast.makeText(PicDetailActivity.this, R.string.there_is_no_file, Toast.LENGTH_LONG).show();
					finish();
				} else {
					// Keeps the same index so the next file takes the deleted one's place. If the
					// last item was deleted, it steps back one, e.g. deleting index 4 of 5 leaves
					// size 4 and index 3.
					currentIndex = (mPaths.size() > currentIndex) ? currentIndex : mPaths.size() - 1;
					refreshUrlViewPagerData();
					// A new adapter starts at page 0. Moving to any other index fires
					// onPageSelected, which refreshes the title and strip. Index 0 causes no page
					// change, so they are refreshed here.
					if (currentIndex == 0) {
						mCurrentPath = mPaths.get(currentIndex);
						updateTitle(mCurrentPath);
						refreshHorData();
					}
				}

				// The counter is refreshed last, after currentIndex has been clamped.
				refreshCountData();
			}
		}.execute();
	}

	/**
	 * @description 方法描述：保存图片到本地图库
	 */
	public boolean saveImgToGallery(String imgPath) {

		// Returns false when external storage is not mounted or the media store refuses the row.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}
		try {
			// The row holds plain date-taken and MIME-type columns plus the DATA column pointing
			// at imgPath, so the file itself is not copied or moved.
			ContentValues values = new ContentValues();
			values.put("datetaken", new Date().toString());
			values.put("mime_type", "image/jpg");
			values.put(MediaStore.MediaColumns.DATA, imgPath);

			Application application = getApplication();
			ContentResolver resolver = application.getContentResolver();
			// Any exception thrown by the insert is caught below and reported as false.
			resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 底部选择栏适配器
	 * 
	 */
	class HorLvAdapter extends BaseAdapter {

		/**
		 * Holds no state of its own, and every method reads the activity's mPaths.
		 */
		public HorLvAdapter() {

		}

		@Override
		public int getCount() {
			// Reads mPaths live, so any change to the list needs notifyDataSetChanged or a
			// rebuild.
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(PicDetailActivity.this,
						R.layout.local_file_item_pic, null);
				holder = new ViewHolder(convertView);
			}
			// A new row's ViewHolder stores itself as the view's tag, so this read works for both
			// new and recycled rows.
			holder = (ViewHolder) convertView.getTag();
			String url = mPaths.get(position);
			// Glide loads the path as a file URI into the row's image and shows the default
			// picture while loading and on error. The request is tied to this activity's
			// lifecycle.
			Glide.with(PicDetailActivity.this).load("file://" + url)
					.crossFade()
					.error(R.drawable.local_file_default_picture)
					.placeholder(R.drawable.local_file_default_picture)
					.into(holder.iv);
			return convertView;
		}

		class ViewHolder {
			ImageView iv;

			public ViewHolder(View view) {
				iv = (ImageView) view.findViewById(R.id.local_file_iv);
				// Tagging the view here is what lets getView fetch the holder back from a recycled
				// view.
				view.setTag(this);
			}
		}

	}



}
