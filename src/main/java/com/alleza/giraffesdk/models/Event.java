/*
 * Model whose Gson form is an object with one "value" key holding the given JSON object unchanged.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class Event {
    @SerializedName("value") private JsonObject mProperties;

    public Event(JsonObject properties){
        mProperties = properties;
    }

    public JsonObject Properties(){
        return mProperties;
    }
}
