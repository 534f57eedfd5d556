/*
 * onBindViewHolder sets each card's name and a click listener that calls addCard with that card.
 * addCard reads the stored member and token from the "model" preferences, posts the member's email
 * and the card type id as query parameters, then shows the activity's dialog and queues the
 * request. On an answer it hides the dialog, saves the returned member over the stored one and
 * finishes the activity. On an error it hides the dialog and passes the error to the activity's
 * handleError.
 */
package com.rallalin.clspsm.wallet;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.clspsm.Constants;
import com.rallalin.clspsm.QueueManager;
import com.rallalin.clspsm.R;
import com.rallalin.clspsm.clsApplication;
import com.rallalin.clspsm.model.MasterMemberCard;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.Token;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card types on offer in AddMemberCardActivity. Choosing one asks the server for a card of that
 * type for the signed-in member, stores the member that comes back and closes the screen.
 */
public class MasterMemberCardAdapter extends RecyclerView.Adapter<MasterMemberCardAdapter.MyViewHolder> {
    private static final String LOG_TAG = "MasterMemberCardAdapter";
    private Context mContext;
    private List<MasterMemberCard> items;
    private clsApplication app;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView cardName;

        public MyViewHolder(View view) {
            super(view);
            cardName = view.findViewById(R.id.cardname);
        }
    }

    public MasterMemberCardAdapter(Context mContext, List<MasterMemberCard> items, clsApplication app) {
        this.mContext = mContext;
        this.items = items;
        this.app = app;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.master_member_card_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MasterMemberCard card = items.get(position);
        holder.cardName.setText(card.getCardName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCard(card);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void addCard(MasterMemberCard card) {
        // The cast happens on each click, so a Context of any other type throws
        // ClassCastException.
        final AddMemberCardActivity activity = (AddMemberCardActivity) mContext;
        // A member must be stored: the empty-string default parses to null, and getEmail would
        // then throw.
        Member member = app.getGson().fromJson(mContext.getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);
        // Read once here and captured by getHeaders, so the header carries the token as it was at
        // click time.
        final Token token = app.getGson().fromJson(mContext.getSharedPreferences("model", Context.MODE_PRIVATE).getString("token", ""), Token.class);
        String url = Uri.parse(Constants.URL_postMasterMemberCard).buildUpon()
                .appendQueryParameter("email", member.getEmail())
                .appendQueryParameter("cardtype", String.valueOf(card.getId()))
                .build().toString();
        Log.d(LOG_TAG, "url post member card : " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        activity.hideDialog();
                        // The answer is parsed as a whole Member and replaces the stored JSON, so
                        // screens that read "member" afterwards see what the server returned.
                        Member result = app.getGson().fromJson(response.toString(), Member.class);
                        mContext.getSharedPreferences("model", Context.MODE_PRIVATE).edit()
                                .putString("member", app.getGson().toJson(result)).apply();
                        activity.finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        activity.hideDialog();
                        activity.handleError(LOG_TAG, activity.getErrorInfo(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "bearer " + token.getAccess_token());
                return headers;
            }
        };
        // The dialog is shown before queueing, and both listeners hide it, so every outcome closes
        // it.
        activity.showDialog();
        QueueManager.getInstance().addRequest(request);
    }
}
