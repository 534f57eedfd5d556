/*
 * Represents one point-history entry for a member card: its type, date, point count, amount,
 * merchant and reference, plus optional links to an adjustment, bonus or expiry document. Fields
 * are plain @Expose properties except dateFormat, which getTanggal uses to render docDate as text.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Transaction {
    /**
     * These are the known values for type; setType accepts any string, and nothing here checks it
     * against them.
     */
    public static final String TYPE_EARN = "EARN";
    public static final String TYPE_REDEEM = "REDEEM";
    public static final String TYPE_ADJUST = "ADJUST";
    public static final String TYPE_BONUS = "BONUS";
    public static final String TYPE_EXPIRED = "EXPIRED";
    @Expose
    private int id;
    @Expose
    private MemberCard memberCard;
    @Expose
    private Merchant merchant;
    @Expose
    private Reference ref;
    @Expose
    private String type;
    @Expose
    private Date docDate;
    @Expose
    private long point;
    @Expose
    private BigDecimal amount;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * adjRef, bonusRef and expPointRef are independent fields; this class does not tie which one
     * is set to the value of type.
     */
    @Expose
    private AdjustmentPoint adjRef;
    /**
     * Stored beside adjRef as a separate int; nothing in this class reads the two together.
     */
    @Expose
    private int adjRef_listIndex;
    @Expose
    private BonusPoint bonusRef;
    @Expose
    private ExpiredPoint expPointRef;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(MemberCard memberCard) {
        this.memberCard = memberCard;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public Reference getRef() {
        return ref;
    }

    public void setRef(Reference ref) {
        this.ref = ref;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Formats docDate as yyyy.MM.dd. docDate must be set first, because formatting a null Date
     * throws NullPointerException.
     */
    public String getTanggal() {
        return dateFormat.format(docDate);
    }

    public AdjustmentPoint getAdjRef() {
        return adjRef;
    }

    public void setAdjRef(AdjustmentPoint adjRef) {
        this.adjRef = adjRef;
    }

    public int getAdjRef_listIndex() {
        return adjRef_listIndex;
    }

    public void setAdjRef_listIndex(int adjRef_listIndex) {
        this.adjRef_listIndex = adjRef_listIndex;
    }

    public BonusPoint getBonusRef() {
        return bonusRef;
    }

    public void setBonusRef(BonusPoint bonusRef) {
        this.bonusRef = bonusRef;
    }

    public ExpiredPoint getExpPointRef() {
        return expPointRef;
    }

    public void setExpPointRef(ExpiredPoint expPointRef) {
        this.expPointRef = expPointRef;
    }
}
