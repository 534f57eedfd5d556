/*
 * Retained fragment that fetches one page of adverts with an authenticated GET and reports the
 * result to its host activity. The host must implement TaskCallBacks. onPreExecute fires once the
 * request is queued, and one onPostGetAdvert call follows with either a list or an ErrorInfo,
 * provided a host is attached at that time. The bearer token is read from the "model" preferences
 * when Volley asks for headers, not when getAdvert is called.
 */
package com.rallalin.clspsm.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.Advert;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RestAdvertFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestAdvertFragment";
    private TaskCallBacks mCallBack;

    private clsApplication app;
    /**
     * Separate from the base class flag; isRunning below reads this one, so setRunning in the base
     * does not change what it reports.
     */
    private boolean running = false;
    /**
     * Defaults to a single space when no "tag" argument was given, and is passed back unchanged
     * through onPreExecute.
     */
    private String tag = " ";

    @Override
    public boolean isRunning() {
        return this.running;
    }

    /**
     * Stores the tag in the arguments Bundle, which Android restores along with the fragment,
     * rather than in a constructor field.
     */
    public static RestAdvertFragment newInstance(String tag){
        RestAdvertFragment fragment = new RestAdvertFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);

        fragment.setArguments(args);

        return fragment;
    }

    public interface TaskCallBacks {
        void onPostGetAdvert(ErrorInfo errorInfo, List<Advert> advertList);
        void onPreExecute(String tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        app =  (clsApplication) getActivity().getApplication();
        // getArguments() is null for an instance not built by newInstance, which would throw here.
        tag = getArguments().getString("tag", tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement TaskCallBacks.
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means responses that arrive while no activity is attached are
        // dropped rather than delivered to the old one.
        mCallBack = null;
    }

    /**
     * page and size go straight into the query string; for page 2 and size 10 the URL ends with
     * ?page=2&size=10.
     */
    public void getAdvert(int page, int size) {

        Uri myUri = Uri.parse(Constants.URL_getAdvert).buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(size))
                .build();

        final String url = myUri.toString();
        Log.d(LOG_TAG, "url get advert : " + url);

        JsonArrayRequest jsonRequest = new JsonArrayRequest(JsonArrayRequest.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray result) {
                        Log.d(getClass().getName(), "received response from find command");
                        Log.d(getClass().getName(), result.toString());

                        running = false;

                        try{
                            // An empty JSON array is reported as a null list, not an empty one, so
                            // hosts must treat null as "no adverts".
                            if(result.length() > 0){
                                Type listType = new TypeToken<List<Advert>>() {}.getType();
                                List<Advert> adverts = app.getGson().fromJson(result.toString(), listType);

                                if(mCallBack != null){
                                    mCallBack.onPostGetAdvert(null, adverts);
                                }
                            }else {
                                if(mCallBack != null){
                                    mCallBack.onPostGetAdvert(null, null);
                                }
                            }
                        }catch (Exception ex) {
                            Log.e(LOG_TAG, "error parsing json result: " + result.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1); //invalid response
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if(mCallBack !=  null) {
                                mCallBack.onPostGetAdvert(errorInfo, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running = false;
                        ErrorInfo errorInfo = getErrorInfo(error);
                        if(mCallBack !=  null) {
                            mCallBack.onPostGetAdvert(errorInfo, null);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();

                Gson gson = app.getGson();

                SharedPreferences sp = app.getSharedPreferences("model",
                        Context.MODE_PRIVATE);
                String tokenJson = sp.getString("token", "");

                // If the stored JSON parses to null, the request is sent without an Authorization
                // header.
                Token token = gson.fromJson(tokenJson, Token.class);
                if (token != null) headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }
        };

        // The request is queued before running is set and onPreExecute is called, so the host gets
        // onPreExecute after the request has already been submitted.
        QueueManager.getInstance().addRequest(jsonRequest);
        this.running = true;
        if(mCallBack !=  null) {
            mCallBack.onPreExecute(tag);
        }
    }

}
