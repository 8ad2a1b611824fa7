/*
 * Loads a list of banks from a remote endpoint, lets the user pick a source bank, a destination
 * bank, a payment mode, an amount and cheque details, and then posts an add-fund request. onCreate
 * wires the submit button and sends a GetBankNames request right away. Both requests go through
 * execute with a request code, and onResponseHandler branches on that code. The bank response
 * fills bankerList and the two spinner item lists, whose first entry is a prompt. initViews must
 * run before either request is built, because it reads the stored credentials and the endpoint
 * address.
 */
package com.mivovia.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Controller.AppController;
import com.mivovia.Models.BankNameList;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFundRequest extends BaseActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener,View.OnClickListener, DatePickerDialog.OnDateSetListener  {

    /**
     * Tag passed with the cheque date picker when it is shown through the fragment manager.
     */
    public final static String DATEPICKER_TAG = "datepicker";

    /**
     * UserID, Password and requestURL are filled in initViews and reused by both requests.
     */
    private String amount, payProof, remark, chequeOrDDNo, chequeDate, UserID, Password, rcode,requestURL;
    private SimpleDateFormat dateFormatter;
    private boolean flag;
    private TextInputEditText editAmount, editPaymentProof, editChequeOrDDNo, editChequeDate, editRemark, editRcode;
    private  FancyButton btn_AddFund;
    private Toolbar toolbar;
    private  PrefManager prefManager;
    /**
     * addFundParam is rebuilt for each request, and obj holds the response element being parsed.
     */
    private  JSONObject addFundParam,obj;
    private  JSONArray arr;
    private KProgressHUD hud;
    private HashMap<String,String> params;

    /**
     * One entry per bank row with Status "0", in response order; spinner index i maps to entry i-1
     * because of the prompt item.
     */
    private List<BankNameList> bankerList = new ArrayList<>();

    /**
     * Index 0 is a prompt, so spinner indexes map straight onto this list.
     */
    public ArrayList<String> paymodelist;
    /**
     * Item lists for the two bank spinners; the prompt is added in onResponseHandler before the
     * bank names.
     */
    public ArrayList<String> frombankNameListVal = new ArrayList<>();
    public ArrayList<String> tobankNameListVal = new ArrayList<>();

    private MaterialSpinner fromBankName;
    private MaterialSpinner toBankName;
    private MaterialSpinner paymentMode;

    private  String fromDate;
    private DatePickerDialog datePickerDialog;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_fund_req);
        // initViews must come first, since setDateTimeField attaches a listener to editChequeDate,
        // which initViews looks up.
        initViews();
        setDateTimeField();

        // With the prompt at 0, selecting index 2 yields "Cheque" with no offset.
        paymodelist = new ArrayList<>();
        paymodelist.add("Select Payment Mode");
        paymodelist.add("Cash");
        paymodelist.add("Cheque");
        paymodelist.add("Demand Draft");
        paymodelist.add("Net Banking");
        paymodelist.add("Online");

        // Checks run in order: from bank, to bank, payment mode, then amount. The first failure
        // shows a message or field error and stops without sending anything.
        btn_AddFund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        amount = editAmount.getText().toString().trim();
                        payProof = editPaymentProof.getText().toString().trim();
                        remark = editRemark.getText().toString().trim();
                        chequeOrDDNo = editChequeOrDDNo.getText().toString().trim();
                        chequeDate = editChequeDate.getText().toString().trim();



                        // Index 0 is the prompt item, which counts as no selection.
                        int pos=fromBankName.getSelectedIndex();
                        int pos1=toBankName.getSelectedIndex();
                        int pos2=paymentMode.getSelectedIndex();
                        String frombankid = "";
                        String tobankid = "";
                        String payMode ="";

                        if(pos!=0){
                            // Subtract one to skip the prompt, e.g. position 3 reads
                            // bankerList.get(2); the bank name is sent, not its master ID.
                            frombankid= bankerList.get(pos-1).getBankName();
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), "Select From Bank Name", Snackbar.LENGTH_LONG);
                                    snackbar.show();
                            return;
                        }

                        if(pos1!=0){
                            tobankid= bankerList.get(pos1 - 1).getBankName();
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), "Select To Bank Name", Snackbar.LENGTH_LONG);
                            snackbar.show();
                            return;
                        }

                        if(pos2!=0){
                            // No offset here because paymodelist itself holds the prompt at index
                            // 0.
                            payMode= paymodelist.get(pos2);
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), "Select Payment Mode", Snackbar.LENGTH_LONG);
                            snackbar.show();
                            return;
                        }

                        // validateAmount sets the field error itself, so the false branch has
                        // nothing left to do.
                        boolean flag = validateAmount();
                        if (!flag) {
                        } else {

                            try {
                                addFundParam = new JSONObject();
                                addFundParam.put("MethodName","AddFundRequest");
                                addFundParam.put("UserID",UserID);
                                addFundParam.put("Password",Password);
                                addFundParam.put("FromBankName",frombankid);
                                addFundParam.put("ToBankName",tobankid);
                                addFundParam.put("PaymentMode",payMode);
                                addFundParam.put("Amount",amount);
                                addFundParam.put("PaymentProof",payProof);
                                addFundParam.put("ChequeOrDDNumber",chequeOrDDNo);
                                addFundParam.put("ChequeDate",chequeDate);
                                addFundParam.put("Remark",remark);
                                // Rcode is always sent as an empty string, whatever editRcode
                                // holds.
                                addFundParam.put("Rcode","");

                                // The whole JSON object travels as one form value under the key
                                // "Request".
                                params = new HashMap<>();
                                params.put("Request",addFundParam.toString());

                                // When offline, checkConnection shows a snackbar and no request is
                                // sent; the progress HUD is shown only when a request goes out.
                                boolean status = checkConnection();
                                if (status) {
                                    hud.show();
                                    execute(Request.Method.POST,requestURL,params,"AddFundReq");
                                    return;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

        );
                // The bank list is requested once, on creation; all three spinners stay empty
                // until its response arrives.
                try {
                    addFundParam = new JSONObject();
                    addFundParam.put("MethodName","GetBankNames");
                    addFundParam.put("UserID",UserID);
                    addFundParam.put("Password",Password);
                    params = new HashMap<>();
                    params.put("Request",addFundParam.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean status = checkConnection();
                if (status) {
                    hud.show();
                    execute(Request.Method.POST,requestURL,params,"getBankName");
                }



            }

    /**
     * The picker is preset to the current day as read at creation, not when it is opened.
     */
    public void setDateTimeField() {
        editChequeDate.setOnClickListener(this);
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog =DatePickerDialog.newInstance(this, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Accepts any non-blank text; whether the amount is numeric or positive is not checked here.
     */
    private boolean validateAmount() {

        if (!TextUtils.isEmpty(amount)) {

            return true;
        } else {
            editAmount.setError("Amount can't be blank");


        }

        return false;
    }




    /**
     * Binds the toolbar, progress HUD, spinners, inputs and button, then reads the endpoint
     * address and stored credentials.
     */
    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);



        fromBankName = (MaterialSpinner) findViewById(R.id.formBank);
        toBankName = (MaterialSpinner) findViewById(R.id.toBank);
        paymentMode = (MaterialSpinner) findViewById(R.id.payMode);




        editAmount = (TextInputEditText) findViewById(R.id.input_amount);
        editPaymentProof = (TextInputEditText) findViewById(R.id.input_paymentProof);
        editChequeOrDDNo = (TextInputEditText) findViewById(R.id.input_chequq_ddNo);
        editChequeDate = (TextInputEditText) findViewById(R.id.input_chequeDate);
        editRemark = (TextInputEditText) findViewById(R.id.input_remark);

        btn_AddFund = (FancyButton) findViewById(R.id.add_fund);



        prefManager=new PrefManager(getApplicationContext());
        // The same endpoint serves both GetBankNames and AddFundRequest; the MethodName field
        // tells them apart.
        requestURL= AppController.domainName;
        HashMap<String,String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");


    }



    /**
     * Returns the current state and reports it to the user; showSnack only displays something when
     * offline.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Nothing is shown when connected.
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // RETRY only re-checks connectivity and may show the snackbar again; it does not
            // resend the pending request.
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }



    // Registers this activity for connectivity changes
    @Override
    public void onResume() {
        super.onResume();
        // Registering on each resume routes connectivity changes to onNetworkConnectionChanged for
        // this screen.
        AppController.getInstance().setConnectivityListener(this);
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    @Override
    public void onClick(View v) {
        // Only the cheque date field opens the picker; other click sources are ignored.
        if(v == editChequeDate) {
            datePickerDialog.setYearRange(1985, 2028);
            datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("View Type",view.toString());

        // monthOfYear is zero-based, so day 7 with monthOfYear 0 gives "7/1/" followed by the
        // year, with no zero padding.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        // Only dates from this activity's own picker fill the field.
        if(view== datePickerDialog) {
            editChequeDate.setText(date);
        }



    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Dismissed before parsing, so the HUD closes even when the JSON fails to parse.
        hud.dismiss();
        try {
            arr = new JSONArray(response);
            // The prompts are added before any bank names so they land at index 0. They are added
            // on every response, including the AddFundReq response.
            frombankNameListVal.add("Select From Bank Name");
            tobankNameListVal.add("Select To Bank Name");


            switch (requestCode) {


                case "AddFundReq":
                    for (int i=0;i<arr.length();i++){
                        obj = arr.getJSONObject(i);
                        // Status "0" means success, and its text is under "Description"; otherwise
                        // the text is under "Error Description". The activity finishes in both
                        // cases.
                        if(obj.getString("Status").equals("0")) {
                            Toast.makeText(AddFundRequest.this, obj.getString("Description"), Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(AddFundRequest.this,obj.getString("Error Description"),Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;

                case "getBankName":
                    for (int i=0;i<arr.length();i++){
                        obj = arr.getJSONObject(i);
                        // Rows with any other status show their error and are skipped in
                        // bankerList and in both item lists alike, so the i-1 mapping stays
                        // aligned.
                        if(obj.getString("Status").equals("0")) {
                            BankNameList bankNameList = new BankNameList();
                            bankNameList.setBankMasterId(obj.getInt("BankerMasterID"));
                            bankNameList.setBankName(obj.getString("BankerMasterName"));
                            bankerList.add(bankNameList);
                            frombankNameListVal.add(obj.getString("BankerMasterName"));
                            tobankNameListVal.add(obj.getString("BankerMasterName"));
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount),  obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                    // The spinners are filled after the loop; the payment mode spinner also gets
                    // its items only here, once the bank response has arrived.
                    fromBankName.setItems(frombankNameListVal);
                    toBankName.setItems(tobankNameListVal);
                    paymentMode.setItems(paymodelist);

                    break;



            }



        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onErrorHandler(VolleyError voleError, String message) {
     // Closes the HUD and shows the message passed to the error handler.
     hud.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.input_amount),  message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
