/*
 * Retained fragment that fetches a Conversion from the endpoint's bymerchant path, which takes no
 * parameters, with an authenticated GET and hands it to the host activity. An HTTP 404 is not
 * treated as an error here: it is reported as success with a null Conversion, while other failures
 * carry an ErrorInfo. The bearer token is read from the "model" preferences when Volley builds the
 * headers, and onPreExecute fires after the request has been queued.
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
import com.rallalin.clspsm.model.Conversion;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestConversionFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestConversionFragment";
    private TaskCallBacks mCallBack;

    private clsApplication app;
    /**
     * This fragment's own flag, separate from the base class one; isRunning returns this one.
     */
    private boolean running = false;
    /**
     * A single space unless newInstance supplied a tag; it is returned through onPreExecute.
     */
    private String tag = " ";

    @Override
    public boolean isRunning() {
        return this.running;
    }

    public static RestConversionFragment newInstance(String tag){
        RestConversionFragment fragment = new RestConversionFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);

        fragment.setArguments(args);

        return fragment;
    }

    public interface TaskCallBacks {
        void onPostGetConversion(ErrorInfo errorInfo, Conversion conversion);
        void onPreExecute(String tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        app =  (clsApplication) getActivity().getApplication();
        // getArguments() is null when the fragment was not built by newInstance, which would throw
        // here.
        tag = getArguments().getString("tag", tag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host activity to implement TaskCallBacks; otherwise the cast throws.
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With no listener attached, results are dropped.
        mCallBack = null;
    }

    public void findConversion() {

        // appendPath adds bymerchant as one extra path segment after the base URL.
        Uri myUri = Uri.parse(Constants.URL_getConversion).buildUpon()
                .appendPath("bymerchant")
                .build();

        final String url = myUri.toString();
        Log.d(LOG_TAG, "url get conversion by merchant : " + url);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Log.d(LOG_TAG, "received response from find command");

                        // running is cleared before parsing, so it is false even if the parse
                        // fails.
                        running = false;

                        try{
                            // Success passes a null ErrorInfo; hosts tell the cases apart by which
                            // argument is null.
                            Conversion conversion = app.getGson().fromJson(result.toString(), Conversion.class);
                            if(mCallBack != null){
                                mCallBack.onPostGetConversion(null, conversion);
                            }

                        }catch (Exception ex) {
                            Log.e(LOG_TAG, "error parsing json result: " + result.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1); //invalid response
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if(mCallBack != null){
                                mCallBack.onPostGetConversion(errorInfo, null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running = false;

                        ErrorInfo errorInfo = getErrorInfo(error);
                        // getErrorInfo keeps the HTTP status as the code, so a 404 reaches this
                        // branch whether its body was JSON or unreadable.
                        if(errorInfo.getCode() == 404){
                            //return ok tapi tak ada jumpa
                            if(mCallBack != null){
                                mCallBack.onPostGetConversion(null, null);
                            }
                        }else {
                            if(mCallBack !=  null) {
                                mCallBack.onPostGetConversion(errorInfo, null);
                            }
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

                // Read when Volley asks for headers, not when findConversion is called.
                Token token = gson.fromJson(tokenJson, Token.class);
                if (token != null) headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }
        };

        // The request is queued before running is set, so isRunning is still false while
        // addRequest runs.
        QueueManager.getInstance().addRequest(jsonRequest);
        this.running = true;
        if(mCallBack !=  null) {
            mCallBack.onPreExecute(tag);
        }
    }
}
