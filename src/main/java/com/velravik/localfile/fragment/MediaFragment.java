/*
 * Shows one media type from one folder as day groups in an ExpandableListView backed by
 * ExpanAdapter. The folder and thumbnail folder come from the arguments set in newInstance;
 * onCreateView reads them and configures the scanner. onResume then rescans and refills the
 * adapter, so files added or removed elsewhere appear on return. Selection mode, select-all and
 * the selected list pass through to the adapter, which calls back through onSelectedAll and
 * onItemSelected to reach the host activity or open a viewer.
 */
package com.velravik.localfile.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.sybenix.video.activities.FileRecordVideoActivity;
import com.velravik.localfile.LocalFileActivity;
import com.velravik.localfile.PicDetailActivity;
import com.velravik.localfile.R;
import com.velravik.localfile.adapter.ExpanAdapter;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.scan.MediaScanIfr;
import com.velravik.localfile.scan.VelravikMediaScan;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures or the recordings of one folder, grouped by day; rescanned whenever it resumes.
 */
public class MediaFragment extends Fragment implements ExpanAdapter.OnSelectChangedListener {

    public enum MediaType {
        MEDIA_TYPE_PIC, MEDIA_TYPE_VEDIO
    }

    public enum ViewType {
        NORMAL, SELECT
    }

    private MediaType mMediaType;
    private String mThumbFolder;
    private final MediaScanIfr mMediaScan = new VelravikMediaScan();
    private ExpandableListView mListView;
    private ExpanAdapter mAdapter;

    /**
     * Values go in the arguments Bundle so they survive the fragment being recreated; the keys
     * must match those read in onCreateView.
     */
    public static MediaFragment newInstance(MediaType mediaType, String folder, String thumbFolder) {
        Bundle args = new Bundle();
        args.putSerializable("MEDIA_TYPE", mediaType);
        args.putString("FOLDER", folder);
        args.putString("THUMB_FOLDER", thumbFolder);
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_file_fragment_media, container, false);
        mMediaType = (MediaType) getArguments().getSerializable("MEDIA_TYPE");
        mThumbFolder = getArguments().getString("THUMB_FOLDER");
        // The scanner takes a map keyed by type, but only this fragment's own type is filled, and
        // that is the entry scan looks up.
        Map<MediaType, String> floderPath = new HashMap<MediaType, String>();
        floderPath.put(mMediaType, getArguments().getString("FOLDER"));
        mMediaScan.setFloderPath(floderPath);
        mMediaScan.setMediaType(mMediaType);

        mAdapter = new ExpanAdapter(getActivity(), mThumbFolder, new ArrayList<String>(),
                new ArrayList<List<MediaObj>>());
        mAdapter.setOnSelectAllChangedListener(this);
        mListView = (ExpandableListView) view.findViewById(R.id.local_file_expan_lv);
        mListView.setEmptyView(view.findViewById(R.id.local_file_empty_tv));
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * The scan runs synchronously on the calling thread and replaces the adapter's data. The group
     * count is read after setData, so every new day group is expanded.
     */
    private void refresh() {
        mMediaScan.scan(getActivity());
        mAdapter.setData(mMediaScan.getTimeTags(), mMediaScan.getMedias());
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    public void changeViewType(ViewType viewType) {
        mAdapter.changeViewType(viewType);
    }

    public boolean isSelectAll() {
        return mAdapter.isSelectAll;
    }

    public void setSelectAll(boolean isSelected) {
        mAdapter.setSelectAll(isSelected);
    }

    public List<MediaObj> getSelectedFiles() {
        return mAdapter.getSelectedFiles();
    }

    /** Deletes the selected files, with a recording its thumbnail, and shows what is left. */
    public void deleteSelectedFiles() {
        // A recording's thumbnail is found by the same base-name-plus-.png rule the grid uses, so
        // deleting clip.mp4 also deletes <thumbFolder>/clip.png. refresh then rescans so the list
        // matches the disk.
        for (MediaObj obj : mAdapter.getSelectedFiles()) {
            new File(obj.fileDir, obj.fileName).delete();
            if (mMediaType == MediaType.MEDIA_TYPE_VEDIO) {
                new File(mThumbFolder, obj.fileName.substring(0, obj.fileName.lastIndexOf('.')) + ".png").delete();
            }
        }
        refresh();
    }

    /**
     * The host activity must be a LocalFileActivity; its select-all control mirrors the adapter's
     * state.
     */
    @Override
    public void onSelectedAll(boolean isSelected) {
        ((LocalFileActivity) getActivity()).showSelectAll(isSelected);
    }

    /**
     * For a picture, the viewer gets every scanned path in display order, newest day first, plus
     * the tapped file, and the COUNTRY extra of the host's intent is passed on. A recording opens
     * in the video player locked to portrait.
     */
    @Override
    public void onItemSelected(MediaObj file) {
        if (mMediaType == MediaType.MEDIA_TYPE_PIC) {
            List<String> paths = new ArrayList<String>();
            for (List<MediaObj> objs : mMediaScan.getMedias()) {
                for (MediaObj obj : objs) {
                    paths.add(obj.fileDir + "/" + obj.fileName);
                }
            }
            PicDetailActivity.startActivity(getActivity(), file, paths,
                    getActivity().getIntent().getStringExtra("COUNTRY"));
        } else {
            FileRecordVideoActivity.startActivity(getActivity(), file.fileDir + "/" + file.fileName,
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
