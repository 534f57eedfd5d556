/*
 * Collects an email address and asks a headless RestMemberFragment to start a password reset, then
 * reacts to the fragment's callbacks. onCreate adds the fragment under a fixed tag only when
 * absent. The submit button looks it up at click time and sends a request only if none is running.
 * onPostGetMember hides the progress dialog shown by onPreExecute. It then shows a member-pending
 * alert for error code 400, passes other errors to handleError, or on success shows a
 * non-cancelable alert whose OK restarts the app at LoginActivity.
 */
package com.rallalin.clspsm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.net.BaseNetActivity;
import com.rallalin.clspsm.net.RestMemberFragment;

public class ForgotPasswordActivity extends BaseNetActivity implements RestMemberFragment.TaskCallBacks {
    private static final String LOG_TAG = "ForgotPasswordActivity";
    /**
     * Must match in onCreate and in the click listener, which look the fragment up by this tag.
     */
    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT";
    private EditText mEmail;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mEmail = findViewById(R.id.email);
        // The submit button uses the id "active" in this layout.
        mSubmit = findViewById(R.id.active);

        // On recreation the fragment manager already holds the fragment, so only a first start
        // adds one, which avoids two fragments under one tag.
        RestMemberFragment restMemberFragment = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
        if (restMemberFragment == null) {
            restMemberFragment = RestMemberFragment.newInstance(MEMBER_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(restMemberFragment, MEMBER_FRAGMENT).commit();
        }

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestMemberFragment restMemberFragment = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
                // Taps while a request is running are ignored; the email is sent as typed, even
                // when empty.
                if (restMemberFragment != null && !restMemberFragment.isRunning()) {
                    restMemberFragment.forgotPasswordMember(String.valueOf(mEmail.getText()));
                }
            }
        });

    }

    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
        showDialog();
    }

    /**
     * Create and update results are unused here; this screen handles its reset outcome only in
     * onPostGetMember.
     */
    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member member) {
        // Hidden before branching, so no path leaves the progress dialog up.
        hideDialog();

        if (errorInfo != null) {
            // A 400 error gets the member-pending message through alert instead of the generic
            // handleError, and any other code goes to handleError.
            if (errorInfo.getCode() == 400) {
                alert(LOG_TAG, getResources().getString(R.string.member_pending));
            } else {
                handleError(LOG_TAG,errorInfo);
            }
            return;
        }

        // With no error and a null member, nothing is shown.
        if (member != null) {
            AlertDialog.Builder forgotSukses = new AlertDialog.Builder(this);
            forgotSukses.setMessage(getResources().getString(R.string.please_forgot_checkemail));
            forgotSukses.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the back stack, so Back from the login screen
                    // does not return to this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            // Not cancelable, so OK is the only way out and it always opens the login screen.
            forgotSukses.setCancelable(false);
            AlertDialog ad = forgotSukses.create();
            ad.show();
        }

    }

}
