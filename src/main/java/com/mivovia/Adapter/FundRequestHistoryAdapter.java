/*
 * Binds a list of fund request records to RecyclerView rows, one row per record. getItemCount
 * reports the list size, and getItemViewType compares a position with that size to pick a row
 * layout. onCreateViewHolder inflates the matching layout into one of the two nested holders.
 * onBindViewHolder then fills that row's text views from the record at the same position and
 * colours the status line. The list is kept by reference, so a caller that changes it must notify
 * the adapter itself before the rows refresh.
 */
package com.mivovia.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivovia.Models.FundRequestHistoryList;
import com.mivovia.R;
import com.mivovia.Utils.OnLoadMoreListener;

import java.util.List;

public class FundRequestHistoryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list, not a copy; every adapter position indexes straight into it.
     */
    List<FundRequestHistoryList> list;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private boolean loading;
    /**
     * Needed to resolve the colour resources when the status line is coloured during binding.
     */
    private Context context;
    private int visibleThreshold = 5;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean Prog;

    /**
     * Only the list and context are kept; the context must be able to resolve the red, yellow and
     * green colour resources used in onBindViewHolder.
     */
    public FundRequestHistoryAdapter(List<FundRequestHistoryList> list, RecyclerView recyclerView, Context context) {

        this.list = list;
        this.context = context;


    }

    @Override
    public int getItemViewType(int position) {
        // A position below the list size gets the record layout, and any position at or past it
        // gets the progress layout. With five records, positions 0 to 4 give VIEW_ITEM and 5 would
        // give VIEW_PROG.
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only stays null if viewType matches neither constant; getItemViewType only ever returns
        // one of the two.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_ITEM) {

            // Passing false for attachToRoot lets RecyclerView attach the row itself while the
            // parent's layout params still apply.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fund_req_history_adapter, parent, false);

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

        // The two bank names are joined with the literal 'TO', and the status is prefixed with
        // "Fund Request ", so a Pending record reads Fund Request Pending.
        if (holder instanceof HistoryViewHolder) {

            ((HistoryViewHolder) holder).bankName.setText(list.get(position).getFromBankName() + " 'TO' " + list.get(position).getToBankName());
            ((HistoryViewHolder) holder).txtAmount.setText(list.get(position).getAmount());
            ((HistoryViewHolder) holder).requestDate.setText(list.get(position).getDateTime());
            ((HistoryViewHolder) holder).paymentMode.setText(list.get(position).getPaymentMode());
            ((HistoryViewHolder) holder).fundStatus.setText("Fund Request " + list.get(position).getRequestStatus());
            ((HistoryViewHolder) holder).paymentProof.setText(list.get(position).getPaymentProof());
            ((HistoryViewHolder) holder).chequeOrDDNumber.setText(list.get(position).getChequeOrDDNumber());
            ((HistoryViewHolder) holder).chequeDate.setText(list.get(position).getChequeDate());
            ((HistoryViewHolder) holder).remarkTxt.setText(list.get(position).getRemark());


            // The colour test uses the raw status, not the prefixed text. An exact, case-sensitive
            // Failed gives red and Pending gives yellow. Any other value gives green, including a
            // differently cased one. Every branch sets a colour, so a recycled holder never keeps
            // the colour of the row it showed before.
            if (list.get(position).getRequestStatus().equals("Failed")) {
                ((HistoryViewHolder) holder).fundStatus.setTextColor(ContextCompat.getColor(context, R.color.red_A700));
            } else if (list.get(position).getRequestStatus().equals("Pending")) {
                ((HistoryViewHolder) holder).fundStatus.setTextColor(ContextCompat.getColor(context, R.color.yellow_A700));
            } else {
                ((HistoryViewHolder) holder).fundStatus.setTextColor(ContextCompat.getColor(context, R.color.light_green_900));
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts records only; no extra slot is added for a progress row.
        return list.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holder for the progress layout, which must contain a ProgressBar with id progressBar1.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Looks up the nine text views once per holder, so a rebind of a recycled row does no further
     * view lookups.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView bankName, txtAmount, fundStatus, paymentMode, requestDate, paymentProof, chequeOrDDNumber, chequeDate, remarkTxt;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            bankName = itemView.findViewById(R.id.bank_name);
            txtAmount = itemView.findViewById(R.id.amount);
            fundStatus = itemView.findViewById(R.id.fund_req_status);
            paymentMode = itemView.findViewById(R.id.paymentMode);
            requestDate = itemView.findViewById(R.id.date_time);
            paymentProof = itemView.findViewById(R.id.payment_proof);
            chequeOrDDNumber=itemView.findViewById(R.id.cheque_dd_no);
            chequeDate=itemView.findViewById(R.id.cheque_date);
            remarkTxt=itemView.findViewById(R.id.remark);

        }
    }
}
