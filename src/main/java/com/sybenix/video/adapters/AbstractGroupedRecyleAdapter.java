/*
 * Keeps groups as one flat list in the map's order, with a BitSet of the header positions, for a
 * RecyclerView. Subclasses use isItemHeader to pick getHeader or getItem for each position.
 * getReusableView gives new rows RecyclerView layout params at the full width of the list.
 */
package com.sybenix.video.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * A recycler view adapter over groups: each group's header, then its items.
 */
public abstract class AbstractGroupedRecyleAdapter<H, I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    protected final List<Object> items = new ArrayList<>();
    /**
     * A set bit means the entry of items at that index is a group's header rather than one of its
     * items.
     */
    private final BitSet headers = new BitSet();

    public AbstractGroupedRecyleAdapter(Context context) {
        this.context = context;
    }

    /** The groups, in the map's order. */
    public void setData(Map<H, List<I>> groups) {
        items.clear();
        headers.clear();
        for (Map.Entry<H, List<I>> group : groups.entrySet()) {
            // Set at the index the key is about to take. Example: {A:[a1], B:[b1,b2]} gives
            // [A,a1,B,b1,b2] with bits 0 and 2.
            headers.set(items.size());
            items.add(group.getKey());
            items.addAll(group.getValue());
        }
        notifyDataSetChanged();
    }

    public boolean isItemHeader(int position) {
        // Any position without a set bit, including one past the end, counts as an item.
        return headers.get(position);
    }

    @SuppressWarnings("unchecked")
    public H getHeader(int position) {
        return (H) items.get(position);
    }

    /**
     * Unchecked cast: the caller must pass a position that isItemHeader reports false for.
     */
    @SuppressWarnings("unchecked")
    public I getItem(int position) {
        return (I) items.get(position);
    }

    /** The view to reuse, or a new one of the layout as wide as the list. */
    public View getReusableView(View convertView, int layout) {
        // Unlike the list version, any non-null view is returned as it is, without checking which
        // layout it came from.
        if (convertView != null) {
            return convertView;
        }
        View view = LayoutInflater.from(context).inflate(layout, null);
        // Inflating with no parent leaves the view without layout params, so they are set here to
        // match the list's width and wrap the content's height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
