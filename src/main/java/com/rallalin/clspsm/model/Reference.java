/*
 * Sales document parsed from JSON. It links the client, merchant and member card with the item
 * lines and the totals.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Sales document behind an EARN or REDEEM transaction.
 */
public class Reference {
    @Expose
    private String docNum;
    @Expose
    private String type;
    @Expose
    private Date docDate;
    @Expose
    private Client client;
    @Expose
    private Merchant merchant;
    @Expose
    private MemberCard memberCard;
    @Expose
    private List<RefLine> lines;
    /**
     * The totals are taken as sent. Nothing here sums the lines to check them.
     */
    @Expose
    private long totalQuantity;
    @Expose
    private BigDecimal totalAmount;

    public String getDocNum() {
        return docNum;
    }

    public String getType() {
        return type;
    }

    /**
     * type is the only field with a setter, so it is the only value that can be changed after
     * parsing.
     */
    public void setType(String type) {
        this.type = type;
    }

    public Date getDocDate() {
        return docDate;
    }

    public Client getClient() {
        return client;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public List<RefLine> getLines() {
        return lines;
    }

    public long getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
