/*
 * Shows recharge history records in RecyclerView rows and lets the user retry a recharge from a
 * row. Binding fills the text views from the record, colours the status by its raw value and
 * attaches a click listener to the retry button. The listener maps the record's service type id to
 * one of the recharge screens. It passes the number, operator and amount, plus the circle and plan
 * for some types, as intent extras. Types 1 to 6 are opened for a result with request code CODE,
 * which needs the adapter's context to be an Activity; types 7 to 9 are started without a result.
 */
package com.mivovia.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivovia.Activitys.DTHActivity;
import com.mivovia.Activitys.DatacardActivity;
import com.mivovia.Activitys.ElectricityActivity;
import com.mivovia.Activitys.GASActivity;
import com.mivovia.Activitys.InsuranceActivity;
import com.mivovia.Activitys.LandlineActivity;
import com.mivovia.Activitys.MobileActivity;
import com.mivovia.Models.RechargeHistoryList;
import com.mivovia.R;
import com.mivovia.Utils.OnLoadMoreListener;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class RechargeHistoryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept by reference; both binding and the retry clicks read records from it
     * by position.
     */
    List<RechargeHistoryList> list;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private boolean loading;
    /**
     * Builds and starts the retry intents; types 1 to 6 cast it to Activity, so it must be one for
     * those retries.
     */
    private Context context;
    /**
     * Request code passed to startActivityForResult, so the calling Activity's onActivityResult
     * sees 1 for retries of types 1 to 6.
     */
    private static int CODE = 1;
    private int visibleThreshold = 5;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean Prog;

    /**
     * The context given here is the one the retry listener later casts to Activity, so callers
     * should pass the hosting Activity.
     */
    public RechargeHistoryAdapter(List<RechargeHistoryList> list, RecyclerView recyclerView, boolean status, Context context) {


        this.list = list;
        this.Prog = status;
        this.context = context;


    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list get VIEW_ITEM, and a position at or past the size gets
        // VIEW_PROG. With four records, positions 0 to 3 are records.
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_ITEM) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recharge_history_adapter, parent, false);

            holder = new HistoryViewHolder(v);

        } else if (viewType == VIEW_PROG) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar, parent, false);

            holder = new ProgressViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        holder.getAdapterPosition();

        // The operator name is wrapped in parentheses and the status is prefixed with "Recharge ",
        // so a status of Success displays as Recharge Success.
        if (holder instanceof HistoryViewHolder) {

            ((HistoryViewHolder) holder).operatorName.setText("(" + list.get(position).getOperatorName() + ")");
            ((HistoryViewHolder) holder).amountTxt.setText(list.get(position).getRechargeAmount());
            ((HistoryViewHolder) holder).apiID.setText(list.get(position).getAPITransID());
            ((HistoryViewHolder) holder).mobile.setText(list.get(position).getRechargeNumber());
            ((HistoryViewHolder) holder).statusTxt.setText("Recharge " + list.get(position).getRechargeStatus());
            ((HistoryViewHolder) holder).historyDate.setText(list.get(position).getDateTime());
            ((HistoryViewHolder) holder).operatorRef.setText(list.get(position).getOperatorRef());
            ((HistoryViewHolder) holder).TransID.setText(list.get(position).getTransID());

            // The colour is chosen from the raw status with an exact, case-sensitive match. Failed
            // gives red and Pending gives yellow; any other value gives green. Each branch sets a
            // colour, so a recycled row never keeps a stale one.
            if (list.get(position).getRechargeStatus().equals("Failed")) {
                ((HistoryViewHolder) holder).statusTxt.setTextColor(Color.parseColor("#B71C1C"));
            } else if (list.get(position).getRechargeStatus().equals("Pending")) {
                ((HistoryViewHolder) holder).statusTxt.setTextColor(Color.parseColor("#FFD600"));
            } else {
                ((HistoryViewHolder) holder).statusTxt.setTextColor(Color.parseColor("#1B5E20"));
            }

            ((HistoryViewHolder) holder).btnRetry.setOnClickListener(new View.OnClickListener() {
                // Each bind replaces the button's previous listener. The listener reads the record
                // at the position captured when it was bound, so a click retries the record that
                // row showed at that bind.
                @Override
                public void onClick(View v) {

                    // The service type id string is parsed again for each branch test. A value
                    // that is not a whole number makes parseInt throw NumberFormatException before
                    // any screen opens. Ids 10 and 11, and any id outside 1 to 11, match a branch
                    // that starts nothing or match no branch, so the click does nothing.
                    if (Integer.parseInt(list.get(position).getServiceTypeId()) == 1) {


                        // Types 1 and 2 both open MobileActivity with the same extras under the
                        // key mobile; only the plan extra differs, pre for 1 and post for 2.
                        Intent mobileIntent = new Intent(context, MobileActivity.class);
                        mobileIntent.putExtra("plan", "pre");
                        mobileIntent.putExtra("mobile", list.get(position).getRechargeNumber());
                        mobileIntent.putExtra("circle", list.get(position).getCircleId());
                        mobileIntent.putExtra("operator", list.get(position).getOperatorId());
                        mobileIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        // setFlags replaces any flags already on the intent, leaving only this
                        // one.
                        mobileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(mobileIntent, CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 2) {

                        Intent mobileIntent = new Intent(context, MobileActivity.class);
                        mobileIntent.putExtra("plan", "post");
                        mobileIntent.putExtra("mobile", list.get(position).getRechargeNumber());
                        mobileIntent.putExtra("circle", list.get(position).getCircleId());
                        mobileIntent.putExtra("operator", list.get(position).getOperatorId());
                        mobileIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        mobileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(mobileIntent, CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 3) {

                        // Type 3 sends the number under the key number and adds no plan extra,
                        // while type 4 adds plan post; otherwise the extras for the two types
                        // match.
                        Intent rechargeIntent = new Intent(context, DatacardActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent, CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 4) {

                        Intent rechargeIntent = new Intent(context, DatacardActivity.class);
                        rechargeIntent.putExtra("plan", "post");
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent, CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 5) {

                        // DTH and landline retries carry the same four extras as type 3: number,
                        // circle, operator and amount.
                        Intent rechargeIntent = new Intent(context, DTHActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent, CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 6) {

                        Intent rechargeIntent = new Intent(context, LandlineActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("circle", list.get(position).getCircleId());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(rechargeIntent, CODE);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 7) {

                        // Types 7 to 9 send no circle extra and use plain startActivity, so
                        // nothing comes back through onActivityResult and CODE is not used.
                        Intent rechargeIntent = new Intent(context, ElectricityActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(rechargeIntent);

                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 8) {

                        Intent rechargeIntent = new Intent(context, GASActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(rechargeIntent);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 9) {

                        Intent rechargeIntent = new Intent(context, InsuranceActivity.class);
                        rechargeIntent.putExtra("number", list.get(position).getRechargeNumber());
                        rechargeIntent.putExtra("operator", list.get(position).getOperatorId());
                        rechargeIntent.putExtra("amount", list.get(position).getRechargeAmount());
                        rechargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(rechargeIntent);


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 10) {


                    } else if (Integer.parseInt(list.get(position).getServiceTypeId()) == 11) {


                    }


                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts records only; no slot is reserved for a progress row.
        return list.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            // The progress layout must contain a ProgressBar with id progressBar1 for this lookup
            // to find it.
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }


    /**
     * Looks up the eight text views and the retry button from recharge_history_adapter once per
     * holder. The button is a FancyButton from the fancybuttons library, and onBindViewHolder
     * gives it a new click listener on every bind.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView operatorName, amountTxt, statusTxt, TransID, historyDate, mobile, apiID, operatorRef;
        FancyButton btnRetry;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            operatorName = itemView.findViewById(R.id.recharge_operator);
            amountTxt = itemView.findViewById(R.id.amount);
            statusTxt = itemView.findViewById(R.id.recharge_status);
            TransID = itemView.findViewById(R.id.txn_id);
            historyDate = itemView.findViewById(R.id.date_time);
            mobile = itemView.findViewById(R.id.recharge_mobile);
            apiID = itemView.findViewById(R.id.api_id);
            operatorRef = itemView.findViewById(R.id.operatorRef);
            btnRetry = itemView.findViewById(R.id.retry_btn);

        }
    }
}
