/*
 * getSummary and postTransfer build a URL under Constants.URL_getVoucher and pass it to send. send
 * issues a JSON request with a bearer header read from the stored token, sets the running flag and
 * calls onPreExecute with the tag. The transfer flag chooses both the model Gson parses into and
 * the callback that receives it, and report routes errors the same way. Each result arrives as an
 * ErrorInfo or a model, the other being null.
 */
package com.rallalin.clspsm.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.SummaryVoucher;
import com.rallalin.clspsm.model.Token;
import com.rallalin.clspsm.model.Voucher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Retained headless fragment for the voucher summary of a member and for voucher transfers. The
 * host activity must implement TaskCallBacks.
 */
public class RestVoucherFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestVoucherFragment";
    private TaskCallBacks mCallBack;

    public static RestVoucherFragment newInstance(String tag) {
        RestVoucherFragment fragment = new RestVoucherFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);

        fragment.setArguments(args);

        return fragment;
    }

    public interface TaskCallBacks {
        void onPreExecute(String tag);
        void onPostGetSummaryVoucher(ErrorInfo errorInfo, SummaryVoucher summaryVoucher);
        void onPostTransferVoucher(ErrorInfo errorInfo, Voucher voucher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    /**
     * Count and amount of the member's vouchers. A null member is reported as code 401 and
     * nothing is sent, as RestNewsFragment does.
     */
    public void getSummary(Member member) {
        // No request is queued and the running flag is not set, so onPreExecute is not called in
        // this case.
        if (member == null) {
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo.setCode(401);
            errorInfo.setExceptionMessage("no member stored");
            errorInfo.setInternalMessage("no member stored");
            errorInfo.setUrl("");
            if (mCallBack != null) {
                mCallBack.onPostGetSummaryVoucher(errorInfo, null);
            }
            return;
        }
        String url = Uri.parse(Constants.URL_getVoucher).buildUpon()
                .appendPath("summary")
                .appendQueryParameter("email", member.getEmail())
                .build().toString();
        send(Request.Method.GET, url, false);
    }

    /**
     * Moves the voucher to the member with the given email.
     */
    public void postTransfer(String email, Voucher voucher) {
        // voucher must not be null, since its code is read straight away.
        String url = Uri.parse(Constants.URL_getVoucher).buildUpon()
                .appendPath("transfer")
                .appendQueryParameter("email", email)
                .appendQueryParameter("code", voucher.getCode())
                .build().toString();
        send(Request.Method.POST, url, true);
    }

    private void send(int method, String url, final boolean transfer) {
        Log.d(LOG_TAG, "url voucher : " + url);

        // The body is null: both calls carry their data only in the query string.
        JsonObjectRequest request = new JsonObjectRequest(method, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        setRunning(false);
                        try {
                            if (transfer) {
                                // A parse error in either branch lands in the catch below. It is
                                // reported with code 1 to the callback that success would have
                                // used.
                                Voucher voucher = getApp().getGson().fromJson(result.toString(), Voucher.class);
                                if (mCallBack != null) mCallBack.onPostTransferVoucher(null, voucher);
                            } else {
                                SummaryVoucher summary = getApp().getGson().fromJson(result.toString(), SummaryVoucher.class);
                                if (mCallBack != null) mCallBack.onPostGetSummaryVoucher(null, summary);
                            }
                        } catch (Exception ex) {
                            Log.e(LOG_TAG, "error parsing json result: " + result.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1); //invalid response
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            report(transfer, errorInfo);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        setRunning(false);
                        report(transfer, getErrorInfo(error));
                    }
                }) {
            // Volley builds the headers when it sends, so the token stored at that moment is used,
            // not one captured at queue time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // With no stored token, the empty-string default makes Gson return null, and no
                // Authorization header is sent.
                Token token = getApp().getGson().fromJson(getApp()
                        .getSharedPreferences("model", Context.MODE_PRIVATE).getString("token", ""), Token.class);
                if (token != null) headers.put("Authorization", "bearer " + token.getAccess_token());
                return headers;
            }
        };

        QueueManager.getInstance().addRequest(request);
        setRunning(true);
        if (mCallBack != null) {
            mCallBack.onPreExecute(getArguments().getString("tag"));
        }
    }

    /**
     * Shared by parse errors and network errors, so each failure reaches the callback that matches
     * the request.
     */
    private void report(boolean transfer, ErrorInfo errorInfo) {
        if (mCallBack == null) return;
        if (transfer) mCallBack.onPostTransferVoucher(errorInfo, null);
        else mCallBack.onPostGetSummaryVoucher(errorInfo, null);
    }
}
