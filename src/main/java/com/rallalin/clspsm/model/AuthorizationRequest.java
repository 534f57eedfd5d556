package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.math.BigDecimal;

/**
 * A store's request to redeem points of a card, waiting for the member's approval.
 */
public class AuthorizationRequest extends BaseModel {
    @Expose
    private Client client;
    @Expose
    private BigDecimal amount;
    @Expose
    private long point;
    @Expose
    private String docNum;

    public Client getClient() {
        return client;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public long getPoint() {
        return point;
    }

    public String getDocNum() {
        return docNum;
    }
}
