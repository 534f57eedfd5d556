/*
 * Shows the member's active cards in a horizontal, snapping list with a dot indicator and
 * prev/next buttons, plus an advert banner slider. The fragment never loads data itself: refresh
 * sends a "main_member" local broadcast, and results come back as "home_member" and "home_advert"
 * broadcasts, whose receivers are registered in onResume and removed in onPause. onCreateView only
 * finds the views; onActivityCreated builds the adapter, listeners and receivers, which must exist
 * before onResume registers them. The last visible card position is kept in the application object
 * and reused to highlight the dot when member data arrives.
 */
package com.rallalin.clspsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.rallalin.clspsm.advert.AdvertAdapter;
import com.rallalin.clspsm.beranda.BerandaAdapter;
import com.rallalin.clspsm.model.Advert;
import com.rallalin.clspsm.model.CardItem;
import com.rallalin.clspsm.model.Conversion;
import com.rallalin.clspsm.model.ListCard;
import com.rallalin.clspsm.model.Member;
import com.rallalin.clspsm.model.MemberCard;
import com.rallalin.clspsm.model.SummaryVoucher;
import com.rallalin.clspsm.util.GravitySnapHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.Slider;

public class TabHomeFragment extends Fragment {
    /**
     * Shared application object that supplies the Gson instance for parsing broadcast extras and
     * stores the last visible card position across scroll events and data updates.
     */
    private clsApplication app;

    private static final String LOG_TAG = "TabHomeFragment";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView memberCardRecyclerView;
    private BerandaAdapter memberCardAdapter;
    /**
     * The same list object is handed to BerandaAdapter and is only cleared and refilled in place,
     * never reassigned, so each change must be followed by notifyDataSetChanged.
     */
    private List<ListCard> items = new ArrayList<>();

    private LinearLayout mLinearCount;
    private Slider slider;
    private ImageButton prev, next;
    private LinearLayoutManager linearLayoutManagerMemberCard;
    /**
     * One receiver each for the plain "refresh" request, the member data and the advert list; they
     * are created in onActivityCreated and registered only while the fragment is resumed.
     */
    private BroadcastReceiver mBroadcastReceiver, mBroReceivMember, mBroReceivAdvert;

    public TabHomeFragment(){
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        memberCardRecyclerView = rootView.findViewById(R.id.recycler);
        prev = rootView.findViewById(R.id.prev);
        next = rootView.findViewById(R.id.next);
        mLinearCount = rootView.findViewById(R.id.panelcount);
        slider = rootView.findViewById(R.id.banner_slider1);

        return  rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (clsApplication) getActivity().getApplication();

        // The field survives view recreation, so entries from an earlier view are dropped before a
        // new adapter is built over the list.
        items.clear();
        memberCardRecyclerView.setHasFixedSize(true);

        linearLayoutManagerMemberCard = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        memberCardRecyclerView.setLayoutManager(linearLayoutManagerMemberCard);

        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(memberCardRecyclerView);

        memberCardAdapter = new BerandaAdapter(getActivity(), items, app);
        memberCardRecyclerView.setAdapter(memberCardAdapter);

        // Only asks for member data; cards appear later, when a "home_member" broadcast reaches
        // mBroReceivMember.
        refresh();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off right after refresh returns, because refresh only
                // sends a broadcast and does not wait for the reply.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Scroll state changes redraw the dot indicator, while every scroll step updates the
        // button visibility and the stored position.
        memberCardRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                count(items.size(), lastVisiblePosition);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                // With three cards, position 0 hides prev, and position 2 (the last index) hides
                // next. With no items findLastVisibleItemPosition gives -1, so both buttons are
                // hidden.
                if (items.size() > 0) {
                    if (lastVisiblePosition == 0) {
                        prev.setVisibility(View.INVISIBLE);
                    } else if (lastVisiblePosition > 0) {
                        prev.setVisibility(View.VISIBLE);
                    }

                    if (lastVisiblePosition == (items.size() - 1)) {
                        next.setVisibility(View.INVISIBLE);
                    } else {
                        next.setVisibility(View.VISIBLE);
                    }
                } else {
                    prev.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.INVISIBLE);
                }

                // Stored so that the member receiver can highlight the same dot after it rebuilds
                // the list.
                app.setPosition(lastVisiblePosition);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //next
                int totalScrolled = memberCardRecyclerView.computeHorizontalScrollOffset();
                // Both values are ints, so the division truncates before Math.ceil sees it: an
                // offset of 900 with an extent of 400 gives 2.
                int currentItemPosition = (int) Math.ceil(totalScrolled / memberCardRecyclerView.computeHorizontalScrollExtent());

                linearLayoutManagerMemberCard.scrollToPosition(currentItemPosition + 1);

                count(items.size(), (currentItemPosition + 1));

            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //prev
                int totalScrolled = memberCardRecyclerView.computeHorizontalScrollOffset();
                int currentItemPosition = (int) Math.ceil(totalScrolled / memberCardRecyclerView.computeHorizontalScrollExtent());

                // At the first card the list stays at 0 instead of moving to -1.
                if (currentItemPosition == 0) {
                    linearLayoutManagerMemberCard.scrollToPosition(currentItemPosition);
                    count(items.size(), currentItemPosition);
                } else {
                    linearLayoutManagerMemberCard.scrollToPosition(currentItemPosition - 1);
                    count(items.size(), (currentItemPosition - 1));
                }
            }
        });

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };

        mBroReceivAdvert = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extras are parsed only when present; the "advert" extra holds a JSON array of
                // adverts.
                if (intent.getExtras() != null) {
                    // An anonymous TypeToken subclass keeps the generic List<Advert> type, which
                    // Gson needs because a plain class literal loses it.
                    Type advertListType = new TypeToken<List<Advert>>() {
                    }.getType();
                    List<Advert> adverts = app.getGson().fromJson(intent.getStringExtra("advert"), advertListType);

                    try {
                        slider.setAdapter(new AdvertAdapter(adverts));
                        slider.setInterval(2000);
                        slider.setLoopSlides(true);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "exception", e);
                    }
                }
            }
        };

        mBroReceivMember = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    // Each of the three extras is a separate JSON string parsed on its own; all of
                    // them go into every card item built below.
                    Member objMember = app.getGson().fromJson(intent.getStringExtra("member"), Member.class);
                    SummaryVoucher objSummaryVoucher = app.getGson().fromJson(intent.getStringExtra("summaryvoucher"), SummaryVoucher.class);
                    Conversion objConversion = app.getGson().fromJson(intent.getStringExtra("conversion"), Conversion.class);

                    // If the member has no card list or an empty one, items is left untouched, so
                    // the cards shown before stay on screen.
                    if (objMember.getListCard() != null && objMember.getListCard().size() > 0) {
                        items.clear();
                        for (int i = 0; i < objMember.getListCard().size(); i++) {
                            // Only cards whose status is exactly "ACTIVE" are shown; other cards
                            // are dropped from the list.
                            if (objMember.getListCard().get(i).getStatus().equals("ACTIVE")) {
                                items.add(new CardItem(objMember.getListCard().get(i), objMember, objSummaryVoucher, objConversion));
                            }
                        }

                        memberCardAdapter.notifyDataSetChanged();

                        // The dot uses the position stored by the scroll listener, not the start
                        // of the rebuilt list.
                        count(items.size(), app.getPosition());
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        // Receivers listen only between onResume and onPause, so broadcasts sent while the
        // fragment is paused are not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("refresh"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroReceivAdvert,
                new IntentFilter("home_advert"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroReceivMember,
                new IntentFilter("home_member"));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Registered again in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivAdvert);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivMember);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // After onPause has run, these receivers are already unregistered, so these calls remove
        // nothing.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivAdvert);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivMember);
        super.onDestroy();
    }

    public void refresh() {
        // Sends a request only; nothing in this fragment changes until the matching "home_member"
        // or "home_advert" broadcast arrives.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("main_member"));
    }

    //method for dot indicator
    private void count(int size, int position) {
        //remove all indicator
        mLinearCount.removeAllViewsInLayout();

        //inserting indicator
        for (int i = 0; i < size; i++) {
            // One dot is added per item, and only index position gets ic_choose: size 3 with
            // position 1 gives circle, chosen, circle. A position outside 0..size-1, such as -1,
            // highlights no dot.
            try {
                ImageView indicators = new ImageView(getContext());
                if (i == position) {
                    indicators.setBackgroundResource(R.drawable.ic_choose);
                } else {
                    indicators.setBackgroundResource(R.drawable.ic_circle);
                }
                indicators.setAdjustViewBounds(true);
                indicators.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The size and margins are raw pixels, not density-independent units, so the dots
                // look smaller on denser screens.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);
                params.setMargins(5, 5, 5, 5);
                indicators.setLayoutParams(params);

                mLinearCount.addView(indicators);
            } catch (Exception e) {
                // A failed dot is logged and skipped, so the loop still adds the remaining dots.
                Log.e(this.getClass().getName(), "exception", e);
            }
        }
    }
}
