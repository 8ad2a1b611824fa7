/*
 * Shows each transaction summary as one row. onCreateViewHolder inflates trans_summary_adapter,
 * SummaryViewHolder looks its six text views up once, and onBindViewHolder copies the item at that
 * position into them. The RecyclerView passed to the constructor is not kept.
 */
package com.mivovia.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivovia.Models.TransactionSummarryList;
import com.mivovia.R;

import java.util.ArrayList;

public class TransSummaryAdapter extends RecyclerView.Adapter<TransSummaryAdapter.SummaryViewHolder> {

    /**
     * Held by reference, not copied, so the owner must call the adapter's notify methods after
     * changing it.
     */
    private ArrayList<TransactionSummarryList> list;

    public TransSummaryAdapter(ArrayList<TransactionSummarryList> list, RecyclerView recyclerView) {
        this.list = list;
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trans_summary_adapter, parent, false);
        return new SummaryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        // Amount and balance get an "Rs." prefix, so an amount of 100 reads "Amount : Rs. 100";
        // the other four values are shown as stored.
        holder.amountTxt.setText("Amount : Rs. " + list.get(position).getAmount());
        holder.balanceTxt.setText("Balance : Rs. " + list.get(position).getBalance());
        holder.transType.setText(list.get(position).getTransType());
        holder.narration.setText(list.get(position).getNarration());
        holder.TransID.setText(list.get(position).getTransID());
        holder.dateTime.setText(list.get(position).getDateTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class SummaryViewHolder extends RecyclerView.ViewHolder {

        TextView amountTxt, balanceTxt, transType, narration, TransID, dateTime;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            amountTxt = itemView.findViewById(R.id.trans_amount);
            balanceTxt = itemView.findViewById(R.id.trans_balance);
            transType = itemView.findViewById(R.id.trans_type);
            narration = itemView.findViewById(R.id.narration);
            TransID = itemView.findViewById(R.id.trans_id);
            dateTime = itemView.findViewById(R.id.date_time);
        }
    }
}
