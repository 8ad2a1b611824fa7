/*
 * Shows a paged list of DTH recharge plans for an operator, circle and recharge type, fetched with
 * Volley and parsed from JSON into TariffPlanList items. newInstance stores the three values as
 * arguments, onCreate reads them, and onCreateView sets up the list, clears previous results and
 * loads page 0 when the device is online. The endless scroll listener requests later pages, and
 * each successful response appends to the shared tariffPlanList that TariffPlanDthAdapter
 * displays. The host activity must implement this class's OnTariffPlanSelectedListener, which
 * onAttach casts.
 */
package com.mivovia.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Adapter.TariffPlanDthAdapter;
import com.mivovia.Controller.AppController;
import com.mivovia.Models.TariffPlanList;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.EndlessRecyclerOnScrollListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TariffPlanDTHFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener{

    /**
     * Set from the arguments in onCreate; unlike the mobile list, no mobile number is sent.
     */
    private String operator;
    private int circle;
    private String rctype;
    /**
     * Reset to 0 with each new view; only the first request reads it, as later pages come from the
     * scroll listener's own count.
     */
    private int pageNo = 0;

    private View view;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView pdialog;
    /**
     * Shown only while page 0 loads; pdialog marks loading of later pages.
     */
    private KProgressHUD hud;
    private TariffPlanDthAdapter tariffPlanAdapter;
    private Context context;
    private TextView emptyText;

    private JSONObject obj;
    private JSONArray arr;

    /**
     * Collects plans across every loaded page and is the list the adapter is built over, so
     * appending and then notifying refreshes the rows.
     */
    private List<TariffPlanList> tariffPlanList = new ArrayList<>();
    /**
     * Records whether the last response's Status was "0" and so selects the adapter, notify or
     * error branch.
     */
    private boolean flag;
    /**
     * Keys written here, including "Rctype", must match the ones onCreate reads.
     */
    public static TariffPlanDTHFragment newInstance(String operator, int circle, String rctype) {
        
        Bundle args = new Bundle();
        TariffPlanDTHFragment fragment=new TariffPlanDTHFragment();
        args.putString("operator",operator);
        args.putInt("circle",circle);
        args.putString("Rctype",rctype);
        Log.d("start plans:",operator+circle+rctype);
        fragment.setArguments(args);
        
        return  fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Requires arguments set by newInstance; absent keys give an empty string or circle 0.
         operator=getArguments().getString("operator","");
         circle=getArguments().getInt("circle",0);
         rctype=getArguments().getString("Rctype","");

    }
    public OnTariffPlanSelectedListener onTariffPlanSelectedListener;

    /**
     * The adapter receives this listener and reports the chosen plan as a string.
     */
    public interface OnTariffPlanSelectedListener {
        public void onTariffPlanSelected(String rcamt);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the interface makes this cast throw
        // ClassCastException.
        onTariffPlanSelectedListener = (OnTariffPlanSelectedListener) activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fulltalktime_layout,container,false);
        context=getActivity();
        emptyText=(TextView)view.findViewById(R.id.empty);
        recyclerView=(RecyclerView)view.findViewById(R.id.recharge_history_list);
        recyclerView.setHasFixedSize(true);
        pdialog=(AVLoadingIndicatorView)view.findViewById(R.id.pbPaginationProgress);
        // Created before the first request, which shows it when the page is 0.
        hud=KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")

                .setMaxProgress(100);
        hud.setProgress(90);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Replaces the manager set just above; the scroll listener needs this attached instance to
        // track position.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        
        recyclerView.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Accumulates reported pages: reports of 1 then 2 give pageNo 3, while the request
                // itself uses current_page.
                pageNo = pageNo + current_page;
                pdialog.setVisibility(View.VISIBLE);
                loadNextDataFromApi(current_page);
            }
        });
        // A recreated view starts again from the first page
        tariffPlanList.clear();
        pageNo = 0;
        // A failed check skips the first request; the snackbar is the only feedback.
        boolean status= checkConnection();
        if (status){
            getFullTalktime(pageNo);
        }
        
        return view;
    }

    private void loadNextDataFromApi(int page) {
        
        getFullTalktime(page);
    
    }
    /**
     * Returns the connectivity state after showing the offline message when it is false.
     */
    private boolean checkConnection() {
        boolean isConnect=ConnectivityReceiver.isConnected();
        showSnack(isConnect);
        return isConnect;
    }
    /**
     * A connected state does nothing, so an earlier offline snackbar is not dismissed here.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (!isConnected) {

            message = "Device Not ! Connected to Internet";
            color = Color.WHITE;

            Snackbar snackbar = Snackbar
                    .make(view.findViewById(R.id.empty), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();
            // The RETRY action repeats only the connectivity check and does not reload the plans.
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
        // Registered on each resume so connectivity changes call back into this fragment.
        AppController.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Requests one page of plans; page 0 shows the HUD and, on success, creates the adapter, while
     * later pages append to it.
     */
    public void getFullTalktime(final int page){
        if (page==0){
            hud.show();
        }
        final String requestURL=AppController.plansUrl+"APIID=YOUR_API_ID&PASSWORD=YOUR_API_PASSWORD&Operator_Code="+operator+"&Circle_Code="+circle+"&rctype="+rctype+"&PageID="+page+"&FORMAT=JSON/XML";
        // Only spaces are escaped, because the values are joined into the URL unencoded.
        final String edited=requestURL.replace(" ","%20");
        StringRequest request=new StringRequest(com.android.volley.Request.Method.GET, edited, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject mainObj=new JSONObject(response);
                    // Any Status other than "0", or a missing Status key, skips adding plans for
                    // this response.
                    if (mainObj.getString("Status").equals("0")){

                        arr=mainObj.getJSONArray("PlanDescription");
                        flag=true;
                        // Each element needs every key read below; the first missing key throws,
                        // leaving earlier plans from this page already added.
                        for (int i=0;i<arr.length();i++){
                            obj=arr.getJSONObject(i);
                            TariffPlanList tariffPlan=new TariffPlanList();
                            tariffPlan.setId(obj.getInt("id"));
                            tariffPlan.setOperatorID(obj.getString("operator_id"));
                            tariffPlan.setCircleId(obj.getString("circle_id"));
                            tariffPlan.setRechargeAmount(obj.getString("recharge_amount"));
                            tariffPlan.setRechargeTalktime(obj.getString("recharge_talktime"));
                            tariffPlan.setRechargeValidity(obj.getString("recharge_validity"));
                            tariffPlan.setRechargeShortDesc(obj.getString("recharge_short_desc"));
                            tariffPlan.setRechargeLongDesc(obj.getString("recharge_long_desc"));
                            tariffPlan.setRechargeType(obj.getString("recharge_type"));
                            tariffPlanList.add(tariffPlan);
                        }
                    }else {
                        flag=false;

                    }
                    // The first successful page attaches a new adapter, later successful pages
                    // notify it, and failures show ErrorDescription from the response.
                    if (flag && page==0){
                        tariffPlanAdapter = new TariffPlanDthAdapter(tariffPlanList, recyclerView,onTariffPlanSelectedListener);
                        recyclerView.setAdapter(tariffPlanAdapter);
                    }
                    else if (flag && page!=0){
                        tariffPlanAdapter.notifyDataSetChanged();
                    }
                    else {
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.empty), mainObj.getString("ErrorDescription"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a caught JSONException, so both indicators are
                // always hidden on a response.
                pdialog.setVisibility(View.GONE);
                hud.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pdialog.setVisibility(View.GONE);
                hud.dismiss();
                // Error types not matched below leave the snackbar text empty.
                String message="";
                if (volleyError instanceof NetworkError) {message="Cannot connect to Internet...Please check your connection!";}
                else if (volleyError instanceof ServerError) {message="The server could not be found. Please try again after some time!!";}
                else if (volleyError instanceof AuthFailureError) {message="Cannot connect to Internet...Please check your connection!";}
                else if (volleyError instanceof ParseError) {message="Parsing error! Please try again after some time!!";}
                else if (volleyError instanceof TimeoutError) {message="Connection TimeOut! Please check your internet connection.";}
                Snackbar snackbar = Snackbar.make(view.findViewById(R.id.empty), message, Snackbar.LENGTH_LONG);
                snackbar.show();
                Log.e("Volley Error", message);
            }
        });

        // Added to the app-wide request queue with the tag "Json_object_request".
        com.mivovia.Controller.AppController.getInstance().addToRequestQueue(request, "Json_object_request");
    }
}
