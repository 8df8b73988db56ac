/*
 * Declares the Retrofit calls that read contents from the cloud: a filtered list, and a single
 * content by id. Both paths are relative, so they resolve under the base URL of whichever Retrofit
 * instance creates the service.
 */
package com.zensavo.mod.content.data.remote;

import com.zensavo.mod.content.data.remote.bean.content.DcpContentObjects;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud's contents; a null query is left out.
 */
public interface ContentService {

    @GET("api/{version}/contents")
    Call<List<DcpContentObjects>> getContents(@Path("version") String version, @Query("brand") String brand,
            @Query("market") String market, @Query("lang") String lang, @Query("type") String type,
            @Query("domain") String domain, @Query("parent") String parentId, @Query("appliance") String applianceId);

    /**
     * Only brand, market and language filter this call; the id picks the content.
     */
    @GET("api/{version}/contents/{id}")
    Call<DcpContentObjects> getContent(@Path("version") String version, @Path("id") String id,
            @Query("brand") String brand, @Query("market") String market, @Query("lang") String lang);
}
