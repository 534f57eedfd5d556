/*
 * Button callbacks for ConfirmDialog, with and without a request id.
 */
package com.rallalin.clspsm;

public interface ConfirmHandler {
    public void onClickOk(String reqId);
    public void onClickCancel(String reqId);
    public void onClickOk();
    public void onClickCancel();
}
