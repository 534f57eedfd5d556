/*
 * Card data that Gson reads from the server, nested in a Member's card list and in a Reference. It
 * has getters only, so nothing here changes a card after it is parsed.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.util.Date;

/**
 * One card of a member; status "ACTIVE" marks the cards that are shown.
 */
public class MemberCard extends BaseModel {
    @Expose
    private String cardNo;
    @Expose
    private String status;
    @Expose
    private MasterMemberCard cardType;
    /**
     * A long, so a missing JSON value reads as 0, not null.
     */
    @Expose
    private long point;
    @Expose
    private long expiredPoint;
    @Expose
    private Date expiredPointDate;

    public String getCardNo() {
        return cardNo;
    }

    public String getStatus() {
        return status;
    }

    public MasterMemberCard getCardType() {
        return cardType;
    }

    public long getPoint() {
        return point;
    }

    public long getExpiredPoint() {
        return expiredPoint;
    }

    public Date getExpiredPointDate() {
        return expiredPointDate;
    }
}
