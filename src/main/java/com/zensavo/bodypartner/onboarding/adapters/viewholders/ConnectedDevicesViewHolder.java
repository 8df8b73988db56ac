/*
 * Fills one connected-device row from a Device: the name and group name fall back to string
 * resources when they are empty, and the logo is either loaded from the device's thumbnail URL
 * through the image loader or, when there is none, set to a bundled drawable. Both fallbacks
 * switch on the device type, where 0 selects one variant and every other value selects the other.
 */
package com.zensavo.bodypartner.onboarding.adapters.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.modimageloader.api.GSImageLoaderManager;

public class ConnectedDevicesViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;

    private AppCompatTextView mApplianceName;
    private AppCompatTextView mApplianceGroupName;
    private AppCompatImageView mApplianceLogo;

    public ConnectedDevicesViewHolder(View v) {
        super(v);
        mApplianceName = v.findViewById(R.id.appliance_name);
        mApplianceGroupName = v.findViewById(R.id.appliance_group_name);
        mApplianceLogo = v.findViewById(R.id.appliance_logo);
        mContext = v.getContext();
    }

    public void bind(Device device) {
        setApplianceName(device);
        setApplianceGroupName(device);

        // A new Typeface is built from the bundled Montserrat asset on every bind, once for each
        // text view.
        mApplianceName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Regular.otf"));
        mApplianceGroupName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Regular.otf"));

        // An empty or null thumbnail URL, which is what the mapper sets when an appliance has no
        // media, leads to a local drawable: type 0 gets ic_ruban_pairing, and any other type,
        // including -1, gets ic_balance_pairing.
        if (TextUtils.isEmpty(device.getApplianceThumbnailUrl())) {
            if (device.getType() == 0) {
                mApplianceLogo.setBackgroundDrawable(ContextCompat.getDrawable(mApplianceLogo.getContext(), R.drawable.ic_ruban_pairing));
            } else {
                mApplianceLogo.setBackgroundDrawable(ContextCompat.getDrawable(mApplianceLogo.getContext(), R.drawable.ic_balance_pairing));
            }
        } else {
            GSImageLoaderManager.getInstance().loadImage(mApplianceLogo.getContext(), mApplianceLogo, device.getApplianceThumbnailUrl(), false, false);
        }
    }

    /**
     * A null or empty name is replaced by the default appliance name string, so the row never
     * shows blank text.
     */
    private void setApplianceName(Device device) {
        String applianceName = device.getName();
        if (TextUtils.isEmpty(applianceName)) {
            mApplianceName.setText(mContext.getString(R.string.devices_default_appliance_name));
        } else {
            mApplianceName.setText(applianceName);
        }
    }

    /**
     * Type 0 falls back to the measurer group name and any other type to the scale group name; a
     * non-empty group name is shown as it is.
     */
    private void setApplianceGroupName(Device device) {
        String applianceGroupName = device.getGroupName();
        if (TextUtils.isEmpty(applianceGroupName)) {
            if (device.getType() == 0) {
                mApplianceGroupName.setText(mContext.getString(R.string.devices_default_measurer_group_name));
            } else {
                mApplianceGroupName.setText(mContext.getString(R.string.devices_default_scale_group_name));
            }
        } else {
            mApplianceGroupName.setText(applianceGroupName);
        }
    }

}
