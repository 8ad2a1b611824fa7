/*
 * Shows the company's contact details fetched from the server and lets the user dial the listed
 * mobile number. onCreate calls bindViews first, which loads the stored user ID and password. It
 * then builds a GetCompanyDetails request and sends it through the inherited execute when the
 * device is connected. onResponseHandler fills the text views from the reply, and the offline
 * snackbar's RETRY action resends the same params. The progress HUD shown before each send is
 * dismissed by either outcome handler.
 */
package com.mivovia.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Controller.AppController;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    private JSONObject obj,companyParam;
    private JSONArray arr;
    private String UserID,Password,requestURL;
    private HashMap<String,String> params;
    private PrefManager prefManager;
    private KProgressHUD hud;
    private TextView txtCompanyName,txtMobile,txtAddress,txtWebsite,txtEmail,txtFax;
    private ImageView logoImg,CompanyIcon;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        bindViews();

        txtMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly, without a dialer step, so it needs the
                // CALL_PHONE runtime permission checked below.
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The number comes from the view's current text, so before the response arrives it
                // is whatever text the layout starts with.
                intent.setData(Uri.parse("tel:"+ txtMobile.getText().toString()));
                // Without the permission, the code asks for it with request code 1 and returns, so
                // this tap places no call; a tap after the permission is granted does.
                if (ActivityCompat.checkSelfPermission(ContactUs.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ContactUs.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                startActivity(intent);
            }
        });

        // The params are built after bindViews because UserID and Password are set there;
        // reversing that order would leave them unset at this point.
        try {
            companyParam = new JSONObject();
            companyParam.put("MethodName","GetCompanyDetails");
            companyParam.put("UserID",UserID);
            companyParam.put("Password",Password);

            params = new HashMap<>();
            params.put("Request",companyParam.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        // When offline, no request is sent and only the snackbar with RETRY appears.
        boolean status = checkConnection();
        if(status) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "getCompanyDetails");
        }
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

        txtCompanyName = (TextView) findViewById(R.id.company_name);
        txtMobile = (TextView) findViewById(R.id.mobile_number);
        txtFax = (TextView) findViewById(R.id.fax_no);
        txtAddress = (TextView) findViewById(R.id.address);
        txtWebsite = (TextView) findViewById(R.id.web_address);
        txtEmail = (TextView) findViewById(R.id.email_id);
        logoImg = (ImageView) findViewById(R.id.company_icon);
        CompanyIcon = (ImageView) findViewById(R.id.company_logo);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        requestURL = AppController.domainName;
        prefManager = new PrefManager(getApplicationContext());
        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    // Showing the status in Snack-bar
    private void showSnack(boolean isConnected) {
        if(!isConnected){
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.email_id), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // Retry checks connectivity again; if the device is still offline, checkConnection
            // shows another offline snackbar instead of sending.
            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (checkConnection()) {
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "getCompanyDetails");
                    }
                }
            });
        }
    }
    //Setting the connectivity listener

    @Override
    public void onResume() {
        // Registering in onResume makes this screen the connectivity listener whenever it is in
        // the foreground.
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    //Callback for will trigger when network connection changes
    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
    }


    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("response",response);
        // The HUD is dismissed before parsing, so a malformed reply does not leave it spinning.
        hud.dismiss();
        try {
            arr = new JSONArray(response);
            // Every element of the array is handled. Rows with Status "0" overwrite the text
            // views, so the last successful row wins, and each failing row shows its own snackbar.
            for (int i = 0; i < arr.length(); i++) {

                obj = arr.getJSONObject(i);
                if(obj.getString("Status").equals("0")){
                    // Line breaks are removed without adding a space, so "Line1\r\nLine2" is shown
                    // as "Line1Line2".
                    String add = obj.getString("Address").replace("\r","").replace("\n","");
                    txtCompanyName.setText(obj.getString("CompanyName"));
                    txtMobile.setText(obj.getString("Mobile"));
                    txtEmail.setText(obj.getString("Email"));
                    txtFax.setText(obj.getString("Fax"));
                    txtWebsite.setText(obj.getString("Website"));
                    txtAddress.setText(add);
                }else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.email_id), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            }
        } catch (JSONException e) {
            // Parse errors are only logged, so the views keep whatever they showed before.
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.email_id), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        // The message is both shown to the user and logged.
        Log.e("Volley Error", message);
    }
}
