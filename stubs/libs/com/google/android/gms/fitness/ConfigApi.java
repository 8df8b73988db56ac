/*
 * Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served here): the app's link to
 * Google Fit.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface ConfigApi {
    PendingResult<Status> disableFit(GoogleApiClient client);
}
