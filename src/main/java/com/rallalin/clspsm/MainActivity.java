/*
 * Runs the main five-tab screen: a ViewPager whose home and wallet pages receive member, voucher
 * summary, conversion and advert data as JSON over local broadcasts. Network work goes through
 * headless REST fragments found by tag; each reply lands in an onPost callback that keeps the
 * result in a field, sometimes stores it in the "model" shared preferences, and rebroadcasts it.
 * Refreshes chain: a voucher summary reply triggers a member lookup, whose reply updates both
 * pages. Push payloads arrive on the "main" broadcast, or through the launch intent replayed after
 * a token refresh, and open earning, redeem, authorization or expiry dialogs.
 */
package com.rallalin.clspsm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rallalin.clspsm.model.Advert;
import com.rallalin.clspsm.model.AuthorizationRequest;
import com.rallalin.clspsm.model.AuthorizationRequestStatus;
import com.rallalin.clspsm.model.Conversion;
import com.rallalin.clspsm.model.Deals;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.MemberCard;
import com.rallalin.clspsm.model.SummaryVoucher;
import com.rallalin.clspsm.model.Token;
import com.rallalin.clspsm.model.Voucher;
import com.rallalin.clspsm.net.BaseNetActivity;
import com.rallalin.clspsm.net.RestAdvertFragment;
import com.rallalin.clspsm.net.RestAuthorizationRequestStatusFragment;
import com.rallalin.clspsm.net.RestConversionFragment;
import com.rallalin.clspsm.net.RestMemberFragment;
import com.rallalin.clspsm.net.RestTokenFragment;
import com.rallalin.clspsm.net.RestVoucherFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BaseNetActivity
        implements
        RestAuthorizationRequestStatusFragment.TaskCallBacks,
        RestTokenFragment.TaskCallBacks,
        ConfirmHandler,
        RestMemberFragment.TaskCallBacks,
        RestAdvertFragment.TaskCallBacks,
        RestVoucherFragment.TaskCallBacks,
        RestConversionFragment.TaskCallBacks {

    private static final String LOG_TAG = "MainActivity";

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Listens on "main" for relayed push payloads; it is registered at the end of onCreate and
     * unregistered in onDestroy on the same application-context manager.
     */
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Listens on "main_member" and restarts the voucher summary and conversion fetches, which in
     * turn lead to a member reload through onPostGetSummaryVoucher.
     */
    private BroadcastReceiver mBroadReceivMember;

    private ViewPagerAdapter viewPagerAdapter;
    private clsApplication app;
    /**
     * Launch intent, kept only on a fresh start that carried extras, so
     * onPostGetTokenAndRefreshToken can show the dialog for the push message that opened the
     * screen.
     */
    Intent activityIntent = null;

    /**
     * Last known data, rebroadcast on tab selection and on failed fetches so the pages still show
     * something; each onPost callback replaces the matching field on success.
     */
    private Member member = new Member();
    private SummaryVoucher summaryVoucher = new SummaryVoucher();
    private Conversion conversion = new Conversion();
    private List<Advert> advertList = new ArrayList<>();

    /**
     * Tags under which each headless REST fragment is added and later found; onAttachFragment adds
     * a fragment only when its tag is absent, so one tag maps to one instance.
     */
    private static final String REQSTATUS_FRAGMENT = "REQSTATUS_FRAGMENT";
    private static final String TOKEN_FRAGMENT = "TOKEN_FRAGMENT";
    private static final String MEMBER_FRAGMENT = "MEMBER_FRAGMENT";
    private static final String ADVERT_FRAGMENT = "ADVERT_FRAGMENT";
    private static final String VOUCHER_FRAGMENT = "VOUCHER_FRAGMENT";
    private static final String CONVERSION_FRAGMENT = "CONVERSION_FRAGMENT";
    private static final String HISTORY_FRAGMENT = "HISTORY_FRAGMENT";

    /**
     * Order matters here: views and tabs first, cached data next, then receivers, then the
     * headless fragments are forced into existence before the token refresh and before onResume
     * looks them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //set toolbar
        toolbar = findViewById(R.id.toolbar_);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //end set toolbar

        viewPager = findViewById(R.id.viewPager);
        // The adapter gets this activity as well as the support fragment manager that builds the
        // pages.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),this);
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout=findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page; the calls below address tabs 0 to 4,
        // so the adapter must supply at least five pages.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        // First color is for unselected tab text, second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.Abu_abu), getResources().getColor(R.color.White));

        // Tab 0 starts selected, so its icon is tinted white; tab 4 is tinted grey here, while
        // tabs 1 to 3 keep their drawable color until the listener first selects or unselects
        // them.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_home).getIcon()
                .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.White), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_wallet);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_promo);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_history);
        tabLayout.getTabAt(4).setIcon(R.drawable.ic_store).getIcon()
                .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.Abu_abu), PorterDuff.Mode.SRC_IN);

        app = (clsApplication)(getApplication());
        // With no stored entry the default "" makes Gson return null, so member and conversion
        // stay null until a server reply or a later store replaces them.
        member = app.getGson().fromJson(
                getSharedPreferences("model",Context.MODE_PRIVATE).getString("member",""), Member.class);
        conversion = app.getGson().fromJson(
                getSharedPreferences("model",Context.MODE_PRIVATE).getString("conversion",""), Conversion.class);

        // Extends the pager listener so the super calls still switch the page; the overrides only
        // retint icons and push cached data to the page being shown.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                int tabIconColor = ContextCompat.getColor(getApplicationContext(), R.color.White);
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);

                // Home gets the adverts on "home_advert" and member, summary and conversion on
                // "home_member"; wallet gets only the member. These come from the fields, with no
                // network call; other tabs receive nothing.
                if (tabLayout.getSelectedTabPosition()==0){
                    Intent intentHome = new Intent("home_advert");
                    intentHome.putExtra("advert",app.getGson().toJson(advertList));
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentHome);

                    Intent home = new Intent("home_member");
                    home.putExtra("member",app.getGson().toJson(member));
                    home.putExtra("summaryvoucher",app.getGson().toJson(summaryVoucher));
                    home.putExtra("conversion",app.getGson().toJson(conversion));
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(home);

                }else if (tabLayout.getSelectedTabPosition()==1){
                    Intent intent = new Intent("wallet_member");
                    intent.putExtra("member",app.getGson().toJson(member));
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                int tabIconColor = ContextCompat.getColor(getApplicationContext(), R.color.Abu_abu);
                tab.getIcon().setColorFilter(tabIconColor, PorterDuff.Mode.SRC_IN);
            }
        });

        // Subscribes this install to the "public" messaging topic so messages sent to that topic
        // reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("public");

        // Handles push payloads relayed on "main". Any intent with extras must carry "MSG_TYPE",
        // or equals() is called on null. "EXPIRED_POINT" sits outside the else-if chain, but it
        // cannot match together with any other type.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Get extra data included in the Intent
                if (intent.getExtras() != null) {
                    // EARNING and REDEEM read the same keys (point, merchant, store, trxno,
                    // amount); AUTHREQ reads requestid and docnum instead of trxno.
                    if (intent.getExtras().getString("MSG_TYPE").equals("EARNING")) {
                        earning(intent.getExtras().getString("point"), intent.getExtras().getString("MSG_TYPE"),
                                intent.getExtras().getString("merchant"), intent.getExtras().getString("store"), intent.getExtras().getString("trxno")
                                , intent.getExtras().getString("amount"));
                    } else if (intent.getExtras().getString("MSG_TYPE").equals("AUTHREQ")) {
                        authreq(intent.getExtras().getString("requestid"), intent.getExtras().getString("MSG_TYPE"),
                                intent.getExtras().getString("merchant"), intent.getExtras().getString("store"), intent.getExtras().getString("amount"),
                                intent.getExtras().getString("point"), intent.getExtras().getString("docnum"));
                    } else if (intent.getExtras().getString("MSG_TYPE").equals("REDEEM")) {
                        redeem(intent.getExtras().getString("point"), intent.getExtras().getString("MSG_TYPE"),
                                intent.getExtras().getString("merchant"), intent.getExtras().getString("store"), intent.getExtras().getString("trxno")
                                , intent.getExtras().getString("amount"));
                    } else if (intent.getExtras().getString("MSG_TYPE").equals("PROMO")) {
                        //start set promo dialog
                        Deals deals = new Deals();
                        deals.setImageBannerPath(intent.getExtras().getString("imageBannerPath"));
                        deals.setImageDetailPath(intent.getExtras().getString("imageDetailPath"));
                        deals.setTitle(intent.getExtras().getString("title"));
                        deals.setDescription(intent.getExtras().getString("description"));
                        // Dates must be in yyyy-MM-dd form. Both parses share one try, so if
                        // startDate fails, endDate is never parsed; the dialog still shows with
                        // the dates left unset.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            deals.setStartDate(df.parse(intent.getExtras().getString("startDate")));
                            deals.setEndDate(df.parse(intent.getExtras().getString("endDate")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        new PromoDialog(MainActivity.this, deals).show();
                        //end set promo dialog
                    }
                    if (intent.getExtras().getString("MSG_TYPE").equals("EXPIRED_POINT")){
                        expired_point(intent.getExtras().getString("point"),intent.getExtras().getString("expdate"));
                    }
                }

            }
        };

        // Each fetch starts only when its fragment reports it is not running, so repeated
        // broadcasts during a pending request do not stack requests.
        mBroadReceivMember = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RestVoucherFragment fragment = (RestVoucherFragment)getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);
                // The summary is fetched for the member field as it is at broadcast time.
                if (!fragment.isRunning()) fragment.getSummary(member);

                RestConversionFragment fragmentConv = (RestConversionFragment)getSupportFragmentManager().findFragmentByTag(CONVERSION_FRAGMENT);
                if (!fragmentConv.isRunning()) fragmentConv.findConversion();
            }
        };

        // Creates the headless fragments at once, so onResume and the block below find them.
        onAttachFragment((Fragment) null);
        // Runs the commits queued by onAttachFragment right away, so the findFragmentByTag calls
        // below and in onResume get the fragments instead of null.
        getSupportFragmentManager().executePendingTransactions();

        // Skipped on recreation from saved state, so a rotation or process restore does not
        // refresh the token or replay the launch push again.
        if (savedInstanceState==null){//recreate fragment
            if (getIntent().getExtras()!=null) {
                // Looks up the token fragment; after the forced attach above it is normally
                // already present.
                RestTokenFragment fragment = (RestTokenFragment) getSupportFragmentManager().findFragmentByTag(TOKEN_FRAGMENT);
                if (fragment == null) {
                    fragment = RestTokenFragment.newInstance(TOKEN_FRAGMENT);
                    getSupportFragmentManager().beginTransaction().add(fragment, TOKEN_FRAGMENT).commit();
                }
                if (fragment != null || !fragment.isRunning()) {
                    Member memberFromJson = app.getGson().fromJson(
                            getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);
                    // Sends the stored refresh token; the result arrives in
                    // onPostGetTokenAndRefreshToken, which saves the new token and then replays
                    // activityIntent.
                    fragment.refreshToken(app.getGson().fromJson(
                            getSharedPreferences("model", Context.MODE_PRIVATE).getString("token", ""), Token.class).getRefresh_token());
                }

                // Saved only in this branch, so a normal launch without extras leaves
                // activityIntent null.
                activityIntent = getIntent();
            }
        }
        //start local broadcast manager
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("main"));

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadReceivMember,
                new IntentFilter("main_member"));
        //end start local broadcast manager
    }

    /**
     * Makes sure each of the six headless REST fragments exists under its tag. A fragment already
     * found is reused, so calling this again adds nothing; commits are queued, and onCreate runs
     * them at once.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        //Retrieve Headless Fragment
        RestAuthorizationRequestStatusFragment fragmentReq = (RestAuthorizationRequestStatusFragment)getSupportFragmentManager()
                .findFragmentByTag(REQSTATUS_FRAGMENT);
        if (fragmentReq == null) {
            fragmentReq = RestAuthorizationRequestStatusFragment.newInstance(REQSTATUS_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(fragmentReq, REQSTATUS_FRAGMENT).commit();
        }

        RestTokenFragment fragmentToken = (RestTokenFragment)getSupportFragmentManager()
                .findFragmentByTag(TOKEN_FRAGMENT);
        if (fragmentToken == null) {
            fragmentToken = RestTokenFragment.newInstance(TOKEN_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(fragmentToken, TOKEN_FRAGMENT).commit();
        }

        RestMemberFragment fragmentMember = (RestMemberFragment)getSupportFragmentManager()
                .findFragmentByTag(MEMBER_FRAGMENT);
        if (fragmentMember == null) {
            fragmentMember = RestMemberFragment.newInstance(MEMBER_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(fragmentMember, MEMBER_FRAGMENT).commit();
        }

        RestAdvertFragment fragmentAdvert = (RestAdvertFragment)getSupportFragmentManager()
                .findFragmentByTag(ADVERT_FRAGMENT);
        if (fragmentAdvert == null) {
            fragmentAdvert = RestAdvertFragment.newInstance(ADVERT_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(fragmentAdvert, ADVERT_FRAGMENT).commit();
        }

        RestVoucherFragment fragmentVoucher = (RestVoucherFragment)getSupportFragmentManager()
                .findFragmentByTag(VOUCHER_FRAGMENT);
        if (fragmentVoucher == null) {
            fragmentVoucher = RestVoucherFragment.newInstance(VOUCHER_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(fragmentVoucher, VOUCHER_FRAGMENT).commit();
        }

        RestConversionFragment fragmentConv = (RestConversionFragment)getSupportFragmentManager()
                .findFragmentByTag(CONVERSION_FRAGMENT);
        if (fragmentConv == null) {
            fragmentConv = RestConversionFragment.newInstance(CONVERSION_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(fragmentConv, CONVERSION_FRAGMENT).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu with the approve, notification, profile, about and logout
        // items handled below.
        getMenuInflater().inflate(R.menu.menu_utama, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.approve:
                RestAuthorizationRequestStatusFragment fragment = (RestAuthorizationRequestStatusFragment)getSupportFragmentManager()
                        .findFragmentByTag(REQSTATUS_FRAGMENT);

                if (!fragment.isRunning()){
                    Member memberFromJson = app.getGson().fromJson(
                            getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);

                    // A position of -1 means no card is chosen. The position counts the ACTIVE
                    // cards only, as the home tab lists them. A null member or an out-of-range
                    // position throws inside the try, and the approval is then skipped with only a
                    // log entry.
                    if (app.getPosition()>-1){
                        try {
                            List<MemberCard> activeCards = new ArrayList<>();
                            // Worked example: cards [A ACTIVE, B BLOCKED, C ACTIVE] with position
                            // 1 give activeCards [A, C] and approve with C's number. A card with a
                            // null status also throws here and is caught below.
                            for (MemberCard card : memberFromJson.getListCard()) if (card.getStatus().equals("ACTIVE")) activeCards.add(card);
                            fragment.approveReqStatus(activeCards.get(app.getPosition()).getCardNo());
                        }catch (Exception e){
                            Log.e(getClass().getName(), "exception", e);
                        }
                    }
                }
                break;

            case R.id.notification:
                intent = new Intent(this, Notification.class);
                startActivity(intent);
                break;

            case R.id.profile:
                intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;

            case R.id.about:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;

            // Logout asks first; only the OK button clears the session.
            case R.id.logout:
                //logout
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.text_message_quit));
                builder.setTitle(getResources().getString(R.string.text_title_quit));
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes token, member and mmc from "model", then starts login.
                        getSharedPreferences("model",Context.MODE_PRIVATE).edit().remove("token").apply();
                        getSharedPreferences("model",Context.MODE_PRIVATE).edit().remove("member").apply();
                        getSharedPreferences("model",Context.MODE_PRIVATE).edit().remove("mmc").apply();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK drops this activity and the rest of the task,
                        // so Back from login does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; nothing is cleared.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                // Not cancelable, so the user must press one of the two buttons.
                builder.setCancelable(false);
                builder.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // "active" is "1;1" while the screen is in front and "0;0" after leaving or destroy.
        // commit() writes it synchronously, before the refresh broadcast goes out. The other
        // writers, apart from onConfigurationChanged, use apply().
        getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE).edit().putString("active","1;1").commit();
        // A bare "refresh" broadcast with no MSG_TYPE, unlike the AUTHREQ one sent after a status
        // update.
        Intent intent = new Intent("refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // When home is the selected tab on return, all five icons are retinted (home white, the
        // rest grey) so the tints match the selection again.
        if (tabLayout.getSelectedTabPosition()==0){
            tabLayout.getTabAt(0).setIcon(R.drawable.ic_home).getIcon()
                    .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.White), PorterDuff.Mode.SRC_IN);
            tabLayout.getTabAt(1).setIcon(R.drawable.ic_wallet).getIcon()
                    .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.Abu_abu), PorterDuff.Mode.SRC_IN);
            tabLayout.getTabAt(2).setIcon(R.drawable.ic_promo).getIcon()
                    .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.Abu_abu), PorterDuff.Mode.SRC_IN);
            tabLayout.getTabAt(3).setIcon(R.drawable.ic_history).getIcon()
                    .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.Abu_abu), PorterDuff.Mode.SRC_IN);
            tabLayout.getTabAt(4).setIcon(R.drawable.ic_store).getIcon()
                    .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.Abu_abu), PorterDuff.Mode.SRC_IN);
        }

        // Reloads member and conversion from "model", picking up whatever was last stored,
        // including the writes made by the onPost callbacks below.
        member = app.getGson().fromJson(
                getSharedPreferences("model",Context.MODE_PRIVATE).getString("member",""), Member.class);
        conversion = app.getGson().fromJson(
                getSharedPreferences("model",Context.MODE_PRIVATE).getString("conversion",""), Conversion.class);

        //clear count badge
        boolean isSuccess = ShortcutBadger.removeCount(MainActivity.this);
        getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE).edit().remove("countBadge").apply();
        Log.d("Firebase Count Badge", Boolean.toString(isSuccess));

        //get advert
        RestAdvertFragment fragment = (RestAdvertFragment)getSupportFragmentManager().findFragmentByTag(ADVERT_FRAGMENT);
        // Advert fetch is called with 0 and 10; the reply fills advertList in onPostGetAdvert.
        if (!fragment.isRunning()) {
            fragment.getAdvert(0, 10);
        }

        //get conversion
        RestConversionFragment fragmentConv = (RestConversionFragment)getSupportFragmentManager().findFragmentByTag(CONVERSION_FRAGMENT);
        if (!fragmentConv.isRunning()) fragmentConv.findConversion();

        //get voucher summary
        RestVoucherFragment fragmentVoucher = (RestVoucherFragment)getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);
        // Uses the member just reloaded; the summary reply then triggers the member lookup, so the
        // resume refreshes all home data.
        if (!fragmentVoucher.isRunning()) fragmentVoucher.getSummary(member);

        // The parent onResume runs last, after all the work above.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers from the same manager they were registered on, so no
        // broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadReceivMember);
        getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE).edit().putString("active", "0;0").apply();
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        // Called when the user leaves through Home or a similar action while the activity is still
        // alive; onResume sets the flag back to "1;1".
        getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE).edit().putString("active","0;0").apply();
        super.onUserLeaveHint();
    }

    /**
     * Starts a voucher summary refresh, unless one is running, then shows the earning dialog. The
     * msg_type, merchant and amount arguments do not appear in the message.
     */
    public void earning(String point, String msg_type, String merchant, String store, String trxno, String amount){

        RestVoucherFragment fragmentVoucher = (RestVoucherFragment)getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);
        if (!fragmentVoucher.isRunning()) fragmentVoucher.getSummary(member);

        // Format arguments are point, trxno, store in that order; redeem uses point, store, trxno,
        // so each string resource must match its own order. A missing extra turns into the text
        // "null" through String.valueOf.
        String message = getResources().getString(R.string.text_dialog_message_earning,String.valueOf(point)
                , String.valueOf(trxno), String.valueOf(store));

        new InformationDialog(this,getResources().getString(R.string.text_selamat), message).show();
    }

    /**
     * Same flow as earning, with the redeem message and the information title.
     */
    public void redeem(String point, String msg_type, String merchant, String store, String trxno, String amount){

        RestVoucherFragment fragmentVoucher = (RestVoucherFragment)getSupportFragmentManager().findFragmentByTag(VOUCHER_FRAGMENT);
        if (!fragmentVoucher.isRunning()) fragmentVoucher.getSummary(member);

        String message = getResources().getString(R.string.text_dialog_message_redeem,String.valueOf(point)
                , String.valueOf(store), String.valueOf(trxno));

        new InformationDialog(this,getResources().getString(R.string.text_information), message).show();
    }

    /**
     * Builds the approval dialog with this activity as its ConfirmHandler; onClickOk(String) and
     * onClickCancel(String) below send the approve or reject for requestId.
     */
    public void authreq(String requestId, String msg_type, String merchant, String store, String amount
            , String point, String docNum){

        ConfirmDialog confirmDialog = new ConfirmDialog(this,getResources().getString(R.string.text_dialog_message_authreq,String.valueOf(point)
                , String.valueOf(store), String.valueOf(docNum)), merchant, requestId, this);
        // Clears the window background so only the dialog's own layout is drawn.
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Copies the window attributes, widens them to MATCH_PARENT, and applies them only after
        // show() has run.
        WindowManager.LayoutParams wmlp=new WindowManager.LayoutParams();
        wmlp.copyFrom(confirmDialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        confirmDialog.show();
        confirmDialog.getWindow().setAttributes(wmlp);

    }

    /**
     * Shows how many points expire and when, as given in the push; no fetch is started.
     */
    public void expired_point(String point, String expdate){

        String message = getResources().getString(R.string.text_dialog_message_expired,point
                , expdate);

        new InformationDialog(this,getResources().getString(R.string.text_information), message).show();
    }

    /**
     * Runs instead of recreation only for the changes the manifest lets this activity handle; it
     * marks the screen active with a synchronous commit.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getSharedPreferences("MyPrefsFile",Context.MODE_PRIVATE).edit().putString("active","1;1").commit();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fragment tasks report their start here; only the task name is logged.
     */
    @Override
    public void onPreExecute(String task) {
        Log.d(LOG_TAG,task);
    }

    /**
     * On error the cached conversion is rebroadcast; on success it replaces the field, is stored
     * in "model" and sent. With no error and no result nothing happens.
     */
    @Override
    public void onPostGetConversion(ErrorInfo errorInfo, Conversion result) {
        hideDialog();

        if (errorInfo != null) {
            Intent intentMain = new Intent("home_member");
            intentMain.putExtra("member",app.getGson().toJson(member));
            intentMain.putExtra("summaryvoucher",app.getGson().toJson(summaryVoucher));
            intentMain.putExtra("conversion",app.getGson().toJson(conversion));
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentMain);
        } else if (result != null) {
            conversion = result;
            getSharedPreferences("model", Context.MODE_PRIVATE).edit().putString("conversion", app.getGson().toJson(result)).apply();

            Intent intentMain = new Intent("home_member");
            intentMain.putExtra("member",app.getGson().toJson(member));
            intentMain.putExtra("summaryvoucher",app.getGson().toJson(summaryVoucher));
            intentMain.putExtra("conversion",app.getGson().toJson(result));
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentMain);
        }
    }

    @Override
    public void onPostTransferVoucher(ErrorInfo errorInfo, Voucher result) {/*do nothing*/}

    /**
     * On error the summary is reset to an empty SummaryVoucher, not kept. Either way the member is
     * then looked up by email, which continues the refresh chain into onPostGetMember.
     */
    @Override
    public void onPostGetSummaryVoucher(ErrorInfo errorInfo, SummaryVoucher result) {
        hideDialog();

        if (errorInfo != null) {
            summaryVoucher = new SummaryVoucher();
        } else if (result != null) {
            summaryVoucher = result;
        }
        RestMemberFragment fragmentMember = (RestMemberFragment)getSupportFragmentManager()
                .findFragmentByTag(MEMBER_FRAGMENT);
        if (!fragmentMember.isRunning()){
            // An exception here, for example with a null member, is treated as a broken session:
            // token, member and mmc are cleared and login replaces the task.
            try {
                fragmentMember.findMemberByEmail(member.getEmail());
            }catch (Exception e){
                getSharedPreferences("model",Context.MODE_PRIVATE).edit().remove("token").apply();
                getSharedPreferences("model",Context.MODE_PRIVATE).edit().remove("member").apply();
                getSharedPreferences("model",Context.MODE_PRIVATE).edit().remove("mmc").apply();
                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(login);
            }
        }
    }

    /**
     * On error the old advert list is kept and the error handled; on success the list is replaced
     * in place, so later tab selections rebroadcast the new adverts.
     */
    @Override
    public void onPostGetAdvert(ErrorInfo errorInfo, List<Advert> adverts) {
        hideDialog();

        // handle task results
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        } else if (adverts != null) {
            advertList.clear();
            advertList.addAll(adverts);

            // broadcast advert data
            Intent intentMain = new Intent("home_advert");
            intentMain.putExtra("advert",app.getGson().toJson(adverts));
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentMain);
        }
    }

    /**
     * On error the cached data is rebroadcast to home. On success the member is stored, and both
     * home and wallet get it; home also gets the current summary and conversion fields.
     */
    @Override
    public void onPostGetMember(ErrorInfo errorInfo, Member result) {
        hideDialog();

        if (errorInfo != null) {
            Intent intentMain = new Intent("home_member");
            intentMain.putExtra("member",app.getGson().toJson(member));
            intentMain.putExtra("summaryvoucher",app.getGson().toJson(summaryVoucher));
            intentMain.putExtra("conversion",app.getGson().toJson(conversion));
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentMain);
        } else if (result != null) {
            member = result;
            getSharedPreferences("model", Context.MODE_PRIVATE).edit().putString("member", app.getGson().toJson(result)).apply();

            Intent intentMain = new Intent("home_member");
            intentMain.putExtra("member",app.getGson().toJson(result));
            intentMain.putExtra("summaryvoucher",app.getGson().toJson(summaryVoucher));
            intentMain.putExtra("conversion",app.getGson().toJson(conversion));
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentMain);

            Intent intentWallet = new Intent("wallet_member");
            intentWallet.putExtra("member",app.getGson().toJson(result));
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intentWallet);
        }
    }

    /**
     * Reached from the token refresh started in onCreate. The new token is written with commit(),
     * synchronously, before any dialog that may start another request.
     */
    @Override
    public void onPostGetTokenAndRefreshToken(ErrorInfo errorInfo, Token token) {
        Log.d(LOG_TAG,"disini");

        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        } else if (token != null) {
            String jsonToken = app.getGson().toJson(token);
            getSharedPreferences("model", Context.MODE_PRIVATE).edit().putString("token", jsonToken).commit();

            // Replays the launch push with the same dispatch as the "main" receiver, reading
            // activityIntent; PROMO payloads are not handled on this path.
            if (activityIntent.getExtras().getString("MSG_TYPE").equals("EARNING")) {
                earning(activityIntent.getExtras().getString("point"), activityIntent.getExtras().getString("MSG_TYPE"),
                        activityIntent.getExtras().getString("merchant"), activityIntent.getExtras().getString("store"), activityIntent.getExtras().getString("trxno")
                        , activityIntent.getExtras().getString("amount"));
            } else if (activityIntent.getExtras().getString("MSG_TYPE").equals("AUTHREQ")) {
                authreq(activityIntent.getExtras().getString("requestid"), activityIntent.getExtras().getString("MSG_TYPE"),
                        activityIntent.getExtras().getString("merchant"), activityIntent.getExtras().getString("store"), activityIntent.getExtras().getString("amount"),
                        activityIntent.getExtras().getString("point"), activityIntent.getExtras().getString("docnum"));
            } else if (activityIntent.getExtras().getString("MSG_TYPE").equals("REDEEM")) {
                redeem(activityIntent.getExtras().getString("point"), activityIntent.getExtras().getString("MSG_TYPE"),
                        activityIntent.getExtras().getString("merchant"), activityIntent.getExtras().getString("store"), activityIntent.getExtras().getString("trxno")
                        , activityIntent.getExtras().getString("amount"));
            }
            if (activityIntent.getExtras().getString("MSG_TYPE").equals("EXPIRED_POINT")){
                expired_point(activityIntent.getExtras().getString("point"),activityIntent.getExtras().getString("expdate"));
            }
        }
    }

    /**
     * On success sends "refresh" tagged with MSG_TYPE AUTHREQ so listeners can tell an
     * authorization change from a plain resume.
     */
    @Override
    public void onPostUpdateReqStatus(ErrorInfo errorInfo, AuthorizationRequestStatus result) {
        hideDialog();

        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        } else if (result != null) {
            Intent intent = new Intent("refresh");
            intent.putExtra("MSG_TYPE", "AUTHREQ");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * A 404 means there is no last transaction and gets its own dialog; other errors go to
     * handleError.
     */
    @Override
    public void onPostGetLastReqStatus(ErrorInfo errorInfo, AuthorizationRequest result) {
        hideDialog();

        if (errorInfo != null) {
            if (errorInfo.getCode() == 404){
                new InformationDialog(this, "Ooppss...", getResources().getString(R.string.text_dialog_message_nolastransaction)).show();
            } else handleError(LOG_TAG, errorInfo);
        } else if (result != null) {
            // Reopens the approval dialog for the last request, using the merchant name and the
            // client description as the store text.
            authreq(String.valueOf(result.getId()), "AUTHREQ", result.getClient().getMerchant().getName(),
                    result.getClient().getDescription(), String.valueOf(result.getAmount()), String.valueOf(result.getPoint()), result.getDocNum());
        }
    }

    /**
     * Approves the request: updateReqStatus is called with true, and the reply arrives in
     * onPostUpdateReqStatus. Nothing is sent while a status task is running.
     */
    @Override
    public void onClickOk(String reqId) {
        RestAuthorizationRequestStatusFragment fragment = (RestAuthorizationRequestStatusFragment)getSupportFragmentManager()
                .findFragmentByTag(REQSTATUS_FRAGMENT);

        if (!fragment.isRunning()) {
            fragment.updateReqStatus(reqId,true);
        }
    }

    /**
     * The argument-free handler variants are required by ConfirmHandler but do nothing on this
     * screen.
     */
    @Override
    public void onClickCancel() {}

    @Override
    public void onClickOk() {}

    /**
     * Member creation and member update replies are not used by this screen.
     */
    @Override
    public void onPostCreateMember(ErrorInfo errorInfo, Member response) {}

    /**
     * Rejects the request with false on the same path as onClickOk, and likewise only when no
     * status task is running.
     */
    @Override
    public void onClickCancel(String reqId) {
        RestAuthorizationRequestStatusFragment fragment = (RestAuthorizationRequestStatusFragment)getSupportFragmentManager()
                .findFragmentByTag(REQSTATUS_FRAGMENT);

        if (!fragment.isRunning()) {
            fragment.updateReqStatus(reqId,false);
        }
    }

    @Override
    public void onPostUpdateMember(ErrorInfo errorInfo, Member result) {}
}
