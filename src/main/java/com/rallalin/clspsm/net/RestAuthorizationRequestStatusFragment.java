/*
 * Retained fragment that runs two authenticated calls about authorization requests and reports
 * each to its host through its own callback. updateReqStatus sends a PUT that sets one request's
 * status and answers through onPostUpdateReqStatus. approveReqStatus looks up the request for a
 * card number with a GET and answers through onPostGetLastReqStatus. Both read the bearer token
 * once when called, set running and call onPreExecute before queueing, and clear running in a
 * finally block or in the error listener.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.AuthorizationRequest;
import com.rallalin.clspsm.model.AuthorizationRequestStatus;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestAuthorizationRequestStatusFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestAuthoReqStatus";
    private TaskCallBacks mCallBack;

    private clsApplication app;
    /**
     * Shadows the base class flag; both request methods set and clear this one, and isRunning
     * reports it.
     */
    private boolean running = false;
    /**
     * Holds the "tag" argument, or a single space if there is none, and is passed back through
     * onPreExecute for either call.
     */
    private String tag = " ";

    @Override
    public boolean isRunning() {
        return this.running;
    }

    public static RestAuthorizationRequestStatusFragment newInstance(String tag){
        RestAuthorizationRequestStatusFragment fragment = new RestAuthorizationRequestStatusFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * In both post callbacks the ErrorInfo is null on success and the payload is null on failure.
     */
    public interface TaskCallBacks {
        void onPostGetLastReqStatus(ErrorInfo errorInfo, AuthorizationRequest authoReq);
        void onPostUpdateReqStatus(ErrorInfo errorInfo, AuthorizationRequestStatus authoReqStatus);
        void onPreExecute(String tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        app =  (clsApplication) getActivity().getApplication();
        // Throws if the fragment was created without arguments, so instances should come from
        // newInstance.
        tag = getArguments().getString("tag", tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException when the activity does not implement
        // TaskCallBacks.
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Responses that arrive after detaching are dropped, because every callback checks for
        // null first.
        mCallBack = null;
    }

    /**
     * Sends a PUT with status 1 when approved is true and status 2 otherwise. For example, id "42"
     * with approved true gives .../transaction/authreq/42?status=1.
     */
    public void updateReqStatus(String authoReqId, boolean approved) {

        // Preferences are read through getActivity here, so this method must be called while the
        // fragment is attached.
        Gson gson = app.getGson();

        SharedPreferences sp = getActivity().getSharedPreferences("model",
                Context.MODE_PRIVATE);
        String tokenJson = sp.getString("token", "");

        // The token is read once at call time and captured by getHeaders, so a token saved later
        // does not affect this request.
        Token token = gson.fromJson(tokenJson, Token.class);


        Uri myUri;
        if(approved) {
            // authoReqId is added as one encoded path segment, so characters such as slashes are
            // escaped rather than starting new segments.
            myUri = Uri.parse(Constants.URL_updateReqStatus).buildUpon()
                    .appendPath(authoReqId)
                    .appendQueryParameter("status", "1")
                    .build();
        }else{
            myUri = Uri.parse(Constants.URL_updateReqStatus).buildUpon()
                    .appendPath(authoReqId)
                    .appendQueryParameter("status", "2")
                    .build();
        }

        final String url = myUri.toString();
        Log.d(LOG_TAG, "url put update request status : " + url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.PUT, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Log.d(LOG_TAG, "received response from find command");

                        try{
                            // A body that Gson cannot map to AuthorizationRequestStatus throws
                            // here and is reported as code 1 instead.
                            AuthorizationRequestStatus authReqStatus =
                                    app.getGson().fromJson(result.toString(), AuthorizationRequestStatus.class);

                            if(mCallBack != null){
                                mCallBack.onPostUpdateReqStatus(null, authReqStatus);
                            }
                        }catch (Exception ex) {
                            Log.e(LOG_TAG, "error parsing json result: " + result.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1); //invalid response
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if(mCallBack !=  null) {
                                mCallBack.onPostUpdateReqStatus(errorInfo, null);
                            }
                        }finally {
                            // The finally clears running whether parsing and the callback
                            // succeeded or threw.
                            running = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running = false;
                        ErrorInfo errorInfo = getErrorInfo(error);
                        if(mCallBack !=  null) {
                            mCallBack.onPostUpdateReqStatus(errorInfo, null);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                if (token != null) headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }
        };

        // running is already true and onPreExecute has fired by the time the request is handed to
        // the queue.
        this.running = true;
        if(mCallBack !=  null) {
            mCallBack.onPreExecute(tag);
        }
        QueueManager.getInstance().addRequest(jsonRequest);
    }

    /**
     * Sends a GET that looks up the authorization request for cardNo and reports it through
     * onPostGetLastReqStatus; for example, card 1234 gives a URL ending in ?cardno=1234.
     */
    public void approveReqStatus(String cardNo) {

        Gson gson = app.getGson();

        SharedPreferences sp = getActivity().getSharedPreferences("model",
                Context.MODE_PRIVATE);
        String tokenJson = sp.getString("token", "");

        Token token = gson.fromJson(tokenJson, Token.class);


        Uri myUri;

        // appendQueryParameter encodes cardNo, so spaces or ampersands in it do not break the
        // query.
        myUri = Uri.parse(Constants.URL_approveReqStatus).buildUpon()
                .appendQueryParameter("cardno", cardNo)
                .build();

        final String url = myUri.toString();
        Log.d(LOG_TAG, "url get last request status : " + url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Log.d(LOG_TAG, "received response from find command");

                        try{
                            AuthorizationRequest authoReq = app.getGson().fromJson(result.toString(), AuthorizationRequest.class);
                            if(mCallBack != null){
                                mCallBack.onPostGetLastReqStatus(null, authoReq);
                            }

                        }catch (Exception ex) {
                            Log.e(LOG_TAG, "error parsing json result: " + result.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1); //invalid response
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if(mCallBack != null){
                                mCallBack.onPostGetLastReqStatus(errorInfo, null);
                            }
                        }finally {
                            running = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // running is cleared before the error is mapped, so isRunning is already
                        // false when the callback runs.
                        running = false;
                        ErrorInfo errorInfo = getErrorInfo(error);
                        if(mCallBack !=  null) {
                            mCallBack.onPostGetLastReqStatus(errorInfo, null);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String,String>();
                // Uses the same kind of token snapshot as updateReqStatus, taken when
                // approveReqStatus was called.
                if (token != null) headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }
        };

        this.running = true;
        if(mCallBack !=  null) {
            mCallBack.onPreExecute(tag);
        }
        // Queued last, after onPreExecute, in the same order as updateReqStatus.
        QueueManager.getInstance().addRequest(jsonRequest);

    }
}
