/*
 * Collects name, email, birth date, gender and password, checks them locally, and sends a new
 * Member through a RestMemberFragment. The birth date comes from a DatePickerFragment and is kept
 * in birthDate, which register reads; the text field only displays it. onPostCreateMember either
 * reports the error or shows a message that cannot be cancelled. Its OK button restarts at
 * LoginActivity in a fresh task. The get and update callbacks of the shared interface are not used
 * here.
 */
package com.rallalin.clspsm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.net.BaseNetActivity;
import com.rallalin.clspsm.net.RestMemberFragment;
import com.rallalin.clspsm.util.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Registers a new member. The name and email must pass Constants' rules, or nothing is sent. The
 * new member is pending until activated.
 */
public class RegisterActivity extends BaseNetActivity
        implements RestMemberFragment.TaskCallBacks, DatePickerFragment.DateSetListener {
    private static final String LOG_TAG = "RegisterActivity";
    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT";

    private EditText mFullName, mEmail, mBirthDate, mPassword;
    private Spinner mGender;
    /**
     * The picked date. It stays null until the picker reports one, and register refuses to send
     * while it is null.
     */
    private Date birthDate;
    /**
     * Used only to display the date in the birth date field; the Date itself is what gets sent.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd / MM / yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbar_);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_register);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFullName = findViewById(R.id.fullname);
        mEmail = findViewById(R.id.email);
        mBirthDate = findViewById(R.id.birthdate);
        mPassword = findViewById(R.id.password);
        mGender = findViewById(R.id.gender);
        // The gender choices come from the gender string array, and the selected item's text is
        // the value sent.
        mGender.setAdapter(new CustomSpinnerAdapter(this, android.R.layout.simple_spinner_dropdown_item,
                Arrays.asList(getResources().getStringArray(R.array.gender))));

        // The fragment is added only once; after recreation the restored fragment is found by its
        // tag instead.
        if (getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(RestMemberFragment.newInstance(MEMBER_FRAGMENT), MEMBER_FRAGMENT).commit();
        }

        mBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker on the date already chosen, or on today the first time.
                new DatePickerFragment(birthDate != null ? birthDate : new Date())
                        .show(getFragmentManager(), "birthdate");
            }
        });

        Button mRegister = findViewById(R.id.register);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    @Override
    public void onDateSet(Date date, String tag) {
        birthDate = date;
        mBirthDate.setText(dateFormat.format(date));
        // Clears any "required" error left by an earlier failed submit.
        mBirthDate.setError(null);
    }

    private void register() {
        String fullName = String.valueOf(mFullName.getText()).trim();
        String email = String.valueOf(mEmail.getText()).trim();
        // The password is not trimmed, so spaces count toward it; only emptiness is checked.
        String password = String.valueOf(mPassword.getText());

        // All four checks run before returning, so every invalid field shows its error at once,
        // not just the first.
        boolean valid = true;
        // String.matches requires the whole string to match the pattern.
        if (!fullName.matches(Constants.REGEX_NAME_ALLOW)) {
            mFullName.setError(getString(R.string.error_name));
            valid = false;
        }
        if (!email.matches(Constants.REGEX_EMAIL)) {
            mEmail.setError(getString(R.string.error_email));
            valid = false;
        }
        if (birthDate == null) {
            mBirthDate.setError(getString(R.string.error_required));
            valid = false;
        }
        if (password.isEmpty()) {
            mPassword.setError(getString(R.string.error_required));
            valid = false;
        }
        if (!valid) return;

        Member member = new Member();
        member.setFullName(fullName);
        member.setEmail(email);
        member.setBirthDate(birthDate);
        member.setGender(String.valueOf(mGender.getSelectedItem()));
        member.setPassword(password);

        RestMemberFragment fragment = (RestMemberFragment) getSupportFragmentManager().findFragmentByTag(MEMBER_FRAGMENT);
        // If the fragment is missing or a create is already running, the request is dropped
        // without any message.
        if (fragment != null && !fragment.isRunning()) {
            fragment.createMember(member);
        }
    }

    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
        showDialog();
    }

    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member member) {
        hideDialog();
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.please_activate));
        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // A new task with a cleared stack means back cannot return to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // The dialog cannot be cancelled, so OK is the only way out.
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member member) {}

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member member) {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
