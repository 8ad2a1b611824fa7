/*
 * Shows the user's raised disputes for a date range, loading them page by page into a
 * RecyclerView. onCreate builds a request for today's date with record offset 0 and sends it
 * straight away. The filter button reads the two date fields, checks they are filled and at most
 * 30 days apart, and resends from offset 0. Scrolling near the end triggers loadNextDataFromApi
 * with the next page number. Every reply arrives in onResponseHandler, which appends rows to the
 * shared disputeSummaryLists and, depending on pageNo, either creates the adapter or notifies it.
 * The date fields open date pickers whose choices are written back as day/month/year text.
 */
package com.mivovia.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Adapter.RaiseDisputeSummaryAdapter;
import com.mivovia.Controller.AppController;
import com.mivovia.Models.RaiseDisputeSummaryList;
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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiseDisputeSummary extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * fromDate and toDate hold the range of the last request, in dd/MM/yyyy form, and
     * loadNextDataFromApi reuses them for later pages.
     */
    private String requestURL, fromDate, toDate, UserID, Password;
    private KProgressHUD hud;
    private TextView titleView;
    private PrefManager prefManager;
    private Toolbar toolbar;
    private TextInputEditText fromDateEtxt, toDateEtxt;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog ;
    private FancyButton btnHistory;
    /**
     * Set from the Status of each row in a reply, so after the loop it reflects only the last row.
     */
    private boolean flag;
    public static final String DATEPICKER_TAG = "datepicker";
    private JSONArray arr;
    LinearLayoutManager linearLayoutManager ;
    private JSONObject obj, raiseDisputeParam;
    private HashMap<String, String> params;
    /**
     * Accumulates rows across pages; the adapter is built on this same list, so
     * notifyDataSetChanged shows new rows appended here.
     */
    public ArrayList<RaiseDisputeSummaryList> disputeSummaryLists = new ArrayList<>();
    private RaiseDisputeSummaryAdapter disputeSummaryAdapter;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView pdialog;
    /**
     * Starts at 0 and is changed only by the scroll listeners; onResponseHandler uses it to choose
     * between creating and refreshing the adapter.
     */
    private int pageNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        bindViews();

        // Get Current Date
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        // Both ends of the first request are today, so the opening list covers one day; the text
        // fields stay empty until a date is picked.
        fromDate = dateFormatter.format(cal.getTime());
        toDate = dateFormatter.format(cal.getTime());

        // DatePicker Dialog
        setDateTimeField();
        try {
            raiseDisputeParam = new JSONObject();
            raiseDisputeParam.put("MethodName","MyDisputeSummarry");
            raiseDisputeParam.put("UserID", UserID);
            raiseDisputeParam.put("Password", Password);
            raiseDisputeParam.put("DateFrom", fromDate);
            raiseDisputeParam.put("DateTo", toDate);
            // pageNo is still 0 here, so the first request asks for the first page.
            raiseDisputeParam.put("NoOfRecord", pageNo);
            params = new HashMap<String, String>();
            params.put("Request", raiseDisputeParam.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The first load is sent only when online; otherwise only the offline snackbar appears.
        boolean status = checkConnection();
        if (status){
            hud.show();
            execute(Request.Method.POST, requestURL, params, "disputeSummary");
        }

        // Check History based on Filter
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear ArrayList
                disputeSummaryLists.clear();

                // The range comes from the text fields, which hold what onDateSet wrote, not from
                // the pickers themselves.
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                boolean status = checkConnection();
                try {
                    raiseDisputeParam = new JSONObject();
                    raiseDisputeParam.put("MethodName","MyDisputeSummarry");
                    raiseDisputeParam.put("UserID", UserID);
                    raiseDisputeParam.put("Password", Password);
                    raiseDisputeParam.put("DateFrom", fromDate);
                    raiseDisputeParam.put("DateTo", toDate);
                    // A new range always starts from offset 0.
                    raiseDisputeParam.put("NoOfRecord", 0);
                    params = new HashMap<String, String>();
                    params.put("Request", raiseDisputeParam.toString());
                } catch (JSONException e){
                    e.printStackTrace();
                }

                if (status){
                    // Both dates must be filled before the range is checked.
                    if (fromDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), "Please Select From Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else if (toDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), "Please Select To Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else {
                        // Ranges of up to 30 days are sent; a From date later than To gives a
                        // negative difference, which also passes.
                        long diff = calculateDays(fromDate, toDate);
                        if (diff <= 30 ){
                            hud.show();
                            execute(Request.Method.POST, requestURL, params, "disputeSummary");
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                }

                // A new layout manager and a cleared listener list leave one fresh endless-scroll
                // listener for the new range, so earlier listeners no longer fire.
                linearLayoutManager = new LinearLayoutManager(RaiseDisputeSummary.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.getRecycledViewPool().clear();
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        // Records the page so onResponseHandler refreshes the existing adapter
                        // instead of replacing it.
                        pageNo = current_page;
                        pdialog.setVisibility(View.VISIBLE);
                        loadNextDataFromApi(current_page);
                        }
                });
            }
        });
        // Listener for the initial today-only list; the filter button replaces it.
        linearLayoutManager = new LinearLayoutManager(RaiseDisputeSummary.this);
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

    // Findviews
    private void bindViews() {
        // Toolbar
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
        titleView = (TextView)findViewById(R.id.toolbar_title);
        titleView.setText("Raise Dispute Summarry");

        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        // KProgress HUD
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);

        prefManager = new PrefManager(getApplicationContext());
        btnHistory = (FancyButton) findViewById(R.id.done);
        requestURL = AppController.domainName;

        // Credentials come from the "userId" and "password" keys saved by PrefManager.
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    /**
     * Builds the same request as the filter with the page number as NoOfRecord, reusing the
     * current fromDate and toDate.
     */
    private void loadNextDataFromApi(int page) {
        try {
            raiseDisputeParam = new JSONObject();
            raiseDisputeParam.put("MethodName", "MyDisputeSummarry");
            raiseDisputeParam.put("UserID", UserID);
            raiseDisputeParam.put("Password", Password);
            raiseDisputeParam.put("DateFrom", fromDate);
            raiseDisputeParam.put("DateTo", toDate);
            raiseDisputeParam.put("NoOfRecord", page);
            params = new HashMap<String, String>();
            params.put("Request", raiseDisputeParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status){
            hud.show();
            execute(Request.Method.POST, requestURL, params, "disputeSummary");
        } else {
            pdialog.setVisibility(View.GONE);
        }
    }


    // Calculate Difference between two days
    public long calculateDays(String dateEarly, String dateLater) {
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");

        long days = 0;
        try {
            Date date1 = myFormat.parse(dateEarly);
            Date date2 = myFormat.parse(dateLater);
            long diff = date2.getTime() - date1.getTime();
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            // On a parse failure the method returns 0, which the 30-day check accepts.
            e.printStackTrace();
        }
        return days;
    }

    // DatePicker Dialog
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);
        Calendar now = Calendar.getInstance();
        fromDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        toDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    /* =============== Snackbar Methods =============== */

    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {
            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            // Snackbar Retry Action
            snackbar.setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
    }

    // Onclick
    @Override
    public void onClick(View view) {
        // Chooses the picker by the clicked field; both are limited to the same year range and
        // shown under DATEPICKER_TAG.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        } else if (view == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    /* =============== Volley Response Handler =============== */

    @Override
    public void onResponseHandler(String response, String requestCode) {
        hud.dismiss();
        try {
            // The reply is a JSON array with one object per dispute; rows with Status "0" become
            // list items.
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++){
                obj = arr.getJSONObject(i);
                if (obj.getString("Status").equals("0")) {
                    flag = true;
                    RaiseDisputeSummaryList parseDisputeList = new RaiseDisputeSummaryList();
                    parseDisputeList.setMessage(obj.getString("Message"));
                    parseDisputeList.setDisputeRemark(obj.getString("Remark"));
                    parseDisputeList.setTransID(obj.getString("TransactionID"));
                    parseDisputeList.setDisputeStatus(obj.getString("DisputeStatus"));
                    parseDisputeList.setDateTime(obj.getString("DateTime"));
                    disputeSummaryLists.add(parseDisputeList);
                } else {
                    flag = false;
                }
            }
            // On page 0 a new adapter is built over disputeSummaryLists; on later pages the
            // existing adapter is only notified.
            if (flag && pageNo == 0) {
                disputeSummaryAdapter = new RaiseDisputeSummaryAdapter(disputeSummaryLists, recyclerView);
                recyclerView.setAdapter(disputeSummaryAdapter);
            } else if (flag && pageNo != 0) {
                disputeSummaryAdapter.notifyDataSetChanged();
            } else if (obj != null) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Runs after any reply, including a malformed one, so both loading indicators are always
        // cleared.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        // A failed request hides both the pagination spinner and the HUD before showing the
        // message.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
        Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1; day 5 of month index 2 gives "5/3/"
        // followed by the year, without zero padding.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        if (view == fromDatePickerDialog) {
            fromDateEtxt.setText(date);
        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);
        }
    }

}
