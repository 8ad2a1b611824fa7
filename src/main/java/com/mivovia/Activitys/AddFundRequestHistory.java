/*
 * Shows the signed-in user's fund request history for a date range, fetched page by page from the
 * server and listed in a RecyclerView. onCreate reads the stored credentials, posts a first
 * request covering today only, and wires the search button and the endless-scroll listener. Every
 * request is a JSON object sent as the single form field "Request" with the request code
 * "FundReq". Replies are handled by the onResponseHandler override, which appends parsed rows to
 * the shared fundRequestHistoryLists and then either attaches a new adapter (pageNo 0) or
 * refreshes the existing one. Scrolling near the end calls loadNextDataFromApi with the next page
 * number, reusing the fromDate and toDate of the last search.
 */
package com.mivovia.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Adapter.FundRequestHistoryAdapter;
import com.mivovia.Controller.AppController;
import com.mivovia.Models.FundRequestHistoryList;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.EndlessRecyclerOnScrollListener;
import com.mivovia.Utils.PrefManager;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFundRequestHistory extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private TextInputEditText fromDateEtxt,toDateEtxt;
    private SimpleDateFormat dateFormatter;
    private String fromDate, toDate, UserID, Password;
    /**
     * obj keeps the last element parsed from a reply after the loop ends, so its "Error
     * Description" can be shown when that element failed.
     */
    private JSONObject historyParameter, obj;
    private HashMap<String, String> params;
    private FancyButton btnHistory;
    private FundRequestHistoryAdapter fundRequestHistoryAdapter;
    /**
     * Set from the Status of each parsed element in turn, so after the loop it reflects only the
     * last element of the reply.
     */
    private boolean flag;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView pdialog;
    private KProgressHUD hud;
    private JSONArray arr;
    /**
     * One list shared by every request: pages append to it, the search button clears it, and the
     * adapter is built over this same list, so notifyDataSetChanged is enough to show appended
     * rows.
     */
    private List<FundRequestHistoryList> fundRequestHistoryLists = new ArrayList<>();
    private PrefManager prefManager;
    /**
     * Sent as NoOfRecord. It starts at 0 for the first load and is updated by the scroll listener
     * before each further page is requested.
     */
    private int pageNo;
    private Toolbar toolbar;
    private TextView titleView;
    private LinearLayoutManager linearLayoutManager;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    public final static String DATEPICKER_TAG = "datepicker";
    private String requestURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);

        initViews();

        // The dd/MM/yyyy pattern matches what calculateDays parses, and both bounds start as
        // today, so the first request covers a single day.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Set default date to current date
        Calendar cal = Calendar.getInstance();
        fromDate = dateFormatter.format(cal.getTime());
        toDate = dateFormatter.format(cal.getTime());
        setDateTimeField();

        // The stored user ID and password go into every request this screen sends.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");

        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetFundRequestHistory");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            // pageNo is still its default 0 here, so this asks for the first page.
            historyParameter.put("NoOfRecord", pageNo);
            params = new HashMap<String, String>();
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // checkConnection also shows the offline snackbar, so when offline nothing is sent and the
        // HUD is never shown.
        boolean status = checkConnection();
        if (status) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "FundReq");
        }

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first makes the rows for the new range replace the old ones instead of
                // being appended after them.
                fundRequestHistoryLists.clear();
                // These values come from the text fields, which onDateSet fills, and they also
                // become the range used by later pages.
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                boolean status = checkConnection();

                try {
                    historyParameter = new JSONObject();
                    historyParameter.put("MethodName", "GetFundRequestHistory");
                    historyParameter.put("UserID", UserID);
                    historyParameter.put("Password", Password);
                    historyParameter.put("DateFrom", fromDate);
                    historyParameter.put("DateTo", toDate);
                    // A fresh search always asks for page 0.
                    historyParameter.put("NoOfRecord", 0);
                    params = new HashMap<>();
                    params.put("Request", historyParameter.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parameters are built before validation, but nothing is sent unless the device is
                // online, both dates are non-blank and they are at most 30 days apart.
                if (status) {
                    if (fromDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select From Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else if (toDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select To Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }  else {
                        // For example, the 1st to the 31st of a 31-day month gives 30 days and is
                        // sent, while the 1st of one month to the 2nd of the next 31-day month
                        // gives 32 and is refused.
                        if (calculateDays(fromDate,toDate) <= 30){
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "FundReq");
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(R.id.from_date), "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                }
                // A new layout manager and a new scroll listener replace the old ones.
                // clearOnScrollListeners stops the previous listener from also requesting pages,
                // and its paging state is dropped with it.
                linearLayoutManager = new LinearLayoutManager(AddFundRequestHistory.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.getRecycledViewPool().clear();
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        // pageNo is set before the request, so the reply is treated as a later
                        // page and only refreshes the adapter instead of replacing it.
                        pageNo = current_page;
                        pdialog.setVisibility(View.VISIBLE);
                        loadNextDataFromApi(current_page);
                    }
                });
            }
        });

        // The initial scroll listener works like the one installed by the search button, paging
        // through the default today-only range.
        linearLayoutManager = new LinearLayoutManager(AddFundRequestHistory.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNo = current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });
    }

    /**
     * Must run before the rest of onCreate, which uses the views, the HUD, prefManager and
     * requestURL that it sets up.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Fund Request History");

        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        // This layout manager is replaced later in onCreate by the one the scroll listener is tied
        // to.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        prefManager = new PrefManager(getApplicationContext());
        btnHistory = (FancyButton) findViewById(R.id.done);
        // All requests on this screen post to this single endpoint; the method is chosen by
        // MethodName inside the JSON.
        requestURL = AppController.domainName;
    }

    /**
     * Rebuilds the parameters from the current fromDate and toDate, so every page stays within the
     * last searched range. It makes no connectivity check and shows no HUD; only the small
     * pagination indicator, made visible by the caller, marks the load.
     */
    private void loadNextDataFromApi(int page) {
        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetFundRequestHistory");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            historyParameter.put("NoOfRecord", page);
            params = new HashMap<String, String>();
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        execute(Request.Method.POST, requestURL, params, "FundReq");
    }

    /**
     * Parses both dd/MM/yyyy strings and converts the millisecond difference to whole days,
     * dropping any partial day. For example, the same day twice gives 0, and the 1st to the 31st
     * gives 30. A later first date gives a negative count.
     */
    public long calculateDays(String dateEarly, String dateLater) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date dateEarly1 = null;
        Date dateLater2 = null;
        long days = 0;
        try {
            dateEarly1 = myFormat.parse(dateEarly);
            dateLater2 = myFormat.parse(dateLater);
            long diff = dateLater2.getTime() - dateEarly1.getTime();
            Log.d("Days: ", "" + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS));
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        return days;
    }

    /**
     * Both pickers open on today's date and report to this activity's onDateSet, which tells them
     * apart by instance.
     */
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);
        Calendar now = Calendar.getInstance();

        fromDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference with the two date fields; any other view routed here
        // does nothing.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        } else if (view == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    /**
     * Returns the current connection state and, as a side effect, shows the offline snackbar when
     * there is no connection.
     */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // The action is attached after show(). Tapping RETRY runs checkConnection again, which
            // shows the snackbar again if the device is still offline.
            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean status) {
        showSnack(status);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers this activity for connectivity changes each time it comes to the foreground.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        try {
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                if (obj.getString("Status").equals("0")) {
                    flag = true;
                    FundRequestHistoryList parsefundHistoryList = new FundRequestHistoryList();
                    parsefundHistoryList.setFromBankName(obj.getString("FromBankName"));
                    parsefundHistoryList.setToBankName(obj.getString("ToBankName"));
                    parsefundHistoryList.setAmount(obj.getString("Amount"));
                    parsefundHistoryList.setPaymentMode(obj.getString("PaymentMode"));
                    parsefundHistoryList.setPaymentProof(obj.getString("PaymentProof"));
                    parsefundHistoryList.setChequeOrDDNumber(obj.getString("ChequeOrDDNumber"));
                    parsefundHistoryList.setChequeDate(obj.getString("ChequeDate"));
                    parsefundHistoryList.setremark(obj.getString("Remark"));
                    parsefundHistoryList.setRequestStatus(obj.getString("RequestStatus"));
                    parsefundHistoryList.setDateTime(obj.getString("DateTime"));
                    fundRequestHistoryLists.add(parsefundHistoryList);

                } else {
                    flag = false;
                }
            }

            // An empty array skips the loop, leaving flag and obj as they were after the previous
            // reply, so the branch taken then depends on that earlier reply.
            if (flag && pageNo == 0) {
                fundRequestHistoryAdapter = new FundRequestHistoryAdapter(fundRequestHistoryLists, recyclerView,AddFundRequestHistory.this);
                recyclerView.setAdapter(fundRequestHistoryAdapter);
            } else if (flag && pageNo != 0) {
                fundRequestHistoryAdapter.notifyDataSetChanged();
            } else if (obj != null) {

                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.from_date), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int dayOfMonth) {
        String date = dayOfMonth + "/" + (month + 1) + "/" + year;
        if (datePickerDialog == fromDatePickerDialog)
            fromDateEtxt.setText(date);
        else if (datePickerDialog == toDatePickerDialog)
            toDateEtxt.setText(date);
    }
}
