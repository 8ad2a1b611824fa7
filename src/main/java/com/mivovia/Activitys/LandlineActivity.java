/*
 * Screen for paying a landline bill. On creation it fills the form from optional intent extras,
 * then posts a GetOperators request; the reply fills the operator and circle spinners and
 * preselects entries that match the extras. The promo and recharge buttons each build a JSON
 * request, wrap it under the "Request" key and send it through the inherited execute call with a
 * tag, and onResponseHandler switches on that tag. Picking a contact runs through
 * onActivityResult, a possible READ_CONTACTS permission request, and then getContact, which copies
 * the contact's first phone number into the number field.
 */
package com.mivovia.Activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.mivovia.Utils.CustomEditText;
import com.mivovia.Utils.DrawableClickListener;
import com.mivovia.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandlineActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    private AVLoadingIndicatorView pdialog;
    /**
     * Spinner display names. Index 0 is the "Select Operator" placeholder, so spinner position p
     * matches entry p-1 of operatorList below.
     */
    public ArrayList<String> operatorlist = new ArrayList<>();
    private MaterialSpinner operator, circule;
    public ArrayList<OperatorList> operatorList = new ArrayList<>();
    private CustomEditText editLandlineNo;
    private TextInputEditText editCusAccountNo, editBillAmount, editPromo, editConsumerName, editConsumerMobile;
    private FancyButton btn_recharge, btn_promoApply;
    /**
     * promo starts empty and is set only when a promo check returns Status "0". Recharge sends
     * this field, so promo text that was never confirmed is not sent.
     */
    private String landlineNo, promo = "", billAmount, cusName, cusMobile, imeiNo, aaccountNo;
    private String customerName, mobile, requestURL;
    private String ipAddress, UserID, Password, rechargeNumber;
    private PrefManager prefManager;
    private Uri contactData;
    /**
     * Same value as PICK_CONTACT, but the two codes arrive through different callbacks
     * (onRequestPermissionsResult and onActivityResult), so they do not collide.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACT = 1;
    private ImageView img;
    private LinearLayout moreLayout, infoLayout, surchargeLayout;
    private TextView surchargeCommission;
    /**
     * Shared request body. It is replaced before every execute call, so each request sends only
     * its own JSON.
     */
    private HashMap<String, String> params;

    public static final int PICK_CONTACT = 1;
    public static final String DATEPICKER_TAG = "datepicker";

    private Toolbar toolbar;
    private JSONObject landlineParams, promoParams, operatorParameter;
    private JSONObject obj;
    private boolean operatorFetch;
    private JSONArray arr;
    private KProgressHUD hud;
    private SimpleDateFormat dateFormatter;
    private String uniqueID;
    /**
     * cirId and operId come from the intent extras and stay 0 when absent. They are used only to
     * preselect spinner entries once the operators arrive.
     */
    private int operatorId, circleId, cirId, operId;
    private String rechargeAmt, circleName, operatorName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landline_layout);
        // Must run first: it binds the views and loads the credentials and endpoint that every
        // request below uses.
        bindViews();

        final Intent intent = getIntent();
        Bundle dataBundle = intent.getExtras();
        // Each extra is optional and handled on its own. The circle and operator values must be
        // numeric strings, because Integer.parseInt throws on anything else.
        if (dataBundle != null) {
            if (dataBundle.containsKey("number")) {
                rechargeNumber = dataBundle.getString("number");
                editLandlineNo.setText(rechargeNumber);
                // Puts the cursor after the prefilled text.
                editLandlineNo.setSelection(rechargeNumber.length());
            }
            if (dataBundle.containsKey("circle")) {
                cirId = Integer.parseInt(dataBundle.getString("circle"));
            }
            if (dataBundle.containsKey("operator")) {
                operId = Integer.parseInt(dataBundle.getString("operator"));
            }
            if (dataBundle.containsKey("amount")) {
                rechargeAmt = dataBundle.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }
        }

        operator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is the placeholder and is ignored. For example, the description
                // "Surcharge : 2%" splits on ":" into "Surcharge " (with a trailing space), which
                // matches exactly, so the full text is shown in the surcharge row.
                if (position != 0) {
                    String des = operatorList.get(position - 1).getOperatorDesc();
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
        btn_promoApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local shadows the promo field. The field only takes the box's text when the
                // server confirms the code in onResponseHandler.
                final String promo = editPromo.getText().toString().trim();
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
                // When offline, checkConnection shows a snackbar and nothing is sent, so the HUD
                // is never shown without a matching dismiss.
                boolean status = checkConnection();
                if (status) {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the optional customer-details section and flips the arrow icon to match.
                if (infoLayout.getVisibility() == View.GONE) {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
        editLandlineNo.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    // Tapping the right-hand drawable opens the system contact picker. The choice
                    // comes back to onActivityResult under PICK_CONTACT.
                    case RIGHT:
                        // Pick a contact to fill in the number
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                        break;
                    default:
                        break;
                }
            }
        });

        btn_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All inputs are read fresh on each tap into fields, so validateAmount can see
                // billAmount.
                landlineNo = editLandlineNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                aaccountNo = editCusAccountNo.getText().toString().trim();
                cusName = editConsumerName.getText().toString().trim();
                cusMobile = editConsumerMobile.getText().toString().trim();
                int operator_pos = operator.getSelectedIndex();
                int circle_pos = circule.getSelectedIndex();

                // Checks run in order: operator, number length from 1 to 20, account, circle, then
                // amount. Only the first failure is reported and nothing is sent until all pass.
                if (operator_pos == 0) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), "Select Operator Name", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (landlineNo.length() <= 0 || landlineNo.length() > 20) {
                    editLandlineNo.setError("Enter Valid Landline number with code");
                } else if (aaccountNo.length() <= 0) {
                    editCusAccountNo.setError("Enter Valid Account number");
                } else if (circle_pos == 0) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), "Select Circle Name", Snackbar.LENGTH_LONG);
                    snackbar.show();
                } else if (validateAmount()) {
                    // Spinner positions are one past the list index because of the placeholder.
                    // For example, operator position 3 reads operatorList entry 2.
                    operatorId = operatorList.get(operator_pos - 1).getOperatorID();
                    circleId = AppController.circleListClass.get(circle_pos - 1).getCircleID();
                    // A new random GUID is made on each accepted tap and sent with the request.
                    uniqueID = UUID.randomUUID().toString();
                    try {
                        landlineParams = new JSONObject();
                        landlineParams.put("MethodName", "RechargeRequest");
                        landlineParams.put("UserID", UserID);
                        landlineParams.put("Password", Password);
                        landlineParams.put("Number", landlineNo);
                        landlineParams.put("Amount", billAmount);
                        landlineParams.put("Operator", operatorId);
                        landlineParams.put("Circle", circleId);
                        // Fields this screen does not collect are sent empty, and the coupon
                        // amount is sent as "0".
                        landlineParams.put("CANumber", "");
                        landlineParams.put("Cycle", "");
                        landlineParams.put("DueDate", "");
                        landlineParams.put("Account", aaccountNo);
                        landlineParams.put("IPAddress", ipAddress);
                        landlineParams.put("IMEINumber", imeiNo);
                        landlineParams.put("CustomerName", cusName);
                        landlineParams.put("CustomerMobile", cusMobile);
                        landlineParams.put("CoupanCodeStr", "");
                        landlineParams.put("CoupanAmount", "0");
                        landlineParams.put("PromoCode", "" + promo);
                        landlineParams.put("GUID", uniqueID);

                        params = new HashMap<>();
                        params.put("Request", landlineParams.toString());

                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "rechargeReq");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Runs once per creation, after bindViews has loaded the credentials. It asks for
        // operators of a fixed service type ID.
        try {
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 6);
            operatorParameter.put("MethodName", "GetOperators");
            params = new HashMap<>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {
            // This first load uses the inline indicator rather than the HUD. onResponseHandler and
            // onErrorHandler hide both, so either one is cleared.
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperator");
        }
    }

    /**
     * Only blankness is checked, and it sets the field error itself. The amount text is sent to
     * the server as typed.
     */
    private boolean validateAmount() {
        boolean flag = true;
        if (!TextUtils.isEmpty(billAmount)) {
            flag = true;
        } else {
            editBillAmount.setError("Amount can't be blank");
            flag = false;
        }
        return flag;
    }

    /**
     * Binds the views, builds the shared HUD and reads the stored user details. Everything in
     * onCreate after it depends on these fields.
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
        // The toolbar's up arrow finishes the activity through the navigation listener above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        hud = KProgressHUD.create(LandlineActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        operator = (MaterialSpinner) findViewById(R.id.landline_operator);
        circule = (MaterialSpinner) findViewById(R.id.circule_name);
        editLandlineNo = (CustomEditText) findViewById(R.id.input_landline_number);
        editCusAccountNo = (TextInputEditText) findViewById(R.id.input_customer_number);
        editBillAmount = (TextInputEditText) findViewById(R.id.input_bill_amount);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        editConsumerName = (TextInputEditText) findViewById(R.id.input_cus_name);
        editConsumerMobile = (TextInputEditText) findViewById(R.id.input_cus_mobile);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        btn_recharge = (FancyButton) findViewById(R.id.landline_recharge);

        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        moreLayout = (LinearLayout) findViewById(R.id.mor_option);

        prefManager = new PrefManager(getApplicationContext());

        // A single endpoint serves all three calls. The server tells them apart by the MethodName
        // inside the JSON.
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
     * Shows dialog_box_layout as a cancelable dialog with no title bar.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_layout);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reads the current connectivity state, shows the offline snackbar if needed, and returns the
     * state so callers can skip sending.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        // showing the status in snackbar
        showSnack(isConnected);
        return isConnected;

    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Nothing is shown when connected. Only the disconnected case builds a snackbar, with
        // white text.
        if (!isConnected) {
            message = "Device Nowt! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.input_bill_amount), message, Snackbar.LENGTH_LONG);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // RETRY re-runs checkConnection, which shows the snackbar again if the device is still
            // offline.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume, so connectivity changes reach onNetworkConnectionChanged
        // while this screen is in front.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Both indicators are hidden before the tag is checked, whichever request this reply
        // answers.
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        switch (requestCode) {
            case "getOperator":
                try {
                    // Each reply is a JSON array of status objects, where Status "0" means success
                    // and other values carry an "Error Description".
                    arr = new JSONArray(response);
                    // The placeholder is added first, keeping operatorlist one entry ahead of
                    // operatorList. Operators whose status is not "0" are skipped and their error
                    // is shown.
                    operatorlist.add("Select Operator");
                    for (int j = 0; j < arr.length(); j++) {
                        obj = arr.getJSONObject(j);

                        if (obj.getString("Status").equals("0")) {
                            OperatorList list = new OperatorList();
                            list.setOperatorID(obj.getInt("OperatorID"));
                            list.setOeratorCode(obj.getString("OperatorCode"));
                            list.setOperatorName(obj.getString("OperatorName"));
                            list.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(list);
                            operatorlist.add(obj.getString("OperatorName"));

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The spinners are filled even if parsing threw part way, using whatever entries
                // were collected before the exception.
                operator.setItems(operatorlist);
                circule.setItems(AppController.circleList);
                // Preselects the circle from the extras. For example, cirId 5 found at list index
                // 2 selects spinner position 3. If nothing matches, the selection is left
                // unchanged.
                for (int i = 0; i < AppController.circleListClass.size(); i++) {
                    if (cirId == AppController.circleListClass.get(i).getCircleID()) {
                        circule.setSelectedIndex(i + 1);
                        circleName = AppController.circleListClass.get(i).getCircleName();
                        break;
                    }
                }
                // Same offset-by-one preselection for the operator, using the IDs parsed above.
                for (int i = 0; i < operatorList.size(); i++) {
                    if (operId == operatorList.get(i).getOperatorID()) {
                        operator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }
                break;
            case "getPromoCode":
                try {
                    arr = new JSONArray(response);
                    for (int j = 0; j < arr.length(); j++) {
                        obj = arr.getJSONObject(j);

                        if (obj.getString("Status").equals("0")) {
                            // The confirmed code is read from the box at reply time and kept in
                            // the field that the recharge request sends.
                            promo = editPromo.getText().toString().trim();

                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
                    for (int j = 0; j < arr.length(); j++) {
                        obj = arr.getJSONObject(j);

                        // On success a toast shows the server's description and the screen closes.
                        // On failure the form stays open with the error.
                        if (obj.getString("Status").equals("0")) {
                            Toast.makeText(LandlineActivity.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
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
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_bill_amount), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == PICK_CONTACT) {
            // A cancelled pick is ignored. The URI is stored in a field so the permission callback
            // can still use it after the user grants access.
            if (resultCode == AppCompatActivity.RESULT_OK) {

                contactData = data.getData();
                // The number is only read when READ_CONTACTS is held. Otherwise the permission is
                // requested and the read waits for onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_READ_CONTACT);
                } else {
                    getContact(contactData);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String perms[], int[] grantResults) {
        if (reqCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            // Only one permission is requested, so only the first result is checked. If it is
            // denied, the number field stays as it was.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // retrieve data now
                getContact(contactData);
            }
        }
    }

    /**
     * Reads the picked contact's ID and phone flag. If the flag is "1", it queries that contact's
     * phone rows and uses the first one.
     */
    private void getContact(Uri contactData) {
        Cursor c = getContentResolver().query(contactData, null, null, null, null);
        if (c.moveToFirst()) {
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (hasNumber.equalsIgnoreCase("1")) {
                Cursor phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = ?", new String[]{id}, null);
                phones.moveToFirst();
                // "data1" is the column that holds the phone number in a Phone row.
                String cNumber = phones.getString(phones.getColumnIndex("data1"));
                // Strips the "+91" prefix, hyphens and spaces. For example, "+91 98765-43210"
                // becomes "9876543210".
                String removePlus = cNumber.replace("+91", "");
                String removeHyphen = removePlus.replace("-", "");
                String removeSpace = removeHyphen.replace(" ", "");
                editLandlineNo.setText(removeSpace);
                phones.close();
            }
        }
        // Closes the contact cursor; the phone cursor is closed inside the branch that opened it.
        c.close();
    }
}
