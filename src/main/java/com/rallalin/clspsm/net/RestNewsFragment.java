/*
 * Retained fragment that pages through news for the member stored in the "model" preferences and
 * reports each result to the host activity through TaskCallBacks. Both loaders read the stored
 * member, build a GET <base>/bymember URL with email, page and size, and enqueue a
 * JsonArrayRequest that carries the stored bearer token. They then set running and call
 * onPreExecute with the tag. A non-empty array is parsed into a List<News>, and an empty array
 * yields a null list. loadNextDataFromApi reports through onPostGetNewsPage, and loadNextData
 * through onPostGetNews.
 */
package com.rallalin.clspsm.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.News;
import com.rallalin.clspsm.model.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RestNewsFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestNewsFragment";

    /**
     * The tag is stored in the arguments Bundle so onCreate can restore it after recreation;
     * onPreExecute passes it back to the host.
     */
    public static RestNewsFragment newInstance(String _tag) {

        RestNewsFragment fragment = new RestNewsFragment();

        Bundle args = new Bundle();
        args.putString("tag", _tag);
        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Each onPost method receives one of three shapes: a parsed list with a null ErrorInfo, two
     * nulls when there are no items, or an ErrorInfo with a null list.
     */
    public interface TaskCallBacks {
        void onPreExecute(String tag);
        void onPostGetNews(ErrorInfo result, List<News> newsList);
        void onPostGetNewsPage(ErrorInfo result, List<News> newsList);
    }

    private clsApplication app;
    private TaskCallBacks mCallBack;
    /**
     * Shared by both loaders: set true after enqueueing and false in each listener.
     */
    private boolean running = false;
    private String tag = " ";

    private static final String baseUrl = Constants.URL_getNews;

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        // Cached so the listeners and header builder can use the shared Gson and preferences
        // without an attached activity.
        this.app = (clsApplication) getActivity().getApplication();
        this.tag = getArguments().getString("tag", this.tag);
    }

    // Make sure the container activity has implemented
    // the callback interface. If not, it throws an exception
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late pages are dropped; every listener checks for null before calling
        // back.
        mCallBack = null;
    }

    /**
     * Fetches a single page; for example, page 2 with size 10 adds page=2&size=10 after the email
     * parameter.
     */
    public void loadNextDataFromApi(int page, int size) {

        Gson gson = app.getGson();
        SharedPreferences sharedPref = getActivity().getSharedPreferences("model", Context.MODE_PRIVATE);

        // check member
        Member member = gson.fromJson(sharedPref.getString("member", ""), Member.class);
        String url = "";
        if(null != member)
        {
            url = Uri.parse(baseUrl).buildUpon()
                    .appendPath("bymember")
                    .appendQueryParameter("email", member.getEmail())
                    .appendQueryParameter("page", String.valueOf(page))
                    .appendQueryParameter("size", String.valueOf(size))
                    .build().toString();
        }
        else
        {
            ErrorInfo errorInfo = new ErrorInfo();

            // 401 is set locally when no member is stored; with a callback attached, no request is built.
            errorInfo.setCode(401);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");

            if (null != mCallBack) {
                mCallBack.onPostGetNewsPage(errorInfo, null);

                return;
            }
        }

        Log.d(this.getClass().getName(), "url get news : " + url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Inside the anonymous listener, this is the listener itself, so these log
                        // tags carry the listener's generated class name rather than the
                        // fragment's.
                        Log.d(this.getClass().getName(), "received response from find command");
                        Log.d(this.getClass().getName(), response.toString());
                        running = false;
                        try {
                            if (response.length() > 0) {

                                // A TypeToken is needed because List<News>.class cannot carry the
                                // element type through erasure.
                                Type listType = new TypeToken<List<News>>(){}.getType();
                                List<News> newsList = app.getGson().fromJson(response.toString(), listType);

                                if (null != mCallBack)
                                    mCallBack.onPostGetNewsPage(null, newsList);
                            }
                            else
                            {
                                // An empty array is reported as two nulls, the same as a 404
                                // below, so the host sees both as no further items.
                                if (null != mCallBack)
                                    mCallBack.onPostGetNewsPage(null, null);
                            }

                        } catch (Exception e) {
                            // Any Gson failure is reported as code 1 with a null list.
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (null != mCallBack)
                                mCallBack.onPostGetNewsPage(errorInfo, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo errorInfo = getErrorInfo(error);

                // 404 (not found) is reported as an empty page
                if (errorInfo.getCode() == 404) {

                    if (null != mCallBack)
                        mCallBack.onPostGetNewsPage(null, null);
                }
                else
                {
                    if (null != mCallBack)
                        mCallBack.onPostGetNewsPage(errorInfo, null);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // The token is read on each send; if none is stored, no Authorization header is
                // added.
                SharedPreferences sharedPref = app.getSharedPreferences("model", Context.MODE_PRIVATE);
                Token token = app.getGson().fromJson(sharedPref.getString("token", ""), Token.class);

                if (token != null) params.put("Authorization", "bearer " + token.getAccess_token());

                return params;
            }
        };

        // Enqueued and flagged before onPreExecute, so the host sees isRunning as true inside that
        // callback.
        QueueManager.getInstance().addRequest(jsonArrayRequest);
        this.running = true;

        if (null != this.mCallBack) {
            this.mCallBack.onPreExecute(this.tag);
        }
    }

    /**
     * Reloads from the start: page is always 0 and size is set to first, so first=20 sends
     * page=0&size=20 in one request.
     */
    public void loadNextData(int first) {

        Gson gson = app.getGson();
        SharedPreferences sharedPref = getActivity().getSharedPreferences("model", Context.MODE_PRIVATE);


        // check member
        Member member = gson.fromJson(sharedPref.getString("member", ""), Member.class);
        String url = "";
        if(null != member)
        {
            url = Uri.parse(baseUrl).buildUpon()
                    .appendPath("bymember")
                    .appendQueryParameter("email", member.getEmail())
                    .appendQueryParameter("page", String.valueOf(0))
                    .appendQueryParameter("size", String.valueOf(first))
                    .build().toString();
        }
        else
        {
            ErrorInfo errorInfo = new ErrorInfo();

            // A missing member is reported through onPostGetNews with code 401; as in the paging
            // loader, the early return only happens when a callback is attached.
            errorInfo.setCode(401);
            errorInfo.setExceptionMessage("Invalid response, error parsing result");
            errorInfo.setInternalMessage("Invalid response, error parsing result");
            errorInfo.setUrl("");

            if (null != mCallBack) {
                mCallBack.onPostGetNews(errorInfo, null);

                return;
            }
        }

        Log.d(this.getClass().getName(), "url get news : " + url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(this.getClass().getName(), "received response from find command");
                        Log.d(this.getClass().getName(), response.toString());
                        running = false;
                        try {
                            if (response.length() > 0) {

                                Type listType = new TypeToken<List<News>>(){}.getType();
                                List<News> newsList = app.getGson().fromJson(response.toString(), listType);

                                if (null != mCallBack)
                                    mCallBack.onPostGetNews(null, newsList);
                            }
                            else
                            {
                                // An empty array gives two nulls here too.
                                if (null != mCallBack)
                                    mCallBack.onPostGetNews(null, null);
                            }

                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (null != mCallBack)
                                mCallBack.onPostGetNews(errorInfo, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                // Unlike the paging loader, a 404 here is not turned into an empty result; it
                // reaches the host as an ErrorInfo.
                ErrorInfo errorInfo = getErrorInfo(error);

                if (null != mCallBack)
                    mCallBack.onPostGetNews(errorInfo, null);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences sharedPref = app.getSharedPreferences("model", Context.MODE_PRIVATE);
                // Same per-send token lookup as the paging loader.
                Token token = app.getGson().fromJson(sharedPref.getString("token", ""), Token.class);

                if (token != null) params.put("Authorization", "bearer " + token.getAccess_token());

                return params;
            }
        };

        QueueManager.getInstance().addRequest(jsonArrayRequest);
        this.running = true;

        if (null != this.mCallBack) {
            this.mCallBack.onPreExecute(this.tag);
        }
    }
}
