/*
 * Parsed voucher reply of three strings; VoucherJob posts it on EventBus after a 200 status.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherResponse {
    @SerializedName("error") @Expose
    public String error;
    @SerializedName("key") @Expose
    public String key;
    @SerializedName("payload") @Expose
    public String payload;
}
