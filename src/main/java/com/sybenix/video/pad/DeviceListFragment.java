/*
 * Shows one classification of devices as a horizontal, sorted RecyclerView list and reports taps
 * on them to the host activity. newInstance puts the classification in the arguments, onCreate
 * reads it back and fills mDevices, and onCreateView hands that same list object to the adapter,
 * so refreshDeviceList can refill it in place and notify. Selection, ROM-update and refresh calls
 * from the host are forwarded to the adapter. While the fragment is resumed, a broadcast receiver
 * redraws the visible item whose device id matches the broadcast.
 */
package com.sybenix.video.pad;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velravik.ipc.player.constant.ScreenBit;
import com.sybenix.video.VelravikApplication;
import com.sybenix.video.device.entities.Device;
import com.sybenix.video.device.entities.RomUpdate;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends Fragment implements DeviceListRecyclerViewAdapter.OnItemClickListener
{
    /**
     * Bundle key that newInstance writes the classification under and onCreate reads it from.
     */
    private static final String DEVICE_TYPE = "DEVICE_TYPE";

    /**
     * Shared by reference with the adapter: initData clears and refills this object rather than
     * replacing it, so the adapter sees new contents after a notify. It stays null if onCreate
     * finds no arguments.
     */
    private List<Device> mDevices;

    private DeviceClassification mDeviceClass;

    private DeviceListRecyclerViewAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private OnFragmentItemClickListener onFragmentItemClickListener;

    private UpdateDevThumbReceiver mUpdateDevThumbReceiver;

    public DeviceListFragment()
    {
    }

    /**
     * Keeping the classification in the arguments lets it survive the framework re-creating the
     * fragment with the no-argument constructor.
     */
    public static DeviceListFragment newInstance(DeviceClassification deviceClass)
    {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        args.putSerializable(DEVICE_TYPE, deviceClass);
        fragment.setArguments(args);
        return fragment;
    }

    public void selectDevice(List<com.velravik.video.sdk.platform.entity.Device> selectedDevices,
            com.velravik.video.sdk.platform.entity.Device selectedDevice)
    {
        Logger.t("DeviceListFragment").e("selectDevice()");

        // Calls from the host that arrive before onCreateView has built the adapter are dropped.
        if (mAdapter!=null){
            mAdapter.setDeviceSelected(selectedDevices, selectedDevice);
        }
    }

    public void selectScreenBit(com.velravik.video.sdk.platform.entity.Device device, ScreenBit screenBit)
    {
        if (mAdapter!=null){
            // The SDK device is mapped by id to the app's own Device entity. screenBit is not
            // used.
            mAdapter.setPlayViewSelectDevice(VelravikApplication.getDevice(device.getDeviceId()));
        }
    }

    public void setRomUpdate(final RomUpdate romUpdate)
    {
        if (mAdapter!=null){
            mAdapter.setRomUpdate(romUpdate);
        }
    }

    public void noticeHasRomUpgrade()
    {
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing until onCreate has created the list.
     */
    public void refreshDeviceList(){
        if (mDevices!=null){
            initData();
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Clearing first stops repeated refreshes from duplicating entries. Only IPC and
     * NORMAL_DVR_NVR are handled. IRREGULAR_DVR_NVR, like any other value, throws.
     */
    private void initData()
    {
        mDevices.clear();

        if (mDeviceClass == DeviceClassification.IPC)
        {
            mDevices.addAll(DeviceUtils.getWrapIpcList());
            DeviceUtils.sortWrapDeviceList(mDevices);
        }
        else if (mDeviceClass == DeviceClassification.NORMAL_DVR_NVR)
        {
            mDevices.addAll(DeviceUtils.getWrapAllDvrNvrList());
            DeviceUtils.sortWrapDeviceList(mDevices);
        }
        else
        {
            throw new IllegalArgumentException("设备类型异常：" + mDeviceClass);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.t("DeviceListFragment").e("onCreate()");

        if (getArguments() != null)
        {
            // The classification comes back as a Serializable, so it must be cast back to the
            // enum.
            mDeviceClass = (DeviceClassification) getArguments().get(DEVICE_TYPE);
            mDevices = new ArrayList<>();
        }

        // Without arguments, or with a missing key, no list is built and the hosting activity is
        // finished.
        if (mDeviceClass != null)
        {
            initData();

            // Created once, then registered in each onResume and unregistered in each onPause, so
            // thumbnails are only updated while the fragment is in the foreground.
            mUpdateDevThumbReceiver = new UpdateDevThumbReceiver();
        }
        else
        {
            Logger.e("DeviceListFragment mDeviceType为null，状态非法");
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.t("DeviceListFragment").e("onResume()");

        registUpdateDevThumbBroadCast();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.t("DeviceListFragment").e("onPause()");

        unregistUpdateDevThumbBroadCast();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        Logger.t("DeviceListFragment").e("onCreateView()");

        View view = inflater.inflate(R.layout.fragment_device_list, container, false);

        initView(view);

        return view;
    }

    private void initView(View rootView)
    {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_device_list);

        //关闭item变化动画
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mLayoutManager  = new LinearLayoutManager(VelravikApplication.mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//横向排列
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the fragment's own list instance, so later refills of mDevices reach
        // it.
        mAdapter = new DeviceListRecyclerViewAdapter(getActivity(), mDevices);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }



    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that does not implement the listener fails as soon as it attaches, not at the
        // first click.
        if (activity instanceof OnFragmentItemClickListener){
            onFragmentItemClickListener = (OnFragmentItemClickListener) activity;
        }else{
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentItemClickListener 才能回调 onFragmentItemClick（）");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After detach, onItemClick finds the listener null and ignores the click.
        onFragmentItemClickListener = null;
    }


    @Override
    public void onItemClick(Device device, int position)
    {
        if (onFragmentItemClickListener!=null){
            onFragmentItemClickListener.onFragmentItemClick(device, position);
        }
    }

    /**
     * 动态注册广播，更新缩略图
     */
    private void registUpdateDevThumbBroadCast()
    {
        //更新缩率图
        IntentFilter updateDevThumbIntentFilter = new IntentFilter();
        updateDevThumbIntentFilter.addAction("com.velravik.video.ACTION_UPDATE_DEVICE_THUMB");
        // The filter matches only the action that onReceive checks again.
        getActivity().registerReceiver(mUpdateDevThumbReceiver, updateDevThumbIntentFilter);
    }

    /**
     * 注销缩略图更新广播
     */
    private void unregistUpdateDevThumbBroadCast()
    {
        // This unregister is paired with the register in onResume.
        getActivity().unregisterReceiver(mUpdateDevThumbReceiver);
    }

    /**
     * 收到广播后，刷新对应设备的缩略图
     */
    class UpdateDevThumbReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && intent.getAction().equals(
                    "com.velravik.video.ACTION_UPDATE_DEVICE_THUMB"))
            {
                // Id of the device whose thumbnail changed, compared against each visible holder.
                String devId = intent.getStringExtra("device_id");

                //获取当前RecyclerView展示的第一个和最后一个holder位置
                int firstPosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                int lastPosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Number of visible items, counting both ends: positions 3 to 7 give 5. An empty
                // list has no visible position and no items to refresh.
                int count = firstPosition == RecyclerView.NO_POSITION ? 0 : lastPosition-firstPosition+1;
                Logger.t("UpdateDevThumbReceiver").e("UpdateDevThumbReceiver : onReceive count = " + count);

                //遍历，发现和devId匹配的Holder
                for (int i=0; i<count; i++)
                {
                    RecyclerView.ViewHolder viewHolder = null;
                    View childView = mRecyclerView.getChildAt(i);
                    viewHolder = mRecyclerView.getChildViewHolder(childView);

                    // equals is called on the holder's id, so every bound holder must carry a
                    // non-null device id.
                    if (((DeviceListRecyclerViewAdapter.ViewHolder)viewHolder).getDeviceId().equals(devId))
                    {
                        //通知
                        Logger.t("UpdateDevThumbReceiver").e("UpdateDevThumbReceiver : onReceive equals postion  = " + i + "; devId = " + devId);
                        mRecyclerView.getAdapter().notifyItemChanged(firstPosition + i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host activity, which receives the tapped device and its adapter position.
     */
    public interface  OnFragmentItemClickListener
    {
        void onFragmentItemClick(Device device, int position);
    }

}
