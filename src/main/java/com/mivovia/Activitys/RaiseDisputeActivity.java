/*
 * Lets the user raise a dispute against a transaction by entering its transaction ID and a
 * comment, then posting both with the stored credentials. bindViews wires the views, progress HUD,
 * server URL and saved user ID and password, and onCreate must call it before attaching listeners.
 * A click validates both fields, builds a JSON request and posts it only when connectivity is
 * reported. The reply is handled by the overridden onResponseHandler or onErrorHandler, which
 * dismiss the HUD and report the outcome in a snackbar. While resumed, the activity is registered
 * as the connectivity listener so network changes show the offline snackbar.
 */
package com.mivovia.Activitys;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Controller.AppController;
import com.mivovia.Dialogs.DialogUtils;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;

import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiseDisputeActivity extends BaseActivity implements  ConnectivityReceiver.ConnectivityReceiverListener{

    private Toolbar toolbar;
    private TextInputEditText editTransId, editComment;
    private TextView txtCounter;
    private ImageView logoImg;
    private FancyButton btnRaiseDispute;
    /**
     * transID and comment are refreshed on every click; UserID and Password are loaded once in
     * bindViews and sent with every dispute request.
     */
    private String transID, comment, UserID, Password;
    private ProgressDialog dialog;
    private KProgressHUD hud;
    private String requestUrl;
    private PrefManager prefManager;
    private JSONArray arr;
    private JSONObject obj, raiseDisputeParam;
    /**
     * Holds the one form field, "Request", whose value is the JSON payload; it is rebuilt for each
     * click.
     */
    private HashMap<String, String> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raise_dispute);
        // Must run before the listeners below, because it assigns the views they are attached to.
        bindViews();

        // Raise Button
        btnRaiseDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and fails the length
                // checks below.
                transID = editTransId.getText().toString().trim();
                comment = editComment.getText().toString().trim();

                // The transaction ID is checked before the comment, so only one error is shown at
                // a time.
                if (transID != null && transID.length()>0){
                    if (comment != null && comment.length()>0){
                        raiseDisputeParam = new JSONObject();
                        try {
                            raiseDisputeParam.put("MethodName", "RaiseDispute");
                            raiseDisputeParam.put("UserID", UserID);
                            raiseDisputeParam.put("Password", Password);
                            raiseDisputeParam.put("TransactionID", transID);
                            raiseDisputeParam.put("Comment", comment);
                            params = new HashMap<String, String>();
                            // The server receives the whole request as one JSON string inside the
                            // "Request" field, not as separate form fields.
                            params.put("Request", raiseDisputeParam.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // checkConnection also shows the offline snackbar; when it returns false
                        // nothing is sent and the click is simply lost.
                        boolean status = checkConnection();
                        if (status) {
                            // The HUD stays up until onResponseHandler or onErrorHandler dismisses
                            // it.
                            hud.show();
                            execute(Request.Method.POST, requestUrl, params, "RaiseDispute");
                        }
                    } else {
                        editComment.setError("Comment Box not be blank");
                    }
                } else {
                    editTransId.setError("Enter Transaction Id");
                }
            }
        });

        // Calculate Text length
        editComment.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
            // Shows the characters left out of 200, for example a 45-character comment shows
            // "155/200".
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                txtCounter.setText( (200 - s.length()) + "/200");
            }
        });
    }

    //Views Find IDs.
    private void bindViews() {
        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come first, because the getSupportActionBar calls below use the
        // toolbar installed here.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The toolbar's back arrow closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // ProgressDialog
        dialog = DialogUtils.progressDialog(this, "Loading.....");
        // KProgress HUD
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        editTransId = (TextInputEditText) findViewById(R.id.input_transId);
        editComment = (TextInputEditText) findViewById(R.id.input_comment);
        txtCounter = (TextView) findViewById(R.id.char_counter);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        btnRaiseDispute = (FancyButton) findViewById(R.id.btn_comment);

        prefManager = new PrefManager(getApplicationContext());
        requestUrl = AppController.domainName;

        // The user ID and password come from the "userId" and "password" keys saved by
        // PrefManager.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    /* =============== Snackbar Methods =============== */

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Only acts when disconnected; a connected state shows nothing.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.char_counter), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // Snackbar Retry Action
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume lets onNetworkConnectionChanged receive changes while this
        // screen is in front.
        AppController.getInstance().setConnectivityListener(this);
    }


    /* =============== Volley Response Handler =============== */

    @Override
    public void onResponseHandler(String response, String requestCode) {
        dialog.dismiss();
        hud.dismiss();
        // The reply is a JSON array, and only its first object is read.
        try {
            arr = new JSONArray(response);
            obj = arr.getJSONObject(0);

            // Check Status
            Snackbar snackbar;
            // Status 0 means success: both fields are cleared and the server's "Description" is
            // shown.
            if (obj.getInt("Status") == 0) {
                // Clear Edittext
                editTransId.setText("");
                editComment.setText("");
                snackbar = Snackbar.make(findViewById(R.id.char_counter), obj.getString("Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            } else {
                // Any other status shows the server's "Error Description" and keeps the entered
                // text so it can be corrected.
                snackbar = Snackbar.make(findViewById(R.id.char_counter), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged; the HUD is already dismissed, so the user sees no
            // message.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        // message is shown as given, with no retry offered.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.char_counter), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

}
