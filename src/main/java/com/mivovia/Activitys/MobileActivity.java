/*
 * Runs the mobile recharge screen: it loads the prepaid or postpaid operator list from the server,
 * lets the user fill in number, operator, circle, amount and an optional promo code, and submits a
 * recharge request. Every server call goes through execute with a string tag, and
 * onResponseHandler switches on that tag to update the shared fields and spinners. A ten-character
 * prepaid number triggers an operator and circle lookup that preselects both spinners. The contact
 * picker and the TariffPlan screen feed the number and amount fields back through
 * onActivityResult. Credentials and device details are read once from PrefManager in initViews and
 * reused in every request body.
 */
package com.mivovia.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.CustomEditText;
import com.mivovia.Utils.DrawableClickListener;
import com.mivovia.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so AppController can report network changes while the
 * screen is resumed; the two overridden handlers receive the outcome of each execute call.
 */
public class MobileActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Request code for the contact picker; onActivityResult uses it to tell picker results apart
     * from the TariffPlan result, which uses 1.
     */
    public static final int PICK_CONTACT = 2;
    /**
     * Request code for the READ_CONTACTS permission prompt, checked in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    private Toolbar toolbar;
    private RadioButton radioButton, radioButtonPost;
    private RadioGroup radioGroup;
    private FancyButton btn_recharge, btn_promoApply;
    private CustomEditText mobileNumber;
    private TextInputEditText editAmt, editPromo;
    private MaterialSpinner circule, operator;
    private LinearLayout layout, surchargeLayout;
    private TextView surchargeCommission;
    private JSONArray arr;
    private JSONObject obj;
    private AVLoadingIndicatorView pdialog;
    private JSONObject operatorParameter;
    private HashMap<String, String> params;
    private PrefManager prefManager;
    /**
     * Static, so shared by every instance of this screen; it gates the automatic operator lookup
     * in the number watcher.
     */
    private static Boolean operatorFetch = true;
    private String requestURL;
    /**
     * Spinner labels: index 0 is the "Select Operator" placeholder, so the name at index i+1
     * belongs to operatorList.get(i).
     */
    public ArrayList<String> operatorlist = new ArrayList<>();
    /**
     * Operator models parsed from the GetOperators response, in the same order as the labels after
     * the placeholder; a spinner position p maps to get(p - 1).
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private int circleCode, operatorId;
    private String operatorCode;
    private String circleName;
    private String operatorName;
    private JSONObject rechargeParameter;
    private String rechargeAmount, rechargeNumber;
    /**
     * Set by the operator and circle spinner listeners so the tariff plan row appears once both
     * have been chosen, in either order.
     */
    private boolean opeFlag, cirFlag;
    private String UserID, Password;
    private String ipAddress, imeiNo, customerName, mobile;
    private JSONObject promoParams;
    private String uniqueID;
    /**
     * circleId is the ID sent with a recharge; cirId and operId come from the launching intent and
     * preselect the spinners when operators load.
     */
    private int circleId, cirId, operId;
    private TextView countryCode;
    private String amount, mobileNo;
    private KProgressHUD hud;
    private Uri contactData;
    /**
     * Holds the promo code last accepted by the server, not the text in the promo field; this is
     * what a recharge sends.
     */
    private String promo = "", type;
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_layout);

        // initViews must run first: it binds the views and loads UserID and Password, which
        // getOperator below puts into its request.
        initViews();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("plan")) {
                type = bundle.getString("plan");
                // "post" selects service type 2 (postpaid) and any other plan value loads type 1.
                // Checking the radio here fires no listener, because the checked-change listener
                // is attached further down.
                if (type.equals("post")) {
                    radioButtonPost.setChecked(true);
                    getOperator(2);
                } else {
                    getOperator(1);
                }
            }
            if (bundle.containsKey("mobile")) {
                // The number is set before the text watcher is attached, so a prefilled number
                // does not start an operator lookup.
                rechargeNumber = bundle.getString("mobile");
                mobileNumber.setText(rechargeNumber);
                mobileNumber.setSelection(rechargeNumber.length());
            }
            if (bundle.containsKey("circle")) {
                // parseInt throws NumberFormatException if the extra is not a plain integer; the
                // stored ID is matched against the circle list once operators load.
                cirId = Integer.parseInt(bundle.getString("circle"));
            }
            if (bundle.containsKey("operator")) {
                operId = Integer.parseInt(bundle.getString("operator"));
            }
            if (bundle.containsKey("amount")) {
                rechargeAmount = bundle.getString("amount");
                editAmt.setText(rechargeAmount);
                editAmt.setSelection(rechargeAmount.length());
            }
        }
        mobileNumber.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(final Editable editText) {
                // Prefixes the country_code string resource to whatever the label shows unless it
                // already contains +91, so the prefix is added at most once.
                if (!countryCode.getText().toString().contains("+91")) {
                    countryCode.setText(String.format("%s%s", getString(R.string.country_code), countryCode.getText()));
                }
                int selectedId = radioGroup.getCheckedRadioButtonId();
                radioButton = (RadioButton) findViewById(selectedId);
                // The lookup runs only when exactly 10 characters are entered, the static flag
                // allows it, and the checked radio's text is Prepaid. An 11th character or a
                // postpaid selection skips it.
                if (editText.length() == 10 && operatorFetch && radioButton.getText().toString().equals("Prepaid")) {
                    hud.show();
                    mobileNo = mobileNumber.getText().toString().trim();
                    // Look up operator and circle for the entered prepaid number
                    String url = AppController.operatorLookupUrl + "APIID=" + "YOUR_API_ID"
                            + "&PASSWORD=" + "YOUR_API_PASSWORD" + "&MOBILENUMBER=" + mobileNo + "&FORMAT=JSON";
                    // Spaces in the assembled URL are encoded as %20 before the GET is queued.
                    url = url.replace(" ", "%20");
                    // The tag findOpeCir matches the case in onResponseHandler that preselects the
                    // spinners from the lookup result.
                    execute(Request.Method.GET, url, params, "findOpeCir");
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Either choice clears the form and reloads operators for the new service type;
                // only the postpaid branch also hides the tariff plan row.
                switch (checkedId) {
                    case R.id.radioPre:
                        // Clearing the number runs the text watcher, but an empty field fails its
                        // length check, so no lookup starts.
                        mobileNumber.setText("");
                        surchargeLayout.setVisibility(View.GONE);
                        editAmt.setText("");
                        editPromo.setText("");
                        operator.setSelectedIndex(0);
                        circule.setSelectedIndex(0);
                        getOperator(1);
                        break;

                    case R.id.radioPost:
                        layout.setVisibility(View.GONE);
                        surchargeLayout.setVisibility(View.GONE);
                        mobileNumber.setText("");
                        editAmt.setText("");
                        editPromo.setText("");
                        operator.setSelectedIndex(0);
                        circule.setSelectedIndex(0);
                        getOperator(2);
                        break;
                }
            }
        });
        mobileNumber.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    // Only the right-hand drawable opens the contacts picker; the chosen contact
                    // comes back in onActivityResult under PICK_CONTACT.
                    case RIGHT:
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                    default:
                        break;
                }
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the codes and names last set by the spinner listeners or the lookup;
                // TariffPlan returns a chosen amount with request code 1.
                Intent i = new Intent(MobileActivity.this, TariffPlan.class);
                i.putExtra("operatorCode", operatorCode);
                i.putExtra("circleCode", circleCode);
                i.putExtra("operatorName", operatorName);
                i.putExtra("circleName", circleName);
                i.putExtra("mobile", mobileNo);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        });
        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the promo field; the field is only updated when the server
                // accepts the code in the getPromoCode response.
                final String promo = editPromo.getText().toString().trim();
                try {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promo);
                    // Each request builds a new params map and replaces the shared one, so execute
                    // below gets the map just built.
                    params = new HashMap<>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When offline, checkConnection shows a snackbar and nothing is sent.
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
                mobileNo = mobileNumber.getText().toString().trim();
                amount = editAmt.getText().toString().trim();
                // Spinner positions include the placeholder at 0, so 0 means nothing chosen.
                int operator_pos = operator.getSelectedIndex();
                int circle_pos = circule.getSelectedIndex();
                // Checks run in the order number, operator, circle, amount, and only the first
                // failure is reported.
                if (validateMobile()) {
                    if (operator_pos != 0) {
                        if (circle_pos != 0) {
                            if (validateAmount()) {
                                // Position p maps to list index p - 1; for example, operator
                                // position 3 reads operatorList.get(2).
                                operatorId = operatorList.get(operator_pos - 1).getOperatorID();
                                circleId = AppController.circleListClass.get(circle_pos - 1).getCircleID();
                                boolean status = checkConnection();
                                if (status) {
                                    // A fresh GUID is made on each tap, so two taps send two
                                    // requests with different GUIDs.
                                    uniqueID = UUID.randomUUID().toString();
                                    try {
                                        rechargeParameter = new JSONObject();
                                        rechargeParameter.put("MethodName", "RechargeRequest");
                                        rechargeParameter.put("UserID", UserID);
                                        rechargeParameter.put("Password", Password);
                                        rechargeParameter.put("Number", mobileNo);
                                        rechargeParameter.put("Amount", amount);
                                        rechargeParameter.put("Operator", operatorId);
                                        rechargeParameter.put("Circle", circleId);
                                        // Bill-payment fields are sent empty for a mobile
                                        // recharge.
                                        rechargeParameter.put("CANumber", "");
                                        rechargeParameter.put("Cycle", "");
                                        rechargeParameter.put("DueDate", "");
                                        rechargeParameter.put("Account", "");
                                        rechargeParameter.put("IPAddress", ipAddress);
                                        rechargeParameter.put("IMEINumber", imeiNo);
                                        rechargeParameter.put("CustomerName", customerName);
                                        rechargeParameter.put("CustomerMobile", mobile);
                                        rechargeParameter.put("CoupanCodeStr", "");
                                        rechargeParameter.put("CoupanAmount", "0");
                                        // Concatenating with an empty string sends the promo as
                                        // text; when no code has been accepted the field is empty
                                        // and PromoCode is sent empty.
                                        rechargeParameter.put("PromoCode", "" + promo);
                                        rechargeParameter.put("GUID", uniqueID);
                                        params = new HashMap<>();
                                        params.put("Request", rechargeParameter.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The HUD is dismissed by onResponseHandler or onErrorHandler.
                                    hud.show();
                                    execute(Request.Method.POST, requestURL, params, "rechargeReq");
                                }
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Circle Name",
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Operator Name",
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            }
        });
    }

    /**
     * Rejects only an empty amount; any non-empty text passes, and its value is not checked here.
     */
    private boolean validateAmount() {
        boolean status = true;
        if (!TextUtils.isEmpty(amount)) {
            status = true;
        } else {
            editAmt.setError("Amount can't be blank");
            status = false;
        }
        return status;
    }

    /**
     * Requires a non-empty value that PhoneNumberUtils accepts as a global number. Length is not
     * checked here, so the 10-character rule applies only to the automatic lookup.
     */
    private boolean validateMobile() {
        boolean status = true;
        if (!TextUtils.isEmpty(mobileNo) && PhoneNumberUtils.isGlobalPhoneNumber(mobileNo)) {
            status = true;
        } else {
            mobileNumber.setError("Not a Valid Mobile Number");
            status = false;
        }
        return status;
    }

    /**
     * Binds the views and loads credentials and device details from PrefManager into the fields
     * that every request body reads.
     */
    private void initViews() {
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
        editAmt = (TextInputEditText) findViewById(R.id.input_amount);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        operator = (MaterialSpinner) findViewById(R.id.operator_name);
        circule = (MaterialSpinner) findViewById(R.id.circule_name);
        layout = (LinearLayout) findViewById(R.id.tariffplan);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButtonPost = (RadioButton) findViewById(R.id.radioPost);

        countryCode = (TextView) findViewById(R.id.country_code);
        mobileNumber = (CustomEditText) findViewById(R.id.input_mobile_number);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        btn_recharge = (FancyButton) findViewById(R.id.mobilerecharge);
        prefManager = new PrefManager(getApplicationContext());
        // Operators, promo and recharge requests all post to this one URL and differ only by
        // MethodName.
        requestURL = AppController.domainName;

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
        customerName = userDetails.get("firstName");
        mobile = userDetails.get("mobile");
        ipAddress = userDetails.get("ipAddress");
        imeiNo = userDetails.get("imeiNo");
    }

    /**
     * id is the ServiceTypeID: callers pass 1 for prepaid and 2 for postpaid. The inline progress
     * view is shown here rather than the HUD; onResponseHandler hides both.
     */
    private void getOperator(int id) {
        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("MethodName", "GetOperators");
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", id);
            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    /**
     * Returns the current connectivity and, when offline, shows the warning snackbar as a side
     * effect.
     */
    private boolean checkConnection() {
        boolean isConnect = ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Nothing is shown when connected, so callers can run this before every request.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;

            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);

            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);

            snackbar.show();
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with AppController on each resume so that network changes reach
        // onNetworkConnectionChanged.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only a lost connection produces a message; reconnecting shows nothing.
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        Log.d("Response String", response);
        // Both indicators are hidden for every tag, whichever one the request showed.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (requestCode) {
            case "getOperator":
                // Both lists are cleared together so that labels and models stay aligned after a
                // reload.
                operatorList.clear();
                operatorlist.clear();
                try {
                    arr = new JSONArray(response);
                    operatorlist.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        // A row whose Status is not 0 has its error shown and enters neither list,
                        // so the label and model indexes stay in step.
                        if (obj.getString("Status").equals("0")) {
                            OperatorList operList = new OperatorList();
                            operList.setOperatorID(obj.getInt("OperatorID"));
                            operList.setOeratorCode(obj.getString("OperatorCode"));
                            operList.setOperatorName(obj.getString("OperatorName"));
                            operList.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(operList);
                            operatorlist.add(obj.getString("OperatorName"));
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                    operator.setItems(operatorlist);
                    // The circle labels come from AppController; the code treats index 0 as a
                    // placeholder and offsets circle positions by one, as with operators.
                    circule.setItems(AppController.circleList);
                    // Preselects the circle whose ID equals cirId from the intent, and the first
                    // match wins. With no extra, cirId stays 0, and nothing is selected unless
                    // some circle has ID 0.
                    for (int i = 0; i < AppController.circleListClass.size(); i++) {
                        if (cirId == AppController.circleListClass.get(i).getCircleID()) {
                            circule.setSelectedIndex(i + 1);
                            circleName = AppController.circleListClass.get(i).getCircleName();
                            circleCode = Integer.parseInt(AppController.circleListClass.get(i).getCircleCode());
                            break;
                        }
                    }
                    // The same is done for the operator using operId; for example, operId matching
                    // operatorList.get(4) selects spinner index 5.
                    for (int i = 0; i < operatorList.size(); i++) {
                        if (operId == operatorList.get(i).getOperatorID()) {
                            operator.setSelectedIndex(i + 1);
                            operatorName = operatorList.get(i).getOperatorName();
                            operatorCode = operatorList.get(i).getOperatorCode();
                            break;
                        }
                    }
                    // The tariff plan row shows only when both spinners ended up on a real entry.
                    if (circule.getSelectedIndex() > 0 && operator.getSelectedIndex() > 0) {
                        layout.setVisibility(View.VISIBLE);
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                    // The listeners are set again on every operator load, replacing the earlier
                    // ones.
                    operator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                            if (position != 0) {
                                String des = operatorList.get(position - 1).getOperatorDesc();
                                // The description is split on ':', and the row shows only when the
                                // text before the first colon is exactly "Surcharge " with a
                                // trailing space. For example, "Surcharge : 2%" shows it and
                                // "Surcharge: 2%" does not.
                                String[] items = des.split(":");
                                Log.d("Surcharge", items[0]);
                                if (items[0].equals("Surcharge ")) {
                                    surchargeLayout.setVisibility(View.VISIBLE);
                                    surchargeCommission.setText(des);
                                } else {
                                    surchargeLayout.setVisibility(View.GONE);
                                }
                                operatorCode = operatorList.get(position - 1).getOperatorCode();
                                operatorName = operatorList.get(position - 1).getOperatorName();
                                // If a circle was already chosen (cirFlag), the row is shown;
                                // otherwise opeFlag records the operator choice for the circle
                                // listener to see.
                                if (position != 0 && cirFlag) {
                                    layout.setVisibility(View.VISIBLE);
                                } else {
                                    opeFlag = true;
                                }
                            }
                        }
                    });
                    circule.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                            if (position != 0) {
                                // The circle code string is parsed to an int for TariffPlan;
                                // parseInt throws if the code is not numeric.
                                circleCode = Integer.parseInt(AppController.circleListClass.get(position - 1).getCircleCode());
                                circleName = AppController.circleListClass.get(position - 1).getCircleName();
                            }
                            // Mirrors the operator listener; cirFlag is set on any call that does
                            // not show the row, including a choice of the placeholder at position
                            // 0.
                            if (position != 0 && opeFlag) {
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                cirFlag = true;
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "findOpeCir":
                try {
                    // The lookup answers with a single object, not an array as the POST methods
                    // do.
                    obj = new JSONObject(response);
                    if (obj.getString("Status").equals("0")) {
                        operatorCode = obj.getString("OperatorCode");
                        circleCode = obj.getInt("CircleCode");
                        // This loop has no break, so if several operators share the code the last
                        // one is selected.
                        for (int i = 0; i < operatorList.size(); i++) {
                            if (operatorCode.equals(operatorList.get(i).getOperatorCode())) {
                                operator.setSelectedIndex(i + 1);
                                operatorName = operatorList.get(i).getOperatorName();
                            }
                        }
                        for (int i = 0; i < AppController.circleListClass.size(); i++) {
                            // Circle codes are stored as strings and compared as ints, so "05"
                            // matches 5.
                            if (circleCode == Integer.parseInt(AppController.circleListClass.get(i).getCircleCode())) {
                                circule.setSelectedIndex(i + 1);
                                circleName = AppController.circleListClass.get(i).getCircleName();
                            }
                        }
                        // The radio is read again because the user may have switched to postpaid
                        // while the lookup was pending; in that case the row is kept hidden.
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        radioButton = (RadioButton) findViewById(selectedId);
                        if (radioButton.getText().toString().equals("Prepaid")) {
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                    } else {
                        // This response reads ErrorDescription without a space, unlike the array
                        // responses.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("ErrorDescription"),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    // Every element is handled, and the last one decides whether promo holds the
                    // code or is reset to empty.
                    for (int i = 0; i < arr.length(); i++) {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0")) {
                            // Stores the field text as it is when the reply arrives; the recharge
                            // body later sends this value.
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Description"),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            promo = "";
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"),
                                    Snackbar.LENGTH_LONG);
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
                        // Status 0 shows the server's description and closes the screen; any other
                        // status leaves the form in place with the error shown.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), obj.getString("Error Description"),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String s) {
        hud.dismiss();
        // Both indicators are hidden so the screen does not stay blocked after a failed request.
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_mobile_number), s, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 1 is the TariffPlan screen; its result carries the chosen amount under
            // "Recharge Amount".
            case (1):
                if (resultCode == RESULT_OK) {
                    String amt = data.getStringExtra("Recharge Amount");
                    editAmt.setText(amt);
                }
                break;
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {

                    // The URI is kept in a field so it is still available when the permission
                    // prompt returns in onRequestPermissionsResult.
                    contactData = data.getData();
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACT);
                    } else {
                        getContact(contactData);
                    }

                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            // A denial leaves the number field unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContact(contactData);
            }
        }
    }

    /**
     * Reads the first phone number of the picked contact: it checks HAS_PHONE_NUMBER, queries the
     * phone table by the contact's ID and takes the first row.
     */
    private void getContact(Uri contactData) {
        Cursor c = getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasNumber.equalsIgnoreCase("1")) {
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                phones.moveToFirst();
                // Column data1 holds the number; stripping +91, dashes and spaces turns "+91
                // 98765-43210" into "9876543210". Setting the text runs the watcher, which starts
                // the operator lookup for a 10-digit prepaid result.
                String cNumber = phones.getString(phones.getColumnIndex("data1")).replace("+91", "").replace("-", "").replace(" ", "");
                mobileNumber.setText(cNumber.trim());
                phones.close();
            }
        }
        c.close();
    }
}
