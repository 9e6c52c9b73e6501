/*
 * Feeds an expandable list where each group is a time tag and each child row is a grid of up to
 * five media items from that group's list. timeTags and mediaObjs are parallel lists indexed by
 * group, and countRows turns each group's item count into a row count. Every row grid gets a
 * MediaGridAdapter that asks this class about selection, so one selection list is shared by all
 * rows. Select-all state is tracked by comparing the selection size to the total item count, and a
 * listener hears when that state flips and when an item is picked.
 */
package com.velravik.localfile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.velravik.localfile.R;
import com.velravik.localfile.domain.MediaObj;
import com.velravik.localfile.fragment.MediaFragment;
import com.velravik.localfile.utils.DensityConverter;

import java.util.ArrayList;
import java.util.List;

public class ExpanAdapter extends BaseExpandableListAdapter implements MediaGridAdapter.OnSelectedChangeListener {
    private Context ct;
    private LayoutInflater inflater;
    private List<String> timeTags;
    private List<List<MediaObj>> mediaObjs;
    private MediaFragment.ViewType viewType = MediaFragment.ViewType.NORMAL;

    /**
     * Holds the selection across every group. It is cleared when rows are recounted, when the view
     * type changes and when select-all is set.
     */
    private List<MediaObj> selectFiles;
    /**
     * Row count per group, parallel to timeTags and filled by countRows.
     */
    private List<Integer> childCount;
    /**
     * Tracks whether every item is selected, so the listener is told only about transitions.
     */
    public boolean isSelectAll = false;
    private String vedioThumbFolderPath;

    private OnSelectChangedListener listener;

    /**
     * onSelectedAll fires only when the select-all state changes, and onItemSelected fires for
     * each pick forwarded from a grid.
     */
    public interface OnSelectChangedListener {
        void onSelectedAll(boolean isSelected);

        void onItemSelected(MediaObj file);
    }

    /**
     * Stores timeTags and mediaObjs by reference. countRows requires mediaObjs to hold at least
     * timeTags.size() lists, one per tag.
     */
    public ExpanAdapter(Context ct, String vedioThumbFolderPath, List<String> timeTags,
                        List<List<MediaObj>> mediaObjs) {
        selectFiles = new ArrayList<>();
        childCount = new ArrayList<>();

        this.ct = ct;
        inflater = LayoutInflater.from(ct);
        this.timeTags = timeTags;
        this.vedioThumbFolderPath = vedioThumbFolderPath;
        this.mediaObjs = mediaObjs;
        countRows();
    }
    /**
     * Copies into the lists held since construction, so those caller-owned lists change in place.
     * Selection is reset by countRows.
     */
    public void setData(List<String> timeTags, List<List<MediaObj>> mediaBeans) {
        this.timeTags.clear();
        this.timeTags.addAll(timeTags);

        this.mediaObjs.clear();
        this.mediaObjs.addAll(mediaBeans);
        countRows();
    }

    private void countRows() {
        // Recounting also drops the selection, since the items may have changed.
        selectFiles.clear();
        childCount.clear();
        for (int i = 0; i < timeTags.size(); i++) {
            List<MediaObj> mediaObjList = mediaObjs.get(i);
            // Rounds each group's size up to whole rows of five. For example, 12 items give 12/5 =
            // 2 with 2 left over, so 3 rows, while 10 items give exactly 2 rows and an empty group
            // gives 0.
            int childSize = (mediaObjList.size()) / 5;
            int pointLeft = (mediaObjList.size()) % 5;
            childSize = childSize + ((pointLeft == 0) ? 0 : 1);
            childCount.add(childSize);
        }

    }

    @Override
    public int getGroupCount() {
        return timeTags.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the cached counts, so it is current only after the constructor or setData.
        return childCount.get(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return timeTags.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();

            convertView = inflater.inflate(R.layout.local_file_item_local_file_media_expan_group, null);
            // Group headers get a fixed height of 42 dp converted to pixels.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams
                    .MATCH_PARENT, DensityConverter.dp2px(ct, 42f)));

            holder.timeTagTv = (TextView) convertView.findViewById(R.id.local_file_time_tag_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        String itemTile = timeTags.get(groupPosition);
        holder.timeTagTv.setText(itemTile);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();

            convertView = inflater.inflate(R.layout.local_file_item_local_file_media_expan_grid_child, null);
            holder.gridView = (GridView) convertView.findViewById(R.id.local_file_no_scroll_grid_view);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }


        // Row childPosition covers items childPosition*5 through childPosition*5+4, e.g. row 2 of
        // a 12-item group gets only indices 10 and 11.
        List<MediaObj> mediaObjList = mediaObjs.get(groupPosition);
        List<MediaObj> obj = new ArrayList<>();

        // a row holds up to five items; a short last row stops at the first missing index
        try {

            obj.add(mediaObjList.get(childPosition * 5));
            obj.add(mediaObjList.get(childPosition * 5 + 1));
            obj.add(mediaObjList.get(childPosition * 5 + 2));
            obj.add(mediaObjList.get(childPosition * 5 + 3));
            obj.add(mediaObjList.get(childPosition * 5 + 4));
        } catch (Exception e) {

        }

        // A recycled row reuses its grid's adapter with new data and the current view type. Only a
        // new grid gets a fresh adapter wired to this class for selection callbacks.
        MediaGridAdapter adapter = (MediaGridAdapter) holder.gridView.getAdapter();
        if (adapter == null) {
            MediaGridAdapter adapter1 = new MediaGridAdapter(ct, viewType, vedioThumbFolderPath, obj);
            holder.gridView.setAdapter(adapter1);
            adapter1.setOnSelectedChangeListener(this);
        } else {
            adapter.setData(viewType, obj);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public boolean isSelected(MediaObj obj) {
        // List.contains matches selection by MediaObj equals.
        return selectFiles.contains(obj);
    }

    @Override
    public void toggleSelected(MediaObj obj) {
        if (selectFiles.contains(obj)) {
            selectFiles.remove(obj);
        } else {
            selectFiles.add(obj);
        }

        // After toggling membership, checks whether the selection now covers every item.
        handleSelectAll();
    }

    @Override
    public void onItemSelect(MediaObj obj) {
        if (listener != null) {
            listener.onItemSelected(obj);
        }
    }

    public List<MediaObj> getSelectedFiles() {
        return selectFiles;
    }

    /**
     * Counts items across all groups on each call. It reports true when the selection reaches the
     * total and false when it drops below, but only when isSelectAll actually changes, e.g. 7
     * items with 6 selected and the flag true reports false and clears the flag.
     */
    private void handleSelectAll() {
        int total = 0;
        for (List<MediaObj> files : mediaObjs) {
            total += files.size();
        }

        if (total == selectFiles.size() &&
                !isSelectAll && listener != null) {
            listener.onSelectedAll(true);
            isSelectAll = true;
        }

        if (total > selectFiles.size() &&
                isSelectAll && listener != null) {
            listener.onSelectedAll(false);
            isSelectAll = false;
        }
    }

    public void setOnSelectAllChangedListener(OnSelectChangedListener l) {
        this.listener = l;
    }

    /**
     * Sets the flag directly and rebuilds the selection from every group without calling the
     * listener. notifyDataSetChanged then redraws the rows so the grids show the new state.
     */
    public void setSelectAll(boolean isSelected) {
        isSelectAll = isSelected;
        selectFiles.clear();
        if (isSelectAll) {
            for (List<MediaObj> files : mediaObjs) {
                selectFiles.addAll(files);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Switching view type drops the selection and the select-all flag, then redraws so every grid
     * receives the new type through setData or its constructor.
     */
    public void changeViewType(MediaFragment.ViewType viewType) {
        this.viewType = viewType;
        isSelectAll = false;
        selectFiles.clear();
        notifyDataSetChanged();
    }

    class GroupViewHolder {
        TextView timeTagTv;
    }

    class ChildViewHolder {
        GridView gridView;
    }


}
