/*
 * Base for retained fragments that run Volley requests: it caches the application object and
 * converts a VolleyError into an ErrorInfo for callbacks. Subclasses must call super.onCreate so
 * that app is set before getErrorInfo runs, because that method reads the Gson instance from it.
 */
package com.rallalin.clspsm.net;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.ErrorInfo;

public class BaseVolleyFragment extends Fragment {
    private boolean running = false;
    private clsApplication app;

    public boolean isRunning(){
        return this.running;
    }

    public void setRunning (boolean running){
        this.running = running;
    }

    public clsApplication getApp(){
        return this.app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment, and any request it started, alive while the
        // activity is recreated.
        setRetainInstance(true);

        app =  (clsApplication) getActivity().getApplication();
    }

    /**
     * With a response, the body is parsed as ErrorInfo and its code is replaced by the HTTP
     * status; without a response, code 0 marks a network failure.
     */
    protected ErrorInfo getErrorInfo(VolleyError error){
        ErrorInfo info;
        Gson gson = app.getGson();

        if(error.networkResponse != null){
            int status = error.networkResponse.statusCode;
            Log.e(getClass().getName(), "status code: " + status);
            String errJson = new String(error.networkResponse.data);
            Log.e(getClass().getName(), "errJson: " + errJson);

            try {
                // An empty body makes fromJson return null, so setCode throws and the catch below
                // builds a fallback that keeps the same status.
                info = gson.fromJson(errJson, ErrorInfo.class);
                info.setCode(status);
            }catch (Exception exception){
                Log.e(getClass().getName(), "error parsing json string: " + errJson);
                info = new ErrorInfo();
                info.setCode(status);
                info.setUrl("");
                if(error.getMessage() != null) {
                    info.setExceptionMessage(error.getMessage());
                    info.setInternalMessage(error.getMessage());
                }else {
                    info.setExceptionMessage("error parsing message");
                    info.setInternalMessage("error parsing message");
                }
            }

        }else{
            //network error
            info = new ErrorInfo();
            info.setCode(0);
            info.setUrl("");
            info.setExceptionMessage("network error");
            info.setInternalMessage("network error");
        }
        return info;
    }

}
