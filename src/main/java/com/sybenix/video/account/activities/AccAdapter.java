/*
 * Backs the account-name dropdown of a ClearEditText: each row shows a saved name with its
 * portrait and a delete button, and the list can be narrowed by name prefix. The filter copies
 * mList into mUnfilteredData on its first run and then swaps mList for each result, and getCount,
 * getItem and getView all read mList, so the rows follow the latest filter. Deleting a row removes
 * the name from every in-memory list and from the comma-separated history in GlobalPrefs. If it
 * was the last logged-in account, its stored password is also cleared. When no rows remain, the
 * dropdown is closed.
 */
package com.sybenix.video.account.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velravik.common.preference.GlobalPrefs;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.AccountUtil;
import com.sybenix.video.widget.CircleImageView;
import com.sybenix.video.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class AccAdapter extends ArrayAdapter<String> implements Filterable {
    private Context context;
    /**
     * Rows are drawn from this list. It starts as the caller's list, which ArrayAdapter also
     * holds, and publishResults later replaces it with each filter result.
     */
    private List<String> mList;
    /**
     * The three-argument constructor sets this through getFilter, and getFilter creates it on
     * first use, so callers get one shared ArrayFilter.
     */
    public ArrayFilter mFilter;
    /**
     * All the original data.
     * If mUnfilteredData is null, no filter has been performed.
     * If mUnfilteredData is not null, a filter has been performed
     * and all the original values of the list are stored in mUnfilteredData.
     **/
    private ArrayList<String> mUnfilteredData;
    /**
     * Used only to close its dropdown once the last row has been deleted.
     */
    private ClearEditText clearEditText;

    /**
     * Kept as each row's tag so that a recycled row reuses its child views instead of looking them
     * up again.
     */
    class ViewHolder {
        public CircleImageView mHead;
        public TextView mAcc;
        public Button mDelete;
    }


    /**
     * @param context
     * @param resource 子View的资源id，不传入资源id就传入0
     * @param list
     */
    public AccAdapter(Context context, ClearEditText clearEditText, int resource, List<String> list) {
        // The resource only reaches ArrayAdapter; getView inflates its own row layout whatever
        // value is passed here.
        super(context, resource, list);
        this.context = context;
        this.mList = list;
        this.clearEditText = clearEditText;
    }

    /**
     * @param context
     * @param list
     */
    public AccAdapter(Context context, ClearEditText clearEditText, List<String> list) {
        // Creates the filter eagerly, so the public mFilter field is not null after this
        // constructor.
        this(context, clearEditText, 0, list);
        this.mList = list;
        this.context = context;
        mFilter = getFilter();
    }


    @Override
    public int getCount() {
        // A null list gives zero rows, which getView relies on so that it is never called.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public String getItem(int position) {
        // A position past the end throws from List.get, as it would for any list.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder is taken
        // from the view's tag.
        if (convertView == null) {
            view = View.inflate(context, R.layout.add_device_account_adapter, null);
            holder = new ViewHolder();
            holder.mHead = (CircleImageView) view.findViewById(R.id.account_head);
            holder.mAcc = (TextView) view.findViewById(R.id.account_name);
            holder.mDelete = (Button) view.findViewById(R.id.account_delete);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A null name leaves a recycled row with its old text, portrait and delete listener.
        final String username = mList.get(position);
        if (username != null) {
            AccountUtil.setAccPortrait(context, username, holder.mHead, null, true);
            holder.mAcc.setText(username);
            // The listener captures the name rather than the position, so deleting still works
            // after filtering has shifted the rows.
            holder.mDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After a filter, mList is a different list from the one ArrayAdapter holds,
                    // so both lists drop the name, and so does the copy later filters start from.
                    remove(username);
                    mList.remove(username);
                    if (mUnfilteredData != null) {
                        mUnfilteredData.remove(username);
                    }
                    // The stored history is comma-separated and ends with a comma. A comma is put
                    // in front so that only a whole name matches, e.g. "a,bob,c," minus "bob"
                    // becomes "a,c,", and "bob,b," minus "b" becomes "bob,".
                    String usernamelist = "," + GlobalPrefs.getPreferences(context).getHistoryAccountName();
                    int index = usernamelist.indexOf("," + username + ",");
                    if (index >= 0)
                        usernamelist = usernamelist.substring(0, index) + usernamelist.substring(index + username.length() + 1);
                    // Drops the comma that was added in front above. If the name was not found,
                    // the stored string is written back unchanged.
                    usernamelist = usernamelist.substring(1);
                    // Only a match with the last logged-in account clears that account's saved
                    // name and password; other names lose only their history entry.
                    if (GlobalPrefs.getPreferences(context).getLastLoginAccountName().equals(username)) {
                        // 删掉储存最近使用过的账号
                        GlobalPrefs.getPreferences(context).putLastLoginAccountName("");
                        // 删掉储存的密码
                        GlobalPrefs.getPreferences(context).putAccountPwd(username, "");
                    }
                    // The history is saved after the last-login check, so both preference updates
                    // use the same username.
                    GlobalPrefs.getPreferences(context).putHistoryAccountName(usernamelist);
                    // 刷新数据之后判断是否有值，如果没有，则关闭下拉列表
                    if (getCount() <= 0) {
                        if (clearEditText.isShown()) {
                            clearEditText.dismissDropDown();
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public ArrayFilter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }


    class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Only the first filter copies mList. Later filters start from this copy, which is why
            // the delete handler also removes names from it.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<String>(mList);
            }

            // An empty or null prefix returns the full copy itself rather than a new list, so
            // mList afterwards is the same object as mUnfilteredData.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<String> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString();

                final ArrayList<String> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                final ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    String username = unfilteredValues.get(i);
                    if (username != null) {
                        // The match is case-sensitive. For example, prefix "bo" keeps "bob" and
                        // "bobby" but drops "Bob".
                        if (username.startsWith(prefixString)) {
                            newValues.add(username);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes the displayed list, and getCount follows it straight away.
            mList = (List<String>) results.values;
            // Zero matches invalidate the data set rather than just signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
