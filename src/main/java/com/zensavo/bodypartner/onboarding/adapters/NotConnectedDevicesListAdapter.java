/*
 * Binds each Device in the list to a row inflated from not_connected_devices_list, like the
 * connected-devices adapter, but also passes a click listener into every view holder it creates so
 * that a tap on a row reports that row's position back to the caller.
 */
package com.zensavo.bodypartner.onboarding.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.onboarding.adapters.viewholders.NotConnectedDevicesViewHolder;

import java.util.List;

public class NotConnectedDevicesListAdapter extends RecyclerView.Adapter<NotConnectedDevicesViewHolder> {

    private List<Device> mDevices;
    /**
     * Handed to each holder only when the holder is created, so setOnItemClickListener must be
     * called before the RecyclerView first creates its rows; holders created earlier keep the
     * value they were given.
     */
    private NotConnectedDevicesViewHolder.OnItemClickListener mOnItemClickListener;

    public NotConnectedDevicesListAdapter(List<Device> devices) {
        mDevices = devices;
    }

    @Override
    public NotConnectedDevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.not_connected_devices_list, parent, false);
        return new NotConnectedDevicesViewHolder(v, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(NotConnectedDevicesViewHolder holder, int position) {
        holder.bind(mDevices.get(position));
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * Returns the list the adapter reads, so a position reported by the click listener can index
     * it directly.
     */
    public List<Device> getDevices() {
        return mDevices;
    }

    public void setOnItemClickListener(NotConnectedDevicesViewHolder.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
