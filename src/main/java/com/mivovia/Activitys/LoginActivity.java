/*
 * Signs a member in: the button handler checks both fields and the network, wraps the method name
 * and credentials as JSON in one "Request" form field, and posts it through the inherited execute
 * call to AppController.domainName. The reply arrives in onResponseHandler. On Status "0" it
 * stores the profile, the typed password, the local IPv4 address and the Android ID through
 * PrefManager, then replaces this screen with MainActivity. bindViews must run before any click,
 * since it sets requestURL, prefManager and hud. Network changes reach showSnack once onResume
 * registers this activity with AppController.
 */
package com.mivovia.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Controller.AppController;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private TextInputEditText editUserId, editPassword;
    private FancyButton btnLogin;
    private KProgressHUD hud;
    private JSONArray arr;
    /**
     * arr and obj are reused to hold the most recently parsed reply and its first object.
     */
    private JSONObject loginParam, obj;
    private String requestURL;
    private HashMap<String, String> params;
    /**
     * Set at click time; password is read again in onResponseHandler to be stored, so it holds
     * whatever was last submitted.
     */
    private String userId, password;
    private PrefManager prefManager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        bindViews();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means input of only spaces counts as empty and hits the setError
                // branches below.
                userId = editUserId.getText().toString().trim();
                password = editPassword.getText().toString().trim();

                if (userId == null || userId.length() <= 0) {
                    editUserId.setError("Enter User ID");
                } else if (password == null || password.length() <= 0) {
                    editPassword.setError("Enter Password");
                } else {
                    // checkConnection shows the offline snackbar itself, so the false case needs
                    // no handling here.
                    boolean status = checkConnection();
                    if (status) {
                        try {
                            loginParam = new JSONObject();
                            loginParam.put("MethodName", "Login");
                            loginParam.put("UserID", userId);
                            loginParam.put("Password", password);
                            params = new HashMap<>();
                            // The server takes one form field whose value is the whole JSON text,
                            // an object holding MethodName "Login", the user id and the password.
                            params.put("Request", loginParam.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The HUD stays up until onResponseHandler or onErrorHandler dismisses it;
                        // the "Login" tag comes back as requestCode, but this handler does not
                        // branch on it.
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "Login");
                    }
                }
            }
        });
    }

    /**
    * this method it to bind layout views.
    */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(getApplicationContext());
        // The same endpoint serves every method; only MethodName in the payload tells the server
        // what is asked.
        requestURL = AppController.domainName;

        editUserId = (TextInputEditText) findViewById(R.id.input_userid);
        editPassword = (TextInputEditText) findViewById(R.id.input_password);
        btnLogin = (FancyButton) findViewById(R.id.btn_login);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
    }

    /**
    * the first IPv4 address of the device that is not a loopback one, else "".
    */
    private String getIPAddress() {
        try {
            // Interfaces and addresses are walked in the order the platform lists them, so with
            // several networks up the first match wins. IPv6 addresses are skipped, and any
            // exception from the listing is logged and falls through to the empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
    * this method will use to show no network snacbar..
    */
    private boolean checkConnection() {
        // Called before sending and again by the snackbar's RETRY action, so a device still
        // offline gets a fresh snackbar.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
    * method will show the snack bar alert message.
    */
    private void showSnack(boolean isConnected) {
        // Only the offline case shows anything; a true status, as on reconnect, does nothing and
        // leaves a shown snackbar to time out.
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_userid), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            // The message view is fetched by the support design library's own id so its text can
            // be recoloured white.
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the connectivity callbacks back at this activity each time it returns to the
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean status) {
        showSnack(status);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Dismissed first so the spinner goes away even if parsing below throws.
        hud.dismiss();
        try {
            // The reply is a JSON array and only its first object is read. A reply that is not an
            // array, or that lacks a key, lands in the JSONException catch and is only logged.
            arr = new JSONArray(response);
            obj = arr.getJSONObject(0);
            if (obj.getString("Status").equals("0")) {
                // The device id is stored with the profile, together with the address from
                // getIPAddress, which is "" when none is found.
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                prefManager.createUserDetails(
                        obj.getString("FirstName"),
                        obj.getString("Mobile"),
                        obj.getString("PackageID"),
                        obj.getString("MemberID"),
                        obj.getString("Email"),
                        obj.getString("LastName"),
                        obj.getString("Address"),
                        obj.getString("UserID"),
                        password,
                        obj.getString("DOB"),
                        getIPAddress(),
                        deviceId
                );
                Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task instead of
                // stacking a second one. finish removes the login screen, so Back does not return
                // to it.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                // The server's "Error Description" text is shown as it is.
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.input_userid), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Any failed request hides the HUD and shows the message handed to this handler.
        hud.dismiss();
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.input_userid), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }
}
