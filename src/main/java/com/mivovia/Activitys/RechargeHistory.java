/*
 * Shows the signed-in user's recharge history for a date range, fetched page by page from the
 * server's GetRechargeSummarry method. onCreate reads credentials through bindViews, sends a first
 * request covering today only, and attaches a scroll listener whose onLoadMore calls
 * loadNextDataFromApi with a page number. The History button checks the typed range, clears the
 * list and sends the search again. Every request goes through the inherited execute with the code
 * "rechargeSummary", and each answer reaches onResponseHandler, which appends rows to historyList
 * and either builds the adapter (pageNo 0) or notifies it. pageNo, fromDate and toDate are shared
 * by these paths, so a page request always reuses the range of the last search.
 */
package com.mivovia.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.mivovia.Adapter.RechargeHistoryAdapter;
import com.mivovia.Controller.AppController;
import com.mivovia.Models.RechargeHistoryList;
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

public class RechargeHistory extends BaseActivity implements
        ConnectivityReceiver.ConnectivityReceiverListener,
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * Fragment tag used when showing either date dialog.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Small pagination spinner shown while a later page loads; hud covers the first page and
     * button searches, and both are hidden in onResponseHandler and onErrorHandler.
     */
    private AVLoadingIndicatorView pdialog;

    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    /**
     * Pattern dd/MM/yyyy in Locale.US, used here only to format today's date for the first
     * request.
     */
    private SimpleDateFormat dateFormatter;
    private Toolbar toolbar;
    private TextView titleView;
    private TextInputEditText fromDateEtxt;
    private TextInputEditText toDateEtxt;
    /**
     * Rebuilt before each request; params carries its JSON text as the single "Request" entry.
     */
    private JSONObject historyParameter;
    private JSONObject obj;
    private JSONArray arr;
    private PrefManager prefManager;
    /**
     * flag and status take the Status of the last element of the latest response (true when it was
     * "0"); an empty array leaves both as the previous response set them.
     */
    private boolean flag;
    private boolean status;
    private KProgressHUD hud;
    private HashMap<String, String> params;
    private String Password, UserID;
    private String requestURL;

    private RecyclerView recyclerView;
    private FancyButton btnHistory;
    private String fromDate;
    private String toDate;
    /**
     * 0 for the first page; set by onLoadMore and read by onResponseHandler to choose between
     * building and notifying the adapter.
     */
    private int pageNo =0;
    private RechargeHistoryAdapter historyAdapter;
    /**
     * Rows of all pages loaded so far; cleared only by the History button.
     */
    public ArrayList<RechargeHistoryList> historyList = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_history);
        // Must run first: it binds the views and reads UserID and Password, which the parameters
        // below need.
        bindViews();

        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        Calendar cal = Calendar.getInstance();
        // Zero-padded day and month, so the fifth day of the third month gives 05/03 followed by
        // the year.
        String currentDate = dateFormatter.format(cal.getTime());

        fromDate = currentDate;
        toDate = currentDate;
        // Needs fromDateEtxt and toDateEtxt, which bindViews has already set.
        setDateTimeField();

        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetRechargeSummarry");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            // NoOfRecord carries the page number; 0 asks for the first page.
            historyParameter.put("NoOfRecord", 0);
            params = new HashMap<>();
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This manager is replaced further down, before any scroll listener is attached.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // When offline, checkConnection shows the snackbar and nothing is requested, so the list
        // stays empty until the History button is used.
        boolean status = checkConnection();
        if (status) {
            hud.show();
            execute(Request.Method.POST, requestURL, params, "rechargeSummary");
        }

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the checks, so a refused range also drops the held rows; the
                // adapter is not notified here.
                historyList.clear();

                // The text fields start empty and only onDateSet fills them, so a search needs
                // both dates picked or typed.
                fromDate = fromDateEtxt.getText().toString();
                toDate = toDateEtxt.getText().toString();
                boolean status = checkConnection();

                // Parameters are rebuilt even when the checks below refuse the range; they only
                // matter if execute runs.
                try {
                    historyParameter = new JSONObject();
                    historyParameter.put("MethodName", "GetRechargeSummarry");
                    historyParameter.put("UserID", UserID);
                    historyParameter.put("Password", Password);
                    historyParameter.put("DateFrom", fromDate);
                    historyParameter.put("DateTo", toDate);
                    historyParameter.put("NoOfRecord", 0);
                    params = new HashMap<>();
                    params.put("Request", historyParameter.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (status) {
                    if (fromDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select From Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else if (toDate.trim().length() == 0) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select To Date", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else if (calculateDays(fromDate, toDate) <= 30) {
                        hud.show();
                        execute(Request.Method.POST, requestURL, params, "rechargeSummary");
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.from_date), "Please Select Date difference 30 days ", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }

                // Runs whether or not a request was sent: a new manager and a fresh listener
                // replace the old ones, and clearOnScrollListeners stops the previous listener
                // from firing for the new range.
                linearLayoutManager = new LinearLayoutManager(RechargeHistory.this);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.getRecycledViewPool().clear();
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        // Set before the request so onResponseHandler treats the answer as a later
                        // page and only notifies the adapter.
                        pageNo = current_page;
                        pdialog.setVisibility(View.VISIBLE);
                        loadNextDataFromApi(current_page);
                    }

                });
            }
        });

        // First pagination setup; the button handler repeats it with a new listener.
        linearLayoutManager = new LinearLayoutManager(this);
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
     * Binds views, sets up the toolbar and hud, and loads the request URL and stored credentials;
     * onCreate depends on UserID and Password being set here.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Recharge History");
        fromDateEtxt = (TextInputEditText) findViewById(R.id.from_date);
        toDateEtxt = (TextInputEditText) findViewById(R.id.to_date);
        btnHistory = (FancyButton) findViewById(R.id.done);
        recyclerView = (RecyclerView) findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog = (AVLoadingIndicatorView) findViewById(R.id.pbPaginationProgress);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
        prefManager = new PrefManager(getApplicationContext());
        // The credentials come from PrefManager's userId and password entries and go into every
        // request body.
        requestURL = AppController.domainName;
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        UserID = userDetails.get("userId");
        Password = userDetails.get("password");
    }

    /**
     * Builds the same request as the first page with NoOfRecord set to page, using the range of
     * the last search. When offline no request is sent, so the pagination spinner is hidden here
     * instead of by onResponseHandler.
     */
    private void loadNextDataFromApi(int page) {
        try {
            historyParameter = new JSONObject();
            historyParameter.put("MethodName", "GetRechargeSummarry");
            historyParameter.put("UserID", UserID);
            historyParameter.put("Password", Password);
            historyParameter.put("DateFrom", fromDate);
            historyParameter.put("DateTo", toDate);
            historyParameter.put("NoOfRecord", page);
            params = new HashMap<>();
            params.put("Request", historyParameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean status = checkConnection();
        if (status) {
            execute(Request.Method.POST, requestURL, params, "rechargeSummary");
        } else {
            pdialog.setVisibility(View.GONE);
        }
    }

    /**
     * Parses both strings with dd/MM/yyyy and returns the whole days between them, truncated by
     * TimeUnit; unpadded text such as 5/3 plus a year, as onDateSet writes it, also parses. If
     * either string fails to parse, the result stays 0.
     */
    public long calculateDays(String dateEarly, String dateLater) {
        long days = 0;
        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date1 = myFormat.parse(dateEarly);
            Date date2 = myFormat.parse(dateLater);
            long diff = date2.getTime() - date1.getTime();
            days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Both dialogs open on today's date and report to onDateSet, which tells them apart by
     * identity; the text fields open them through onClick.
     */
    public void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        final Calendar now = Calendar.getInstance();
        fromDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    // Method to manually check connection status
    private boolean checkConnection() {
        // Shows the offline snackbar as a side effect, so every caller gives that feedback.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {
        // Only the disconnected state is shown; RETRY calls checkConnection, which shows the
        // snackbar again if still offline.
        if (!isConnected) {

            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar.make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);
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
    public void onNetworkConnectionChanged(boolean isConnect) {
        showSnack(isConnect);
    }

    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onClick(View view) {
        // Identity comparison maps each date field to its own dialog; other views are ignored.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.setYearRange(1985, 2028);
            fromDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        } else if (view == toDateEtxt) {
            toDatePickerDialog.setYearRange(1985, 2028);
            toDatePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // monthOfYear is zero-based, hence the +1; nothing is zero-padded, so day 5 with month
        // index 2 becomes 5/3/ followed by the year.
        String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        if (view == fromDatePickerDialog) {
            fromDateEtxt.setText(date);
        } else if (view == toDatePickerDialog) {
            toDateEtxt.setText(date);
        }
    }

    /**
     * Parses a JSON array of records. Each element with Status "0" becomes a RechargeHistoryList
     * appended to historyList. When the last element succeeded, page 0 creates and sets a new
     * adapter and later pages only notify it; otherwise that element's "Error Description" is
     * shown, unless obj is still null because no element has been read yet.
     */
    @Override
    public void onResponseHandler(String response, String requestCode) {
        try {
            arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                obj = arr.getJSONObject(i);
                if (obj.getString("Status").equals("0")) {
                    flag = true;
                    RechargeHistoryList parseHistoryList = new RechargeHistoryList();
                    parseHistoryList.setRechargeNumber(obj.getString("Number"));
                    parseHistoryList.setRechargeAmount(obj.getString("Amount"));
                    parseHistoryList.setOperatorName(obj.getString("OperatorName"));
                    parseHistoryList.setCircleName(obj.getString("CircleName"));
                    parseHistoryList.setTransID(obj.getString("TransID"));
                    parseHistoryList.setAPITransID(obj.getString("APITransID"));
                    parseHistoryList.setOperatorRef(obj.getString("OperatorReference"));
                    parseHistoryList.setRechargeStatus(obj.getString("RechargeStatus"));
                    parseHistoryList.setDateTime(obj.getString("DateTime"));
                    parseHistoryList.setOperatorId(obj.getString("OperatorID"));
                    parseHistoryList.setCircleId(obj.getString("CircleID"));
                    parseHistoryList.setServiceTypeId(obj.getString("ServiceTypeID"));
                    historyList.add(parseHistoryList);
                    status = true;
                } else {
                    flag = false;
                    status = false;
                }
            }
            if (flag && pageNo == 0) {
                historyAdapter = new RechargeHistoryAdapter(historyList,recyclerView, status, RechargeHistory.this);
                recyclerView.setAdapter(historyAdapter);
            } else if (flag && pageNo != 0) {
                historyAdapter.notifyDataSetChanged();
            } else if (obj != null) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.from_date), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so both indicators close even after a JSON error.
        pdialog.setVisibility(View.GONE);
        hud.dismiss();
    }

    /**
     * Closes both indicators, since either may be showing, and shows the message; historyList is
     * left as it was.
     */
    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        pdialog.setVisibility(View.GONE);
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.from_date), message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
