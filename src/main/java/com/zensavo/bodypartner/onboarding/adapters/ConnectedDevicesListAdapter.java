/*
 * Shows a list of Device rows in a RecyclerView, inflating the connected_devices_list layout for
 * each row and handing the device at that position to the view holder's bind; the list given to
 * the constructor is read directly for both the item count and the items.
 */
package com.zensavo.bodypartner.onboarding.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.bodypartner.onboarding.adapters.viewholders.ConnectedDevicesViewHolder;

import java.util.List;

public class ConnectedDevicesListAdapter extends RecyclerView.Adapter<ConnectedDevicesViewHolder> {

    private List<Device> mDevices;

    public ConnectedDevicesListAdapter(List<Device> devices) {
        mDevices = devices;
    }

    @Override
    public ConnectedDevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.connected_devices_list, parent, false);
        return new ConnectedDevicesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ConnectedDevicesViewHolder holder, int position) {
        holder.bind(mDevices.get(position));
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    /**
     * Returns the same list object the adapter reads, not a copy, so changes made to it change
     * what the rows show once the RecyclerView rebinds.
     */
    public List<Device> getDevices() {
        return mDevices;
    }

}
