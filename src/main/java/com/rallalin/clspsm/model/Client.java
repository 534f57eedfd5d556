/*
 * Gson maps the nested merchant object and the description. Only the description has a setter, so
 * it alone can be changed after parsing.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

/**
 * A store of a merchant.
 */
public class Client extends BaseModel {
    @Expose
    private Merchant merchant;
    @Expose
    private String description;

    public Merchant getMerchant() {
        return merchant;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
