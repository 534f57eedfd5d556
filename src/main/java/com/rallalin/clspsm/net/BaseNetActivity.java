/*
 * Base activity that gives screens a shared blocking progress spinner and alert dialogs for
 * network work. The spinner is built once in onCreate. Subclasses show and hide it around
 * requests, and it is dismissed automatically when the activity pauses or finishes. handleError
 * turns an ErrorInfo from the fragment layer into a user-facing alert, and an HTTP 401 sends the
 * user on to the login screen.
 */
package com.rallalin.clspsm.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.rallalin.clspsm.LoginActivity;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.model.ErrorInfo;

public class BaseNetActivity extends AppCompatActivity {
    /**
     * Created in onCreate through initDialog; the null checks below cover calls made before that
     * has run.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps leave it showing; hideDialog
     * or the lifecycle overrides must close it.
     */
    public void initDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Waiting....");
        progressDialog.setCancelable(false);
    }

    public void showDialog(){
        if(progressDialog != null){
            progressDialog.show();
        }
    }

    /**
     * The new message stays set, so a later showDialog() with no arguments reuses it instead of
     * the default text.
     */
    public void showDialog(String msg){
        if(progressDialog != null){
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    public void hideDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog from staying attached to a window that is going away;
        // nothing shows it again on resume.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        super.onPause();

    }

    @Override
    public void finish() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        super.finish();
    }

    /**
     * Logs at error level and prefixes the alert text with "Error: "; otherwise it behaves like
     * alert.
     */
    public void complain(String tag, String message) {
        Log.e(tag, "**** iReap Pro Error: " + message);
        alert(tag, "Error: " + message);
    }

    public void alert(String tag, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(tag, "Showing alert dialog: " + message);
        // If showing the dialog fails, the exception is logged under the class name and not passed
        // on to the caller.
        try {
            bld.create().show();
        }catch (Exception ex) {
            Log.e(getClass().getName(),"exception", ex);
        }
    }

    public void alert(String tag, String title, String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setTitle(title);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(tag, "Showing alert dialog: " + message);
        try {
            bld.create().show();
        }catch (Exception ex) {
            Log.e(getClass().getName(),"exception", ex);
        }
    }

    /**
     * Code 0 comes from getErrorInfo when no response came back at all, and code 1 from the request
     * listeners when the body could not be read. Only 0 and 400 use local string resources;
     * 409, 500 and any other code show the server's own message.
     */
    public void handleError(String tag, ErrorInfo errorInfo) {
        if(errorInfo.getCode() == 0) {
            alert(tag, this.getString(R.string.error_network));
        }else if(errorInfo.getCode() == 400){
            alert(tag, this.getString(R.string.error_badrequest));
        }else if(errorInfo.getCode() == 409){
            alert(tag, errorInfo.getExceptionMessage());
        }else if(errorInfo.getCode() == 401){
            AlertDialog.Builder bld = new AlertDialog.Builder(this);
            bld.setTitle("Oooppss");
            bld.setMessage("Your limit had expired");
            bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(BaseNetActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
            bld.setCancelable(false);

            AlertDialog alert = bld.create();
            alert.show();
        }else if(errorInfo.getCode() == 500) {
            alert(tag, errorInfo.getExceptionMessage());
        }else{
            alert(tag, errorInfo.getExceptionMessage());
        }
    }
}
