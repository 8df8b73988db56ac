/*
 * Stand-in for Google Play services' location API (com.google.android.gms:play-services-location, not
 * served here): the answer when the location settings are met.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
