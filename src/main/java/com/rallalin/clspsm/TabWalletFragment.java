/*
 * Shows the wallet tab as two horizontal carousels. The member-card carousel is filled from a
 * local "wallet_member" broadcast. The voucher carousel is filled from a REST endpoint through
 * Volley. Both voucher fetches read the member and token as JSON from the "model" shared
 * preferences and send a GET with email, status 0, page and size, plus a bearer header. refresh
 * reloads page 0 and replaces the voucher list, while scrolling the voucher carousel appends later
 * pages. setupFirst and the voucher scroll listener keep the arrows and the empty-state panel in
 * step with voucherList.
 */
package com.rallalin.clspsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.rallalin.clspsm.model.CardItem;
import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.ListCard;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.Token;
import com.rallalin.clspsm.model.Voucher;
import com.rallalin.clspsm.util.GravitySnapHelper;
import com.rallalin.clspsm.wallet.AddMemberCardActivity;
import com.rallalin.clspsm.wallet.MemberCardAdapter;
import com.rallalin.clspsm.wallet.TransferVoucherActivity;
import com.rallalin.clspsm.wallet.VoucherAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Lists, adapters, listeners and network callbacks all share these fields, so every change to a
 * list here must be followed by a notify on its adapter.
 */
public class TabWalletFragment extends Fragment{

    private RecyclerView voucherRecyclerView;
    private VoucherAdapter voucherAdapter;
    private RecyclerView memberCardRecyclerView;
    private MemberCardAdapter memberCardAdapter;
    private LinearLayoutManager linearLayoutManagerVoucher;
    private LinearLayoutManager linearLayoutManagerMemberCard;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton voucherNext, voucherPrev, memberNext, memberPrev;
    /**
     * Created in onActivityCreated and handed to VoucherAdapter as the same instance, so
     * clear/addAll here followed by notifyDataSetChanged is what updates the carousel.
     */
    private List<Voucher> voucherList;
    /**
     * Backing list of the card carousel; MemberCardAdapter receives this same list, so the
     * broadcast receiver edits it in place and then notifies.
     */
    private List<ListCard> items = new ArrayList<>();
    private clsApplication app;
    /**
     * Sent as the "size" query parameter for page 0 and for every later page.
     */
    private static int sizePage = 10;
    private static final String LOG_TAG = "TabWalletFragment";
    /**
     * Drives paging of the voucher carousel; resetState is called before each page-0 fetch so its
     * page counting starts over.
     */
    private EndlessScrollListener scrollListener;
    private BroadcastReceiver mBroReceivMember;
    private LinearLayout addCard, transferVoucher;
    private LinearLayout voucherNotFound;
    private LinearLayout voucherPanel;
    private TextView mMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_tab_wallet, container, false);
        memberCardRecyclerView = view.findViewById(R.id.cardrecycler);
        voucherRecyclerView = view.findViewById(R.id.voucherrecycler);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue,R.color.Blue900,R.color.RedA700);
        memberNext = view.findViewById(R.id.membernext);
        memberPrev = view.findViewById(R.id.memberprev);
        voucherNext = view.findViewById(R.id.vouchernext);
        voucherPrev = view.findViewById(R.id.voucherprev);
        addCard = view.findViewById(R.id.add_card);
        transferVoucher = view.findViewById(R.id.transfer_voucher);
        voucherNotFound = view.findViewById(R.id.notfound);
        voucherPanel = view.findViewById(R.id.voucher);
        mMessage = view.findViewById(R.id.message);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the hosting activity's application to be clsApplication; it supplies the Gson
        // used for every serialize and parse here.
        app = (clsApplication) getActivity().getApplication();

        voucherList = new ArrayList<>();

        // Tells each RecyclerView that adapter changes do not alter its own size.
        memberCardRecyclerView.setHasFixedSize(true);
        voucherRecyclerView.setHasFixedSize(true);

        linearLayoutManagerMemberCard = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManagerVoucher = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        memberCardRecyclerView.setLayoutManager(linearLayoutManagerMemberCard);
        voucherRecyclerView.setLayoutManager(linearLayoutManagerVoucher);



        GravitySnapHelper snapHelperStart = new GravitySnapHelper(Gravity.START);
        snapHelperStart.attachToRecyclerView(memberCardRecyclerView);

        // The adapter is built on the field list, so later changes to items reach it without
        // creating a new adapter.
        memberCardAdapter = new MemberCardAdapter(getActivity(), items);
        memberCardRecyclerView.setAdapter(memberCardAdapter);


        GravitySnapHelper snapHelperStartVoucher = new GravitySnapHelper(Gravity.START);
        snapHelperStartVoucher.attachToRecyclerView(voucherRecyclerView);

        voucherAdapter = new VoucherAdapter(getActivity(), voucherList);
        voucherRecyclerView.setAdapter(voucherAdapter);

        // The listener passes the page index it wants next; that page is fetched and appended to
        // voucherList, not swapped in.
        scrollListener = new EndlessScrollListener(linearLayoutManagerVoucher) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadNextDataFromApi(page);
            }
        };

        // Adds the scroll listener to RecyclerView
        voucherRecyclerView.addOnScrollListener(scrollListener);

        // Initial load of data
        scrollListener.resetState();

        // Runs once before the refresh listener exists, so the first load happens without the
        // spinner being switched on.
        refresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh() only queues the requests. Their response and error handlers clear the
                // indicator when they finish.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });

        // Set with setOnScrollListener, separately from the paging listener added through
        // addOnScrollListener; RecyclerView calls both. Example with 4 cards: lastPos 0 hides
        // prev, lastPos 3 hides next, and 1 or 2 shows both.
        memberCardRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (items.size() > 0) {
                    // When nothing is laid out lastPos is -1, which matches neither branch, so
                    // prev keeps its current visibility.
                    if (lastPos == 0) {
                        memberPrev.setVisibility(View.INVISIBLE);
                    } else if (lastPos > 0) {
                        memberPrev.setVisibility(View.VISIBLE);
                    }

                    if (lastPos == items.size() - 1) {
                        memberNext.setVisibility(View.INVISIBLE);
                    } else {
                        memberNext.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With no cards both arrows are hidden.
                    memberNext.setVisibility(View.INVISIBLE);
                    memberPrev.setVisibility(View.INVISIBLE);
                }
            }
        });

        memberNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Estimates the current index as scroll offset over visible width, both ints.
                // Example: offset 1500 and extent 1000 give index 1, so next scrolls to position
                // 2.
                final int currentItemPosition = (int)Math.ceil(memberCardRecyclerView.computeHorizontalScrollOffset() / memberCardRecyclerView.computeHorizontalScrollExtent());
                // scrollToPosition jumps so the item is visible, without a smooth animation.
                linearLayoutManagerMemberCard.scrollToPosition(currentItemPosition+1);
            }
        });

        memberPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int currentItemPosition = (int)Math.ceil(memberCardRecyclerView.computeHorizontalScrollOffset() / memberCardRecyclerView.computeHorizontalScrollExtent());
                // At index 0 it scrolls to 0 instead of asking for position -1.
                if (currentItemPosition == 0)
                    linearLayoutManagerMemberCard.scrollToPosition(0);
                else
                    linearLayoutManagerMemberCard.scrollToPosition(currentItemPosition-1);
            }
        });

        // Same arrow rules as the card carousel, plus it swaps the voucher panel and the not-found
        // panel by whether voucherList is empty; setupFirst repeats this logic for updates made
        // from code.
        voucherRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPos = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (voucherList.size() > 0) {
                    if (lastPos == 0) {
                        voucherPrev.setVisibility(View.INVISIBLE);
                    } else if (lastPos > 0) {
                        voucherPrev.setVisibility(View.VISIBLE);
                    }

                    if (lastPos == voucherList.size() - 1) {
                        voucherNext.setVisibility(View.INVISIBLE);
                    } else {
                        voucherNext.setVisibility(View.VISIBLE);
                    }
                    voucherPanel.setVisibility(View.VISIBLE);
                    voucherNotFound.setVisibility(View.GONE);
                } else {
                    voucherNext.setVisibility(View.INVISIBLE);
                    voucherPrev.setVisibility(View.INVISIBLE);
                    voucherPanel.setVisibility(View.GONE);
                    voucherNotFound.setVisibility(View.VISIBLE);
                }
            }
        });

        voucherNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same offset-over-extent index estimate as the card arrows.
                final int currentItemPosition = (int)Math.ceil(voucherRecyclerView.computeHorizontalScrollOffset() / voucherRecyclerView.computeHorizontalScrollExtent());
                linearLayoutManagerVoucher.scrollToPosition(currentItemPosition+1);
            }
        });

        voucherPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int currentItemPosition = (int)Math.ceil(voucherRecyclerView.computeHorizontalScrollOffset() / voucherRecyclerView.computeHorizontalScrollExtent());
                if (currentItemPosition == 0)
                    linearLayoutManagerVoucher.scrollToPosition(0);
                else
                    linearLayoutManagerVoucher.scrollToPosition(currentItemPosition-1);
            }
        });

        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddMemberCardActivity.class);
                // Passes the current card list to the add-card screen as a JSON string under the
                // extra "mmc".
                intent.putExtra("mmc", app.getGson().toJson(items));
                startActivity(intent);
            }
        });

        transferVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The estimated carousel index picks which voucher is sent to the transfer screen,
                // as JSON under the "voucher" extra.
                final int pos = (int)Math.ceil(voucherRecyclerView.computeHorizontalScrollOffset() / voucherRecyclerView.computeHorizontalScrollExtent());
                Intent intent = new Intent(getActivity(), TransferVoucherActivity.class);
                intent.putExtra("voucher", app.getGson().toJson(voucherList.get(pos)));
                startActivity(intent);
            }
        });

        // Rebuilds the card list from the member JSON in the "member" extra and keeps only cards
        // whose status equals "ACTIVE"; each one is wrapped as a CardItem together with its
        // member.
        mBroReceivMember = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    Member m = app.getGson().fromJson(intent.getStringExtra("member"), Member.class);
                    // A member with no cards leaves the shown list untouched. Example: 3 cards
                    // with 2 ACTIVE leaves 2 items, and 3 inactive cards leave the list empty
                    // after clear.
                    if (m.getListCard().size() > 0) {
                        items.clear();
                        for (int i=0; i < m.getListCard().size(); i++) {
                            if (m.getListCard().get(i).getStatus().equals("ACTIVE"))
                                items.add(new CardItem(m.getListCard().get(i), m));
                        }
                        memberCardAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        // Listens for local "wallet_member" broadcasts while resumed. The receiver is removed in
        // onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroReceivMember, new IntentFilter("wallet_member"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops broadcast delivery while the fragment is not in the foreground, matching the
        // register in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivMember);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivMember);
        super.onDestroy();
    }

    /**
     * setupFirst first syncs the arrows and panels with the current list. getVoucher then queues
     * the page-0 request, and its handler calls setupFirst again once data arrives.
     */
    public void refresh() {
        setupFirst();
        getVoucher();
    }

    /**
     * offset is the page index from the scroll listener. The query matches getVoucher apart from
     * page, and results are appended without clearing, so earlier pages stay in place.
     */
    public void loadNextDataFromApi(int offset) {
        // Send the request including an offset value (i.e `page`) as a query parameter.
        Member member = app.getGson().fromJson(getActivity().getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);
        Token token = app.getGson().fromJson(getActivity().getSharedPreferences("model", Context.MODE_PRIVATE).getString("token", ""), Token.class);
        // Yields URL_getVoucher plus "/getbyemail?email=<email>&status=0&page=<offset>&size=10";
        // appendQueryParameter encodes the values.
        Uri.Builder builder = Uri.parse(Constants.URL_getVoucher).buildUpon()
                .appendPath("getbyemail")
                .appendQueryParameter("email", member.getEmail())
                .appendQueryParameter("status", String.valueOf(0))
                .appendQueryParameter("page", String.valueOf(offset))
                .appendQueryParameter("size", String.valueOf(sizePage));
        String urlGetVoucher = builder.build().toString();
        Log.d(LOG_TAG, "url get voucher : "+urlGetVoucher);
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                urlGetVoucher,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray voucher) {
                        if (voucher != null) {
                            Log.d(LOG_TAG, voucher.toString());
                            try {
                                Gson gson = app.getGson();
                                List<Voucher> vouchers = gson.fromJson(voucher.toString(), new TypeToken<List<Voucher>>(){}.getType());
                                // With size 10, page 1 lands at positions 10 to 19 after page 0's
                                // items.
                                voucherList.addAll(vouchers);
                                voucherAdapter.notifyDataSetChanged();
                                // Re-checks the arrows because the list has grown, so next may
                                // need to reappear.
                                setupFirst();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "error parsing json result: " + voucher.toString());
                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode(1);
                                errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                errorInfo.setInternalMessage("Invalid response, error parsing result");
                                errorInfo.setUrl("");
                            }
                        }
                        //hide progress
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError tr) {
                        //hide progress
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "bearer "+token.getAccess_token());
                return headers;
            }
        };
        QueueManager.getInstance().addRequest(request);
    }

    /**
     * Resets paging, then requests page 0. Its success handler replaces voucherList, unlike
     * loadNextDataFromApi, which appends.
     */
    private void getVoucher() {
        Member member = app.getGson().fromJson(getActivity().getSharedPreferences("model", Context.MODE_PRIVATE).getString("member", ""), Member.class);
        Token token = app.getGson().fromJson(getActivity().getSharedPreferences("model", Context.MODE_PRIVATE).getString("token", ""), Token.class);
        // Must run before results arrive so the scroll listener's page counting starts again from
        // the new first page.
        scrollListener.resetState();
        Uri.Builder builder = Uri.parse(Constants.URL_getVoucher).buildUpon()
                .appendPath("getbyemail")
                .appendQueryParameter("email", member.getEmail())
                .appendQueryParameter("status", String.valueOf(0))
                .appendQueryParameter("page", String.valueOf(0))
                .appendQueryParameter("size", String.valueOf(sizePage));
        String urlGetVoucher = builder.build().toString();
        Log.d(LOG_TAG, "url get voucher : "+urlGetVoucher);
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                urlGetVoucher,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray voucher) {
                        if (voucher != null) {
                            Log.d(LOG_TAG, voucher.toString());
                            try {
                                // Replaced, not appended. clear() runs before parsing, so a body
                                // that fails to parse leaves the list empty, as shown below.
                                voucherList.clear();
                                Gson gson = app.getGson();
                                List<Voucher> vouchers = gson.fromJson(voucher.toString(), new TypeToken<List<Voucher>>(){}.getType());
                                voucherList.addAll(vouchers);
                                voucherAdapter.notifyDataSetChanged();
                                setupFirst();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "error parsing json result: " + voucher.toString());
                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode(1);
                                errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                errorInfo.setInternalMessage("Invalid response, error parsing result");
                                errorInfo.setUrl("");
                                // Notifies and re-syncs the panels after the list was cleared, so
                                // a bad body shows the not-found panel rather than stale vouchers.
                                voucherAdapter.notifyDataSetChanged();
                                setupFirst();
                            }
                        }
                        //hide progress
                        swipeRefreshLayout.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError tr) {
                        //hide progress
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "bearer "+token.getAccess_token());
                return headers;
            }
        };
        QueueManager.getInstance().addRequest(request);
    }

    /**
     * Applies the voucher scroll listener's visibility rules from code after the list changes, not
     * only when the user scrolls.
     */
    private void setupFirst() {
        int lastPos = ((LinearLayoutManager)voucherRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (voucherList.size() > 0) {
            if (lastPos == 0) {
                voucherPrev.setVisibility(View.INVISIBLE);
            } else if (lastPos > 0) {
                voucherPrev.setVisibility(View.VISIBLE);
            }

            // Example: with one voucher lastPos is 0, so both arrows hide while the panel stays
            // visible.
            if (lastPos == voucherList.size() - 1) {
                voucherNext.setVisibility(View.INVISIBLE);
            } else {
                voucherNext.setVisibility(View.VISIBLE);
            }
            voucherPanel.setVisibility(View.VISIBLE);
            voucherNotFound.setVisibility(View.GONE);
        } else {
            voucherNext.setVisibility(View.INVISIBLE);
            voucherPrev.setVisibility(View.INVISIBLE);
            voucherPanel.setVisibility(View.GONE);
            // Empty list: both arrows hidden, the voucher panel removed from layout, and the
            // not-found panel shown.
            voucherNotFound.setVisibility(View.VISIBLE);
        }
    }
}
