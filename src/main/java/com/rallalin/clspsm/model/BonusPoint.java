/*
 * Carries one bonus-point document as plain serializable fields: prefix, digitDocNum, document
 * number and date, the member card credited, the point count, remarks and the merchant. Every
 * field has @Expose and a plain getter and setter, and no validation or derivation happens here.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class BonusPoint {
    @Expose
    private String prefix;
    /**
     * prefix, digitDocNum and docNum are stored independently; nothing in this class builds docNum
     * from the other two, so callers must keep them consistent.
     */
    @Expose
    private int digitDocNum;
    @Expose
    private String docNum;
    @Expose
    private Date docDate;
    @Expose
    private MemberCard memberCard;
    /**
     * Held as a long, which gives more range than an int; no sign or range check is made.
     */
    @Expose
    private long point;
    @Expose
    private String remarks;
    @Expose
    private Merchant merchant;

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(MemberCard memberCard) {
        this.memberCard = memberCard;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getDigitDocNum() {
        return digitDocNum;
    }

    public void setDigitDocNum(int digitDocNum) {
        this.digitDocNum = digitDocNum;
    }
}
