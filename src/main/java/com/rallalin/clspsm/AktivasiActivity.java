/*
 * Collects an email address and asks a headless RestMemberFragment to activate that member, then
 * reacts to the fragment's callbacks. onCreate finds the fragment by a fixed tag and adds it only
 * when absent, and the button looks it up again at click time. onPreExecute shows the progress
 * dialog and onPostGetMember hides it. It then either passes the error to handleError or shows a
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

public class AktivasiActivity extends BaseNetActivity implements RestMemberFragment.TaskCallBacks {
    private static final String LOG_TAG = "AktivasiActivity";
    /**
     * Tag under which the fragment is registered; the lookup in onCreate and the one in the click
     * listener must use this same value.
     */
    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT";
    private EditText mEmail;
    private Button mActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aktivasi);

        mEmail = findViewById(R.id.email);
        mActive = findViewById(R.id.active);

        // After the activity is recreated, the fragment manager already holds the fragment, so
        // only a first start adds one; adding it every time would leave two fragments under one
        // tag.
        RestMemberFragment restMemberFragment = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
        if (restMemberFragment == null) {
            restMemberFragment = RestMemberFragment.newInstance(MEMBER_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(restMemberFragment, MEMBER_FRAGMENT).commit();
        }

        mActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestMemberFragment restMemberFragment = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
                // The isRunning check ignores taps while a request is in flight, rather than
                // queueing a second activation; the email text is sent as typed, so it may be
                // empty.
                if (restMemberFragment != null && !restMemberFragment.isRunning()) {
                    restMemberFragment.aktivasiMember(String.valueOf(mEmail.getText()));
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
     * Create and update results do nothing here; this screen handles its activation outcome only
     * in onPostGetMember.
     */
    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {

    }

    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member member) {
        // Hiding first means both the error path and the success path leave no progress dialog on
        // screen.
        hideDialog();

        if (errorInfo != null) {
            handleError(LOG_TAG,errorInfo);
            return;
        }

        // If errorInfo and member are both null, nothing is shown after the dialog hides.
        if (member != null) {
            AlertDialog.Builder aktivasiSukses = new AlertDialog.Builder(this);
            aktivasiSukses.setMessage(getResources().getString(R.string.please_checkemail));
            aktivasiSukses.setPositiveButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(AktivasiActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so pressing Back on the
                    // login screen does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            // Not cancelable, so the only way out is OK, which always opens the login screen.
            aktivasiSukses.setCancelable(false);
            AlertDialog ad = aktivasiSukses.create();
            ad.show();
        }

    }

}
