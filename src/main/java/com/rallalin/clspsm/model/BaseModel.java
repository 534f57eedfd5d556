package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

/**
 * Server entity with a numeric id.
 */
public class BaseModel {
    @Expose
    private long id;

    public long getId() {
        return id;
    }
}
