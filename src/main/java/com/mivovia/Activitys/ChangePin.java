/*
 * Lets the signed-in user replace their PIN. The button handler checks the three trimmed inputs,
 * builds a ChangeMyPIN request carrying the stored user ID and password, and sends it through the
 * inherited execute with request code "ChangeMyPin". bindViews must run before any click, because
 * it loads the credentials, the request URL and the progress HUD that the handler uses. The HUD
 * shown before sending is dismissed in onResponseHandler or onErrorHandler, and a success status
 * closes the screen.
 */
package com.mivovia.Activitys;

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

public class ChangePin extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    private TextInputEditText editOldPin,editNewPin,editConfirmPin;
    private FancyButton btnChangePass;
    private JSONArray arr;
    private JSONObject obj,changePassParam;
    /**
     * UserID and Password are read from PrefManager in bindViews and sent with each request;
     * requestURL is AppController.domainName.
     */
    private String UserID,Password,requestURL;
    private HashMap<String,String>  params;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private ImageView logoImg;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pin);
        bindViews();
        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are trimmed, so an input of only spaces counts as empty and fails the
                // length checks below.
                String oldPass = editOldPin.getText().toString().trim();
                String newPass = editNewPin.getText().toString().trim();
                String confirmPass = editConfirmPin.getText().toString().trim();

                // The checks are nested, so only the first failure is reported; if the old and new
                // PIN are both empty, only the old PIN field shows an error.
                if (oldPass != null && oldPass.length()>0) {
                    if(newPass != null && newPass.length()>0){
                        // Example: a new PIN of "5678" with a confirmation of "5679" fails here,
                        // so the snackbar below appears and nothing is sent.
                        if(newPass.equals(confirmPass) && newPass.length()==confirmPass.length()){
                            // checkConnection both gates the send and, when offline, shows the
                            // offline snackbar, so no HUD or request follows.
                            boolean status = checkConnection();
                            if (status) {
                                try {
                                    // A fresh JSON object is built on each click, so PINs from an
                                    // earlier attempt are not carried into this one.
                                    changePassParam = new JSONObject();
                                    changePassParam.put("MethodName", "ChangeMyPIN");
                                    changePassParam.put("UserID", UserID);
                                    changePassParam.put("Password", Password);
                                    changePassParam.put("NewPIN", newPass);
                                    changePassParam.put("OldPIN", oldPass);

                                    params = new HashMap<>();
                                    // The server receives the whole call as a single JSON string
                                    // under the form key "Request".
                                    params.put("Request", changePassParam.toString());
                                } catch (JSONException e) {
                                     e.printStackTrace();
                                }
                                // The HUD is shown before the call; onResponseHandler and
                                // onErrorHandler each dismiss it.
                                hud.show();
                                execute(Request.Method.POST, requestURL, params, "ChangeMyPin");
                            }
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_confirmpin), "New Pin and Confirm Pin not match", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }else {
                        editNewPin.setError("Enter New Pin");
                    }
                }else {
                    editOldPin.setError("Enter Old Pin");
                }
            }
        });
    }


    private void bindViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        editOldPin = (TextInputEditText) findViewById(R.id.input_oldpin);
        editNewPin = (TextInputEditText) findViewById(R.id.input_newpin);
        editConfirmPin = (TextInputEditText) findViewById(R.id.input_confirmpin);
        btnChangePass = (FancyButton) findViewById(R.id.btn_changePin);
        logoImg = (ImageView) findViewById(R.id.company_icon);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        // The credentials are read once when the screen is created, so later changes to the stored
        // preferences are not seen here.
        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");

    }

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        if(!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_oldpin), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    //Setting the connectivity listener
    @Override
    public void onResume() {
        // Registering in onResume makes this screen the connectivity listener each time it returns
        // to the foreground, so changes in connectivity reach onNetworkConnectionChanged.
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    //Callback for will trigger when network connection changes
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }


    @Override
    public void onResponseHandler(String response, String requestCode) {
        // The HUD is dismissed before parsing, so it does not keep spinning if the JSON below
        // fails to parse.
        hud.dismiss();

        try {
            // The reply is expected to be a JSON array, and only its first element is read. Status
            // "0" means success: the Description is toasted and the screen closes. Any other
            // status shows the "Error Description" field instead.
            arr = new JSONArray(response);
            obj = arr.getJSONObject(0);
            if(obj.getString("Status").equals("0")){
                Toast.makeText(ChangePin.this,obj.getString("Description"),Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.input_oldpin), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                .make(findViewById(R.id.input_oldpin), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        // The error message is both shown to the user and logged.
        Log.e("Volley Error", message);
    }
}
