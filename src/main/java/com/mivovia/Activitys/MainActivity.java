/*
 * Runs the home screen after login. onCreate posts GetServiceTypes and GetCircles to
 * AppController.domainName, and each onResume posts GetBalance; requestParams builds every request
 * from the credentials PrefManager stored at login. All replies come back through
 * onResponseHandler, which branches on the request code. Service types fill serviceList for the
 * three-column grid, circles refill the shared AppController.circleList and circleListClass, and
 * the balance updates the header and AppController.msg. Tapping a tile maps its service type id to
 * a recharge screen in openService. The options menu opens the history, fund, dispute, password,
 * PIN and contact screens.
 */
package com.mivovia.Activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivovia.Controller.AppController;
import com.mivovia.Models.CircleList;
import com.mivovia.Models.ServiceTypeList;
import com.mivovia.R;
import com.mivovia.Services.ConnectivityReceiver;
import com.mivovia.Utils.BaseActivity;
import com.mivovia.Utils.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    private Toolbar toolbar;
    private TextView balanceTxt;
    private RecyclerView recyclerView;
    private ServiceAdapter serviceAdapter;
    private KProgressHUD hud;
    private JSONArray arr;
    private JSONObject obj;
    private String requestURL;
    private PrefManager prefManager;
    /**
     * Backs ServiceAdapter and is refilled in place on each serviceTypes reply, so the adapter
     * keeps the same list reference.
     */
    private ArrayList<ServiceTypeList> serviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        bindViews();

        // Three tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        serviceAdapter = new ServiceAdapter();
        recyclerView.setAdapter(serviceAdapter);

        // These two requests are sent once, and only when the device is connected at creation;
        // only the balance request in onResume is repeated later.
        boolean status = checkConnection();
        if (status) {
            hud.show();
            // The requestCode tag, not the order in which replies arrive, picks the branch in
            // onResponseHandler.
            execute(Request.Method.POST, requestURL, requestParams("GetServiceTypes"), "serviceTypes");
            execute(Request.Method.POST, requestURL, requestParams("GetCircles"), "circles");
        }
    }

    /**
    * this method it to bind layout views.
    */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        prefManager = new PrefManager(getApplicationContext());
        requestURL = AppController.domainName;

        balanceTxt = (TextView) findViewById(R.id.main_balance);
        recyclerView = (RecyclerView) findViewById(R.id.service_list);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setMaxProgress(100);
        hud.setProgress(90);
    }

    /**
    * the form field "Request" for a method that needs only the member's credentials, as stored now.
    */
    private HashMap<String, String> requestParams(String methodName) {
        // Reads the credentials that LoginActivity stored. If a key is absent from the returned
        // map, get gives null, and JSONObject.put with a null value leaves that key out of the
        // payload.
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> userDetails = prefManager.getUserDetails();
        try {
            JSONObject requestParam = new JSONObject();
            requestParam.put("MethodName", methodName);
            requestParam.put("UserID", userDetails.get("userId"));
            requestParam.put("Password", userDetails.get("password"));
            // Same single-field shape as the login request: the whole JSON text under "Request".
            params.put("Request", requestParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
    * opens the screen of a service type, as the recharge history's retry does.
    */
    private void openService(int serviceTypeID) {
        // Ids 1 and 2 open MobileActivity with plan "pre" or "post". Id 3 opens DatacardActivity
        // with no plan extra and id 4 with plan "post". Ids 5 to 9 open the DTH, landline,
        // electricity, gas and insurance screens, and any other id does nothing.
        if (serviceTypeID == 1) {
            Intent mobileIntent = new Intent(MainActivity.this, MobileActivity.class);
            mobileIntent.putExtra("plan", "pre");
            startActivity(mobileIntent);
        } else if (serviceTypeID == 2) {
            Intent mobileIntent = new Intent(MainActivity.this, MobileActivity.class);
            mobileIntent.putExtra("plan", "post");
            startActivity(mobileIntent);
        } else if (serviceTypeID == 3) {
            startActivity(new Intent(MainActivity.this, DatacardActivity.class));
        } else if (serviceTypeID == 4) {
            Intent datacardIntent = new Intent(MainActivity.this, DatacardActivity.class);
            datacardIntent.putExtra("plan", "post");
            startActivity(datacardIntent);
        } else if (serviceTypeID == 5) {
            startActivity(new Intent(MainActivity.this, DTHActivity.class));
        } else if (serviceTypeID == 6) {
            startActivity(new Intent(MainActivity.this, LandlineActivity.class));
        } else if (serviceTypeID == 7) {
            startActivity(new Intent(MainActivity.this, ElectricityActivity.class));
        } else if (serviceTypeID == 8) {
            startActivity(new Intent(MainActivity.this, GASActivity.class));
        } else if (serviceTypeID == 9) {
            startActivity(new Intent(MainActivity.this, InsuranceActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item starts its screen and returns true to mark the event consumed; any other
        // item goes to the superclass.
        int id = item.getItemId();
        if (id == R.id.action_recharge_history) {
            startActivity(new Intent(MainActivity.this, RechargeHistory.class));
        } else if (id == R.id.action_transaction_history) {
            startActivity(new Intent(MainActivity.this, TransactionHistory.class));
        } else if (id == R.id.action_add_fund) {
            startActivity(new Intent(MainActivity.this, AddFundRequest.class));
        } else if (id == R.id.action_fund_history) {
            startActivity(new Intent(MainActivity.this, AddFundRequestHistory.class));
        } else if (id == R.id.action_raise_dispute) {
            startActivity(new Intent(MainActivity.this, RaiseDisputeActivity.class));
        } else if (id == R.id.action_dispute_summary) {
            startActivity(new Intent(MainActivity.this, RaiseDisputeSummary.class));
        } else if (id == R.id.action_change_password) {
            startActivity(new Intent(MainActivity.this, ChangePassword.class));
        } else if (id == R.id.action_change_pin) {
            startActivity(new Intent(MainActivity.this, ChangePin.class));
        } else if (id == R.id.action_contact_us) {
            startActivity(new Intent(MainActivity.this, ContactUs.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
    * this method will use to show no network snacbar..
    */
    private boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    /**
    * method will show the snack bar alert message.
    */
    private void showSnack(boolean isConnected) {
        // Same rule as the login screen: only the offline state shows a snackbar, anchored on the
        // balance view and with a RETRY action that checks again.
        if (!isConnected) {
            String message = "Device Not ! Connected to Internet";
            int color = Color.WHITE;
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.main_balance), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(color);
            snackbar.show();

            snackbar.setAction("RETRY", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    checkConnection();
                }
            });
        }
    }

    /**
    * the balance is asked again each time the home screen comes back, after a recharge for instance.
    */
    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().setConnectivityListener(this);
        // Checked directly instead of through checkConnection, so a resume while offline refreshes
        // nothing and shows no snackbar.
        if (ConnectivityReceiver.isConnected()) {
            execute(Request.Method.POST, requestURL, requestParams("GetBalance"), "balance");
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean status) {
        showSnack(status);
    }

    @Override
    public void onResponseHandler(String response, String requestCode) {
        // Each reply dismisses the shared HUD, so the first of the three replies hides it even
        // while the others are still pending.
        hud.dismiss();
        Log.d("response String", response);
        try {
            arr = new JSONArray(response);
            if (requestCode.equals("serviceTypes")) {
                // Cleared first so a repeated reply replaces the tiles instead of appending to
                // them.
                serviceList.clear();
                for (int i = 0; i < arr.length(); i++) {
                    obj = arr.getJSONObject(i);
                    // Status is checked per row: a failed row shows its error and is skipped, and
                    // the remaining rows are still added. For example, a reply of three rows where
                    // the second has Status "1" gives two tiles and one snackbar.
                    if (obj.getString("Status").equals("0")) {
                        ServiceTypeList serviceType = new ServiceTypeList();
                        serviceType.setServiceTypeID(obj.getInt("ServiceTypeID"));
                        serviceType.setServiceTypeName(obj.getString("ServiceTypeName"));
                        serviceList.add(serviceType);
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.main_balance), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
                serviceAdapter.notifyDataSetChanged();
            } else if (requestCode.equals("circles")) {
                // Both shared lists are rebuilt together, with a prompt entry at index 0 of
                // circleList. Failed rows are added to neither list, so circleList at i+1 always
                // names circleListClass at i.
                AppController.circleList.clear();
                AppController.circleListClass.clear();
                AppController.circleList.add("Select Circle");
                for (int i = 0; i < arr.length(); i++) {
                    obj = arr.getJSONObject(i);
                    if (obj.getString("Status").equals("0")) {
                        CircleList circle = new CircleList();
                        circle.setCircleID(obj.getInt("CircleID"));
                        circle.setCircleName(obj.getString("CircleName"));
                        circle.setCircleCode(obj.getString("CircleCode"));
                        AppController.circleListClass.add(circle);
                        AppController.circleList.add(obj.getString("CircleName"));
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.main_balance), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            } else if (requestCode.equals("balance")) {
                obj = arr.getJSONObject(0);
                if (obj.getString("Status").equals("0")) {
                    // A Balance of "250.50" gives "Balance : Rs. 250.50", and the same text is
                    // also kept in the shared AppController.msg.
                    String balance = "Balance : Rs. " + obj.getString("Balance");
                    balanceTxt.setText(balance);
                    AppController.msg = balance;
                } else {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.main_balance), obj.getString("Error Description"), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorHandler(VolleyError volleyError, String message) {
        hud.dismiss();
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.main_balance), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        Log.e("Volley Error", message);
    }

    /**
    * one tile per service type: the icon and name of AppController, keyed by the service type id.
    */
    private class ServiceAdapter extends RecyclerView.Adapter<ServiceViewHolder> {

        @Override
        public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.service_tile_layout, parent, false);
            return new ServiceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ServiceViewHolder holder, int position) {
            // Name and icon are looked up in AppController's maps by the id as a string, so id 5
            // gives key "5". The server's name is the fallback, and with no icon entry the
            // recycled ImageView keeps whatever it showed before.
            final ServiceTypeList serviceType = serviceList.get(position);
            String key = String.valueOf(serviceType.getServiceTypeID());
            if (AppController.serviceName.containsKey(key)) {
                holder.serviceName.setText(AppController.serviceName.get(key));
            } else {
                holder.serviceName.setText(serviceType.getServiceTypeName());
            }
            if (AppController.serviceIcon.containsKey(key)) {
                holder.serviceIcon.setImageResource(AppController.serviceIcon.get(key));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // serviceType is final, so each listener captures its own row's item.
                    openService(serviceType.getServiceTypeID());
                }
            });
        }

        @Override
        public int getItemCount() {
            return serviceList.size();
        }
    }

    /**
     * Being static, the holder keeps no reference to the activity, only to its views.
     */
    private static class ServiceViewHolder extends RecyclerView.ViewHolder {
        ImageView serviceIcon;
        TextView serviceName;

        ServiceViewHolder(View itemView) {
            super(itemView);
            serviceIcon = itemView.findViewById(R.id.service_icon);
            serviceName = itemView.findViewById(R.id.service_name);
        }
    }
}
