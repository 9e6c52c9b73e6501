/*
 * Shows two MediaFragment tabs, pictures from the snapshot directory and recordings with their
 * thumbnails, and keeps the title bar in step with one mode field. Tab changes and title bar
 * clicks both go through setViewType, which rewrites the title bar and passes the mode to the
 * fragment in mCurrentFragment. That field must therefore always name the fragment on screen. The
 * fragments do the selecting and deleting; this screen only asks whether all are selected and
 * which files are chosen, and tells the fragment to delete after the user confirms.
 */
package com.velravik.localfile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.velravik.common.utils.ToastUtil;
import com.velravik.localfile.fragment.MediaFragment;
import com.velravik.localfile.ui.TitleBar;

/**
 * The account's local pictures and recordings in two tabs. "Select" turns on selection: the
 * check image selects all, "Delete" deletes the selected files and the back image leaves it.
 */
public class LocalFileActivity extends BaseActivity implements TitleBar.OnTitleViewClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Stores the directories as string extras under the same keys onCreate reads back.
     */
    public static void startActivity(Activity activity, String thumbsDir, String recordDir,
                                     String snapshotDir, String country) {
        Intent intent = new Intent(activity, LocalFileActivity.class);
        intent.putExtra("THUMBS_DIR", thumbsDir);
        intent.putExtra("RECORD_DIR", recordDir);
        intent.putExtra("SNAPSHOT_DIR", snapshotDir);
        intent.putExtra("COUNTRY", country);
        activity.startActivity(intent);
    }

    private TitleBar mTitleBar;
    private MediaFragment mPicFragment;
    private MediaFragment mVideoFragment;
    private MediaFragment mCurrentFragment;
    private MediaFragment.ViewType mViewType = MediaFragment.ViewType.NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_file_activity_local_file);
        mTitleBar = (TitleBar) findViewById(R.id.local_file_title_bar);
        mTitleBar.setOnTitleViewClickListener(this);
        mTitleBar.getRightImageView().setContentDescription(getString(R.string.local_file_select_all));

        Intent intent = getIntent();
        // The picture tab gets no thumbnail directory; the video tab gets both its recording and
        // thumbnail directories.
        mPicFragment = MediaFragment.newInstance(MediaFragment.MediaType.MEDIA_TYPE_PIC,
                intent.getStringExtra("SNAPSHOT_DIR"), null);
        mVideoFragment = MediaFragment.newInstance(MediaFragment.MediaType.MEDIA_TYPE_VEDIO,
                intent.getStringExtra("RECORD_DIR"), intent.getStringExtra("THUMBS_DIR"));
        // Both fragments are added once to the same container with the video tab hidden, so
        // switching tabs only hides and shows them and each keeps its own state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.local_file_content_fl, mPicFragment)
                .add(R.id.local_file_content_fl, mVideoFragment)
                .hide(mVideoFragment)
                .commit();
        // Must match the fragment left visible above, because every click handler acts on it.
        mCurrentFragment = mPicFragment;
        ((RadioGroup) findViewById(R.id.local_file_tab_rg)).setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Runs before mCurrentFragment changes, so the tab being left drops out of selection mode.
        setViewType(MediaFragment.ViewType.NORMAL);
        MediaFragment shown = checkedId == R.id.local_file_tab_video ? mVideoFragment : mPicFragment;
        getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).show(shown).commit();
        mCurrentFragment = shown;
    }

    @Override
    public void onTitleBarClick(TitleBar.TitleBarView view) {
        // The mode is read once before handling the click, so one click makes exactly one change,
        // such as Select to Delete.
        boolean selecting = mViewType == MediaFragment.ViewType.SELECT;
        if (view == TitleBar.TitleBarView.LEFT_IMAGE_VIEW) {
            if (selecting) {
                setViewType(MediaFragment.ViewType.NORMAL);
            } else {
                finish();
            }
        } else if (view == TitleBar.TitleBarView.RIGHT_TEXT_VIEW) {
            if (selecting) {
                confirmDelete();
            } else {
                setViewType(MediaFragment.ViewType.SELECT);
            }
        } else if (view == TitleBar.TitleBarView.RIGHT_IMAGE_VIEW) {
            // Toggles from the fragment's own state rather than the icon's, then makes the icon
            // match it.
            boolean selectAll = !mCurrentFragment.isSelectAll();
            mCurrentFragment.setSelectAll(selectAll);
            showSelectAll(selectAll);
        }
    }

    public void showSelectAll(boolean isSelectAll) {
        mTitleBar.getRightImageView().setImageResource(isSelectAll
                ? R.drawable.local_file_check_on : R.drawable.local_file_check_off);
    }

    /**
     * Every mode change also resets the check icon to off, so a new selection never starts with
     * the icon showing all selected.
     */
    private void setViewType(MediaFragment.ViewType viewType) {
        mViewType = viewType;
        boolean selecting = viewType == MediaFragment.ViewType.SELECT;
        mTitleBar.getRightTextView().setText(selecting ? R.string.local_file_delete : R.string.local_file_select);
        mTitleBar.getRightImageView().setVisibility(selecting ? View.VISIBLE : View.GONE);
        showSelectAll(false);
        mCurrentFragment.changeViewType(viewType);
    }

    private void confirmDelete() {
        // With nothing selected, only a message shows and no dialog opens.
        if (mCurrentFragment.getSelectedFiles().isEmpty()) {
            ToastUtil.showToast(R.string.local_file_select_none);
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.local_file_delete_des)
                .setPositiveButton(R.string.local_file_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After deleting, the screen returns to normal mode, which also restores
                        // the title bar's Select text and hides the check icon.
                        mCurrentFragment.deleteSelectedFiles();
                        setViewType(MediaFragment.ViewType.NORMAL);
                    }
                })
                .setNegativeButton(R.string.local_file_cancel, null)
                .show();
    }
}
