/*
 * Builds a Retrofit client with a fixed base URL and a Gson converter for request and response
 * bodies.
 */
package com.alleza.giraffesdk.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    /**
     * Retrofit requires the base URL to end with a slash so relative endpoint paths resolve under
     * it.
     */
    private static final String BASE_URL = "https://api.sample-backend.example/";

    public void init() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }
}
