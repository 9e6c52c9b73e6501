/*
 * Feeds a list where each position, as AbstractGroupedAdapter lays them out, is either a string
 * header or a device. getView picks the header layout or the row layout for each position, and
 * getItemByDeviceId walks the same positions, skipping headers.
 */
package com.sybenix.video.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenix.video.device.entities.Device;
import com.sybenix.video.pad.R;

/**
 * The settings screen's own devices: a header for each type, then its devices, each with its name
 * and, once known, its model.
 */
public class DeviceGroupedAdapter extends AbstractGroupedAdapter<String, Device> {

    public DeviceGroupedAdapter(Context context) {
        super(context);
    }

    /** The listed device of that id, or null. */
    public Device getItemByDeviceId(String deviceId) {
        // A linear scan over every position, headers included; the first device whose id is equal
        // wins, so a duplicate later in the list is never returned.
        for (int i = 0; i < getCount(); i++) {
            if (!isItemHeader(i) && getItem(i).getDeviceId().equals(deviceId)) {
                return getItem(i);
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isItemHeader(position)) {
            TextView header = (TextView) getReusableView(convertView, R.layout.date_divide);
            header.setText(getHeader(position));
            return header;
        }
        Device device = getItem(position);
        // The title falls back to the device id when the alias is null or empty. The value stays
        // empty until other info is attached to the device.
        View row = getReusableView(convertView, R.layout.setting_row);
        ((TextView) row.findViewById(R.id.title)).setText(
                TextUtils.isEmpty(device.getAlias()) ? device.getDeviceId() : device.getAlias());
        ((TextView) row.findViewById(R.id.value)).setText(
                device.getDeviceOtherInfo() == null ? "" : device.getDeviceOtherInfo().getProductCode());
        return row;
    }
}
