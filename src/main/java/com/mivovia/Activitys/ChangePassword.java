/*
 * Lets the signed-in user change their password. The button handler validates the three fields,
 * then posts a "ChangeMyPassword" request carrying the stored credentials plus the typed old and
 * new passwords as the form field "Request". When the reply's first element has Status "0", the
 * stored session is cleared and the user is sent to the login screen; any other status, or a
 * network error, shows a snackbar instead. bindViews must run first, because it loads the
 * credentials, endpoint and HUD that the click handler uses.
 */
package com.mivovia.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Controller.AppController;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private TextInputEditText editOldPass, editNewPass, editConfirmPass;
    private FancyButton btnChangePass;
    private ImageView logoImg;
    private KProgressHUD hud;
    private JSONArray arr;
    private JSONObject changePassParam, obj;
    private String requestURL;
    private HashMap<String, String> params;
    /**
     * Loaded from PrefManager in bindViews and sent with the request, separately from the old
     * password the user types.
     */
    private String UserID, Password;
    private PrefManager prefManager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);

        bindViews();

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a field of spaces count as empty and keeps surrounding whitespace
                // out of the request.
                String oldPass = editOldPass.getText().toString().trim();
                String newPass = editNewPass.getText().toString().trim();
                String confirmPass = editConfirmPass.getText().toString().trim();

                // The checks run in order and stop at the first failure, so only one error is
                // shown per tap.
                if (oldPass == null || oldPass.length() <= 0) {
                    editOldPass.setError("Enter Old Password");
                } else if (newPass == null || newPass.length() <= 0) {
                    editNewPass.setError("Enter New Password");
                } else if (!newPass.equals(confirmPass) || newPass.length() != confirmPass.length()) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.input_confirmpass), "New Password and Confirm Password not match", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {
                    // checkConnection shows the offline snackbar itself, so nothing else is needed
                    // when status is false.
                    boolean status = checkConnection();
                    if (status) {
                        try {
                            changePassParam = new JSONObject();
                            changePassParam.put("MethodName", "ChangeMyPassword");
                            changePassParam.put("UserID", UserID);
                            changePassParam.put("Password", Password);
                            changePassParam.put("NewPassword", newPass);
                            changePassParam.put("OldPassword", oldPass);
                            params = new HashMap<>();
                            params.put("Request", changePassParam.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The HUD shown here is dismissed in both the response and the error
                        // handler.
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "ChangeMyPassword");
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
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Created before the user details are read at the end of this method.
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;

        editOldPass = (TextInputEditText) findViewById(R.id.input_oldpassword);
        editNewPass = (TextInputEditText) findViewById(R.id.input_newpass);
        editConfirmPass = (TextInputEditText) findViewById(R.id.input_confirmpass);
        btnChangePass = (FancyButton) findViewById(R.id.btn_changePass);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        // The credentials are read once, when the screen is created, and reused by every tap of
        // the button.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    /**
    * this method will use to show no network snacbar..
    */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
    * method will show the snack bar alert message.
    */
    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_oldpassword), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean status) {
        showSnack(status);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        try {
            arr = new JSONArray(response);
            obj = arr.getJSONObject(0);
            if (obj.getString("Status").equals("0")) {
                Toast.makeText(ChangePassword.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                // Clearing the session before opening the login screen forces a fresh sign-in.
                // CLEAR_TOP with SINGLE_TOP removes activities above an existing login screen in
                // the back stack, and finish() closes this screen as well.
                prefManager.clearSession();
                Intent splashIntent = new Intent(ChangePassword.this, LoginActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(splashIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.input_oldpassword), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

  @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.input_oldpassword), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error",message);
    }
}
