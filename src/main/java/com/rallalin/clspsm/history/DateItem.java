/*
 * A list entry carrying a date label, which HistoryAdapter renders as a header row.
 */
package com.rallalin.clspsm.history;

public class DateItem extends ListItem{
    private String tanggal;

    public String getTanggal() {
        return tanggal;
    }

    public DateItem(String tanggal) {
        this.tanggal = tanggal;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
