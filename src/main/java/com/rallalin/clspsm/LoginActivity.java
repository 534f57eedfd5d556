/*
 * Runs sign-in as a chain of callbacks from two network fragments. onPostGetTokenAndRefreshToken
 * stores the token and asks the member fragment for the member by the typed email. onPostGetMember
 * stores the member and sends updateTokenFCMInMember. onPostUpdateMember opens the main screen.
 * The "token" and "member" entries of the private "model" preferences are the state these steps
 * share, and their presence on start decides whether the form is shown at all. onPreExecute shows
 * a progress dialog, and each result callback hides it again.
 */
package com.rallalin.clspsm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.Token;
import com.rallalin.clspsm.net.BaseNetActivity;
import com.rallalin.clspsm.net.RestMemberFragment;
import com.rallalin.clspsm.net.RestTokenFragment;

/**
 * Sign-in screen and launcher. A stored token and member skip the form. Signing in gets a token,
 * loads the member, registers this device's push token and opens MainActivity.
 */
public class LoginActivity extends BaseNetActivity
        implements RestTokenFragment.TaskCallBacks, RestMemberFragment.TaskCallBacks {
    private static final String LOG_TAG = "LoginActivity";
    /**
     * Tags under which the fragment manager finds the two network fragments again, including after
     * the activity is recreated.
     */
    private static final String TOKEN_FRAGMENT = "TOKEN_FRAGMENT";
    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT";

    private EditText mEmail;
    private EditText mPassword;
    private clsApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (clsApplication) getApplication();

        SharedPreferences prefs = getSharedPreferences("model", Context.MODE_PRIVATE);
        // Both entries are required, because the token is stored before the member is fetched. A
        // sign-in that stopped after the token step leaves only "token", and the form is still
        // shown.
        if (prefs.contains("token") && prefs.contains("member")) {
            openMain();
            // Returns before setContentView, so on this path the form views and fragments are
            // never created.
            return;
        }

        setContentView(R.layout.activity_login);
        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
        Button mLogin = findViewById(R.id.login);
        TextView mRegister = findViewById(R.id.register);
        TextView mAktivasi = findViewById(R.id.aktivasi);
        TextView mForgot = findViewById(R.id.forgot);

        // Only the token fragment is checked, since both fragments are added in the same
        // transaction. On recreation the restored fragments are reused instead of being added
        // twice.
        if (getSupportFragmentManager().findFragmentByTag(TOKEN_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(RestTokenFragment.newInstance(TOKEN_FRAGMENT), TOKEN_FRAGMENT)
                    .add(RestMemberFragment.newInstance(MEMBER_FRAGMENT), MEMBER_FRAGMENT)
                    .commit();
        }

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RestTokenFragment fragment = (RestTokenFragment) getSupportFragmentManager().findFragmentByTag(TOKEN_FRAGMENT);
                // The fragment can still be null right after onCreate, because commit() runs
                // asynchronously. Taps while a token request is running are ignored, so repeated
                // taps send a single request.
                if (fragment != null && !fragment.isRunning()) {
                    // The email is trimmed; the password is sent exactly as typed.
                    fragment.getToken(String.valueOf(mEmail.getText()).trim(), String.valueOf(mPassword.getText()));
                }
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        mAktivasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, AktivasiActivity.class));
            }
        });
        mForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task means back from MainActivity does not return to the sign-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
        showDialog();
    }

    @Override
    public void onPostGetTokenAndRefreshToken(ErrorInfo errorInfo, Token token) {
        hideDialog();
        if (errorInfo != null && errorInfo.getCode() == 400) {
            // Wrong credentials and pending members both get 400 from the auth server.
            alert(LOG_TAG, getString(R.string.text_login_failed));
        } else if (errorInfo != null) {
            // Every error other than 400 goes to the shared handleError.
            handleError(LOG_TAG, errorInfo);
        } else if (token != null) {
            // commit() so the member request below already finds the token.
            getSharedPreferences("model", Context.MODE_PRIVATE).edit()
                    .putString("token", app.getGson().toJson(token)).commit();
            // The member is looked up by the email typed in the form, not by anything carried in
            // the token.
            RestMemberFragment fragment = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
            fragment.findMemberByEmail(String.valueOf(mEmail.getText()).trim());
        }
    }

    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member member) {
        hideDialog();
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        } else if (member == null) {
            alert(LOG_TAG, getString(R.string.text_member_notfound));
        } else {
            getSharedPreferences("model", Context.MODE_PRIVATE).edit()
                    .putString("member", app.getGson().toJson(member)).commit();
            RestMemberFragment fragment = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
            // The result of this request arrives in onPostUpdateMember.
            fragment.updateTokenFCMInMember(member);
        }
    }

    /**
     * The push token is registered or not; either way the member is signed in.
     */
    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {
        hideDialog();
        if (errorInfo != null) {
            Log.e(LOG_TAG, "push token not registered: " + errorInfo.getExceptionMessage());
        }
        // Runs after a failed update too, because the token and member are already stored by then.
        openMain();
    }

    /**
     * Only registration creates members; this screen never calls createMember, so the callback is
     * empty.
     */
    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {}
}
