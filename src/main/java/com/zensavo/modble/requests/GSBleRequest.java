package com.zensavo.modble.requests;

import android.content.Context;

/**
 * Base of the classes that build the request frames of an appliance.
 */
public abstract class GSBleRequest {

    protected final Context mContext;

    protected GSBleRequest(Context context) {
        mContext = context;
    }
}
