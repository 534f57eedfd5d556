package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

/**
 * Answer to an approval (status 1) or a rejection (status 2).
 */
public class AuthorizationRequestStatus extends BaseModel {
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }
}
