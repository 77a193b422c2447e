/*
 * Gson body wrapping a single voucher code under the "code" key.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.annotations.SerializedName;

public class Voucher {
    @SerializedName("code") private String mCode;

    public Voucher(String code){
        mCode = code;
    }

    public String Code(){
        return mCode;
    }
}
