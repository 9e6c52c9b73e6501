/*
 * Shows a bottom-anchored, full-width dialog built from a title, a cancel label and rows that a
 * Builder collects. The Builder gathers Item records (clickable text rows or edit fields), and
 * build() hands them to the private constructor. The constructor inflates the layout, looks up the
 * title and cancel views, then inserts one view per Item. Callers read the inserted views back
 * later through getItem with the ids they chose.
 */
package com.sybenix.video.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sybenix.video.pad.R;

import java.util.ArrayList;
import java.util.List;

public class VelravikDialog extends Dialog implements View.OnClickListener {

	private TextView mTitleView;
	private TextView mCancelView;
	private LayoutInflater mInflater;
	private List<Item> mItemList;

	private String mTitleText;
	private String mCancelText;


    private boolean mShowTitle;

	private VelravikDialog(Context context,String title , boolean showTitle,List<Item> list) {
		super(context, R.style.dialog_style);
		mInflater = LayoutInflater.from(context);
		View layout = mInflater.inflate(R.layout.velravik_dialog_view, null);
		this.setContentView(layout);
		// Must run before showTitle and inflateChildItems, which both use mTitleView.
		findChilds(layout);
		this.mTitleText = title == null ? "" : title;
        // This is the builder's own list, not a copy; dynamicAddChild clears it after inserting
        // views, so a second build() from the same builder gives a dialog with no rows.
        this.mItemList = list == null ? new ArrayList<Item>() : list;
        this.mShowTitle = showTitle;
        showTitle();
		inflateChildItems(layout);
		adjustDialog();
	}

    private void showTitle(){
        if(!mShowTitle){
            mTitleView.setVisibility(View.GONE);
        }
    }

	private void adjustDialog() {
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_Dialog);

		WindowManager.LayoutParams params = window.getAttributes();

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// setAttributes runs after setWindowAnimations, so this custom style is the animation left
		// in effect.
		params.windowAnimations = R.style.velravik_dialog_animation;
		window.setAttributes(params);
	}

	private void inflateChildItems(View layout) {
		mTitleView.setText(mTitleText);
		if (!mItemList.isEmpty()) {
			dynamicAddChild(layout);
		}
	}

	private void dynamicAddChild(View layout) {
		ViewGroup vLayout = (ViewGroup) layout;
		// Each row is inserted in front of the last two children, so the layout needs at least
		// those two.
		if (vLayout.getChildCount() < 2) {
			throw new IllegalStateException(
					"velravik dialog should has 2 childs at least!");
		}
		for (Item item : mItemList) {
			ViewType type = item.type;
			switch (type) {
			case TextView:
				addTextView(vLayout, item);
				break;
			case EditText:
				addEditText(vLayout, item);
				break;
			default:
				break;
			}

		}
		mItemList.clear();
	}

	private void addEditText(ViewGroup parent,Item item){
		EditText editChild = (EditText) mInflater.inflate(
				R.layout.velravik_dialog_item_edittext, null);
		editChild.setId(item.id);
		// Index childCount - 2 keeps the last two children at the end; e.g. with three children
		// the first row goes to index 1 and the next to index 2, so rows keep builder order.
		parent.addView(editChild, parent.getChildCount() - 2);
	}

	private void addTextView(ViewGroup parent,Item item) {
		TextView child = (TextView) mInflater.inflate(R.layout.velravik_dialog_item,
				null);
		child.setText(item.text);
		child.setOnClickListener(item.listener);
		// A color equal to the sentinel counts as unset, and the layout's own text color stays.
		if (item.color != Item.COLOR_NOT_SET) {
			child.setTextColor(item.color);
		}
		child.setId(item.id);
		parent.addView(child, parent.getChildCount() - 2);

	}

	private void findChilds(View layout) {
		mTitleView = (TextView) layout.findViewById(R.id.velravik_dialog_tile);
		mCancelView = (TextView) layout
				.findViewById(R.id.velravik_dialog_cancel);
		mItemList = new ArrayList<Item>();
		mCancelView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.velravik_dialog_cancel:
			// Only the cancel view uses this dialog as its click listener, so other ids fall
			// through.
			this.cancel();
			break;

		default:
			break;
		}
	}

	/**
	 * Finds a row by the id given to the Builder; rows added through the two-argument addItem all
	 * share id 0.
	 */
	public View getItem(int id) {
		return this.findViewById(id);
	}

	private static enum ViewType {
		TextView, EditText;
	}

	private static final class Item {

		String text;
		int id;
		View.OnClickListener listener;
		ViewType type = ViewType.TextView;
		static final int COLOR_NOT_SET = 0x9999999;
		int color = COLOR_NOT_SET;
	}

	public static final class Builder {

		private List<Item> items;
		private Context context;
		private String title;
        private boolean showTitle = true;

		public Builder(Context context) {
			this.context = context;
			this.items = new ArrayList<Item>();
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

        public Builder showTitle(boolean show){
            this.showTitle = show;
            return this;
        }

		public Builder addItem(String itemText, int color, int id,
				View.OnClickListener listener) {
			Item i = new Item();
			i.text = itemText;
			i.listener = listener;
			i.color = color;
			i.id = id;
			items.add(i);
			return this;
		}

		public Builder addItem(String itemText, int id,
				View.OnClickListener listener) {
			return addItem(itemText, Item.COLOR_NOT_SET, id, listener);
		}

		public Builder addItem(String itemText, View.OnClickListener listener) {
			// Rows added here get id 0 and the default text color.
			return addItem(itemText, Item.COLOR_NOT_SET, 0, listener);
		}

		/**
		 * Edit-field rows carry only an id; no text, color or listener is set for them.
		 */
		public Builder addEditText(int id){
			Item i = new Item();
			i.type = ViewType.EditText;
			i.id = id;
			items.add(i);
			return this;
		}

		public VelravikDialog build() {
			return new VelravikDialog(context, title,showTitle, items);
		}

	}
}
