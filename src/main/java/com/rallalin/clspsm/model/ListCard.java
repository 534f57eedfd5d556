/*
 * Base for card-list entries, each of which reports a view type through getType.
 */
package com.rallalin.clspsm.model;

public abstract class ListCard {
    public static final int CARD_PLANET_SURF = 0;

    public abstract int getType();
}
