/*
 * Retrofit interface for the appliance catalogue: a single GET on api/v2/appliances with brand,
 * market, lang and domain as query parameters. It returns a list of appliances.
 */
package com.zensavo.gsmodappliance.data.remote.appliance;

import com.zensavo.gsmodappliance.data.model.appliance.Appliance;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The cloud's appliance catalogue.
 */
public interface ApplianceService {

    @GET("api/v2/appliances")
    Call<List<Appliance>> getAppliances(@Query("brand") String brand, @Query("market") String market,
            @Query("lang") String lang, @Query("domain") String domain);
}
