/*
 * Lets the user pick a country with its phone code and returns the pick to the caller. The list is
 * first filled from two parallel string arrays in resources. setup's AccountService.getCountryCode
 * request then replaces the list contents with the server's codes and refreshes the adapter, which
 * holds the same list object. Tapping a row returns that CountryCode as the Serializable extra
 * "COUNTRYCODE" with RESULT_OK.
 */
package com.sybenix.video.account.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.CountryCode;
import com.velravik.video.sdk.platform.result.GetCountryCodesResult;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.account.engine.AccountService;
import com.sybenix.video.adapters.BaseSuccessResultHandler;
import com.sybenix.video.droidfu.activities.BaseToolbarActivity;
import com.sybenix.video.pad.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountrySelectActivity extends BaseToolbarActivity {
    private List<CountryCode> sourcelist;
    private CountryCodeAdapter adapter;


    /**
     * This screen has no header image.
     */
    @Override
    public void setHeaderView() {
        //DO NOTHING
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);

        setup();
        setupToolbar(getString(R.string.select_country_code));

        final ListView listview = (ListView) findViewById(com.velravik.cloud.R.id.list);
        sourcelist = new ArrayList<CountryCode>();

        String[] countryList = getResources().getStringArray(R.array.country_array);
        String[] counctryCodeList = getResources().getStringArray(R.array.phone_array);
        // The arrays are paired by index, so phone_array needs at least as many entries as
        // country_array, or the loop throws.
        for (int i = 0; i < countryList.length; i++) {
            CountryCode countrycode = new CountryCode(countryList[i], counctryCodeList[i], "", false);
            sourcelist.add(countrycode);
        }

        adapter = new CountryCodeAdapter(sourcelist);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // CountryCode is sent through the intent as a Serializable, so the cast must hold
                // for every entry.
                intent.putExtra("COUNTRYCODE", (Serializable) sourcelist.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void setup() {
        showProgress(this);
        AccountService.getAccountService(this).getCountryCode(new BaseSuccessResultHandler.onSuccessHander() {

            @Override
            public void handle(PlatformResult ret) {
                // The adapter shares this list, so clearing and refilling it in place, then
                // notifying, shows the server's codes.
                sourcelist.clear();
                sourcelist.addAll(((GetCountryCodesResult) ret).getCountryCodeList());

                adapter.notifyDataSetChanged();
                // Hides the progress that setup showed before sending the request.
                hideProgress(mCover);
            }
        });
    }

    class CountryCodeAdapter extends BaseAdapter {
        private List<CountryCode> data;

        public CountryCodeAdapter(List<CountryCode> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            // With a null list it returns Integer 0 rather than null.
            return data == null ? Integer.valueOf(0) : (Serializable) data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is never reused. Each row
            // reads "<country>(<phone code>)".
            TextView text = (TextView) View.inflate(VelravikApplication.mContext, R.layout.country_item, null);
            text.setText(data.get(position).getCountryCode() + "(" + data.get(position).getPhoneCode() + ")");
            return text;
        }
    }
}
