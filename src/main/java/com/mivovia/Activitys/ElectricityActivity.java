/*
 * Runs an electricity bill payment screen. On start it fetches the operator list from the server
 * into a spinner, optionally preselecting an operator and pre-filling the number and amount passed
 * in the launching intent. The user can validate a promo code and then submit a payment request.
 * Each server call goes through execute with a tag ("getOperators", "getPromoCode" or
 * "rechargeReq"), and onResponseHandler switches on that same tag. The stored credentials read in
 * bindViews go into every request. The promo field stays empty until the server accepts a code,
 * and the payment request carries whatever it holds then.
 */
package com.mivovia.Activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so network changes can show a snackbar while the screen is
 * registered in onResume.
 */
public class ElectricityActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener
{
    private Toolbar toolbar;
    private String rechargeNumber, rechargeAmt;
    private MaterialSpinner electricityOperator;
    /**
     * Holds the spinner labels. Index 0 is always the "Select Operator" placeholder, so each label
     * sits one place after its operator in operatorList.
     */
    public ArrayList<String> operatorlist = new ArrayList<>();
    /**
     * Holds the parsed operator records in server order. Spinner position p maps to
     * operatorList.get(p - 1).
     */
    public ArrayList<OperatorList> operatorList = new ArrayList<OperatorList>();
    private TextInputEditText editPromo, editCANo, editConsumerMobile, editBillAmount, editCycleUnitNo, editConsumerName;
    private CustomEditText editProcessingCycle;
    /**
     * promo starts empty and is only assigned in the getPromoCode success branch, so the payment
     * request sends an empty code unless a check succeeded.
     */
    private String UserID, Password, promo = "", customerName, mobile, ipAddress, imeiNo, requestURL;
    private KProgressHUD hud;
    private JSONObject obj, operatorParameter, electricityParams, promoParams;
    private JSONArray arr;
    private HashMap<String, String> params;
    private AVLoadingIndicatorView pdialog;
    private PrefManager prefManager;
    private FancyButton btn_promoApply, btn_proceed;
    private LinearLayout surchargeLayout, morLayout, infoLayout;
    private TextView surchargeCommission;
    private boolean operatorFetch;
    /**
     * operId comes from the "operator" extra and stays 0 when that extra is absent; it is only
     * compared against loaded operator IDs to preselect one.
     */
    private int operatorId, operId;
    private String operatorName, billUnitNo, billAmount, processCycle, CANo, cusName, cusMobile, uniqueID;
    private ImageView img;
    public static final String DATEPICKER_TAG = "datepicker";
    private DatePickerDialog datePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.electricity_layout);
        // Views and stored credentials must be bound first, because the extras below write into
        // the edit fields and the operator request below reads UserID and Password.
        bindViews();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            if (extras.containsKey("number"))
            {
                // Prefills the consumer number and puts the cursor after the last character.
                rechargeNumber = extras.getString("number");
                editCANo.setText(rechargeNumber);
                editCANo.setSelection(rechargeNumber.length());
            }

            if (extras.containsKey("operator"))
            {
                // The extra is a string; Integer.parseInt throws NumberFormatException if it is
                // not a whole number, which would abort onCreate.
                operId = Integer.parseInt(extras.getString("operator"));
            }

            if (extras.containsKey("amount"))
            {
                rechargeAmt = extras.getString("amount");
                editBillAmount.setText(rechargeAmt);
                editBillAmount.setSelection(rechargeAmt.length());
            }
        }

        // Only a tap on the right-hand drawable of the processing-cycle field opens the popup;
        // other drawable positions are ignored.
        editProcessingCycle.setDrawableClickListener(new DrawableClickListener()
        {
            @Override
            public void onClick(DrawablePosition target)
            {
                switch (target)
                {
                    case RIGHT:
                        initiatePopupWindow();
                        break;
                    default:
                        break;
                }
            }
        });

        btn_proceed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // All field values are read fresh at click time, so edits made after an earlier
                // failed attempt are picked up.
                billUnitNo = editCycleUnitNo.getText().toString().trim();
                billAmount = editBillAmount.getText().toString().trim();
                processCycle = editProcessingCycle.getText().toString().trim();
                CANo = editCANo.getText().toString().trim();
                cusName=editConsumerName.getText().toString().trim();
                cusMobile=editConsumerMobile.getText().toString().trim();

                // Index 0 is the placeholder, so a real operator must be chosen before anything
                // else is checked.
                int position = electricityOperator.getSelectedIndex();
                if (position != 0)
                {
                    if (CANo.length() > 0)
                    {
                        // validateAmount reads the billAmount field assigned just above, so it
                        // must run after those reads.
                        if (validateAmount())
                        {
                            // Shifts past the placeholder, e.g. spinner position 3 selects
                            // operatorList.get(2).
                            operatorId = operatorList.get(position - 1).getOperatorID();
                            // A new random GUID is made on every tap, so tapping twice sends two
                            // requests with different GUIDs.
                            uniqueID=UUID.randomUUID().toString();
                            try
                            {
                                electricityParams = new JSONObject();
                                electricityParams.put("MethodName", "RechargeRequest");
                                electricityParams.put("UserID", UserID);
                                electricityParams.put("Password", Password);
                                electricityParams.put("Number", CANo);
                                electricityParams.put("Amount", billAmount);
                                electricityParams.put("Operator", operatorId);
                                electricityParams.put("Circle", "1");
                                electricityParams.put("CANumber", "");
                                electricityParams.put("Cycle", billUnitNo);
                                electricityParams.put("DueDate", processCycle);
                                electricityParams.put("Account", "");
                                electricityParams.put("IPAddress", ipAddress);
                                electricityParams.put("IMEINumber", imeiNo);
                                electricityParams.put("CustomerName", cusName);
                                electricityParams.put("CustomerMobile", cusMobile);
                                electricityParams.put("CoupanCodeStr", "");
                                electricityParams.put("CoupanAmount", "0");
                                // promo holds the last code the server accepted, not whatever is
                                // currently typed in the promo box.
                                electricityParams.put("PromoCode", promo + "");
                                electricityParams.put("GUID", uniqueID);

                                params = new HashMap<String, String>();
                                // The whole JSON request travels as one string in a single form
                                // field named "Request"; the other two calls use the same shape.
                                params.put("Request", electricityParams.toString());
                                hud.show();
                                execute(Request.Method.POST, requestURL, params, "rechargeReq");
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    } else
                    {
                        editCANo.setError("Enter Consumer Account (CA) Number");
                    }
                } else
                {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), "Select Electricity Operator", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        btn_promoApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This local variable shadows the promo field, so the typed code is only stored
                // once the server confirms it in onResponseHandler.
                String promo = editPromo.getText().toString().trim();

                try
                {
                    promoParams = new JSONObject();
                    promoParams.put("MethodName", "GetPromoCode");
                    promoParams.put("UserID", UserID);
                    promoParams.put("Password", Password);
                    promoParams.put("PromoCode", promo);

                    params = new HashMap<String, String>();
                    params.put("Request", promoParams.toString());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // The request parameters are built even when offline, but the call is only sent if
                // checkConnection reports a connection.
                boolean status = checkConnection();
                if (status)
                {
                    hud.show();
                    execute(Request.Method.POST, requestURL, params, "getPromoCode");
                }
            }
        });

        img = (ImageView) findViewById(R.id.arrow_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        morLayout = (LinearLayout) findViewById(R.id.mor_option);
        morLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggles the extra info section and swaps the arrow icon to match its new state.
                if (infoLayout.getVisibility() == View.GONE)
                {
                    img.setImageResource(R.drawable.ic_up_arrow);
                    infoLayout.setVisibility(View.VISIBLE);
                } else
                {
                    img.setImageResource(R.drawable.ic_down_arrow);
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });

        try
        {
            // Operators are requested only once, here in onCreate.
            operatorParameter = new JSONObject();
            operatorParameter.put("UserID", UserID);
            operatorParameter.put("Password", Password);
            operatorParameter.put("ServiceTypeID", 7);
            operatorParameter.put("MethodName", "GetOperators");

            params = new HashMap<String, String>();
            params.put("Request", operatorParameter.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // If the device is offline now, the spinner stays empty. The snackbar's RETRY action only
        // rechecks connectivity; it does not request the operators again.
        boolean status = checkConnection();
        if (status)
        {
            pdialog.setVisibility(View.VISIBLE);
            execute(Request.Method.POST, requestURL, params, "getOperators");
        }
    }

    /**
     * Shows the layout inflated from R.layout.popup centred over mainLayout. Any exception while
     * building it is printed and swallowed, so a failure just means no popup.
     */
    private void initiatePopupWindow()
    {
        try
        {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
            final LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.popup,
                    null);
            // The final argument makes the popup focusable, so it takes input while shown.
            final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // display the popup in the center
            popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            // Any touch on the popup content dismisses it and consumes the event.
            layout.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event)
                {
                    popupWindow.dismiss();
                    return true;
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only checks that the amount is non-empty. Any non-blank text passes, and the error is shown
     * on the amount field when it is blank.
     */
    private boolean validateAmount()
    {
        boolean status = true;
        if (TextUtils.isEmpty(billAmount))
        {
            editBillAmount.setError("Amount can't be blank");
            status = false;
        } else
        {
            status = true;
        }
        return status;
    }

    /**
     * Wires the toolbar's up arrow to finish the activity, binds every view, and loads the stored
     * user details that later requests send.
     */
    private void bindViews()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ElectricityActivity.this.finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Every request in this screen posts to this single endpoint and is told apart by
        // MethodName.
        requestURL = AppController.domainName;
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbMainProgresss);
        // The HUD blocks the screen during promo and payment calls; the smaller pdialog indicator
        // is used for the initial operator load.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        electricityOperator = (MaterialSpinner) findViewById(R.id.electricity_provider);
        editPromo = (TextInputEditText) findViewById(R.id.promo_code);
        editCANo = (TextInputEditText) findViewById(R.id.input_consumer_number);
        editBillAmount = (TextInputEditText) findViewById(R.id.input_bill_amount);
        editProcessingCycle = (CustomEditText) findViewById(R.id.input_processing_cycle);
        editCycleUnitNo = (TextInputEditText) findViewById(R.id.input_unitno);
        editConsumerName=(TextInputEditText)findViewById(R.id.input_cus_name);
        editConsumerMobile=(TextInputEditText)findViewById(R.id.input_cus_mobile);
        surchargeCommission = (TextView) findViewById(R.id.surcharge_commision);
        surchargeLayout = (LinearLayout) findViewById(R.id.surcharge_layout);
        btn_proceed = (FancyButton) findViewById(R.id.electricityrecharge);
        btn_promoApply = (FancyButton) findViewById(R.id.promo_check);
        prefManager = new PrefManager(getApplicationContext());
        // The keys read here must match those PrefManager stores, or the fields come back null and
        // are sent as such.
        HashMap<String, String> hashMap = prefManager.getUserDetails();
        UserID = hashMap.get("userId");
        Password = hashMap.get("password");
        customerName = hashMap.get("firstName");
        mobile = hashMap.get("mobile");
        ipAddress = hashMap.get("ipAddress");
        imeiNo = hashMap.get("imeiNo");
    }

    /**
     * Returns the current connectivity and also shows the offline snackbar as a side effect, so
     * callers need not show it themselves.
     */
    private boolean checkConnection()
    {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Shows nothing when connected. When offline, it shows a white-text snackbar whose RETRY
     * action calls checkConnection again, which can show another snackbar.
     */
    private void showSnack(boolean isConnected)
    {
        String message;
        int color;
        if (!isConnected)
        {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // The action is attached after show(); it still appears because the snackbar view is
            // updated while visible.
            snackbar.setAction("RETRY", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    /**
     * Called by the connectivity receiver; it only informs the user and resends nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {
        showSnack(isConnected);
    }

    @Override
    public void onClick(View view)
    {
    }

    /**
     * Both progress indicators are hidden on every response, whichever one the originating call
     * had shown.
     */
    @Override
    public void onResponseHandler(String response, String methodName)
    {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Log.d("Response String", response);
        switch (methodName)
        {
            case "getOperators":
                try
                {
                    arr = new JSONArray(response);
                    // The placeholder is added before the loop so that spinner positions stay one
                    // ahead of operatorList indices.
                    operatorlist.add("Select Operator");
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        // Status "0" marks a usable operator. Any other entry is skipped from both
                        // lists and its error text is shown instead.
                        if (obj.getString("Status").equals("0"))
                        {
                            OperatorList opeList = new OperatorList();
                            opeList.setOperatorID(obj.getInt("OperatorID"));
                            opeList.setOeratorCode(obj.getString("OperatorCode"));
                            opeList.setOperatorName(obj.getString("OperatorName"));
                            opeList.setOperatorDesc(obj.getString("Description"));
                            operatorList.add(opeList);
                            operatorlist.add(obj.getString("OperatorName"));
                        } else
                        {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Runs even if parsing threw midway, so the spinner shows whatever operators were
                // added before the failure.
                electricityOperator.setItems(operatorlist);
                // Preselects the operator from the launching intent. A match at operatorList index
                // i becomes spinner index i + 1, and the loop stops at the first match.
                for (int i = 0; i < operatorList.size(); i++)
                {
                    if (operId == operatorList.get(i).getOperatorID())
                    {
                        electricityOperator.setSelectedIndex(i + 1);
                        operatorName = operatorList.get(i).getOperatorName();
                        break;
                    }
                }

                // The listener is attached after setSelectedIndex, so a preselected operator does
                // not trigger the surcharge check until the user picks again.
                electricityOperator.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(MaterialSpinner view, int position, long id, Object item)
                    {
                        if (position != 0)
                        {
                            // The description is split on ":" and the first piece must equal
                            // "Surcharge " including its trailing space, e.g. "Surcharge : 2%"
                            // gives "Surcharge " and shows the full text in the surcharge row.
                            String operatorDescription = operatorList.get(position - 1).getOperatorDesc();
                            String[] items = operatorDescription.split(":");
                            Log.d("Surcharge", items[0]);
                            if (items[0].equals("Surcharge "))
                            {
                                surchargeLayout.setVisibility(View.VISIBLE);
                                surchargeCommission.setText(operatorDescription);
                            } else
                            {
                                surchargeLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });

                break;

            // On success, the code is read again from the promo box at response time and stored as
            // promo; on failure, promo keeps its previous value.
            case "getPromoCode":
                try
                {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        if (obj.getString("Status").equals("0"))
                        {
                            promo = editPromo.getText().toString().trim();
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else
                        {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;

            case "rechargeReq":
                try
                {
                    arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++)
                    {
                        obj = arr.getJSONObject(i);
                        // A successful payment shows the server's description and closes the
                        // screen. Any other status leaves the form open with the error text.
                        if (obj.getString("Status").equals("0"))
                        {
                            Toast.makeText(this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else
                        {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_consumer_number), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Clears both progress indicators and shows the message passed in, for whichever request
     * failed.
     */
    @Override
    public void onErrorHandler(VolleyError error, String message)
    {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.promo_description), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
