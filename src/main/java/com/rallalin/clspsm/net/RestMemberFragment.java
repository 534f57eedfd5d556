/*
 * Retained fragment that sends member REST calls through the shared Volley queue and reports each
 * outcome to the host activity through TaskCallBacks. Each public request method builds a URL
 * under Constants.URL_getMember, enqueues a JSON request, sets running, then calls onPreExecute
 * with the tag given to newInstance. The listeners deliver either a parsed Member with a null
 * ErrorInfo, or an ErrorInfo with a null Member. A callback is only invoked while a host is
 * attached, because onDetach clears it. The lookup and token-update requests add a bearer header
 * read from the stored token when the request is sent.
 */
package com.rallalin.clspsm.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One running flag is shared by all five request methods, so isRunning cannot tell which of
 * several overlapping requests is still pending.
 */
public class RestMemberFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestMemberFragment";

    /**
     * The tag travels in the arguments Bundle, which Android restores when the fragment is
     * recreated; onCreate reads it back and each request hands it to the host through
     * onPreExecute.
     */
    public static RestMemberFragment newInstance(String _tag) {

        RestMemberFragment fragment = new RestMemberFragment();

        Bundle args = new Bundle();
        args.putString("tag", _tag);
        fragment.setArguments(args);

        return fragment;

    }

    /**
     * The host activity implements this. Each onPost method receives either a null ErrorInfo with
     * a result, or an ErrorInfo with a null Member; from the lookup or the token update, two nulls
     * mean the server answered 404.
     */
    public interface TaskCallBacks {
        void onPreExecute(String tag);
        void onPostGetMember(ErrorInfo result, Member mMember);
        void onPostCreateMember(ErrorInfo result, Member mMember);
        void onPostUpdateMember(ErrorInfo result, Member mMember);
    }

    private clsApplication app;
    private TaskCallBacks mCallBack;
    /**
     * Set true just after a request is enqueued and set false by that request's listeners; the
     * host reads it through isRunning.
     */
    private boolean running = false;
    /**
     * Default kept when the arguments carry no tag.
     */
    private String tag = " ";

    /**
     * Every request path below is appended to this base URL.
     */
    private static final String baseUrl = Constants.URL_getMember;

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        // Cached so the listeners and header builders can reach the shared Gson and preferences
        // without going through an attached activity.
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
        // Cleared so that responses arriving later are dropped rather than delivered to a detached
        // activity; every listener checks for null before calling back.
        mCallBack = null;
    }

    public void findMemberByEmail(String email) {
        String url = Uri.parse(baseUrl).buildUpon()
                .appendPath("byemail")
                .appendQueryParameter("email", email)
                .build().toString();

        Log.d(LOG_TAG, "url get member by email : " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG, "received response from find command");
                        // Cleared before parsing, so the flag is false whether parsing succeeds or
                        // fails.
                        running = false;
                        try {
                            // Any Gson failure falls into the catch below and is reported to the
                            // host as code 1 with a null Member.
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if (null != mCallBack)
                                mCallBack.onPostGetMember(null, member);

                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            // Code 1 marks a response that arrived but could not be read as a
                            // Member; the url field is left empty.
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (null != mCallBack)
                                mCallBack.onPostGetMember(errorInfo, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                // getErrorInfo is inherited from BaseVolleyFragment; its code is what the 404 test
                // below compares.
                ErrorInfo errorInfo = getErrorInfo(error);

                //if not found will return null
                if (errorInfo.getCode() == 404) {
                    if (null != mCallBack)
                        mCallBack.onPostGetMember(null, null);
                }
                else
                {
                    if (null != mCallBack)
                        mCallBack.onPostGetMember(errorInfo, null);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Built each time Volley sends the request, so a token saved after enqueueing is
                // still picked up.
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences sharedPref = app.getSharedPreferences("model", Context.MODE_PRIVATE);
                // With no token stored, the empty default makes Gson return null, and the request
                // goes out with no Authorization header.
                Token token = app.getGson().fromJson(sharedPref.getString("token", ""), Token.class);

                if (token != null) params.put("Authorization", "bearer " + token.getAccess_token());

                return params;
            }
        };

        // Enqueued and flagged before onPreExecute fires, so the host already sees isRunning as
        // true inside that callback.
        QueueManager.getInstance().addRequest(jsonObjectRequest);
        this.running = true;

        if (null != this.mCallBack) {
            this.mCallBack.onPreExecute(this.tag);
        }
    }

    /**
     * Creates a member by POSTing its Gson serialization to <base>/create. Unlike the lookup, this
     * request adds no Authorization header, and every error is passed on unchanged.
     */
    public void createMember(Member member) {
        String url = Uri.parse(baseUrl).buildUpon()
                .appendPath("create")
                .build().toString();

        Log.d(LOG_TAG, "url post member : " + url);

        Gson gson = app.getGson();
        // The Gson output is parsed again into a JSONObject because JsonObjectRequest takes its
        // body in that form.
        String json = gson.toJson(member);

        JSONObject jsonBody;

        try {

            jsonBody = new JSONObject(json);
        } catch (JSONException jsonException) {
            Log.e(LOG_TAG, "error creating JSONObject from: " + json);

            ErrorInfo errorInfo = new ErrorInfo();
            // Code 2 separates a failure to build the request body from code 1, which marks a
            // response that could not be parsed.
            errorInfo.setCode(2);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("error preparing request object");
            errorInfo.setInternalMessage("error preparing request object");

            // The request is never enqueued on this path, so the host gets onPostCreateMember with
            // code 2 and never gets onPreExecute.
            this.setRunning(false);
            if (null != this.mCallBack) {
                this.mCallBack.onPostCreateMember(errorInfo, null);
            }

            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        running = false;
                        Log.d(LOG_TAG, "received response from find command");
                        try {
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if (null != mCallBack)
                                mCallBack.onPostCreateMember(null, member);

                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (null != mCallBack)
                                mCallBack.onPostCreateMember(errorInfo, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                // Every error, 404 included, reaches the host as an ErrorInfo with a null Member.
                ErrorInfo errorInfo = getErrorInfo(error);

                if (null != mCallBack)
                    mCallBack.onPostCreateMember(errorInfo, null);
            }
        });

        QueueManager.getInstance().addRequest(jsonObjectRequest);
        this.running = true;

        if (null != this.mCallBack) {
            this.mCallBack.onPreExecute(this.tag);
        }
    }

    /**
     * POSTs the device's FCM registration token for the member's email, with the OS name, SDK
     * level and device model as query parameters; for example, version=30 on an Android 11 device.
     * The body is empty, and the outcome reaches onPostUpdateMember.
     */
    public void updateTokenFCMInMember(Member member) {
        String url = Uri.parse(baseUrl).buildUpon()
                .appendPath("updatetoken")
                .appendQueryParameter("email", member.getEmail())
                .appendQueryParameter("token",  FirebaseInstanceId.getInstance().getToken())
                .appendQueryParameter("os",  "ANDROID")
                .appendQueryParameter("version",  String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter("model",  Build.MODEL)
                .build().toString();

        Log.d(LOG_TAG, "url post update token fcm in member : " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing, the callback and the reset of running all happen only when a
                        // response object is present.
                        if (null != response) {
                            Log.d(LOG_TAG, response.toString());


                            try {
                                Member member = app.getGson().fromJson(response.toString(), Member.class);
                                if (null != mCallBack)
                                    mCallBack.onPostUpdateMember(null, member);

                            } catch (Exception e) {
                                Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode(1);
                                errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                errorInfo.setInternalMessage("Invalid response, error parsing result");
                                errorInfo.setUrl("");

                                if (null != mCallBack)
                                    mCallBack.onPostUpdateMember(errorInfo, null);
                            } finally {
                                // Runs after the callback in either branch, so running is cleared
                                // even if parsing threw.
                                running = false;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo errorInfo = getErrorInfo(error);

                //if not found will return null
                if (errorInfo.getCode() == 404) {
                    if (null != mCallBack)
                        mCallBack.onPostUpdateMember(null, null);
                }
                else
                {
                    if (null != mCallBack)
                        mCallBack.onPostUpdateMember(errorInfo, null);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences sharedPref = app.getSharedPreferences("model", Context.MODE_PRIVATE);
                // Same header rule as the lookup: the stored token is read at send time, and if it
                // is absent the header is omitted.
                Token token = app.getGson().fromJson(sharedPref.getString("token", ""), Token.class);

                if (token != null) params.put("Authorization", "bearer " + token.getAccess_token());

                return params;
            }

        };

        QueueManager.getInstance().addRequest(jsonObjectRequest);
        this.running = true;

        if (null != this.mCallBack) {
            this.mCallBack.onPreExecute(this.tag);
        }
    }

    /**
     * Activates the account for an email through POST <base>/activate, with no Authorization
     * header. The returned Member is delivered through onPostGetMember, the same callback the
     * lookup uses, so a host that issues both must track which one it started.
     */
    public void aktivasiMember(String email) {
        String url = Uri.parse(baseUrl).buildUpon()
                .appendPath("activate")
                .appendQueryParameter("email", email)
                .build().toString();

        Log.d(LOG_TAG, "url post active member with email : " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG, "received response from find command");


                        try {
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if (null != mCallBack)
                                mCallBack.onPostGetMember(null, member);

                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (null != mCallBack)
                                mCallBack.onPostGetMember(errorInfo, null);
                        } finally {
                            // Running is cleared only after the host's callback has returned.
                            running = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo errorInfo = getErrorInfo(error);

                if (null != mCallBack)
                    mCallBack.onPostGetMember(errorInfo, null);
            }
        });

        QueueManager.getInstance().addRequest(jsonObjectRequest);
        this.running = true;

        if (null != this.mCallBack) {
            this.mCallBack.onPreExecute(this.tag);
        }
    }

    /**
     * Requests a password reset through POST <base>/forgot. Like activation, it sends no
     * Authorization header and reports a Member or an ErrorInfo through onPostGetMember.
     */
    public void forgotPasswordMember(String email) {
        String url = Uri.parse(baseUrl).buildUpon()
                .appendPath("forgot")
                .appendQueryParameter("email", email)
                .build().toString();

        Log.d(LOG_TAG, "url post active member with email : " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG, "received response from find command");


                        try {
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if (null != mCallBack)
                                mCallBack.onPostGetMember(null, member);

                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (null != mCallBack)
                                mCallBack.onPostGetMember(errorInfo, null);
                        } finally {
                            running = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                // No 404 special case here: any failure reaches the host as an ErrorInfo.
                ErrorInfo errorInfo = getErrorInfo(error);

                if (null != mCallBack)
                    mCallBack.onPostGetMember(errorInfo, null);
            }
        });

        QueueManager.getInstance().addRequest(jsonObjectRequest);
        this.running = true;

        if (null != this.mCallBack) {
            this.mCallBack.onPreExecute(this.tag);
        }
    }
}
