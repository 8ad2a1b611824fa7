/*
 * Collects an insurance premium payment on a form and submits it to the server as a JSON
 * "RechargeRequest". onCreate binds views and stored user credentials, prefills policy number,
 * amount and operator from intent extras, wires the buttons, then asks for the operator list with
 * ServiceTypeID 9. Every request goes through execute with a tag string, and onResponseHandler
 * switches on that same tag to fill the operator spinner, record an accepted promo code, or close
 * the screen after a successful payment. The operator list must arrive before proceed can map a
 * spinner position to an operator ID, and a promo code is only included in the payment once the
 * server has accepted it.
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
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so network changes reach showSnack, View.OnClickListener
 * only to open the date picker from the DOB field, and OnDateSetListener to receive the picked
 * date.
 */
public class InsuranceActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Toolbar toolbar;
    /**
     * Display names for the spinner; index 0 is always the "Select Operator" placeholder added
     * before the server entries, so the name at spinner position p belongs to operatorList entry
     * p-1.
     */
    public ArrayList<String> operatorlist = new ArrayList<>();
    /**
     * Operators whose response entry had Status "0", kept in the same order as their names in
     * operatorlist.
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private TextInputEditText editPolicyNo, editPolicyAmount, editDOB, editConsumerName, editConsumerMobile, editPromo;
    private TextView surchargeCommission;
    private LinearLayout surchargeLayout;
    private MaterialSpinner insuranceOperator;
    private FancyButton btn_proceed, btn_promoApply;
    private LinearLayout infoLayout, moreLayout;
    private ImageView img;
    private String requestURL;
    private PrefManager prefManager;
    private AVLoadingIndicatorView pdialog;
    private HashMap<String, String> params;
    private JSONObject operatorParameter, promoParams, insuranceParams;
    private JSONArray arr;
    private JSONObject obj;
    private KProgressHUD hud;
    /**
     * operatorId is resolved from the spinner on each proceed press; operId comes from the
     * "operator" extra, stays 0 when that extra is absent, and is used only to preselect the
     * spinner.
     */
    private int operatorId, operId;
    /**
     * promo stays "" until a GetPromoCode response reports Status "0", then holds the promo field
     * text as it was at that moment.
     */
    private String operatorName, promo = "", imeiNo, ipAddress;
    private String UserID, Password, customerName, mobile, rechargeNumber, rechargeAmt;
    private boolean operatorFetch;
    private String policyNo, policyAmount, dob, cusName, cusMobile;
    private String uniqueID;

    private DatePickerDialog datePickerDialog;
    public static final String DATEPICKER_TAG = "datepicker";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_layout);

        bindViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras are optional; each of number, operator and amount is applied only when its key is
        // present, and the cursor is moved to the end of any prefilled text.
        if (bundle != null) {
            if (bundle.containsKey("number")){
                rechargeNumber = bundle.getString("number");
                editPolicyNo.setText(rechargeNumber);
                editPolicyNo.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("operator")){
                // The operator extra arrives as a string; a non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")){
                rechargeAmt = bundle.getString("amount");
                editPolicyAmount.setText(rechargeAmt);
                editPolicyAmount.setSelection(rechargeAmt.length());
            }
        }

        setDateTimeField();

        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyNo = editPolicyNo.getText().toString().trim();
                policyAmount = editPolicyAmount.getText().toString().trim();
                dob = editDOB.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();

                // Index 0 is the placeholder entry, so it means no operator has been chosen yet.
                int operator_pos = insuranceOperator.getSelectedIndex();
                if (operator_pos == 0) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Operator", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else {

                    // Checks policy number, then amount, then DOB, and marks only the first empty
                    // one with an error; customer name and mobile are sent as entered, even when
                    // empty.
                    if (policyNo.length() > 0) {
                        if (policyAmount.length() > 0) {

                            if (dob.length() > 0) {

                                // Shifts past the placeholder: choosing spinner index 3 reads
                                // operatorList.get(2).
                                operatorId = operatorList.get(operator_pos - 1).getOperatorID();
                                // A new UUID is made on every press, so two presses of proceed
                                // send two requests with different GUIDs.
                                uniqueID = UUID.randomUUID().toString();

                                try {
                                    insuranceParams = new JSONObject();
                                    insuranceParams.put("MethodName", "RechargeRequest");
                                    insuranceParams.put("UserID", UserID);
                                    insuranceParams.put("Password", Password);
                                    insuranceParams.put("Number", policyNo);
                                    insuranceParams.put("Amount", policyAmount);
                                    insuranceParams.put("Operator", operatorId);
                                    insuranceParams.put("Circle", "1");
                                    insuranceParams.put("CANumber", "");
                                    insuranceParams.put("Cycle", "");
                                    insuranceParams.put("DueDate", "");
                                    // The date of birth travels in the Account field, as the
                                    // d-M-yyyy text written by onDateSet.
                                    insuranceParams.put("Account", dob);
                                    insuranceParams.put("IPAddress", ipAddress);
                                    insuranceParams.put("IMEINumber", imeiNo);
                                    insuranceParams.put("CustomerName",cusName);
                                    insuranceParams.put("CustomerMobile",cusMobile);
                                    insuranceParams.put("CoupanCodeStr","");
                                    insuranceParams.put("CoupanAmount","0");
                                    // Uses the promo field, which holds only a server-accepted
                                    // code, not whatever is currently typed in the promo box.
                                    insuranceParams.put("PromoCode",""+promo);
                                    insuranceParams.put("GUID", uniqueID);

                                    params = new HashMap<>();
                                    // The whole JSON body is sent as a string under the single
                                    // "Request" key, the same shape used by the promo and operator
                                    // requests.
                                    params.put("Request", insuranceParams.toString());

                                    // The HUD stays up until onResponseHandler or onErrorHandler
                                    // dismisses it.
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "rechargeReq");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                editDOB.setError("Enter DOB");
                            }
                        } else {
                            editPolicyAmount.setError("Enter Policy Amount");
                        }
                    } else {
                        editPolicyNo.setError("Enter Valid Policy Number");
                    }
                }
            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local variable shadows the promo field; the field is updated only when the
                // GetPromoCode response succeeds.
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
                //Check internet connection
                boolean status = checkConnection();
                // When offline, showSnack has already shown the message, so the request is not
                // sent and the HUD is never shown.
                if (status) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the extra info section and swaps the arrow icon to match its new state.
                if (infoLayout.getVisibility() == View.GONE) {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });


        // The operator list is requested only here, once per onCreate; its response fills both
        // operator lists and the spinner.
        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 9);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Check internet connection
        boolean status = checkConnection();
        if (status) {
            // This indicator stays visible until one of the two response handlers hides it.
            pdialog.setVisibility(View.VISIBLE);
            //execute http request
            execute(Request.Method.POST, requestURL, params, "getOperator");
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        editPolicyNo = (TextInputEditText) findViewById(R.id.input_consumer_number);
        editPolicyAmount = (TextInputEditText) findViewById(R.id.input_policy_amount);
        editDOB = (TextInputEditText) findViewById(R.id.input_dob);
        editConsumerName = (TextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (TextInputEditText) findViewById(R.id.input_cus_mobile);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        insuranceOperator = (MaterialSpinner) findViewById(R.id.insurance_provider);

        btn_proceed = (FancyButton) findViewById(R.id.btn_insurance);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.more_option);

        // All three request types post to this one address; the MethodName in the body tells them
        // apart.
        requestURL = AppController.domainName;

        prefManager = new PrefManager(getApplicationContext());
        // Credentials, IP address and IMEI come from PrefManager and are placed in every request
        // body built in this class.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");

        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");
    }

    /* Method to check Internet Connection in android*/
    private boolean checkConnection() {
        // Besides returning the status, this shows the offline snackbar whenever the device is
        // disconnected.
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    // Showing the status of the network connection
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Only the disconnected state shows anything; a connected status produces no message.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // RETRY only reruns the connection check, which shows the snackbar again if still
            // offline; it does not resend the request that was skipped.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Check internet connection
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume so that onNetworkConnectionChanged receives connectivity
        // changes while this screen is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {

        showSnack(isConnect);

    }

    @Override
    public void onResponseHandler(String response, String requestCode) {

        // Both indicators are hidden whichever request answered, since the HUD and the inline
        // spinner belong to different requests.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);

        switch (requestCode) {

            case "getOperator":
                try {
                    arr = new JSONArray(response);
                    // The placeholder goes in before parsing, so if the JSON fails partway the
                    // spinner still gets the placeholder plus the operators parsed so far.
                    operatorlist.add("Select Operator");

                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // Entries with any other status are shown as an error and left out of both
                        // lists, which keeps the two lists aligned.
                        if (obj.getString("Status").equals("0")) {
                            OperatorList o = new OperatorList();
                            o.setOperatorID(obj.getInt("OperatorID"));
                            o.setOeratorCode(obj.getString("OperatorCode"));
                            o.setOperatorName(obj.getString("OperatorName"));
                            o.setOperatorDesc(obj.getString("Description"));

                            operatorList.add(o);
                            operatorlist.add(obj.getString("OperatorName"));

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                insuranceOperator.setItems(operatorlist);

                // Preselects the operator passed in the extras; for example, an operId matching
                // operatorList index 2 selects spinner index 3 and records that operator's name.
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()){
                        insuranceOperator.setSelectedIndex(i+1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }

                insuranceOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                        // The description is split on ":" and a surcharge is shown when the first
                        // part is exactly "Surcharge " with its trailing space, e.g. "Surcharge :
                        // 5" shows the row; a description without a colon keeps its full text in
                        // items[0].
                        if (position != 0){
                            String des = operatorList.get(position-1).getOperatorDesc();
                            String[] items = des.split(":");
                            Log.d("Surcharge",items[0]);
                            if (items[0].equals("Surcharge ")){
                                surchargeLayout.setVisibility(View.VISIBLE);
                                surchargeCommission.setText(des);

                            }else {
                                surchargeLayout.setVisibility(View.GONE);

                            }
                        }
                    }
                });

                break;

            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // On success the promo box text is stored in the promo field so later
                        // payment requests carry it.
                        if (obj.getString("Status").equals("0")) {
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                        // A successful payment shows the server's description and closes the
                        // screen; any other status leaves the form open with the error shown.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.mor_btn), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
    public void onErrorHandler(VolleyError volleyError, String message) {
        // Network or server failures clear both progress indicators and show the message passed in
        // alongside the error.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void setDateTimeField() {
        editDOB.setOnClickListener(this);

        // The picker first opens on today's date.
        Calendar now = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
    }

    @Override
    public void onClick(View view) {

        if(view == editDOB) {
            // Years run from 1900 to the current year, and dates after today cannot be picked.
            datePickerDialog.setYearRange(1900, Calendar.getInstance().get(Calendar.YEAR));
            datePickerDialog.setMaxDate(Calendar.getInstance());
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from 0, so picking 5 March 1990 gives "5-3-1990", with no zero
        // padding.
        String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

        // Only results from this activity's own picker are written into the DOB field.
        if(view == datePickerDialog) {
            editDOB.setText(date);
        }


    }
}
