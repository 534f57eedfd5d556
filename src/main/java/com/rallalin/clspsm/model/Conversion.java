/*
 * Holds a merchant's conversion values as two pairs, earningAmount with earningPoint and
 * redeemAmount with redeemPoint. All fields are @Expose plain properties, and nothing here
 * computes a rate or checks that an amount is non-zero.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

public class Conversion {
    @Expose
    private Merchant merchant;
    /**
     * BigDecimal keeps amounts exact; the amounts are null until set, unlike the long point
     * fields, which default to 0.
     */
    @Expose
    private BigDecimal earningAmount;
    @Expose
    private long earningPoint;
    @Expose
    private BigDecimal redeemAmount;
    @Expose
    private long redeemPoint;

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public BigDecimal getEarningAmount() {
        return earningAmount;
    }

    public void setEarningAmount(BigDecimal earningAmount) {
        this.earningAmount = earningAmount;
    }

    public long getEarningPoint() {
        return earningPoint;
    }

    public void setEarningPoint(long earningPoint) {
        this.earningPoint = earningPoint;
    }

    public BigDecimal getRedeemAmount() {
        return redeemAmount;
    }

    public void setRedeemAmount(BigDecimal redeemAmount) {
        this.redeemAmount = redeemAmount;
    }

    public long getRedeemPoint() {
        return redeemPoint;
    }

    public void setRedeemPoint(long redeemPoint) {
        this.redeemPoint = redeemPoint;
    }
}
