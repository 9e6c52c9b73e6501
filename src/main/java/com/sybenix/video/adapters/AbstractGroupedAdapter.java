/*
 * Flattens an ordered map of groups into one list of headers and items, and marks each header's
 * position in a BitSet. Subclasses call isItemHeader to choose between getHeader and getItem, and
 * use getReusableView to reuse a row only when it came from the same layout.
 */
package com.sybenix.video.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * A list adapter over groups: each group's header, then its items.
 */
public abstract class AbstractGroupedAdapter<H, I> extends BaseAdapter {

    protected final Context context;
    protected final List<Object> items = new ArrayList<>();
    /**
     * A set bit means the entry of items at that index is a group's header.
     */
    private final BitSet headers = new BitSet();

    public AbstractGroupedAdapter(Context context) {
        this.context = context;
    }

    /** The groups, in the map's order. */
    public void setData(Map<H, List<I>> groups) {
        items.clear();
        headers.clear();
        for (Map.Entry<H, List<I>> group : groups.entrySet()) {
            // Set before the key is added, so the bit lands on the header's own index. Example:
            // {A:[a1,a2], B:[b1]} gives [A,a1,a2,B,b1] with bits 0 and 3. An empty group gives a
            // header followed at once by the next header.
            headers.set(items.size());
            items.add(group.getKey());
            items.addAll(group.getValue());
        }
        notifyDataSetChanged();
    }

    public boolean isItemHeader(int position) {
        // Positions past the last header read as clear bits, so they count as items.
        return headers.get(position);
    }

    @SuppressWarnings("unchecked")
    public H getHeader(int position) {
        // The cast is unchecked, so a wrong type shows up only where the caller uses the result;
        // check isItemHeader first.
        return (H) items.get(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public I getItem(int position) {
        return (I) items.get(position);
    }

    /** The view to reuse when it was made from the same layout, else a new one. */
    public View getReusableView(View convertView, int layout) {
        // The tag holds the layout id the view was inflated from, so a header row is never reused
        // for an item row.
        if (convertView != null && Integer.valueOf(layout).equals(convertView.getTag())) {
            return convertView;
        }
        View view = LayoutInflater.from(context).inflate(layout, null);
        view.setTag(layout);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
