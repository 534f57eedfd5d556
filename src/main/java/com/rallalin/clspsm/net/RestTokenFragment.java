/*
 * Both grants go through postToken. It form-posts the grant parameters, marks the fragment as
 * running, then calls onPreExecute with the tag given to newInstance. The Volley answer clears the
 * running flag and comes back through onPostGetTokenAndRefreshToken with either an ErrorInfo or a
 * Token, the other being null. The host is cast to TaskCallBacks in onAttach, and results that
 * arrive between onDetach and the next attach are dropped.
 */
package com.rallalin.clspsm.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Retained headless fragment that asks the auth server for a token, by password for sign-in or by
 * refresh token, and reports it through TaskCallBacks. No password is kept.
 */
public class RestTokenFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestTokenFragment";
    private TaskCallBacks mCallBack;

    /**
     * The tag is kept in the arguments Bundle and handed back in onPreExecute, so the host can
     * tell which request started.
     */
    public static RestTokenFragment newInstance(String tag) {
        RestTokenFragment fragment = new RestTokenFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);

        fragment.setArguments(args);

        return fragment;
    }

    public interface TaskCallBacks {
        void onPreExecute(String tag);
        void onPostGetTokenAndRefreshToken(ErrorInfo errorInfo, Token token);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TaskCallBacks.
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that an answer arriving while no host is attached is not delivered. Every
        // callback below checks for null.
        mCallBack = null;
    }

    /**
     * Password grant for signing in.
     */
    public void getToken(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        postToken(params);
    }

    /**
     * Refresh-token grant: a new token pair without asking for the password again.
     */
    public void refreshToken(String refreshToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        postToken(params);
    }

    /**
     * params is final so that the anonymous request can return it from getParams.
     */
    private void postToken(final Map<String, String> params) {
        Log.d(LOG_TAG, "url post token : " + Constants.URL_getTokenUser);

        // StringRequest sends getParams form-encoded.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.URL_getTokenUser,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The flag is cleared before any parsing, so it ends off whichever branch
                        // follows.
                        setRunning(false);
                        Token token = null;
                        try {
                            // Gson throws on malformed JSON and returns null for an empty body.
                            // Both cases end in the code-1 error below.
                            token = getApp().getGson().fromJson(response, Token.class);
                        } catch (Exception ex) {
                            Log.e(LOG_TAG, "error parsing json result: " + response);
                        }
                        // A body that parses but carries no access_token is also treated as
                        // invalid.
                        if (token == null || token.getAccess_token() == null) {
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1); //invalid response
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if (mCallBack != null) {
                                mCallBack.onPostGetTokenAndRefreshToken(errorInfo, null);
                            }
                        } else if (mCallBack != null) {
                            mCallBack.onPostGetTokenAndRefreshToken(null, token);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setRunning(false);
                        // The base class turns the Volley error into an ErrorInfo. Per ErrorInfo's
                        // own note, its code is the HTTP status, or 0 when no response came.
                        ErrorInfo errorInfo = getErrorInfo(error);
                        if (mCallBack != null) {
                            mCallBack.onPostGetTokenAndRefreshToken(errorInfo, null);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // The request is queued before onPreExecute. Volley delivers answers later, through the
        // main thread, so when this runs on the main thread the host still sees onPreExecute
        // first.
        QueueManager.getInstance().addRequest(request);
        setRunning(true);
        if (mCallBack != null) {
            mCallBack.onPreExecute(getArguments().getString("tag"));
        }
    }
}
