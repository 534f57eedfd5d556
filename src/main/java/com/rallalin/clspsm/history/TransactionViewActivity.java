/*
 * Shows the detail of one transaction reference received as a JSON extra. The header fields go
 * into text views, and the reference's lines go into a RecyclerView through
 * TransactionViewAdapter. The reference is decoded with the application's Gson in onCreate. When
 * the activity starts without extras, every view stays empty.
 */
package com.rallalin.clspsm.history;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.Reference;

import java.text.SimpleDateFormat;

public class TransactionViewActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private TransactionViewAdapter adapter;
    private TextView mStore;
    private TextView mMemberCard;
    private TextView mDocNum;
    private TextView mDocDate;
    private TextView mQty;
    private TextView mTotal;
    private clsApplication app;
    /**
     * The default instance keeps ref non-null until an intent value replaces it.
     */
    private Reference ref = new Reference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.text_transaction);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler);
        mStore = findViewById(R.id.ref_store);
        mMemberCard = findViewById(R.id.ref_membercard);
        mDocNum = findViewById(R.id.ref_docnum);
        mDocDate = findViewById(R.id.ref_docdate);
        mQty = findViewById(R.id.ref_totalqty);
        mTotal = findViewById(R.id.ref_total);

        app = (clsApplication) getApplication();

        if (getIntent().getExtras() != null) {
            // The string under "ref" is the JSON that HistoryAdapter builds from a tapped REDEEM
            // or EARN transaction.
            ref = app.getGson().fromJson(getIntent().getStringExtra("ref"), Reference.class);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new TransactionViewAdapter(this, ref.getLines(), app);
            recyclerView.setAdapter(adapter);
            // Tells RecyclerView that changes to its items do not change its own size, so it can
            // skip full layout passes.
            recyclerView.setHasFixedSize(true);

            mStore.setText(ref.getMerchant().getName());
            mMemberCard.setText(ref.getMemberCard().getCardNo());
            mDocNum.setText(ref.getDocNum());
            // The total quantity is wrapped in parentheses, so a quantity of 3 shows as "(3)".
            mQty.setText("(".concat(String.valueOf(ref.getTotalQuantity())).concat(")"));
            mTotal.setText("Rp ".concat(app.getMoneyFormat().format(ref.getTotalAmount())));

            // Any exception while formatting is only logged, leaving the date view blank while the
            // rest of the screen stays filled. The pattern gives a two-digit day, the full month
            // name in the default locale and a four-digit year, separated by " - ".
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd - MMMM - yyyy");
                mDocDate.setText(sdf.format(ref.getDocDate()));
            } catch (Exception ex) {
                Log.e(getClass().getName(), "exception", ex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar's up arrow behave like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
