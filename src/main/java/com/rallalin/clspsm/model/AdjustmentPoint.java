/*
 * Gson reads only the @Expose fields, as clsApplication configures it. None of the three fields
 * has a setter, so their values come from parsing.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

/**
 * Point adjustment document, the type held in Transaction.adjRef.
 */
public class AdjustmentPoint {
    @Expose
    private String docNum;
    @Expose
    private Merchant merchant;
    @Expose
    private String remarks;

    public String getDocNum() {
        return docNum;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public String getRemarks() {
        return remarks;
    }
}
