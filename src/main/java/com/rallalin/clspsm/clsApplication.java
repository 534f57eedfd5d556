package com.rallalin.clspsm;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallalin.clspsm.util.GlideImageLoadingService;

import java.text.DecimalFormat;

import ss.com.bannerslider.Slider;

/**
 * Application object: shared Gson and money format, the card chosen on the home tab, and the
 * start of the request queue, the banner slider and Firebase.
 */
public class clsApplication extends Application {
    /**
     * Date format of every date the server sends and receives.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Gson gson;
    private DecimalFormat moneyFormat;
    /**
     * Position of the card shown on the home tab; -1 while no card is chosen.
     */
    private int position = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat(DATE_FORMAT).create();
        moneyFormat = new DecimalFormat("#,##0");
        QueueManager.init(this);
        Slider.init(new GlideImageLoadingService(this));
        FirebaseApp.initializeApp(this);
    }

    public Gson getGson() {
        return gson;
    }

    public DecimalFormat getMoneyFormat() {
        return moneyFormat;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
