/*
 * Holds a token string and its expiry number, which Gson maps to the JSON fields token and
 * expires; both are set once when the object is built.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.annotations.SerializedName;

public class JWT {
    @SerializedName("token") private String mToken;
    @SerializedName("expires") private long mExpires;

    public JWT(String token, long expires){
        mToken = token;
        mExpires = expires;
    }

    public String getToken(){
        return mToken;
    }

    public long getExpires(){
        return mExpires;
    }
}
