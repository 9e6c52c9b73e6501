/*
 * A pop-up holding a single-choice list of channel numbers, shown in the channel list of the
 * content view. The given selected channel starts checked, and tapping a row hands that row's
 * channel to the listener. The listener can be set at any time after construction.
 */
package com.sybenix.video.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sybenix.video.pad.R;

import java.util.List;

/**
 * A pop-up list of channel numbers, the selected one checked.
 */
public class PopupWindowForListView extends PopupWindow {

    public interface OnChannelSelectedListener {
        void onSelected(Integer channel);
    }

    private OnChannelSelectedListener mListener;

    public PopupWindowForListView(Context context, View content, int width, int height, boolean focusable,
                                  final List<Integer> channels, int selected) {
        super(content, width, height, focusable);
        ListView list = (ListView) content.findViewById(R.id.channel_list);
        list.setAdapter(new ArrayAdapter<Integer>(context, android.R.layout.simple_list_item_single_choice, channels));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf compares the boxed selected value by equality to find that channel's row.
        list.setItemChecked(channels.indexOf(selected), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onSelected(channels.get(position));
                }
            }
        });
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener listener) {
        mListener = listener;
    }
}
