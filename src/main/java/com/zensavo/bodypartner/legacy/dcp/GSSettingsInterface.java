/*
 * Retrofit service that fetches the settings JSON for a given version code.
 */
package com.zensavo.bodypartner.legacy.dcp;

import com.zensavo.bodypartner.legacy.dcp.models.Setting;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GSSettingsInterface {

    /**
     * The leading slash makes the path resolve from the host root, dropping any path in the base
     * URL.
     */
    @GET("/assets/PRO_SIL/app/settings/android/{versionCode}/settings.json")
    Call<Setting> getSettings(@Path("versionCode") int version);

}
