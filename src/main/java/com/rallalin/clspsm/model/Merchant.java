/*
 * Merchant named on a Reference. Only its name is exposed, and it is read-only.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

public class Merchant extends BaseModel {
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
