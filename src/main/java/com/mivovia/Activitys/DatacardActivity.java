/*
 * Runs the data card recharge screen. It fills the number, circle, operator and amount from the
 * launching intent, then posts a GetOperators request and fills the operator and circle spinners
 * from the reply. Each server call posts one "Request" form field holding a JSON string with the
 * stored user ID and password, and the tag passed to execute picks the branch of onResponseHandler
 * that parses the reply. Once both an operator and a circle are chosen, a tariff plan row opens
 * TariffPlanDataCard, and the amount it returns fills the amount box. An applied promo code is
 * stored for the next recharge request, and a successful recharge shows the server's description
 * and closes the screen.
 */
package com.mivovia.Activitys;

import android.app.ProgressDialog;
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
import com.mivovia.Dialogs.DialogUtils;
import com.mivovia.Models.OperatorList;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Tabview.TariffPlanDataCard;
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

public class DatacardActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private static Boolean operatorFetch = true;
    /**
     * Spinner display names, with the "Select Operator" placeholder at index 0, so spinner
     * position p maps to operatorList entry p - 1.
     */
    public ArrayList<String> operatorlist = new ArrayList<String>();
    /**
     * Operators parsed from the GetOperators reply, in reply order, holding only entries whose
     * Status is "0".
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<OperatorList>();
    private String dataCardNo, rechargeAmount, rechargeNumber, operatorName, circleName;
    /**
     * cirId and operId keep the ids from the launching intent until the operator reply arrives and
     * they can preselect the spinners; circleCode is the selected circle's code parsed to int and
     * passed to the tariff screen.
     */
    private int operatorId, circleId, cirId, operId, circleCode;
    private String operatorCode;
    private MaterialSpinner operator;
    private MaterialSpinner circule;
    private JSONObject obj, operatorParameter, promoParams;
    private JSONArray arr;
    private HashMap<String, String> params;
    private AVLoadingIndicatorView pdialog;
    private Toolbar toolbar;
    private TextInputEditText editDataCardNo;
    private TextInputEditText editRechargeAmt;
    private TextInputEditText editPromo;
    private FancyButton btn_promoApply;
    /**
     * Stays empty until the server accepts a code in the getPromoCode reply; the recharge request
     * sends this field, not the promo box text, so a code typed but never applied is not sent.
     */
    private String promo = "";
    private PrefManager prefManager;
    private String UserID;
    private String rechargeAmt;
    private String Password;
    private String requestURL;
    private String uniqueID, customerName, mobile, ipAddress, imeiNo;
    private LinearLayout surchargeLayout;
    private TextView surchargeCommission;
    private LinearLayout layout;
    /**
     * operatorFlag and circleFlag are set once a real item is picked or preselected and are never
     * cleared here; browserplan needs both.
     */
    private boolean operatorFlag;
    private boolean circleFlag;
    private JSONObject datacardParams;
    private KProgressHUD hud;
    private FancyButton btn_recharge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.datacard_layout);
        // bindViews must run first, because it looks up the input views used just below and loads
        // UserID and Password for the requests built later in this method.
        bindViews();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editDataCardNo.setText(rechargeNumber);
                // Puts the cursor after the prefilled text.
                editDataCardNo.setSelection(rechargeNumber.length());
            }

            if (bundle.containsKey("circle")) {
                // Integer.parseInt throws NumberFormatException if the extra is not a number; if
                // the key is absent, cirId stays 0 and can only match a circle whose id is 0.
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
            public void onClick(View view) {
                // Builds the request from the box text in a local; the promo field is updated only
                // when the server replies with Status "0".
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
                // When offline, checkConnection shows a snackbar and the request is skipped, so
                // the HUD is never shown.
                Boolean status = checkConnection();
                if (status) {
                    // The HUD stays up until onResponseHandler or onErrorHandler dismisses it.
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });
        btn_recharge = (FancyButton) findViewById(R.id.datacardrecharge);
        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataCardNo = editDataCardNo.getText().toString().trim();
                rechargeAmount = editRechargeAmt.getText().toString().trim();
                int operator_pos = operator.getSelectedIndex();
                int circle_pos = circule.getSelectedIndex();
                // Checks are nested in order number, operator, circle, amount, so only the first
                // failing check is reported.
                if (editDataCardNo.length() > 0) {
                    if (operator_pos != 0) {
                        if (circle_pos != 0) {
                            if (validateAmount()) {
                                // Spinner index 0 is the placeholder, so position 3 reads
                                // operatorList.get(2); the circle is looked up the same way in
                                // AppController.circleListClass, which must match the
                                // AppController.circleList items shown in the spinner.
                                operatorId = operatorList.get(operator_pos - 1).getOperatorID();
                                circleId = AppController.circleListClass.get(circle_pos - 1).getCircleID();
                                // Each tap gets a fresh random GUID, so two taps send two requests
                                // with different GUIDs.
                                uniqueID = UUID.randomUUID().toString();
                                datacardParams = new JSONObject();
                                try {
                                    datacardParams.put("MethodName", "RechargeRequest");
                                    datacardParams.put("UserID", UserID);
                                    datacardParams.put("Password", Password);
                                    datacardParams.put("Number", dataCardNo);
                                    datacardParams.put("Amount", rechargeAmount);
                                    datacardParams.put("Operator", operatorId);
                                    datacardParams.put("Circle", circleId);
                                    // The bill-related keys go out empty and the coupon amount as
                                    // "0".
                                    datacardParams.put("CANumber", "");
                                    datacardParams.put("Cycle", "");
                                    datacardParams.put("DueDate", "");
                                    datacardParams.put("Account", "");
                                    datacardParams.put("IPAddress", ipAddress);
                                    datacardParams.put("IMEINumber", imeiNo);
                                    datacardParams.put("CustomerName", customerName);
                                    datacardParams.put("CustomerMobile", mobile);
                                    datacardParams.put("CoupanCodeStr", "");
                                    datacardParams.put("CoupanAmount", "0");
                                    // Concatenating with "" sends an empty string when no promo
                                    // was applied.
                                    datacardParams.put("PromoCode", "" + promo);
                                    datacardParams.put("GUID", uniqueID);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                params = new HashMap<String, String>();
                                params.put("Request", datacardParams.toString());
                                Boolean status = checkConnection();
                                if (status) {
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                }
                            }
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.promo_description), "Select Circle Name", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.promo_description), "Select Operator Name", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else {
                    editDataCardNo.setError("Enter Valid Data Card number");
                }
            }
        });

        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            // ServiceTypeID is 4 only when the intent extra "plan" equals "post"; an absent extra
            // gives null, "post".equals(null) is false, and 3 is sent.
            operatorParameter.put("ServiceTypeID", "post".equals(intent.getStringExtra("plan")) ? 4 : 3);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<String, String>();
            params.put("Request", operatorParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Boolean status = checkConnection();
        if (status) {
            // The inline indicator covers the operator load and is hidden at the top of both
            // response handlers.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }


    /**
     * Reads the rechargeAmount field, so it is only meaningful after the recharge click handler
     * has stored the trimmed text; it checks emptiness only, not the number format.
     */
    private boolean validateAmount() {
        boolean isValid;

        if (!TextUtils.isEmpty(rechargeAmount)) {
            isValid = true;
        } else {
            editRechargeAmt.setError("Amount can't be blank");
            isValid = false;
        }

        return isValid;
    }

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
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // A spinning indeterminate HUD, shared by the promo and recharge requests.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        layout = (LinearLayout) findViewById(R.id.tariffplan);
        operator = (MaterialSpinner) findViewById(R.id.operator_name);
        circule = (MaterialSpinner) findViewById(R.id.circule_name);
        editDataCardNo = (TextInputEditText) findViewById(R.id.input_datacard_number);
        editRechargeAmt = (TextInputEditText) findViewById(R.id.input_amount);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        prefManager = new PrefManager(getApplicationContext());
        // Every request in this screen posts to this one address; the MethodName inside the JSON
        // selects the server operation.
        requestURL = AppController.domainName;
        // HashMap.get returns null for a missing key, and org.json's put with a null value leaves
        // that key out of the request JSON.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");
    }

    private boolean checkConnection() {
        // Besides returning the state, this shows the offline snackbar, so callers only need to
        // skip their request on false.
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    private void showSnack(boolean isConnected) {
        String message;
        // A connected state shows nothing; only the offline case builds a snackbar.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // RETRY only checks again, showing a fresh snackbar if still offline, and does not
            // resend the skipped request; the dialog is shown and dismissed around that one check.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ProgressDialog dialog = DialogUtils.progressDialog(DatacardActivity.this, "Progress....");
                    dialog.show();
                    checkConnection();
                    dialog.dismiss();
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
        // Both indicators are hidden before branching, whichever request this reply belongs to.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (requestCode) {
            case "getOperator":
                try {
                    // Each reply is a JSON array whose elements carry a Status, where "0" means
                    // success and any other value comes with an "Error Description".
                    arr = new JSONArray(response);

                    operatorlist.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // Failed entries are reported and added to neither list, which keeps the
                        // two operator lists offset by exactly one placeholder.
                        if (obj.getString("Status").equals("0")) {
                            OperatorList l1 = new OperatorList();
                            l1.setOperatorID(obj.getInt("OperatorID"));
                            l1.setOeratorCode(obj.getString("OperatorCode"));
                            l1.setOperatorName(obj.getString("OperatorName"));
                            l1.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(l1);
                            operatorlist.add(obj.getString("OperatorName"));
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                    operator.setItems(operatorlist);
                    // The circle items come from AppController.circleList, so circleListClass
                    // index i shows at spinner index i + 1.
                    circule.setItems(AppController.circleList);
                    for (int i = 0; i < AppController.circleListClass.size(); i++) {
                        // Preselects the intent's circle: if the match is at i = 2, spinner index
                        // 3 is selected.
                        if (cirId == AppController.circleListClass.get(i).getCircleID()) {
                            circule.setSelectedIndex(i + 1);
                            circleName = AppController.circleListClass.get(i).getCircleName();
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // circle code, and this method does not catch it.
                            circleCode = Integer.parseInt(AppController.circleListClass.get(i).getCircleCode());
                            break;
                        }
                    }
                    for (int i = 0; i < operatorList.size(); i++) {

                        if (operId == operatorList.get(i).getOperatorID()) {
                            operator.setSelectedIndex(i + 1);
                            operatorName = operatorList.get(i).getOperatorName();
                            operatorCode = operatorList.get(i).getOperatorCode();
                            break;
                        }
                    }
                    // The plan row appears right away only when the intent preselected both an
                    // operator and a circle.
                    if (circule.getSelectedIndex() > 0 && operator.getSelectedIndex() > 0) {
                        circleFlag = true;
                        operatorFlag = true;
                        browserplan();
                    }
                    // Attached only after the lists are filled, so position - 1 always indexes
                    // loaded data.
                    circule.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {

                        @Override
                        public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                            // Picking the placeholder changes nothing; the flags stay set and the
                            // plan row stays visible.
                            if (position != 0) {
                                circleFlag = true;
                                // browserplan runs before circleCode and circleName are updated,
                                // but its click listener reads those fields only when tapped, so
                                // it still sends the new values.
                                browserplan();
                                circleCode = Integer.parseInt(AppController.circleListClass.get(position - 1).getCircleCode());
                                circleName = AppController.circleListClass.get(position - 1).getCircleName();

                            }
                        }
                    });
                    operator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {

                        @Override
                        public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                            if (position != 0) {

                                operatorFlag = true;
                                browserplan();
                                operatorCode = operatorList.get(position - 1).getOperatorCode();
                                operatorName = operatorList.get(position - 1).getOperatorName();
                                String des = operatorList.get(position - 1).getOperatorDesc();
                                // Splits on ":" and shows the surcharge row only when the text
                                // before the first colon is exactly "Surcharge " with a trailing
                                // space; for "Surcharge : 2%", items[0] is "Surcharge ", so the
                                // full description is shown.
                                String[] items = des.split(":");
                                Log.d("Surcharge", items[0]);
                                if (items[0].equals("Surcharge ")) {
                                    surchargeLayout.setVisibility(View.VISIBLE);
                                    surchargeCommission.setText(des);
                                } else {
                                    surchargeLayout.setVisibility(View.GONE);
                                }
                            }


                        }

                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // Takes the box text at reply time as the code to send with the next
                            // recharge.
                            promo = editPromo.getText().toString();
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_amount), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                        if (obj.getString("Status").equals("0")) {
                            String rechargeRequest = obj.getString("Description");
                            Toast.makeText(DatacardActivity.this, "" + rechargeRequest, Toast.LENGTH_SHORT).show();
                            // A successful recharge closes the screen after the toast.
                            finish();

                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError error, String message) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void browserplan() {
        // Needs both flags, so the row appears only after an operator and a circle have each been
        // chosen at least once.
        if (operatorFlag && circleFlag) {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DatacardActivity.this, TariffPlanDataCard.class);
                    i.putExtra("operatorCode", operatorCode);
                    // circleCode goes as an int extra, and the names are sent for display.
                    i.putExtra("circleCode", circleCode);
                    i.putExtra("circleName", circleName);
                    i.putExtra("operatorName", operatorName);
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(i, 1);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Only an RESULT_OK result is read, so data is expected to carry the chosen amount
            // under "Recharge Amount".
            if (resultCode == RESULT_OK) {
                String amt = data.getStringExtra("Recharge Amount");
                editRechargeAmt.setText(amt);
            }

        }
    }
}
