/*
 * Shows a list of deals fetched page by page from a remote endpoint in a pull-to-refresh
 * `RecyclerView`. On activity creation the views and adapter are wired up and `refresh` loads page
 * 0 through `getPromo`, which replaces the shared `dealsList`. Scrolling makes
 * `EndlessScrollListener` call `loadNextDataFromApi` with a page index, and that appends to the
 * same list. Both requests go through the shared `QueueManager`, carry a bearer token read from
 * preferences, and toggle the "not found" view by whether the list is empty afterwards.
 */
package com.rallalin.clspsm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clspsm.model.Deals;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Token;
import com.rallalin.clspsm.promo.DealsAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TabDealsFragment extends Fragment {
    private static final String LOG_TAG = "TabDealsFragment";
    private RecyclerView recyclerView;
    private TextView mNotFound;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list instance is handed to `DealsAdapter`, so it must be changed in place
     * (`clear`/`addAll`) and never reassigned, followed by `notifyDataSetChanged` for the rows to
     * update.
     */
    private List<Deals> dealsList;
    private DealsAdapter adapter;
    private clsApplication app;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Number of deals asked for per page by both the first-page and the next-page requests.
     */
    private static int sizePage = 10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deals, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The application object supplies the shared `Gson` used for parsing responses and the
        // stored token.
        this.app = (clsApplication) getActivity().getApplication();
        this.recyclerView = getView().findViewById(R.id.recycler);
        this.swipeRefreshLayout = getView().findViewById(R.id.swipe);
        this.mNotFound = getView().findViewById(R.id.notfound);
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);

        dealsList = new ArrayList<Deals>();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the live `dealsList`, so every later mutation of that list is what it
        // displays.
        adapter = new DealsAdapter(getActivity(), dealsList, this.app);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(5);

        // Each time the listener asks for more, the page index it passes becomes the `page` query
        // parameter of the next request.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.resetState();
        // Loads page 0 right away so the list is filled before any scrolling or swiping.
        refresh();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request is only queued here and answered later, so the indicator is set and
                // cleared within this call rather than staying on until the response arrives.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    public void refresh() {
        getPromo();
    }

    void getPromo() {

        // First page: `page` is fixed at 0 and `size` at `sizePage`, e.g. "...?page=0&size=10".
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_getPromo).buildUpon();
        uriBuilder.appendQueryParameter("page", String.valueOf(0));
        uriBuilder.appendQueryParameter("size", String.valueOf(sizePage));

        String url = uriBuilder.build().toString();
        Log.d(LOG_TAG, "url get promo : " + url);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        Log.d(LOG_TAG, "received response from find command");
                        try {
                            Log.d(LOG_TAG, jsonArray.toString());
                            // Cleared before parsing, so a response that fails to parse leaves the
                            // list empty; the adapter is then told in the catch.
                            dealsList.clear();
                            // A `TypeToken` is needed because `List<Deals>` loses its element type
                            // at runtime, and `Gson` would otherwise not build `Deals` objects.
                            Type myType = new TypeToken<List<Deals>>() {
                            }.getType();
                            List<Deals> list = app.getGson().fromJson(jsonArray.toString(), myType);
                            dealsList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // The "not found" view is hidden only when at least one deal is
                            // present after this response.
                            if (dealsList.size() > 0)
                                mNotFound.setVisibility(View.GONE);
                            else
                                mNotFound.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: " + jsonArray.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Runs when the request is sent, reading the token JSON stored under "token" in
                // the "model" preferences each time, and sending "bearer " plus its access token.
                SharedPreferences prefs = getActivity().getSharedPreferences("model", Context.MODE_PRIVATE);
                Gson gson = app.getGson();
                Token token = gson.fromJson(prefs.getString("token", ""), Token.class);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "bearer " + token.getAccess_token());
                return params;
            }
        };
        // Hands the request to the shared queue, so the listeners run later and not before this
        // method returns.
        QueueManager.getInstance().addRequest(request);
    }

    /**
     * Loads one further page; unlike `getPromo` it does not clear the list, so results from
     * earlier pages stay in place.
     */
    public void loadNextDataFromApi(int pages) {

        Uri.Builder uriBuilder = Uri.parse(Constants.URL_getPromo).buildUpon();
        uriBuilder.appendQueryParameter("page", String.valueOf(pages));
        uriBuilder.appendQueryParameter("size", String.valueOf(sizePage));

        String url = uriBuilder.build().toString();
        Log.d(getClass().getName(), "url get promo : " + url);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        Log.d(LOG_TAG, "received response from find command");
                        try {
                            Log.d(LOG_TAG, jsonArray.toString());
                            Type myType = new TypeToken<List<Deals>>() {
                            }.getType();
                            List<Deals> list = app.getGson().fromJson(jsonArray.toString(), myType);
                            // Appends after the existing rows, e.g. 10 deals from page 0 plus 10
                            // from page 1 give 20 rows.
                            dealsList.addAll(list);
                            adapter.notifyDataSetChanged();
                            if (dealsList.size() > 0)
                                mNotFound.setVisibility(View.GONE);
                            else
                                mNotFound.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            // On a parse failure nothing has been added, because `addAll` is never
                            // reached, so the list keeps its earlier pages.
                            Log.e(LOG_TAG, "error parsing json result: " + jsonArray.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences prefs = getActivity().getSharedPreferences("model", Context.MODE_PRIVATE);
                Gson gson = app.getGson();
                Token token = gson.fromJson(prefs.getString("token", ""), Token.class);
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "bearer " + token.getAccess_token());
                return params;
            }
        };
        QueueManager.getInstance().addRequest(request);
    }

}
