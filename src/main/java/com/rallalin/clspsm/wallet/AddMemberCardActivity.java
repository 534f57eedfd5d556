/*
 * Lists the member card types a member can still add. onCreate fills the list from the card types
 * cached under "mmc", drops every type whose id matches the card type of one of the member's
 * ACTIVE cards, and then calls refresh to fetch the current types from the server. refresh
 * replaces the cache and repeats the same filtering on the response. masterMemberCardList holds
 * every known type, currentMMC the held ones, and item, which is handed to the adapter, the ones
 * shown. The "active" preference is written as "1;1" on resume and "0;0" when the user leaves.
 */
package com.rallalin.clspsm.wallet;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.MasterMemberCard;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.Token;
import com.rallalin.clspsm.net.BaseNetActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AddMemberCardActivity extends BaseNetActivity {
    private clsApplication app;
    private Toolbar toolbar;
    private RecyclerView mmcRecyclerView;
    /**
     * Every known card type, first from the cache and then from the server.
     */
    private List<MasterMemberCard> masterMemberCardList;
    private LinearLayoutManager linearLayoutManager;
    private MasterMemberCardAdapter masterMemberCardAdapter;
    /**
     * currentMMC holds the card types of the member's active cards; item is the filtered list
     * given to the adapter and is only changed in place.
     */
    private List<MasterMemberCard> currentMMC, item;
    private TextView notFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_card);
        toolbar = findViewById(R.id.toolbar_);
        this.mmcRecyclerView = findViewById(R.id.recycler);
        this.notFound = findViewById(R.id.notfoundmmc);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_addmembercard));
        app = (clsApplication) getApplication();
        this.masterMemberCardList = new ArrayList<>();
        this.currentMMC = new ArrayList<>();
        this.item = new ArrayList<>();
        // With nothing cached the default "[]" gives an empty list, so a first launch shows the
        // "not found" text until refresh answers.
        List<MasterMemberCard> list = app.getGson().fromJson(getSharedPreferences("model", Context.MODE_PRIVATE).getString("mmc", "[]"), new TypeToken<List<MasterMemberCard>>() {
        }.getType());
        this.masterMemberCardList.clear();
        this.masterMemberCardList.addAll(list);

        this.linearLayoutManager = new LinearLayoutManager(this);
        this.mmcRecyclerView.setLayoutManager(linearLayoutManager);
        this.masterMemberCardAdapter = new MasterMemberCardAdapter(this, item, app);
        this.mmcRecyclerView.setAdapter(masterMemberCardAdapter);

        // Expects a member saved under "member"; a null or empty card list leaves currentMMC
        // empty, so every type is offered.
        Member member = app.getGson().fromJson(getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);
        if (member.getListCard() != null && member.getListCard().size() > 0) {
            for (int i = 0; i < member.getListCard().size(); i++) {
                // Only ACTIVE cards count, so a type held only on a card with another status stays
                // on offer.
                if (member.getListCard().get(i).getStatus().equals("ACTIVE")) {
                    currentMMC.add(member.getListCard().get(i).getCardType());
                }
            }
        }
        // Offer only the card types the member does not hold yet
        if (currentMMC != null && currentMMC.size() > 0) {
            item.clear();
            for (int x = 0; x < masterMemberCardList.size(); x++) {
                boolean held = false;
                for (int y = 0; y < currentMMC.size(); y++) {
                    // Types match by id: with known types 1, 2 and 3 and an active card of type 2,
                    // item becomes types 1 and 3.
                    if (masterMemberCardList.get(x).getId() == currentMMC.get(y).getId()) {
                        held = true;
                        break;
                    }
                }
                if (!held) {
                    item.add(masterMemberCardList.get(x));
                }
            }
        } else {
            // The member holds no active card, so every known type is offered.
            item.clear();
            item.addAll(masterMemberCardList);
        }

        // The "not found" text shows when no type is left to offer.
        if (item.isEmpty()) {
            notFound.setVisibility(View.VISIBLE);
        } else {
            notFound.setVisibility(View.GONE);
        }
        this.masterMemberCardAdapter.notifyDataSetChanged();

        // The cached list is shown at once; refresh later replaces it with the server's list.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Written on each resume; onUserLeaveHint writes "0;0" under the same key when the user
        // navigates away.
        getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("active", "1;1").apply();
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("active", "0;0").apply();
        super.onUserLeaveHint();
    }

    void refresh() {
        // Read once here and captured by getHeaders for the Authorization header.
        final Token token = app.getGson().fromJson(getSharedPreferences("model", Context.MODE_PRIVATE).getString("token", ""), Token.class);
        // No query parameters are appended to the card type endpoint.
        String url = Uri.parse(Constants.URL_getMasterMemberCard).buildUpon().build().toString();
        Log.d("AddMemberCardAcitivy", "url put update request status : " + url);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("asd", "received response from master member card command");
                        try {
                            Type type = new TypeToken<List<MasterMemberCard>>() {
                            }.getType();
                            // Parsing comes before any list is cleared, so a response that fails
                            // to parse leaves the shown lists as they were.
                            List<MasterMemberCard> list = app.getGson().fromJson(response.toString(), type);
                            masterMemberCardList.clear();
                            masterMemberCardList.addAll(list);
                            // The fresh list overwrites the cache so the next onCreate starts from
                            // it.
                            getSharedPreferences("model", Context.MODE_PRIVATE).edit().putString("mmc", app.getGson().toJson(list)).apply();

                            // Same filter as in onCreate, against the currentMMC built there; the
                            // member's cards are not reloaded by refresh.
                            if (currentMMC != null && currentMMC.size() > 0) {
                                item.clear();
                                for (int x = 0; x < masterMemberCardList.size(); x++) {
                                    boolean held = false;
                                    for (int y = 0; y < currentMMC.size(); y++) {
                                        if (masterMemberCardList.get(x).getId() == currentMMC.get(y).getId()) {
                                            held = true;
                                            break;
                                        }
                                    }
                                    if (!held) {
                                        item.add(masterMemberCardList.get(x));
                                    }
                                }
                            } else {
                                item.clear();
                                item.addAll(masterMemberCardList);
                            }

                            if (item.isEmpty()) {
                                notFound.setVisibility(View.VISIBLE);
                            } else {
                                notFound.setVisibility(View.GONE);
                            }
                            masterMemberCardAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ErrorInfo errorInfo = new ErrorInfo();
                            // Code 1 marks an answer that could not be parsed, the same code
                            // getErrorInfo uses for an unreadable error body.
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list keeps showing the types taken from the cache.
                        getErrorInfo(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "bearer " + token.getAccess_token());
                return headers;
            }
        };
        QueueManager.getInstance().addRequest(request);
    }

    /**
     * Turns a Volley error into an ErrorInfo. With an HTTP answer the body is parsed as ErrorInfo
     * JSON and its code set to the status, so a 401 with a JSON body gives code 401. If parsing
     * fails it gives code 1 with the error's message, or "error parsing message" when there is
     * none. With no answer at all it gives code 0 and "network error".
     */
    protected ErrorInfo getErrorInfo(VolleyError error) {
        ErrorInfo errorInfo;
        Gson gson = app.getGson();
        if (error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            Log.e(this.getClass().getName(), "status code: " + code);

            // The body bytes are decoded with the platform default charset.
            String errorStrJson = new String(error.networkResponse.data);
            Log.e(this.getClass().getName(), "errJson: " + errorStrJson);
            try {
                // An empty body makes fromJson return null, so setCode throws and the catch below
                // gives code 1.
                errorInfo = gson.fromJson(errorStrJson, ErrorInfo.class);
                errorInfo.setCode(code);
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "error parsing json string: " + errorStrJson);
                errorInfo = new ErrorInfo();
                errorInfo.setCode(1);
                errorInfo.setUrl("");
                if (error.getMessage() != null) {
                    errorInfo.setExceptionMessage(error.getMessage());
                    errorInfo.setInternalMessage(error.getMessage());
                } else {
                    errorInfo.setExceptionMessage("error parsing message");
                    errorInfo.setInternalMessage("error parsing message");
                }
            }
        } else {
            // No networkResponse means no HTTP answer came back, such as a timeout or a lost
            // connection.
            errorInfo = new ErrorInfo();
            errorInfo.setCode(0);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("network error");
            errorInfo.setInternalMessage("network error");
        }
        return errorInfo;
    }
}
