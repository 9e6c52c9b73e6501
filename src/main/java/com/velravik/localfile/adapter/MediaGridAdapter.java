/*
 * Binds a list of MediaObj to grid cells: each cell loads a thumbnail with Glide and, in SELECT
 * mode, shows a check mark whose state comes from the listener. The listener owns the selection.
 * The adapter asks it isSelected while binding, and on a tap it calls toggleSelected or
 * onItemSelect. setData swaps the list and the view type together and redraws.
 */
package com.velravik.localfile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velravik.localfile.R;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;

import java.util.List;

/**
 * One row of local files: a picture shows itself, a recording the thumbnail of the same name in
 * the thumbnail folder. In select mode a tap toggles the file, otherwise it opens it.
 */
public class MediaGridAdapter extends BaseAdapter {

    /**
     * Callbacks that hold the selection: isSelected and toggleSelected are used only in SELECT
     * mode, and onItemSelect only outside it.
     */
    public interface OnSelectedChangeListener {
        boolean isSelected(MediaObj obj);

        void toggleSelected(MediaObj obj);

        void onItemSelect(MediaObj obj);
    }

    private final Context mContext;
    private final String mThumbFolder;
    private MediaFragment.ViewType mViewType;
    private List<MediaObj> mObjs;
    private OnSelectedChangeListener mListener;

    public MediaGridAdapter(Context context, MediaFragment.ViewType viewType, String thumbFolder,
                            List<MediaObj> objs) {
        mContext = context;
        mViewType = viewType;
        mThumbFolder = thumbFolder;
        mObjs = objs;
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        mListener = listener;
    }

    public void setData(MediaFragment.ViewType viewType, List<MediaObj> objs) {
        mViewType = viewType;
        mObjs = objs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjs.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only a missing one is inflated, so every view
        // state below must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.local_file_item_media_grid,
                    parent, false);
        }
        final MediaObj obj = mObjs.get(position);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.local_file_media_thumb_iv);
        ImageView check = (ImageView) convertView.findViewById(R.id.local_file_media_check_iv);

        // A recording's thumbnail sits in mThumbFolder under the file's base name with .png, so
        // clip.mp4 shows <thumbFolder>/clip.png. A picture loads from its own path.
        String path = obj.fileDir + "/" + obj.fileName;
        if (obj.mediaType == MediaFragment.MediaType.MEDIA_TYPE_VEDIO) {
            path = mThumbFolder + "/" + obj.fileName.substring(0, obj.fileName.lastIndexOf('.')) + ".png";
        }
        Glide.with(mContext).load("file://" + path)
                .error(R.drawable.local_file_default_picture)
                .placeholder(R.drawable.local_file_default_picture)
                .into(thumb);

        // The check image is reset on every bind, so a recycled cell never keeps another file's
        // checked state.
        boolean selecting = mViewType == MediaFragment.ViewType.SELECT;
        check.setVisibility(selecting ? View.VISIBLE : View.GONE);
        check.setImageResource(selecting && mListener.isSelected(obj)
                ? R.drawable.local_file_check_on : R.drawable.local_file_check_off);
        // The click listener is replaced on each bind so it captures this position's obj. It reads
        // mViewType at click time, so a mode change through setData applies to taps at once. After
        // a toggle the whole list redraws to update the check marks.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewType == MediaFragment.ViewType.SELECT) {
                    mListener.toggleSelected(obj);
                    notifyDataSetChanged();
                } else {
                    mListener.onItemSelect(obj);
                }
            }
        });
        return convertView;
    }
}
