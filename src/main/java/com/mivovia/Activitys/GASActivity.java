/*
 * Runs a gas bill payment screen: on creation it loads the gas operators from the server, the user
 * picks one and enters the CA number, amount, bill group number and an optional promo code, and a
 * tap on proceed sends a recharge request. All three server calls go through the inherited execute
 * with a POST whose single "Request" form field holds a JSON string, plus a request code. Replies
 * come back through onResponseHandler or onErrorHandler, which use that code to tell them apart.
 * The params field is shared and rebuilt before each call. The two operator lists are kept in
 * step, offset by one for the spinner placeholder.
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

public class GASActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Names shown in the spinner; index 0 is the "Select Operator" placeholder, so entry i+1 names
     * the same operator as operatorList entry i.
     */
    public ArrayList<String> operatorlist = new ArrayList<>();
    /**
     * Operators parsed from the reply with Status "0", in server order; spinner position p maps to
     * operatorList.get(p - 1).
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    public static final String DATEPICKER_TAG = "datepicker";
    private DatePickerDialog datePickerDialog;
    private PrefManager prefManager;
    /**
     * Credentials and device details are read from PrefManager in bindViews and copied into each
     * request's JSON.
     */
    private String requestURL,UserID,Password,customerName,mobile,ipAddress,imeiNo,uniqueID;
    private JSONArray arr;
    private JSONObject obj, operatorParameter, gasParams,promoParams;
    private HashMap<String, String> params;
    private AVLoadingIndicatorView pdialog;
    private KProgressHUD hud;
    private Toolbar toolbar;
    private LinearLayout surchargeLayout, infoLayout, morLayout;
    private MaterialSpinner gasOperator;
    private FancyButton  btn_proceed, btn_promoApply;
    private TextView surchargeCommission;
    private TextInputEditText editDueDate,editConsumerMobile,editConsumerName, editBillAmount, editPromo, editBillNo, editCANo;
    private ImageView img;
    /**
     * promo starts empty, so a recharge sends an empty PromoCode unless a promo check reply
     * reported success first.
     */
    private String dueDate, operatorName, billNo, billAmount, caNo, promo = "", cusName, cusMobile;
    /**
     * Stays 0 when the caller passes no "operator" extra; used to preselect the spinner once the
     * operator list arrives.
     */
    private int operId;
    private String rechargeNumber, rechargeAmt;
    private boolean operatorFetch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before the extras are read, because prefilling calls setText on
        // editCANo and editBillAmount.
        setContentView(R.layout.gas_layout);
        bindViews();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Optional extras from the caller prefill the form; "operator" must be an integer string,
        // or Integer.parseInt throws NumberFormatException.
        if (bundle != null) {
            if (bundle.containsKey("number")) {
                rechargeNumber = bundle.getString("number");
                editCANo.setText(rechargeNumber);
                // Moves the cursor to the end of the prefilled text; for example, "12345" leaves
                // it at position 5.
                editCANo.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("operator")) {
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmt = bundle.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }
        }
        // Position 0 is the placeholder and leaves the surcharge row as it is. For others the
        // description is split on ':' and the first piece must equal "Surcharge " with its
        // trailing space. So "Surcharge : 2%" shows the row with the full text, while "Surcharge:
        // 2%" or "Commission: 1%" hides it.
        gasOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (position != 0){
                    String des = operatorList.get((position - 1)).getOperatorDesc();
                    String items[] = des.split(":");
                    Log.d("Surcharge", items[0]);
                    if (items[0].equals("Surcharge ")){
                        surchargeLayout.setVisibility(View.VISIBLE);
                        surchargeCommission.setText(des);
                    }else {
                        surchargeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Checks run in order: operator, CA number, amount, bill number. The first that fails
        // shows its error, and nothing is sent. This path does not call checkConnection before
        // sending.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billNo = editBillNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                caNo = editCANo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                int gasOperatorPos = gasOperator.getSelectedIndex();
                if (gasOperatorPos!=0) {
                    if (caNo.length() > 0) {
                        if (validateAmount()) {
                            if (billNo.length() > 0) {
                                // Spinner index minus one skips the placeholder, giving the
                                // operator's server ID.
                                int operatorid = operatorList.get(gasOperatorPos - 1).getOperatorID();
                                // A fresh GUID is made per tap, so two taps produce two requests
                                // with different GUIDs.
                                uniqueID = UUID.randomUUID().toString();
                                try {
                                    gasParams = new JSONObject();
                                    gasParams.put("MethodName", "RechargeRequest");
                                    gasParams.put("UserID", UserID);
                                    gasParams.put("Password", Password);
                                    // The CA number goes out as both Number and CANumber. Circle
                                    // is fixed at "1", and Cycle, DueDate and the coupon fields
                                    // are sent empty or "0".
                                    gasParams.put("Number", caNo);
                                    gasParams.put("Amount", billAmount);
                                    gasParams.put("Operator", operatorid);
                                    gasParams.put("Circle", "1");
                                    gasParams.put("CANumber", caNo);
                                    gasParams.put("Cycle", "");
                                    gasParams.put("DueDate", "");
                                    gasParams.put("Account", billNo);
                                    gasParams.put("IPAddress", ipAddress);
                                    gasParams.put("IMEINumber", imeiNo);
                                    gasParams.put("CustomerName", cusName);
                                    gasParams.put("CustomerMobile", cusMobile);
                                    gasParams.put("CoupanCodeStr", "");
                                    gasParams.put("CoupanAmount", "0");
                                    gasParams.put("PromoCode", ""+promo);
                                    gasParams.put("GUID", uniqueID);
                                    // Replaces the shared params map, so this request carries only
                                    // the recharge JSON.
                                    params = new HashMap<>();
                                    params.put("Request", gasParams.toString());
                                    // The HUD stays up until onResponseHandler or onErrorHandler
                                    // dismisses it.
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                editBillNo.setError("Enter Bill Group Number");
                            }
                        }
                    } else {
                        editCANo.setError("Enter Consumer Account (CA) Number");
                    }
                } else{
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.promo_description), "Select Operator", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the promo field. The field is set only when the reply reports
                // success, and it rereads the text box at that moment.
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
                // The request is built even when offline but is sent only when connected;
                // checkConnection shows the offline snackbar otherwise.
                boolean status = checkConnection();
                if (status) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });
        img = (ImageView)findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        morLayout = (LinearLayout) findViewById(R.id.mor_option);
        // Each tap flips the extra info section between shown and hidden and swaps the arrow icon
        // to match.
        morLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (infoLayout.getVisibility() == View.GONE){
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                }else{
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
        // Operators for ServiceTypeID 8 are requested once per creation. Progress uses the inline
        // pdialog indicator rather than the HUD.
        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 8);
            operatorParameter.put("MethodName", "GetOperators");
            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperators");
        }
    }

    /**
     * Returns true only when the trimmed amount is non-empty, without checking that it is numeric.
     * billAmount must be read from the field before this call.
     */
    private boolean validateAmount() {
        boolean validate = true;
        if (!TextUtils.isEmpty(billAmount)) {
        } else {
            editBillAmount.setError("Amount can't be blank");
            validate = false;
        }
        return validate;
    }

    /**
     * Binds the views, sets the toolbar back arrow to finish the activity, builds the HUD and
     * loads the saved user details. requestURL comes from AppController.domainName.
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

        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        hud = KProgressHUD.create(GASActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        editCANo = (TextInputEditText) findViewById(R.id.input_consumer_number);
        editBillAmount = (TextInputEditText) findViewById(R.id.input_bill_amount);
        editBillNo = (TextInputEditText) findViewById(R.id.input_bill_no);
        editConsumerName = (TextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (TextInputEditText) findViewById(R.id.input_cus_mobile);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        gasOperator = (MaterialSpinner) findViewById(R.id.gas_provider);
        btn_proceed = (FancyButton) findViewById(R.id.btn_gas);
        btn_promoApply = (FancyButton)findViewById(R.id.promo_check);
        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");
    }

    /**
     * Returns the current connectivity state; showSnack shows something only when it is false.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    /**
     * A connected state shows nothing. Tapping RETRY reruns checkConnection, which shows the
     * snackbar again if the device is still offline.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color = Color.WHITE;
        if (!isConnected) {

            message = "Device Now ! Connected to Internet";
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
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

        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    /**
     * Reuses showSnack, so only a change to disconnected produces a message.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("Response String", response);
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (requestCode) {
            case "getOperators":
                try {
                    arr = new JSONArray(response);
                    // The placeholder and the parsed operators are appended to the existing lists,
                    // so a second reply would add to them rather than replace them.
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
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The spinner is filled even if parsing stopped early. Then operId is matched to
                // preselect with the +1 offset: if operId 5 is operatorList index 2, spinner index
                // 3 is selected. With no match, such as operId 0, the placeholder stays selected.
                gasOperator.setItems(operatorlist);
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()) {
                        gasOperator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }
                break;
            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // On success the code now in the promo box is kept for later recharge
                        // requests; every object in the array shows its own message.
                        if (obj.getString("Status").equals("0")) {
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_consumer_number), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                        // A success shows the server description and finishes the screen; failures
                        // leave the form as it is for another try.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(GASActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            snackbar.show();
    }

    /**
     * Attaches the click listener to editDueDate and builds a date picker that opens on today's
     * date; editDueDate must already reference a view when this runs.
     */
    public void setDateTimeField() {
        editDueDate.setOnClickListener(this);
        Calendar now = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the due date field open the picker, limited to years 1985 to 2028.
        if (view == editDueDate) {
            datePickerDialog.setYearRange(1985, 2028);
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, hence +1; monthOfYear 2 and dayOfMonth 5 give "5/3/" followed
        // by the year, with no zero padding.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // Only results from this activity's own picker are written to the field.
        if (view == datePickerDialog) {
            editDueDate.setText(date);
        }
    }
}
