/*
 * Stand-in for Google Play services' location API (com.google.android.gms:play-services-location, not
 * served here).
 */
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<?> API = new Api<>("LocationServices.API");

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
