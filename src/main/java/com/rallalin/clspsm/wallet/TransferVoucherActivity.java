/*
 * Shows a voucher received as JSON and transfers it to a recipient typed by the user, through a
 * headless RestVoucherFragment kept under a fixed tag. onCreate decodes the "voucher" extra, fills
 * the number and amount fields, and adds the fragment unless the manager already holds one. The
 * transfer button looks the fragment up by the same tag and calls postTransfer only when no
 * request is running. Results arrive through TaskCallBacks: onPreExecute shows a progress dialog,
 * and onPostTransferVoucher hides it, then either passes the error to handleError or shows a
 * confirmation whose OK button restarts MainActivity in a cleared task.
 */
package com.rallalin.clspsm.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.rallalin.clspsm.MainActivity;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.SummaryVoucher;
import com.rallalin.clspsm.model.Voucher;
import com.rallalin.clspsm.net.BaseNetActivity;
import com.rallalin.clspsm.net.RestVoucherFragment;

public class TransferVoucherActivity extends BaseNetActivity
        implements RestVoucherFragment.TaskCallBacks {

    private static final String LOG_TAG = "TransferVoucherActivity";
    /**
     * The fragment is added and later looked up under this one tag, so both places must use the
     * same value.
     */
    private static final String VOUCHER_FRAGMENT = "VOUCHER_FRAGMENT";

    private EditText mAmount;
    private EditText mEmail;
    private EditText mNomor;

    /**
     * Assigned only when the intent has extras; otherwise it stays null and is passed to
     * postTransfer as is.
     */
    private Voucher voucher;
    private clsApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_voucher);

        Toolbar toolbar = findViewById(R.id.toolbar_);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_transfer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mNomor = findViewById(R.id.nomor);
        mAmount = findViewById(R.id.amount);
        mEmail = findViewById(R.id.tujuan);

        Button mTransfer = findViewById(R.id.transfer);

        // get the application reference object
        app = (clsApplication) getApplication();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String voucherString = extras.getString("voucher");
            // The extra holds the voucher as a JSON string, which the application's Gson instance
            // turns back into a Voucher.
            voucher = app.getGson().fromJson(voucherString, Voucher.class);
            mNomor.setText("No. " + voucher.getCode());
            // The amount goes through the application's money formatter and gets the "Rp. "
            // prefix.
            mAmount.setText("Rp. " + app.getMoneyFormat().format(voucher.getAmount()));
        }

        mTransfer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RestVoucherFragment retainedFragment =
                        (RestVoucherFragment) getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);

                // The isRunning check stops repeated taps from starting a second transfer while
                // one is still in progress.
                if (!retainedFragment.isRunning()) {
                    retainedFragment.postTransfer(String.valueOf(mEmail.getText()), voucher);
                }
            }
        });

        // create the fragment in the "onCreate" callback of our activity
        RestVoucherFragment retainedFragment =
                (RestVoucherFragment) getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);

        // create the fragment the first time
        if (retainedFragment == null) {
            // add the fragment
            retainedFragment = RestVoucherFragment.newInstance(VOUCHER_FRAGMENT);
            // The fragment is added with a tag but no container, so it has no view and serves only
            // to run the requests.
            getSupportFragmentManager().beginTransaction().add(retainedFragment, VOUCHER_FRAGMENT).commit();
        }
    }

    @Override
    protected void onResume() {
        SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // "1;1" is written each time this screen resumes, and "0;0" when the user leaves it.
        pref.edit().putString("active", "1;1").apply();

        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        SharedPreferences pref = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        pref.edit().putString("active", "0;0").apply();

        super.onUserLeaveHint();
    }

    @Override
    public void onPreExecute(String message) {
        Log.d(LOG_TAG, message);
        showDialog();
    }

    /**
     * The summary callback comes with the shared TaskCallBacks interface; this screen does nothing
     * with it.
     */
    @Override
    public void onPostGetSummaryVoucher(ErrorInfo ei, SummaryVoucher sev) {

    }

    @Override
    public void onPostTransferVoucher(ErrorInfo ei, final Voucher v) {
        // The progress dialog is hidden before branching, so it closes on both the error and the
        // success path.
        hideDialog();

        if (ei != null) {
            handleError(LOG_TAG, ei);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.text_title_transfervoucher));
            // The message uses the recipient text currently in the field and the amount of the
            // voucher returned by the callback, not the one loaded in onCreate.
            builder.setMessage(
                    getResources().getString(R.string.text_message_transfervoucher,
                            String.valueOf(mEmail.getText()),
                            app.getMoneyFormat().format(v.getAmount()))
            );
            builder.setPositiveButton(getResources().getString(R.string.text_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(TransferVoucherActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back
                            // cannot return to this transfer screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            TransferVoucherActivity.this.startActivity(intent);
                        }
                    });
            // Because the dialog cannot be cancelled, pressing OK is the only way out of it, and
            // that always leads to MainActivity.
            builder.setCancelable(false);
            builder.create().show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
