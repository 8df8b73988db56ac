/*
 * Declares the Retrofit calls of the user API: sign-up, sign-in, sign-out and password reset, the
 * profile, household members, measures and products. Each method returns a Call that does nothing
 * until it is executed or enqueued. Paths are relative to the base URL of the Retrofit instance
 * that creates the service, and each identifier in braces is filled from the matching @Path
 * argument.
 */
package com.zensavo.mod.user.data.remote;

import com.zensavo.mod.user.beans.DcpProfile;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.beans.HouseHoldMemberBody;
import com.zensavo.mod.user.beans.MeasureBody;
import com.zensavo.mod.user.beans.MeasureResponseBody;
import com.zensavo.mod.user.data.model.Product;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The user area of the DCP: account, profile, household members, measures and products. Calls
 * other than sign-up, sign-in and password reset carry the session's token.
 */
public interface UserService {

    /**
     * The account, credentials and email bodies are plain string maps, sent through the Retrofit
     * instance's converter with whatever keys the caller puts in them.
     */
    @POST("user/v1/signup")
    Call<Map<String, String>> signUp(@Body Map<String, String> account);

    @POST("user/v1/signin")
    Call<Map<String, String>> signIn(@Body Map<String, String> credentials);

    @POST("user/v1/password/reset")
    Call<Void> resetPassword(@Body Map<String, String> email);

    @POST("user/v1/signout")
    Call<Void> signOut();

    @GET("user/v1/profile")
    Call<DcpProfile> getProfile();

    @PUT("user/v1/profile")
    Call<DcpProfile> updateProfile(@Body DcpProfile profile);

    @GET("user/v1/households/{householdId}/members")
    Call<HouseHoldMemberBody> getMembers(@Path("householdId") String householdId);

    @POST("user/v1/households/{householdId}/members")
    Call<HouseHoldMemberBody> createMembers(@Path("householdId") String householdId, @Body HouseHoldMemberBody body);

    /**
     * Updates a member by its functional id alone, whereas deleting one also needs the household
     * id.
     */
    @PUT("user/v1/members/{functionalId}")
    Call<Void> updateMember(@Path("functionalId") String functionalId, @Body HouseHoldMember member);

    @DELETE("user/v1/households/{householdId}/members/{functionalId}")
    Call<Void> deleteMember(@Path("householdId") String householdId, @Path("functionalId") String functionalId);

    /**
     * Reads measures one page at a time, so a caller asks again with another page index for the
     * next slice. The since timestamp is passed as a query parameter.
     */
    @GET("user/v1/households/{householdId}/measures")
    Call<MeasureResponseBody> getMeasures(@Path("householdId") String householdId, @Query("since") long timestamp,
                                          @Query("page") int pageIndex, @Query("size") int pageSize);

    /**
     * Measures are created under a profile id but read back per household.
     */
    @POST("user/v1/profiles/{profileId}/measures")
    Call<MeasureBody> createMeasures(@Path("profileId") String profileId, @Body MeasureBody body);

    @DELETE("user/v1/measures/{functionalId}")
    Call<Void> deleteMeasure(@Path("functionalId") String functionalId);

    @POST("user/v1/products")
    Call<Product> createProduct(@Body Product product);

    /**
     * Returns no body, unlike createProduct, which returns a Product.
     */
    @PUT("user/v1/products/{functionalId}")
    Call<Void> updateProduct(@Path("functionalId") String functionalId, @Body Product product);

    @DELETE("user/v1/products/{functionalId}")
    Call<Void> deleteProduct(@Path("functionalId") String functionalId);
}
