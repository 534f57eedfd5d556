/*
 * Describes a card type by its name and a default-card flag, on top of BaseModel.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

public class MasterMemberCard extends BaseModel{

    /**
     * CardItem.getType compares card names with this value using case-sensitive equals.
     */
    public static final String CARD_1 = "Planet Surf";


    @Expose
    private boolean defaultCard;
    @Expose
    private String cardName;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }
}
