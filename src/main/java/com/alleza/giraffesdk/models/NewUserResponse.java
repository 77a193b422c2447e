/*
 * Gson model for the reply to creating a user: a token, its expires value, and nested user.auth
 * credentials. Only fields marked with Expose take part when Gson is configured to require it.
 */
package com.alleza.giraffesdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewUserResponse {
    @SerializedName("expires") @Expose
    public long expires;
    @SerializedName("user") @Expose
    public User user;
    @SerializedName("token") @Expose
    public String token;

    public class User {

        @SerializedName("auth") @Expose
        public Auth auth;

        public class Auth {

            /**
             * Read from the JSON key "user", whereas UserResponse fills its same-named field from
             * "id".
             */
            @SerializedName("user") @Expose
            public String user;
            @SerializedName("username") @Expose
            public String username;
            @SerializedName("password") @Expose
            public String password;

        }
    }
}
