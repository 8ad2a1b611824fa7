/*
 * Application subclass that sets up process-wide state at startup. It records itself as the
 * singleton, fills two static maps that give each service code from "1" to "11" a display label
 * and an icon, and replaces the SERIF typeface. It then registers a receiver for connectivity
 * changes. It also owns one Volley request queue, created on first use; requests are tagged as
 * they enter so cancelPendingRequests can drop them by tag. The public static URLs, lists and
 * strings are shared with the rest of the app.
 */
package com.mivovia.Controller;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mivovia.Models.CircleList;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppController extends Application {
    /**
     * Base addresses end with a question mark so callers can append query parameters directly.
     */
    public static String domainName = "https://www.rechargeapi.example/api/AndroidServices.aspx?";
    public static String operatorLookupUrl = "https://cyrusrecharge.in/API/CyrusOperatorFatchAPI.aspx?";
    public static String plansUrl = "http://plans-provider.example/API/PlanFatchAPI.aspx?";
    public static String longcode = "MC";
    public static String sendMsg = "5550101234";
    public static ArrayList<String> circleList = new ArrayList<>();
    public static ArrayList<CircleList> circleListClass = new ArrayList<>();
    public static String msg;
    public static final String TAG = AppController.class.getSimpleName();
    /**
     * Both maps use the same string keys, so one service code finds its label in one map and its
     * icon in the other.
     */
    public static HashMap<String, String> serviceName = new HashMap<>();
    public static HashMap<String, Integer> serviceIcon = new HashMap<>();
    private RequestQueue mRequestQueue;
    public static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Line breaks inside labels split them over two lines wherever they are displayed.
        serviceName.put("1", "Mobile\nPrepaid");
        serviceName.put("2", "Mobile\nPostpaid");
        serviceName.put("3", "Datacard");
        serviceName.put("4", "Datacard\nPostpaid");
        serviceName.put("5", "DTH");
        serviceName.put("6", "Landline");
        serviceName.put("7", "Electricity");
        serviceName.put("8", "Gas");
        serviceName.put("9", "Insurance");
        serviceName.put("10", "Other");
        serviceName.put("11", "Money\nTransfer");

        serviceIcon.put("1", R.mipmap.prepaid);
        serviceIcon.put("2", R.mipmap.postpaid);
        serviceIcon.put("3", R.mipmap.data_card);
        serviceIcon.put("4", R.mipmap.data_card_postpaid);
        serviceIcon.put("5", R.mipmap.dth);
        serviceIcon.put("6", R.mipmap.landline);
        serviceIcon.put("7", R.mipmap.electricty);
        serviceIcon.put("8", R.mipmap.gas);
        serviceIcon.put("9", R.mipmap.insurance);
        // Codes 10 and 11 share the same icon.
        serviceIcon.put("10", R.mipmap.money);
        serviceIcon.put("11", R.mipmap.money);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "Verdana.ttf");
        // Registered on the Application itself, so the receiver is not bound to any single screen.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns null until onCreate has run and set mInstance.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Writes a static field on ConnectivityReceiver, so only one listener is held at a time
        // and each call replaces the previous one.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily with the application context, so the queue is not tied to any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so such requests can be cancelled with
     * cancelPendingRequests(TAG).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued, the queue does not exist yet and there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
