package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

/**
 * OAuth token pair kept as JSON under "token" in the "model" preferences.
 */
public class Token {
    @Expose
    private String access_token;
    @Expose
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
