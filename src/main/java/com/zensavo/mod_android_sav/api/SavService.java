/*
 * Declares the single Retrofit call that lists after-sales pages. The API version goes in the
 * path, and brand, market and language go in as query parameters.
 */
package com.zensavo.mod_android_sav.api;

import com.zensavo.mod_android_sav.api.beans.SavObjects;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud's after-sales pages.
 */
public interface SavService {

    @GET("api/{version}/sav")
    Call<List<SavObjects>> getSav(@Path("version") String version, @Query("brand") String brand,
            @Query("market") String market, @Query("lang") String lang);
}
