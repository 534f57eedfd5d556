/*
 * One entry of a Reference's line list, read-only once Gson has parsed it.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.math.BigDecimal;

public class RefLine {
    @Expose
    private String itemCode;
    @Expose
    private String itemDescription;
    @Expose
    private long quantity;
    /**
     * The money values are BigDecimal, so a field missing from the JSON stays null, while quantity
     * reads as 0. Code that formats these values must allow for null.
     */
    @Expose
    private BigDecimal price;
    @Expose
    private BigDecimal amount;
    @Expose
    private BigDecimal tax;
    @Expose
    private BigDecimal discount;
    @Expose
    private String notes;

    public String getItemCode() {
        return itemCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public long getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public String getNotes() {
        return notes;
    }
}
