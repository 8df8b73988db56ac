/*
 * Stand-in for Google Play services' location API (com.google.android.gms:play-services-location, not
 * served here): a request for locations at a given power.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    int priority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
