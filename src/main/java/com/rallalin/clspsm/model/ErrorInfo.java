package com.rallalin.clspsm.model;

import com.google.gson.annotations.Expose;

/**
 * Error answer of the server, also built locally: code is the HTTP status, 0 for no response, 1 for an unreadable body.
 */
public class ErrorInfo {
    @Expose
    private int code;
    @Expose
    private String url;
    @Expose
    private String exceptionMessage;
    @Expose
    private String internalMessage;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public void setInternalMessage(String internalMessage) {
        this.internalMessage = internalMessage;
    }
}
