/*
 * Holds a list of Bluetooth devices, each shown by its address, with no two entries sharing an
 * address. addDevice skips a device whose address is already listed, removeDevice drops the first
 * entry with a matching address, and each call that alters the list calls notifyDataSetChanged so
 * the view redraws.
 */
package com.zensavo.bodypartner.legacy.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensavo.bodypartner.R;

import java.util.ArrayList;

// Adapter for holding Bluetooth devices.
public class DeviceListAdapter extends BaseAdapter {
    private ArrayList<BluetoothDevice> mDevices;
    private LayoutInflater mInflater;

    public DeviceListAdapter(Context context) {
        super();
        mDevices = new ArrayList<BluetoothDevice>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mDevices.size();
    }

    public Object getItem(int i) {
        return mDevices.get(i);
    }

    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }
    
    public BluetoothDevice getDevice(int i) {
        return mDevices.get(i);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list_simple, viewGroup, false);
        }

        BluetoothDevice device = mDevices.get(i);

        TextView tv_simple_item = (TextView) view.findViewById(R.id.tv_simple_item);
        tv_simple_item.setText(device.getAddress());

        return view;
    }
    
    public void removeDevice(BluetoothDevice device) {
        // Devices are matched by address, not by object identity, so a different BluetoothDevice
        // instance for the same hardware address still matches.
        for (BluetoothDevice rDevice : mDevices) {
            if (rDevice.getAddress().equals(device.getAddress())) {
                mDevices.remove(rDevice);
                notifyDataSetChanged();
                // Leaving the loop right after the removal is required; continuing a for-each over
                // an ArrayList after remove would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void empty() {
        mDevices.clear();
        notifyDataSetChanged();
    }

    public void addDevice(BluetoothDevice device) {
        boolean found = contains(device);

        if (!found) {
            mDevices.add(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by address; returns false on an empty list.
     */
    private boolean contains(BluetoothDevice device) {
        boolean found = false;
        for (BluetoothDevice tmp : mDevices) {
            if (tmp.getAddress().equals(device.getAddress())) {
                found = true;
                break;
            }
        }
        return found;
    }
}
