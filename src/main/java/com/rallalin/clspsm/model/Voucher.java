/*
 * Voucher that Gson reads from the summary or transfer answer. RestVoucherFragment.postTransfer
 * sends its code as a query parameter.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.math.BigDecimal;
import java.util.Date;

public class Voucher extends BaseModel {
    @Expose
    private String code;
    @Expose
    private BigDecimal amount;
    @Expose
    private Date activeUntil;

    public String getCode() {
        return code;
    }

    /**
     * code is the only settable field, and it is the value postTransfer puts into the URL.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Date getActiveUntil() {
        return activeUntil;
    }
}
