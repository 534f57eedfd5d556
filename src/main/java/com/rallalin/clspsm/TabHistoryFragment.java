/*
 * Shows transaction history as rows grouped under date headers, with pull-to-refresh and paging on
 * scroll. `refresh` fetches page 0, replaces `transactionList`, and rebuilds the flat `items`
 * list. `loadNextDataFromApi` appends each further page to `transactionList` and rebuilds `items`
 * from the whole list. Both go through `toMap`, which groups transactions by their date string in
 * descending key order. `items` is shared with `HistoryAdapter`, and one token read at activity
 * creation authorises every request. Request failures are turned into an `ErrorInfo` by
 * `getErrorInfo`.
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
import com.rallalin.clspsm.history.DateItem;
import com.rallalin.clspsm.history.HistoryAdapter;
import com.rallalin.clspsm.history.ListItem;
import com.rallalin.clspsm.history.TransactionItem;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Token;
import com.rallalin.clspsm.model.Transaction;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;

public class TabHistoryFragment extends Fragment {
    private HistoryAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mNotFound;
    private RecyclerView recyclerView;
    /**
     * Holds every transaction fetched so far across pages. It is null until a non-empty page-0
     * response from `refresh` assigns it, and later pages are appended to it.
     */
    private List<Transaction> transactionList;
    private clsApplication app;
    /**
     * Flat list shared with `HistoryAdapter`: each `DateItem` header is followed by the
     * `TransactionItem` rows of that date. It is cleared and refilled in place so the adapter
     * keeps seeing the same instance.
     */
    private List<ListItem> items = new ArrayList<ListItem>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd");
    private Gson gson;
    /**
     * Read once in `onActivityCreated` and reused by the headers of every later request, so a
     * token saved afterwards is not picked up until the fragment is set up again.
     */
    private Token token;
    private EndlessScrollListener scrollListener;
    /**
     * Page size used by both the page-0 request and the next-page requests.
     */
    private static int sizePage = 10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_history, container, false);
        // Views are bound here from the inflated layout, so they already exist when
        // `onActivityCreated` uses them.
        this.recyclerView = view.findViewById(R.id.recycler);
        this.swipeRefreshLayout = view.findViewById(R.id.swipe);
        mNotFound = view.findViewById(R.id.notfound);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.transactionList = null;
        this.token = new Token();
        this.items.clear();
        // `items` was just cleared, so this always makes the "not found" view visible until a
        // response fills the list.
        if (this.items.size() > 0)
            this.mNotFound.setVisibility(View.GONE);
        else
            this.mNotFound.setVisibility(View.VISIBLE);
        this.app = (clsApplication) getActivity().getApplication();
        this.gson = this.app.getGson();
        SharedPreferences prefs = getActivity().getSharedPreferences("model", Context.MODE_PRIVATE);
        // The token is stored as JSON under "token" in the "model" preferences and deserialised
        // into a `Token`.
        this.token = gson.fromJson(prefs.getString("token", ""), Token.class);
        this.linearLayoutManager = new LinearLayoutManager(getActivity());
        this.swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is turned off by the listeners in `refresh` once a response or an
                // error arrives, not here.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new HistoryAdapter(getActivity(), this.items, this.app);
        this.recyclerView.setAdapter(this.adapter);
        // Each load-more event passes the page index on to `loadNextDataFromApi`.
        this.scrollListener = new EndlessScrollListener(this.linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };
        // Adds the scroll listener to RecyclerView
        this.recyclerView.addOnScrollListener(scrollListener);
        this.scrollListener.resetState();
        // Initial page-0 load; it also resets the scroll listener before building its request.
        this.refresh();
    }

    /**
     * Groups transactions by `getTanggal()` and keeps their arrival order within each group. E.g.
     * keys "b", "a", "b" give {"b": [t1, t3], "a": [t2]}, which callers flatten to header b, t1,
     * t3, header a, t2.
     */
    private Map<String, List<Transaction>> toMap(List<Transaction> list){
        // `reverseOrder` sorts the keys in descending string order, so the larger key's group
        // comes first.
        Map<String, List<Transaction>> mapItem = new TreeMap<String, List<Transaction>>(Collections.reverseOrder());
        for (Transaction transactionItem : list) {
            List<Transaction> entry = mapItem.get(transactionItem.getTanggal());
            if (entry == null) {
                entry = new ArrayList<Transaction>();
                mapItem.put(transactionItem.getTanggal(), entry);
            }
            entry.add(transactionItem);
        }
        return mapItem;
    }

    /**
     * Relies on `transactionList` already holding page 0. Anything thrown while appending or
     * parsing ends in the catch below and leaves `items` unchanged.
     */
    public void loadNextDataFromApi(int page) {
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_getTransaction).buildUpon();
        uriBuilder.appendQueryParameter("page", String.valueOf(page));
        uriBuilder.appendQueryParameter("size", String.valueOf(sizePage));

        String url = uriBuilder.build().toString();

        Log.d(getClass().getName(), "url get transaction : " + url);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        Log.d(getClass().getName(), "received response from find command");
                        Log.d(getClass().getName(), jsonArray.toString());
                        try {
                            // An empty page changes nothing: no rows are added and the adapter is
                            // not notified.
                            if(jsonArray.length()>0) {
                                Type myType = new TypeToken<List<Transaction>>() {
                                }.getType();
                                List<Transaction> list = gson.fromJson(jsonArray.toString(), myType);
                                transactionList.addAll(list);
                                gson.toJson(transactionList);
                                items.clear();
                                // The whole accumulated list is regrouped rather than just the new
                                // page, so transactions of one date that arrive on different pages
                                // end up under a single header.
                                Map<String, List<Transaction>> map = toMap(transactionList);
                                for (String key : map.keySet()) {
                                    DateItem dateItem = new DateItem(key);
                                    items.add(dateItem);
                                    for (Transaction transaction : map.get(key)) {
                                        TransactionItem generalItem = new TransactionItem(transaction);
                                        items.add(generalItem);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Logs the raw response and the exception; the built `ErrorInfo` is
                            // not passed on from here.
                            Log.e(getClass().getName(), "error parsing json result: " + jsonArray.toString());
                            Log.e(getClass().getName(), String.valueOf(e.getMessage()), e);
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
                // A failed request is only converted to an `ErrorInfo` and logged; the list is
                // left as it was.
                getErrorInfo(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Uses the token read once at activity creation for the bearer header.
                params.put("Authorization", "bearer " + token.getAccess_token());
                return params;
            }
        };
        QueueManager.getInstance().addRequest(request);
    }

    /**
     * Resets the scroll listener before reloading page 0, so that later load-more calls count
     * pages from the start again.
     */
    public void refresh() {
        this.scrollListener.resetState();
        Uri.Builder uriBuilder = Uri.parse(Constants.URL_getTransaction).buildUpon();
        uriBuilder.appendQueryParameter("page", String.valueOf(0));
        uriBuilder.appendQueryParameter("size", String.valueOf(sizePage));

        String url = uriBuilder.build().toString();

        Log.d(getClass().getName(), "url get transaction : " + url);

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        Log.d(getClass().getName(), "received response from find command");
                        Log.d(getClass().getName(), jsonArray.toString());
                        try {
                            // Only a non-empty response replaces the contents. An empty one keeps
                            // the previous rows, and the "not found" check below then reflects
                            // whatever `items` still holds.
                            if(jsonArray.length()>0) {
                                items.clear();
                                Type myType = new TypeToken<List<Transaction>>() {
                                }.getType();
                                // Assigning a new list drops any pages appended earlier, so paging
                                // starts over from this page.
                                transactionList = gson.fromJson(jsonArray.toString(), myType);
                                Map<String, List<Transaction>> map = toMap(transactionList);
                                for (String key : map.keySet()) {
                                    DateItem dateItem = new DateItem(key);
                                    items.add(dateItem);
                                    for (Transaction transaction : map.get(key)) {
                                        TransactionItem generalItem = new TransactionItem(transaction);
                                        items.add(generalItem);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                            if (items.size() > 0)
                                mNotFound.setVisibility(View.GONE);
                            else
                                mNotFound.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            Log.e(getClass().getName(), "error parsing json result: " + jsonArray.toString());
                            Log.e(getClass().getName(), String.valueOf(e.getMessage()), e);
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                        }
                        // Stops the swipe indicator after a successful response or a parse
                        // failure; the error listener below does the same for failed requests.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getErrorInfo(error);
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "bearer " + token.getAccess_token());
                return params;
            }
        };
        QueueManager.getInstance().addRequest(request);
    }

    /**
     * Has three outcomes. With no HTTP response it returns code 0 and "network error". With a
     * response, it first tries to parse the body as an `ErrorInfo`. If that parse throws, it
     * returns code 1 with the Volley message, or "error parsing message" when there is none.
     */
    private ErrorInfo getErrorInfo(VolleyError error) {
        ErrorInfo errorInfo;
        Gson gson = app.getGson();
        if (error.networkResponse != null) {
            int statusCode = error.networkResponse.statusCode;
            Log.e(getClass().getName(), "status code: " + statusCode);
            // Builds the body text from the raw bytes with the platform default charset.
            String errJson = new String(error.networkResponse.data);
            Log.e(getClass().getName(), "errJson: " + errJson);

            try {
                // A body that is not valid JSON for `ErrorInfo` makes `Gson` throw, which leads to
                // the fallback built below.
                errorInfo = gson.fromJson(errJson, ErrorInfo.class);
            } catch (Exception parseException) {
                Log.e(getClass().getName(), "error parsing json string: " + errJson);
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
            // No HTTP response is present, e.g. for a timeout or no connection, so only a generic
            // network error can be reported.
            errorInfo = new ErrorInfo();
            errorInfo.setCode(0);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("network error");
            errorInfo.setInternalMessage("network error");
        }
        return errorInfo;
    }
}
