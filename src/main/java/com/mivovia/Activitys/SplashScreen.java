package com.mivovia.Activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.mivovia.Controller.AppController;
import com.mivovia.OfflineRecharge.OfflineModeActivity;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;
import com.skydoves.syncmarket.SyncMarket;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String PREFS_NAME = "LoginPrefs";
    public static final String COM_PREFS_NAME = "CompanyPrefs";

    private AVLoadingIndicatorView pdialog;
    private TextView txtCopyRight;
    private JSONObject companyLogoParam;
    private HashMap<String, String> params;
    private String requestURL;
    private JSONArray arr;
    private JSONObject obj;
    private ImageView logoImg;
    private PrefManager prefManager;
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // bindViews also sends the request, so it runs once per creation of the activity.
        bindViews();
    }

    private void bindViews() {
        prefManager = new PrefManager(getApplicationContext());
        txtCopyRight = (TextView) findViewById(R.id.copy_right);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        requestURL = AppController.domainName;
        try {
            // The body holds only the method name, wrapped as the "Request" entry in the same way
            // as the history request.
            companyLogoParam = new JSONObject();
            companyLogoParam.put("MethodName", "GetCompanyLogo");
            params = new HashMap<>();
            params.put("Request", companyLogoParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offline, only the snackbar appears; a later reconnect shows no retry here because
        // onNetworkConnectionChanged only calls showSnack.
        boolean status = checkConnection();
        if (status) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "logo");
        }
    }

    // Method to manually check connection status
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.ll_splash), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // OFFLINE re-checks, which shows the snackbar again if still offline, then opens
            // OfflineModeActivity whatever the result; NEW_TASK with CLEAR_TASK makes it the root
            // of a fresh task, so back does not return here.
            snackbar.setAction("OFFLINE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                    Intent intent = new Intent(SplashScreen.this, OfflineModeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        pdialog.setVisibility(View.GONE);
        // Logs the raw body under the tag "response String".
        Log.d("response String", response);
        try {
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                if (obj.getString("Status").equals("0")) {
                    prefManager.createCompanyDetails(
                            obj.getString("CompanyName"),
                            obj.getString("CompanyLogo"),
                            obj.getString("CopyRight")
                    );
                    txtCopyRight.setText(obj.getString("CopyRight"));
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.copy_right), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs only after a response or error has arrived, so the splash stays up for the whole
        // request.
        SyncMarket.Initialize(getApplicationContext());
        if(!SyncMarket.isVersionEqual()) {
            // Not cancelable, so the user has to pick one of the two buttons; UPDATE NOW opens the
            // store page for this package.
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
            alertDlg.setTitle("Update");
            alertDlg.setCancelable(false);
            alertDlg.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName()));
                    startActivity(intent);
                }
            });
            alertDlg.setNegativeButton("REMIND ME LATER", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Same routing as the up-to-date branch below.
                    if (prefManager.isLoggedIn()) {
                        final Intent splashIntent = new Intent(SplashScreen.this, MainActivity.class);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(splashIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    } else {
                        final Intent splashIntent = new Intent(SplashScreen.this, LoginActivity.class);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(splashIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                    }
                    dialog.dismiss();
                }
            });
            alertDlg.setMessage("A new version(v" + SyncMarket.getMarketVersion() + ") of the app is available! \nDo you want to update it now?");
            alertDlg.show();
        } else {
            // Logged-in users go to MainActivity; others go to LoginActivity with NO_HISTORY, so
            // it leaves the back stack once the user moves on. finish() keeps back from returning
            // to the splash.
            if (prefManager.isLoggedIn()) {
                final Intent splashIntent = new Intent(SplashScreen.this, MainActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(splashIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                final Intent splashIntent = new Intent(SplashScreen.this, LoginActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(splashIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * Hides the spinner, shows the Volley message and logs it before moving on.
     */
    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.copy_right), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", "" + message);
        // Without the company details the splash goes on as after an answer that holds none
        onResponseHandler("[]", "logo");
    }
}
