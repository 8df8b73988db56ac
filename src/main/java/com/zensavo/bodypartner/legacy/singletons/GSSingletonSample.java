package com.zensavo.bodypartner.legacy.singletons;

import android.content.Context;

/**
 * Base of the singletons that need the application context: initialize it once at start-up.
 */
public abstract class GSSingletonSample {

    protected static Context mContext;

    public static void initialize(Context context) {
        mContext = context.getApplicationContext();
    }
}
