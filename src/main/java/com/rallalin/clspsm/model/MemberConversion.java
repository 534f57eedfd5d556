/*
 * Pairs a Member with a Conversion so both travel as one serialized object.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

public class MemberConversion {
    @Expose
    private Member member;
    @Expose
    private Conversion conversion;

    /**
     * Leaves both fields null; the two-argument form sets both in one step.
     */
    public MemberConversion() {
    }
    public MemberConversion(Member member, Conversion conversion) {
        this.member = member;
        this.conversion = conversion;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Conversion getConversion() {
        return conversion;
    }

    public void setConversion(Conversion conversion) {
        this.conversion = conversion;
    }
}
