/*
 * Model with the same shape as Event: one "value" key holding the supplied JSON object, returned
 * by Properties.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Property {
    @SerializedName("value") private JsonObject mProperties;

    public Property(JsonObject properties){
        mProperties = properties;
    }

    public JsonObject Properties(){
        return mProperties;
    }
}
