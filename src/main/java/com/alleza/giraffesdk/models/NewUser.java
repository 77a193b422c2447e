/*
 * Gson body for creating a user, with "username" and "password" keys and getters that return the
 * constructor arguments.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.annotations.SerializedName;

public class NewUser {
    @SerializedName("username") private String mUsername;
    @SerializedName("password") private String mPassword;

    public NewUser(String username, String password){
        mUsername = username;
        mPassword = password;
    }

    public String Username() { return mUsername; }

    public String Password() { return mPassword; }
}
