package com.zensavo.modble.parsers;

import android.content.Context;

import com.zensavo.modble.beans.GSBleAppliance;

/**
 * Reads the frames (hex strings) that the appliances of one class notify.
 */
public abstract class GSFrameParser {

    protected final Context mContext;
    private final Class<? extends GSBleAppliance> mApplianceClass;

    public GSFrameParser(Context context, Class<? extends GSBleAppliance> applianceClass) {
        mContext = context;
        mApplianceClass = applianceClass;
    }

    protected abstract String actionForFrame(GSBleAppliance gsAppliance, String bleFrame);

    /** Parses the frame when it comes from an appliance of this parser's class, else gives null. */
    public String parseFrame(GSBleAppliance appliance, String bleFrame) {
        return mApplianceClass.isInstance(appliance) ? actionForFrame(appliance, bleFrame) : null;
    }
}
