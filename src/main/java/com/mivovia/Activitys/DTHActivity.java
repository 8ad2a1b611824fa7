/*
 * Runs a DTH recharge screen. It reads the user's credentials and device details from stored
 * preferences, fetches the operator list, and sends promo-code checks and recharge requests, each
 * as JSON text in a single "Request" form field. All three calls go through the inherited execute
 * method with a request code, and results come back to onResponseHandler or onErrorHandler keyed
 * by that code. Launch extras may prefill the number and amount at once, but circle and operator
 * are preselected only after the operator list arrives. When both a circle and an operator are
 * chosen, a tariff-plan link appears, and a plan picked there fills the amount field through
 * onActivityResult.
 */
package com.mivovia.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Controller.AppController;
import com.mivovia.Models.OperatorList;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Tabview.TariffPlan;
import com.mivovia.Tabview.TariffPlanDTH;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * operatorId and circleId are the ids sent with a recharge, read from the spinners at tap
     * time; operId and cirId come from launch extras and are used only to preselect the spinners,
     * staying 0 when the extra is absent.
     */
    private int operatorId, circleId, operId, cirId;
    /**
     * promo starts empty, so a recharge sends an empty PromoCode unless a promo check has come
     * back with Status "0".
     */
    private String requestURL, operatorCode, operatorName, circleName, UserID, Password, rechargeAmt, rechargeAmount, promo = "", dthNo;
    private String rechargeNumber;
    private MaterialSpinner operator, circule;
    private TextInputEditText editDthNo, editRechargeAmt, editPromo;

    private FancyButton btn_recharge, btn_promoApply;
    private JSONObject operatorParameter, obj, promoParams, dthRechParams;
    private JSONArray arr;
    private KProgressHUD hud;
    private static Boolean operatorFetch = true;
    private AVLoadingIndicatorView pdialog;
    /**
     * operatorlist holds display names, with a "Select Operator" placeholder at index 0, while
     * operatorList holds the matching models, so spinner position p maps to operatorList index p -
     * 1.
     */
    public ArrayList<String> operatorlist = new ArrayList<>();
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private Toolbar toolbar;
    private String customerName, mobile, ipAddress, imeiNo, uniqueID;
    private PrefManager prefManager;
    private HashMap<String, String> params;
    private TextView surchargeCommission;
    private LinearLayout surchargeLayout;

    /**
     * circleCode is parsed from the chosen circle's code string; the two flags record that a
     * circle and an operator have been chosen, and browserplan shows the tariff link only when
     * both are true.
     */
    private int circleCode;
    private boolean circleFlag = false;
    private boolean operatorFlag = false;
    private LinearLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth_layout);

        bindViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Prefill from the launching screen; setSelection puts the cursor after the inserted
            // text.
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editDthNo.setText(rechargeNumber);
                editDthNo.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("circle")) {
                // The circle and operator extras must be decimal integer strings, since
                // Integer.parseInt throws NumberFormatException on anything else, including null.
                cirId = Integer.parseInt(bundle.getString("circle"));
            }
            if (bundle.containsKey("operator")) {
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editRechargeAmt.setText(rechargeAmt);
                editRechargeAmt.setSelection(rechargeAmt.length());
            }

        }


        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code sent is the trimmed text at tap time; the promo field used by recharges
                // is set only when the server accepts it.
                String promo = editPromo.getText().toString().trim();
                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promo);
                    params = new HashMap<>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When offline, checkConnection shows a snackbar and the request is skipped,
                // though params has already been rebuilt.
                boolean status = checkConnection();
                if (status) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dthNo = editDthNo.getText().toString().trim();
                rechargeAmount = editRechargeAmt.getText().toString().trim();
                int operator_pos = operator.getSelectedIndex();
                int circle_pos = circule.getSelectedIndex();
                // Checks run in a fixed order (number, operator, circle, amount), and the first
                // one that fails reports its own message and stops the rest.
                if (editDthNo.length() > 0) {
                    if (operator_pos != 0) {
                        if (circle_pos != 0) {
                            if (validateAmount()) {
                                // Index 0 of both spinners is a placeholder, so selection 3 maps
                                // to list entry 2; the circle spinner shows
                                // AppController.circleList, which this code treats as having one
                                // leading entry before the circleListClass items.
                                operatorId = operatorList.get(operator_pos - 1).getOperatorID();
                                circleId = AppController.circleListClass.get(circle_pos - 1).getCircleID();
                                dthRechParams = new JSONObject();
                                // Each tap makes a fresh GUID, so two taps send two requests with
                                // different GUIDs.
                                uniqueID = UUID.randomUUID().toString();
                                try {
                                    dthRechParams.put("MethodName", "RechargeRequest");
                                    dthRechParams.put("UserID", UserID);
                                    dthRechParams.put("Password", Password);
                                    dthRechParams.put("Number", dthNo);
                                    dthRechParams.put("Amount", rechargeAmount);
                                    dthRechParams.put("Operator", operatorId);
                                    dthRechParams.put("Circle", circleId);
                                    // The bill-payment fields go blank and the coupon amount goes
                                    // as "0" for a DTH recharge.
                                    dthRechParams.put("CANumber", "");
                                    dthRechParams.put("Cycle", "");
                                    dthRechParams.put("DueDate", "");
                                    dthRechParams.put("Account", "");
                                    dthRechParams.put("IPAddress", ipAddress);
                                    dthRechParams.put("IMEINumber", imeiNo);
                                    dthRechParams.put("CustomerName", customerName);
                                    dthRechParams.put("CustomerMobile", mobile);
                                    dthRechParams.put("CoupanCodeStr", "");
                                    dthRechParams.put("CoupanAmount", "0");
                                    dthRechParams.put("PromoCode", "" + promo);
                                    dthRechParams.put("GUID", uniqueID);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // params is a shared field, replaced before every call, so each
                                // execute sends the map built just before it.
                                params = new HashMap<>();
                                params.put("Request", dthRechParams.toString());
                                boolean status = checkConnection();
                                if (status) {
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                }
                            }

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else {
                    editDthNo.setError("Enter Valid DTH Card number");
                }
            }
        });


        // The operator list is fetched once at creation, for ServiceTypeID 5; the spinners stay
        // empty until this response arrives.
        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 5);
            operatorParameter.put("MethodName", "GetOperators");
            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {
            // This fetch uses the inline indicator rather than the HUD, and onResponseHandler
            // hides both either way.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
        // This first listener opens TariffPlan; browserplan replaces it with one for TariffPlanDTH
        // once a circle and an operator are both chosen.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DTHActivity.this, TariffPlan.class);
                i.putExtra("operatorCode", operatorCode);
                i.putExtra("circleCode", circleCode);
                startActivity(i);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        });

    }

    /**
     * Checks only that rechargeAmount is not empty, so it must run after the click handler has
     * read the amount field.
     */
    private boolean validateAmount() {
        boolean valid = true;
        if (!TextUtils.isEmpty(rechargeAmount)) {
            valid = true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
            valid = false;
        }
        return valid;
    }

    /**
     * Must run before anything else in onCreate, since the prefill, the listeners and the operator
     * request use the views and credentials set here.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Every request in this screen posts to this one address; the method to run is named
        // inside the JSON.
        requestURL = AppController.domainName;

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // The HUD covers promo and recharge calls; it is set up here but shown only when a request
        // starts.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        operator = (MaterialSpinner) findViewById(R.id.operator_name);
        circule = (MaterialSpinner) findViewById(R.id.circule_name);
        editDthNo = (TextInputEditText) findViewById(R.id.input_dth_number);
        editRechargeAmt = (TextInputEditText) findViewById(R.id.input_amount);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        layout = (LinearLayout) findViewById(R.id.tariffplan);
        btn_recharge = (FancyButton) findViewById(R.id.dthrecharge);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        //UserDetails
        prefManager = new PrefManager(getApplicationContext());
        // Credentials and device fields are read once here and sent with each request for the life
        // of the screen.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");

    }


    /**
     * Returns the current connectivity and, when offline, also tells the user.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Only the offline case shows anything, so a call with true does nothing visible.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // RETRY only checks the connection again and shows the snackbar if still offline; it
            // does not resend any request.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, so connectivity changes reach this screen while it is in
        // front.
        AppController.getInstance().setConnectivityListener(this);
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Both indicators are cleared on any response, whichever of them the request showed.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (requestCode) {
            case "getOperator":
                try {
                    // Each response is a JSON array whose elements carry a Status, where "0" means
                    // success and anything else carries an "Error Description".
                    arr = new JSONArray(response);
                    // The placeholder goes first so that spinner positions stay one ahead of
                    // operatorList indexes.
                    operatorlist.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            OperatorList list = new OperatorList();
                            list.setOperatorID(obj.getInt("OperatorID"));
                            list.setOeratorCode(obj.getString("OperatorCode"));
                            list.setOperatorName(obj.getString("OperatorName"));
                            list.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(list);
                            operatorlist.add(obj.getString("OperatorName"));
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Items are set after the loop, so if parsing throws midway, the spinner shows the
                // operators read so far.
                operator.setItems(operatorlist);

                circule.setItems(AppController.circleList);
                // Preselects the circle whose id matches the launch extra: with cirId 7 found at
                // list index 2, the spinner is set to 3 and circleCode and circleName are filled
                // from that record.
                for (int i = 0; i < AppController.circleListClass.size(); i++) {
                    if (cirId == AppController.circleListClass.get(i).getCircleID()) {
                        circule.setSelectedIndex(i + 1);
                        circleName = AppController.circleListClass.get(i).getCircleName();
                        circleCode = Integer.parseInt(AppController.circleListClass.get(i).getCircleCode());
                        break;
                    }
                }

                // Preselects the operator the same way; the surcharge row is not updated here,
                // because that check lives only in the selection listener.
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()) {
                        operator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        operatorCode = operatorList.get(i).getOperatorCode();
                        break;
                    }
                }
                // When both were preselected, the flags are set directly and browserplan is
                // called, since no user selection happens to set them.
                if (circule.getSelectedIndex() > 0 && operator.getSelectedIndex() > 0) {
                    circleFlag = true;
                    operatorFlag = true;
                    browserplan();
                }
                // The selection listeners are attached only here, after the lists are filled, so
                // choices can only be made once the operator fetch has returned.
                circule.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                        if (position != 0) {
                            circleFlag = true;
                            // browserplan runs before circleCode and circleName are updated, but
                            // its click listener reads those fields when tapped, so the plan
                            // screen still gets the new values.
                            browserplan();
                            circleCode = Integer.parseInt(AppController.circleListClass.get(position - 1).getCircleCode());
                            circleName = AppController.circleListClass.get(position - 1).getCircleName();
                        }
                    }
                });
                operator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                        if (position != 0) {
                            operatorFlag = true;
                            operatorCode = operatorList.get(position - 1).getOperatorCode();
                            operatorName = operatorList.get(position - 1).getOperatorName();
                            String des = operatorList.get(position - 1).getOperatorDesc();
                            // The surcharge row shows when the text before the first colon is
                            // exactly "Surcharge " with a trailing space: "Surcharge : 2%" shows
                            // it, but "Surcharge: 2%" hides it.
                            String[] items = des.split(":");
                            Log.d("Surcharge", items[0]);
                            if (items[0].equals("Surcharge ")) {
                                surchargeLayout.setVisibility(View.VISIBLE);
                                surchargeCommission.setText(des);


                            } else
                                surchargeLayout.setVisibility(View.GONE);
                            browserplan();
                        }
                    }
                });
                break;

            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // The promo stored is the field's text when the response arrives, read
                            // again from the field rather than taken from the request.
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


            case "rechargeReq":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // On success the screen shows the server's description and closes; on
                        // failure it stays open so the user can retry.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * Network or server errors clear both indicators and show the message passed in by the base
     * class.
     */
    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Shows the tariff link only after both a circle and an operator have been chosen, and
     * otherwise hides it.
     */
    public void browserplan() {
        if (operatorFlag && circleFlag) {
            layout.setVisibility(View.VISIBLE);
            // Replaces the earlier TariffPlan listener and opens the plan screen with request code
            // 1, passing the current codes and names.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DTHActivity.this, TariffPlanDTH.class);
                    i.putExtra("operatorCode", operatorCode);
                    i.putExtra("circleCode", circleCode);
                    i.putExtra("circleName", circleName);
                    i.putExtra("operatorName", operatorName);
                    startActivityForResult(i, 1);

                }
            });

        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 1 with RESULT_OK are used, and the chosen plan's "Recharge
        // Amount" extra replaces the amount text.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String amt = data.getStringExtra("Recharge Amount");
                editRechargeAmt.setText(amt);
            }
        }
    }
}
