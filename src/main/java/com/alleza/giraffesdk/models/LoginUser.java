/*
 * Gson body carrying a username and password; there are no getters, so Gson reads the private
 * fields reflectively.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.annotations.SerializedName;

public class LoginUser {
    @SerializedName("username") private String mUsername;
    @SerializedName ("password") private String mPassword;

    public LoginUser(String username, String password){
        mUsername = username;
        mPassword = password;
    }
}
