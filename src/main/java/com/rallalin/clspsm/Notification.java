/*
 * Lists the member's news from a RestNewsFragment. onCreate requests the first page, and an
 * EndlessScrollListener asks for later pages as the list scrolls. onPostGetNews replaces
 * everything loaded so far, while onPostGetNewsPage appends to newsList. After either one,
 * showNews rebuilds the flat items list of date headers and news rows from the whole of newsList.
 * Because the adapter shares that items list, it always sees a full regrouping rather than rows
 * appended at the end.
 */
package com.rallalin.clspsm;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clspsm.model.ErrorInfo;
import com.rallalin.clspsm.model.News;
import com.rallalin.clspsm.net.BaseNetActivity;
import com.rallalin.clspsm.net.RestNewsFragment;
import com.rallalin.clspsm.notification.DateItemNotification;
import com.rallalin.clspsm.notification.ListItemNotification;
import com.rallalin.clspsm.notification.NotificationAdapter;
import com.rallalin.clspsm.notification.NotificationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The member's news, grouped under a date header, newest date first, with the next page loaded
 * as the list scrolls.
 */
public class Notification extends BaseNetActivity implements RestNewsFragment.TaskCallBacks {
    private static final String LOG_TAG = "Notification";
    private static final String NEWS_FRAGMENT = "NEWS_FRAGMENT";
    /**
     * Page size used for both the first load and each later page.
     */
    private static final int sizePage = 10;

    /**
     * Every news item received so far; each rebuild starts from this list.
     */
    private final List<News> newsList = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<ListItemNotification> items = new ArrayList<>();
    /**
     * Day-level key: items from the same calendar day share one header. The year comes first and
     * the fields are zero-padded, so comparing keys as strings orders them by date.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private NotificationAdapter adapter;
    private TextView mNotFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar_);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mNotFound = findViewById(R.id.notfound);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                RestNewsFragment fragment = (RestNewsFragment) getSupportFragmentManager().findFragmentByTag(NEWS_FRAGMENT);
                // While a load is running, the scroll event is dropped.
                if (!fragment.isRunning()) fragment.loadNextDataFromApi(page, sizePage);
            }
        });

        RestNewsFragment fragment = (RestNewsFragment) getSupportFragmentManager().findFragmentByTag(NEWS_FRAGMENT);
        if (fragment == null) {
            fragment = RestNewsFragment.newInstance(NEWS_FRAGMENT);
            // commitNow attaches the fragment before loadNextData is called on the next line.
            getSupportFragmentManager().beginTransaction().add(fragment, NEWS_FRAGMENT).commitNow();
        }
        // Runs on every onCreate, including after recreation, so the list is always reloaded from
        // the first page.
        fragment.loadNextData(sizePage);
    }

    /**
     * Rebuilds the rows from every news item loaded so far, one header per date.
     */
    private void showNews() {
        // reverseOrder on the string keys puts the newest day first. Within a day, items keep
        // their order from newsList.
        Map<String, List<News>> map = new TreeMap<String, List<News>>(Collections.reverseOrder());
        for (News news : newsList) {
            String key = dateFormat.format(news.getStartDate());
            if (!map.containsKey(key)) map.put(key, new ArrayList<News>());
            map.get(key).add(news);
        }
        items.clear();
        for (Map.Entry<String, List<News>> entry : map.entrySet()) {
            items.add(new DateItemNotification(entry.getKey()));
            for (News news : entry.getValue()) items.add(new NotificationItem(news));
        }
        adapter.notifyDataSetChanged();
        // The not-found text appears only when there are no rows at all.
        mNotFound.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreExecute(String tag) {
        Log.d(LOG_TAG, tag);
    }

    @Override
    public void onPostGetNews(ErrorInfo errorInfo, List<News> list) {
        // The error is reported, but the list is still cleared and redrawn. A null list leaves the
        // screen empty and shows the not-found text.
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        }
        newsList.clear();
        if (list != null) newsList.addAll(list);
        showNews();
    }

    @Override
    public void onPostGetNewsPage(ErrorInfo errorInfo, List<News> list) {
        if (errorInfo != null) {
            handleError(LOG_TAG, errorInfo);
        } else if (list != null) {
            newsList.addAll(list);
            showNews();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
