package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.math.BigDecimal;

/**
 * Count and total amount of a member's vouchers; a new one formats as 0.
 */
public class SummaryVoucher {
    @Expose
    private long quantity;
    @Expose
    private BigDecimal amount = BigDecimal.ZERO;

    public long getQuantity() {
        return quantity;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
