package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.util.Date;

/**
 * A news item of a member; the list groups it by startDate.
 */
public class News extends BaseModel {
    @Expose
    private String description;
    @Expose
    private Date startDate;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
