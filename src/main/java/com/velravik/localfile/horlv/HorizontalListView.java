/*
 * Lays out every view of a ListAdapter side by side in one LinearLayout inside a
 * HorizontalScrollView. A DataSetObserver rebuilds the row whenever the adapter reports a change.
 * Each rebuild reapplies the remembered selected position, so the highlight and scroll survive
 * data changes.
 */
package com.velravik.localfile.horlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways; the clicked position is shown selected.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Starts at 0, so the first child is selected after the first fill.
     */
    private int mClickPosition;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    /**
     * The observer is taken off the old adapter so that adapter no longer rebuilds this row.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fillRow();
    }

    public void setOnHorLvItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Marks only the child at position as selected and scrolls it to the center. A child at left
     * 300 with width 100, in a view 500 wide, scrolls to 300 - (500 - 100) / 2 = 100. An
     * out-of-range position clears every selection and does not scroll.
     */
    public void setItemClickPostion(int position) {
        mClickPosition = position;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            mRow.getChildAt(i).setSelected(i == position);
        }
        if (position >= 0 && position < mRow.getChildCount()) {
            View child = mRow.getChildAt(position);
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    private void fillRow() {
        mRow.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // Views are always created fresh with a null convertView. A click passes a null parent
            // to the listener, along with the position and the adapter's id.
            View child = mAdapter.getView(i, null, mRow);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            mRow.addView(child);
        }
        setItemClickPostion(mClickPosition);
    }
}
