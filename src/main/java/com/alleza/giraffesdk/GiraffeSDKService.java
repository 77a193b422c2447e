/*
 * Declares the HTTP endpoints the SDK calls through Retrofit: login, registration and a JWT fetch,
 * plus three posts that send events, properties and voucher claims with the api key and access
 * token as headers.
 */
package com.alleza.giraffesdk;

import com.alleza.giraffesdk.models.Event;
import com.alleza.giraffesdk.models.JWT;
import com.alleza.giraffesdk.models.LoginUser;
import com.alleza.giraffesdk.models.NewUser;
import com.alleza.giraffesdk.models.NewUserResponse;
import com.alleza.giraffesdk.models.Property;
import com.alleza.giraffesdk.models.UserResponse;
import com.alleza.giraffesdk.models.Voucher;
import com.alleza.giraffesdk.models.VoucherResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface GiraffeSDKService {
    /*
        Auth
     */
    @POST("/auth/login")
    Call<UserResponse> loginUser(@Body LoginUser user);

    @POST("/auth/register")
    Call<NewUserResponse> createNewUser(@Body NewUser newUser);

    @GET("/user/jwt")
    Call<JWT> getJWT();

    /*
        Add Events
     */
    @POST("/events/add")
    Call<Event> addEvent(@Header("apiKey") String apiKey, @Header("access_token") String token, @Body RequestBody body);

    /*
    Add Properties
     */
    @POST("/properties/add")
    Call<Property> addProperty(@Header("apiKey") String apiKey, @Header("access_token") String token, @Body RequestBody body);

    /*
        Add Voucher Request
     */
    @POST("/voucher/claim")
    Call<VoucherResponse> addVoucher(@Header("apiKey") String apiKey, @Header("access_token") String token, @Body Voucher voucher);

}
