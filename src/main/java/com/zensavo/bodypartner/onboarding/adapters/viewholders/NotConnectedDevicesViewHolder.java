/*
 * Fills one not-connected-device row from a Device and forwards taps on the whole row to a
 * listener, together with the row's adapter position. Unlike the connected-devices holder, it
 * shows the name and group name exactly as given, with no default text, and it also applies the
 * Montserrat typeface to the add_appliance label. The logo uses the same thumbnail-or-drawable
 * choice keyed on device type 0.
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

public class NotConnectedDevicesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TYPEFACE_REGULAR = "fonts/Montserrat-Regular.otf";

    private Context mContext;

    private AppCompatTextView mApplianceName;
    private AppCompatTextView mApplianceGroupName;
    private AppCompatImageView mApplianceLogo;
    private AppCompatTextView mAddAppliance;

    private OnItemClickListener mItemClickListener;

    public NotConnectedDevicesViewHolder(View v, OnItemClickListener onItemClickListener) {
        super(v);
        mApplianceName = v.findViewById(R.id.appliance_name);
        mApplianceGroupName = v.findViewById(R.id.appliance_group_name);
        mApplianceLogo = v.findViewById(R.id.appliance_logo);
        mAddAppliance = v.findViewById(R.id.add_appliance);
        mItemClickListener = onItemClickListener;
        mContext = v.getContext();
        // The whole row view is the click target, so a tap anywhere on the row reaches onClick.
        v.setOnClickListener(this);
    }

    public void bind(Device device) {
        mApplianceName.setText(device.getName());
        mApplianceGroupName.setText(device.getGroupName());

        mApplianceName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), TYPEFACE_REGULAR));
        mApplianceGroupName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), TYPEFACE_REGULAR));
        mAddAppliance.setTypeface(Typeface.createFromAsset(mContext.getAssets(), TYPEFACE_REGULAR));

        // An empty thumbnail URL picks a local drawable (ic_ruban_pairing for type 0,
        // ic_balance_pairing otherwise); a non-empty URL is loaded into the logo view by the image
        // loader.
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

    @Override
    public void onClick(View view) {
        // getAdapterPosition gives the row's current position in the adapter, which the listener
        // can use to index the adapter's device list; while the data is being changed it can
        // return RecyclerView.NO_POSITION.
        mItemClickListener.onItemClick(view, getAdapterPosition());
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
