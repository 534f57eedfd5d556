/*
 * A server entity carrying only an image path, filled in by Gson.
 */
package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

public class Advert extends BaseModel {
    @Expose
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }
}
