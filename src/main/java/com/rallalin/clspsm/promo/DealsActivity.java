/*
 * Shows one promotion in detail: title, start and end dates, description and a detail image under
 * a collapsing toolbar. onCreate builds the Deals either from a JSON "promo" extra or from
 * separate extras, then fills the views. It also wires two clicks: the image opens in a borderless
 * dialog, and the share icon saves the header's picture as a PNG and sends it through a chooser.
 * The lifecycle methods write an "active" string to the "MyPrefsFile" preferences: "1;1" while
 * resumed and "0;0" on back or when the user leaves.
 */
package com.rallalin.clspsm.promo;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.Deals;
import com.rallalin.clspsm.net.BaseNetActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import me.leolin.shortcutbadger.ShortcutBadger;

public class DealsActivity extends BaseNetActivity {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd / MM / yyyy");
    private ImageView header,mShare;
    private TextView mTitle,mAwal,mAkhir,mDetail;
    private Deals deals;
    private clsApplication app ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals);
        app = (clsApplication) getApplication();
        // Starts as an empty Deals so the click handlers below have an object even when no extras
        // arrive.
        deals = new Deals();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        header = findViewById(R.id.header);
        mTitle = findViewById(R.id.title);
        mAwal = findViewById(R.id.awal);
        mAkhir = findViewById(R.id.akhir);
        mDetail = findViewById(R.id.detail);
        mShare = findViewById(R.id.share);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.White));

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A single space is the default when "promo" is missing, so comparing against it
            // separates the JSON route from the separate-extras route.
            String jsonPromo = extras.getString("promo", " ");

            if (!jsonPromo.equals(" ")) {
                // Gson rebuilds the whole Deals from the JSON that DealsAdapter writes with the
                // same app Gson.
                deals = app.getGson().fromJson(jsonPromo, Deals.class);
            } else {
                deals.setImageBannerPath(extras.getString("imageBannerPath"));
                deals.setImageDetailPath(extras.getString("imageDetailPath"));
                deals.setTitle(extras.getString("title"));
                deals.setDescription(extras.getString("description"));
                // Dates in these extras come as year-month-day text; if the start date fails to
                // parse, the end date is never tried, and the failure is only logged.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try{
                    deals.setStartDate(df.parse(extras.getString("startDate")));
                    deals.setEndDate(df.parse(extras.getString("endDate")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e(getClass().getName(), "exception", e);
                }
            }

            mTitle.setText(deals.getTitle());
            // Formatting fails when a date is missing, for example after a parse failure; the
            // catch logs it so the rest of the screen still fills, and the end date is skipped if
            // the start date failed.
            try {
                mAwal.setText(getResources().getString(R.string.text_startdate) + " " + dateFormat.format(deals.getStartDate()));
                mAkhir.setText(getResources().getString(R.string.text_enddate) + " " + dateFormat.format(deals.getEndDate()));
            } catch (Exception ex) {
                Log.e(getClass().getName(), "exception", ex);
            }

            mDetail.setText(deals.getDescription());

            // Keeps a cached bitmap of what the header draws, which the share handler reads
            // through getDrawingCache.
            header.setDrawingCacheEnabled(true);

            Glide.with(this)
                    .asBitmap()
                    .load(deals.getImageDetailPath())
                    .placeholder(R.drawable.deals_default)
                    .error(R.drawable.deals_default)
                    .fitCenter()
                    .into(header);
        }

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh ImageView for the dialog and loads the same detail image into it,
                // rather than reusing the header view.
                AlertDialog.Builder builder = new AlertDialog.Builder(DealsActivity.this);
                ImageView imageView = new ImageView(DealsActivity.this);
                Glide.with(DealsActivity.this)
                        .load(deals.getImageDetailPath())
                        .placeholder(R.drawable.deals_default)
                        .fitCenter()
                        .into(imageView);
                builder.setView(imageView);

                AlertDialog dialog = builder.create();
                // No title and a transparent window background leave only the image visible.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the header's current drawing, so the shared picture is whatever the header
                // shows, including the default picture if loading failed.
                Bitmap icon = header.getDrawingCache();
                File file;
                File root = getExternalCacheDir();

                // The name never changes within the external cache directory, so each share
                // overwrites the previous file.
                file = new File(root, "toshare.png");
                Log.d("share file type is", file.getAbsolutePath());
                try {
                    FileOutputStream outStream = new FileOutputStream(file);
                    icon.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                } catch (IOException ex) {
                    Log.e(getClass().getName(), "exception", ex);
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The file goes out as a content URI from the FileProvider whose authority is the
                // package name plus ".fileprovider"; the read-grant flag below lets the receiving
                // app open it.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DealsActivity.this, getPackageName() + ".fileprovider", file));
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                share.putExtra(Intent.EXTRA_TEXT, deals.getDescription());
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    // The chooser lets the user pick the target app; any failure to start it is
                    // shown as a toast with the exception message.
                    startActivity(Intent.createChooser(share, "Share This Image with"));
                } catch (Exception ed) {
                    Toast.makeText(DealsActivity.this, String.valueOf(ed.getMessage()), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Allow sharing file:// URIs on API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // The Up arrow goes through onBackPressed, so it also records the inactive state before
        // the screen closes.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Marks the screen inactive before the normal back handling closes it.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefs.edit().putString("active","0;0").apply();

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes to the front, this clears the launcher badge and the stored
        // "countBadge" value, then marks the screen active.
        boolean removed = ShortcutBadger.removeCount(this);
        getSharedPreferences("MyPrefsFile",MODE_PRIVATE).edit().remove("countBadge").apply();
        Log.d("Firebase Count Badge", String.valueOf(removed));
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefs.edit().putString("active","1;1").apply();
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves by choice, such as pressing Home, so the screen is marked
        // inactive without being closed.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        prefs.edit().putString("active","0;0").apply();

        super.onUserLeaveHint();
    }
}
