/*
 * A process-wide singleton around one Volley RequestQueue. init builds it once, and later calls to
 * init do nothing. getInstance returns null until init has run.
 */
package com.rallalin.clspsm;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app. clsApplication creates it at start.
 */
public class QueueManager {
    private static QueueManager instance;
    private final RequestQueue requestQueue;

    private QueueManager(Context context) {
        // Using the application context keeps the queue from holding on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new QueueManager(context);
        }
    }

    public static synchronized QueueManager getInstance() {
        return instance;
    }

    public <T> void addRequest(Request<T> request) {
        requestQueue.add(request);
    }
}
