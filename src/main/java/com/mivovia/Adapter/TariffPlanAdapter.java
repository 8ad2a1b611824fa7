/*
 * Shows tariff plans in a RecyclerView, one row per TariffPlanList entry, and passes the recharge
 * amount of a tapped plan to the FullTalktime listener given to the constructor. The caller's list
 * is shared by reference, and every callback (getItemViewType, getItemCount, onBindViewHolder)
 * indexes into it. onCreateViewHolder turns the view type code into either a plan row or a
 * progress-bar row. The load-more listener and loading flag are set from outside through
 * setOnLoadMoreListener and setLoaded.
 */
package com.mivovia.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivovia.Fragments.FullTalktime;
import com.mivovia.Models.TariffPlanList;
import com.mivovia.R;
import com.mivovia.Utils.OnLoadMoreListener;

import java.util.List;

public class TariffPlanAdapter extends RecyclerView.Adapter {
    List<TariffPlanList> list;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder: 1 for a plan
     * row, 0 for a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private boolean Prog;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private Context context;
    private FullTalktime.OnTariffPlanSelectedListener tariffPlan;

    /**
     * Stores the list reference itself rather than a copy, so items the caller adds show up once
     * the adapter is notified.
     */
    public TariffPlanAdapter(List<TariffPlanList> Users, RecyclerView view,FullTalktime.OnTariffPlanSelectedListener onTariffPlan) {

        list = Users;
        tariffPlan = onTariffPlan;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list get a plan row and any position at or past its end a progress
        // row; with three plans, positions 0 to 2 give VIEW_ITEM and 3 would give VIEW_PROG.
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if viewType matches neither code.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tariff_plan_adapter_layout, parent, false);

            vh = new TariffPalnViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.getAdapterPosition();
        // Plan rows show talktime, amount and validity after a leading space, while the
        // description is set unchanged.
        if (holder instanceof TariffPalnViewHolder) {

            ((TariffPalnViewHolder) holder).rechargeTalktime.setText(" " + list.get(position).getRechargeTalktime());

            ((TariffPalnViewHolder) holder).rechargeAmount.setText(" " + list.get(position).getRechargeAmount());

            ((TariffPalnViewHolder) holder).desc.setText(list.get(position).getRechargeLongDesc());

            ((TariffPalnViewHolder) holder).validity.setText(" " + list.get(position).getRechargeValidity());

            ((TariffPalnViewHolder) holder).rechargeAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the plan at the position fixed when this row was bound and hands only
                    // its recharge amount to the listener.
                    tariffPlan.onTariffPlanSelected(list.get(position).getRechargeAmount());
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only plan entries, so the row count equals the list size.
        return list.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class TariffPalnViewHolder extends RecyclerView.ViewHolder {
        TextView rechargeTalktime, rechargeAmount, desc, validity;

        /**
         * Looks up the four TextViews once when the row is inflated, so each bind only has to set
         * text.
         */
        public TariffPalnViewHolder(View itemView) {
            super(itemView);

            rechargeTalktime = (TextView) itemView.findViewById(R.id.talktime_amount);
            rechargeAmount = (TextView) itemView.findViewById(R.id.recharge_amount);
            desc = (TextView) itemView.findViewById(R.id.recharge_desc);
            validity = (TextView) itemView.findViewById(R.id.validity);
        }


    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

}
