/*
 * Wraps the caller's adapter so every item view becomes a Row, holding the adapter's view and a
 * menu that the creator fills once per Row. onTouchEvent turns a sideways drag on a row into a
 * swipe: it closes every visible menu, opens or closes the one under the finger, and cancels the
 * list's own scroll and click. Because a menu is built only when a Row is created and rows are
 * recycled, a Row shows the same menu for every position it displays. The creator and direction
 * are read when rows are built, so they should be set before setAdapter.
 */
package com.sybenix.video.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows show a menu when swiped sideways: in the swipe direction (1) leftwards, the
 * menu at the row's right end, or (-1) rightwards, the menu at its left end. A swipe the other way
 * hides it. The menu of each row is made by the {@link SwipeMenuCreator}.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the adapter position of the row, index the button's place in
     * menu.getMenuItems().
     */
    public interface OnMenuItemClickListener {
        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * The sign of dx times this value picks open or close on a swipe, and a negative value puts
     * the menu left of the content.
     */
    private int direction = 1;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * How far, in pixels, a finger must move sideways before a drag counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The adapter position under the finger at ACTION_DOWN, or INVALID_POSITION when the down
     * falls outside any row.
     */
    private int downPosition;
    /**
     * Set once per gesture when the swipe is recognised, and cleared by the next ACTION_DOWN.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Read only in the Row constructor, so rows built earlier keep the menu they already have.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every view the ListView receives is then a Row; null clears the list as usual.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // With touchSlop 16, dx -30 and dy 10 start a swipe; dx -10 or dy 40 do not. Once
                // swiping is set, later moves skip this block, so a menu is shown or hidden at
                // most once per gesture.
                if (!swiping && downPosition != INVALID_POSITION && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // Closes every visible menu first, so at most one row shows its menu.
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof Row) {
                            ((Row) getChildAt(i)).showMenu(false);
                        }
                    }
                    // Child index is the adapter position minus the first visible one; the
                    // instanceof check also skips a null child.
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    if (row instanceof Row) {
                        ((Row) row).showMenu(dx * direction < 0);
                    }
                    // The list forgets the touch, so that it neither scrolls nor clicks the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // A copy is altered, so ev keeps its own action; recycle returns the copy to
                    // the pool.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                break;
            default:
                break;
        }
        // While swiping, every event, the final ACTION_UP included, is kept from the list, so no
        // fling or item click follows.
        return swiping || super.onTouchEvent(ev);
    }

    /** A row: the adapter's view beside its menu, which is hidden until a swipe shows it. */
    private class Row extends LinearLayout {

        /**
         * Filled by the creator in the constructor and never refilled, even when the Row is bound
         * to another position.
         */
        private final SwipeMenu menu = new SwipeMenu();
        private final LinearLayout menuView;
        /**
         * Handed back to the wrapped adapter as its convertView, so the adapter can reuse it.
         */
        private View content;
        /**
         * Set on each bind by MenuAdapter.getView and reported to the click listener.
         */
        private int position;

        Row(View content) {
            super(SwipeMenuListView.this.getContext());
            menuView = new LinearLayout(getContext());
            // Without a creator the menu stays empty and menuView has no children.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(itemView(menu.getMenuItems().get(i), i),
                        new LinearLayout.LayoutParams(menu.getMenuItems().get(i).getWidth(),
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // menuView goes in first, at index 0; setContent then places the content before or
            // after it.
            addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setContent(content);
        }

        private View itemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(item.getTitle());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            view.setTextColor(item.getTitleColor());
            view.setBackgroundDrawable(item.getBackground());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No listener, or a listener returning false, closes the menu; true leaves it
                    // open.
                    if (onMenuItemClickListener == null
                            || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        showMenu(false);
                    }
                }
            });
            return view;
        }

        void setContent(View content) {
            if (this.content != null) {
                removeView(this.content);
            }
            this.content = content;
            // Zero width with weight 1 makes the content fill whatever the menu leaves. A negative
            // direction puts content at index 1, right of the menu; otherwise at index 0, left of
            // it.
            addView(content, direction < 0 ? 1 : 0,
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        void showMenu(boolean show) {
            // GONE rather than INVISIBLE, so a hidden menu takes no space and the content spans
            // the row.
            menuView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /** The adapter given, its views put in rows with a menu. */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because every view this adapter returns is a Row.
            Row row = (Row) convertView;
            // The wrapped adapter gets the row's old content, not the Row, as its convertView.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new Row(content);
            } else if (row.content != content) {
                row.setContent(content);
            }
            row.position = position;
            // Closing on every bind keeps a recycled row from showing a menu opened for another
            // item.
            row.showMenu(false);
            return row;
        }
    }
}
