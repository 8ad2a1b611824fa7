/*
 * Binds a list of dispute summary records to RecyclerView rows. Each row shows the record's
 * transaction id, date, remark, message and status as plain text. getItemViewType compares the
 * position with the list size to choose between the record layout and a progress layout.
 * onCreateViewHolder inflates that layout into the matching nested holder, and onBindViewHolder
 * copies the record's fields into it. No colour or click handling is applied to the rows.
 */
package com.mivovia.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivovia.Models.RaiseDisputeSummaryList;
import com.mivovia.R;
import com.mivovia.Utils.OnLoadMoreListener;

import java.util.List;

public class RaiseDisputeSummaryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept by reference; changes show only after the caller notifies the
     * adapter.
     */
    List<RaiseDisputeSummaryList> list;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private boolean loading;
    private int visibleThreshold = 5;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean Prog;

    /**
     * Keeps only the list; rows are built from the parent's context in onCreateViewHolder, so no
     * context is stored here.
     */
    public RaiseDisputeSummaryAdapter(List<RaiseDisputeSummaryList> list, RecyclerView recyclerView) {

        this.list = list;


    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list get VIEW_ITEM, and a position equal to or past the size gets
        // VIEW_PROG. With three records, positions 0 to 2 map to records.
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_ITEM) {

            // Passing false for attachToRoot leaves attaching to RecyclerView while still using
            // the parent's layout params.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raise_dispute_adapter, parent, false);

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

        // All five fields are set on every bind, so a recycled holder never shows text from an
        // earlier record. The values are shown as given, with no prefix or formatting.
        if (holder instanceof HistoryViewHolder) {

            ((HistoryViewHolder) holder).TransID.setText(list.get(position).getTransID());
            ((HistoryViewHolder) holder).disputeDate.setText(list.get(position).getDateTime());
            ((HistoryViewHolder) holder).remark.setText(list.get(position).getDisputeRemark());
            ((HistoryViewHolder) holder).msg.setText(list.get(position).getMessage());
            ((HistoryViewHolder) holder).disputeStatus.setText(list.get(position).getDisputeStatus());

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
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Looks up the five text views from raise_dispute_adapter once per holder.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView remark, msg, TransID, disputeDate, disputeStatus;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            remark = itemView.findViewById(R.id.txtremark);
            msg = itemView.findViewById(R.id.txtmessage);
            TransID = itemView.findViewById(R.id.trans_id);
            disputeDate = itemView.findViewById(R.id.date_time);
            disputeStatus = itemView.findViewById(R.id.disput_status);

        }
    }
}
