/*
 * Holds the text of one date header for the notification list; getType reports TYPE_DATE so the
 * adapter shows it as a header.
 */
package com.rallalin.clspsm.notification;

public class DateItemNotification extends ListItemNotification {
    private String tanggal;

    public String getTanggal() {
        return tanggal;
    }

    public DateItemNotification(String tanggal) { this.tanggal = tanggal;}

    @Override
    public int getType() {
        return TYPE_DATE;
    }
}
