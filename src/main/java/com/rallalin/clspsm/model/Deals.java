/*
 * A deal as parsed by the app's Gson: title, description, banner and detail image paths, and a
 * validity period. Dates are read in clsApplication.DATE_FORMAT. A date missing from the JSON
 * stays null, which PromoDialog checks before formatting the period. Deals also travel between
 * screens as JSON through the same Gson, so only @Expose fields survive that trip.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;
import java.util.Date;

public class Deals extends BaseModel {
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String imageBannerPath;
    @Expose
    private String imageDetailPath;
    @Expose
    private Date startDate;
    @Expose
    private Date endDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageBannerPath() {
        return imageBannerPath;
    }

    public void setImageBannerPath(String imageBannerPath) {
        this.imageBannerPath = imageBannerPath;
    }

    public String getImageDetailPath() {
        return imageDetailPath;
    }

    public void setImageDetailPath(String imageDetailPath) {
        this.imageDetailPath = imageDetailPath;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
