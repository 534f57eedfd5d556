/*
 * Base class for notification list rows; each subclass returns one of these type codes.
 */
package com.rallalin.clspsm.notification;

public abstract class ListItemNotification {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_NOTIFICATION = 1;

    public abstract int getType();
}
