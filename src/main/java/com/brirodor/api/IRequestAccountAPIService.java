/*
 * Retrofit service for the account's device endpoints. Each method returns an unexecuted Call that
 * the caller must enqueue or execute, and each one sends the token in the X-Auth-Token header.
 * Lookup by name, fetch by id and creation are separate requests.
 */
package com.brirodor.api;

import com.brirodor.model.CreateDeviceModel;
import com.brirodor.model.CreateSipAccountModel;
import com.brirodor.model.CreateSipAccountRequestData;
import com.brirodor.model.GetDeviceModel;
import com.brirodor.model.GetSipAccountModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IRequestAccountAPIService {
    @GET("/v2/accounts/{accId}/devices/{deviceid}")
    Call<GetSipAccountModel> getSipAccount(@Path(value = "accId") String accId,
                                           @Path(value = "deviceid") String deviceId,
                                           @Header("X-Auth-Token") String apiToken);

    /**
     * Unlike the other three, this path has no leading slash, so Retrofit resolves it against the
     * base URL's path, not the host root. sipName is sent as the filter_name query parameter.
     */
    @GET("v2/accounts/{accId}/devices")
    Call<GetDeviceModel> getDeviceId(@Path(value = "accId") String accId,
                                     @Query(value = "filter_name") String sipName,
                                     @Header("X-Auth-Token") String apiToken);


    @Headers("Content-Type:application/json")
    @PUT("/v2/accounts/{accId}/devices/")
    Call<CreateSipAccountModel> createSipAccount(@Path(value = "accId") String accId,
                                                 @Header("X-Auth-Token") String apiToken,
                                                 @Body CreateSipAccountRequestData data);


    /**
     * Same PUT endpoint as the overload above; only the body type differs. Retrofit's configured
     * converter serialises whichever model is passed.
     */
    @Headers("Content-Type:application/json")
    @PUT("/v2/accounts/{accId}/devices/")
    Call<CreateSipAccountModel> createSipAccount(@Path(value = "accId") String accId,
                                                 @Header("X-Auth-Token") String apiToken,
                                                 @Body CreateDeviceModel data);

}
