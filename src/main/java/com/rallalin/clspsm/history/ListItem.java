/*
 * Base type for history list entries; getType returns one of the two constants, which
 * HistoryAdapter uses directly as view types.
 */
package com.rallalin.clspsm.history;

public abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TRANSACTION = 1;

    abstract public int getType();
}
