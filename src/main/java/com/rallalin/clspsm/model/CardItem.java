/*
 * Wraps a member card and its member, optionally with a voucher summary and a Conversion, as one
 * entry in a card list typed through ListCard.getType.
 */
package com.rallalin.clspsm.model;

public class CardItem extends ListCard {
    private MemberCard memberCard;
    private Member member;

    private SummaryVoucher summaryVoucher;
    private Conversion conversion;

    /**
     * This form leaves summaryVoucher and conversion null; conversion can be filled later through
     * setConversion, but summaryVoucher has no setter.
     */
    public CardItem(MemberCard memberCard, Member member) {
        this.memberCard = memberCard;
        this.member = member;
    }

    public CardItem(MemberCard memberCard, Member member, SummaryVoucher summaryVoucher, Conversion conversion) {
        this.memberCard = memberCard;
        this.member = member;
        this.summaryVoucher = summaryVoucher;
        this.conversion = conversion;
    }

    public MemberCard getMemberCard() { return memberCard; }
    public Member getMember() { return member; }
    public SummaryVoucher getSummaryVoucher() { return summaryVoucher; }
    public Conversion getConversion() { return conversion; }

    public void setConversion(Conversion conversion) {
        this.conversion = conversion;
    }

    @Override
    public int getType() {
        // The lookup dereferences memberCard, its card type and the card name, so a null anywhere
        // in that chain throws NullPointerException.
        if( getMemberCard().getCardType().getCardName().equals(MasterMemberCard.CARD_1) ){
            return ListCard.CARD_PLANET_SURF;
        }
        return ListCard.CARD_PLANET_SURF;
    }
}
