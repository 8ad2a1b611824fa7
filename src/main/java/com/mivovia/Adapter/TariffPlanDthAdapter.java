/*
 * Lists DTH tariff plans in a RecyclerView and reports the recharge amount of a tapped plan to the
 * TariffPlanDTHFragment listener passed to the constructor. Each plan row shows amount,
 * description and validity; a position beyond the list maps to a progress-bar row instead. The
 * caller's list is held by reference and read by every adapter callback. The load-more listener
 * and loading flag are set from outside through setOnLoadMoreListener and setLoaded.
 */
package com.mivovia.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivovia.Fragments.TariffPlanDTHFragment;
import com.mivovia.Models.TariffPlanList;
import com.mivovia.R;
import com.mivovia.Utils.OnLoadMoreListener;

import java.util.List;

public class TariffPlanDthAdapter extends RecyclerView.Adapter {
    List<TariffPlanList> list;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private boolean Prog;
    private int visibleThreshold = 5;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private TariffPlanDTHFragment.OnTariffPlanSelectedListener tariffPlanSelectedListener;

    /**
     * Keeps the caller's list rather than copying it, so the adapter shows whatever the list holds
     * when RecyclerView next asks.
     */
    public TariffPlanDthAdapter(List<TariffPlanList> Users, RecyclerView view, TariffPlanDTHFragment.OnTariffPlanSelectedListener listener) {
        list = Users;
        tariffPlanSelectedListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares position with the list size: for five plans, positions 0 to 4 map to VIEW_ITEM
        // and position 5 to VIEW_PROG.
        return list.size() > position ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_ITEM) {
            // Plan rows inflate dth_tariff_plan_layout, from which the holder reads three
            // TextViews.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dth_tariff_plan_layout, parent, false);

            vh = new TariffPalnViewHolder(v);
        } else if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);

            vh = new ProgressViewHolder(v);
        }
        // Null is returned for any view type other than the two codes.
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.getAdapterPosition();
        // Amount and validity are shown after a space; the long description is set as it comes.
        if (holder instanceof TariffPalnViewHolder) {

            ((TariffPalnViewHolder) holder).rechargeAmount.setText(" " + list.get(position).getRechargeAmount());
            ((TariffPalnViewHolder) holder).desc.setText(list.get(position).getRechargeLongDesc());
            ((TariffPalnViewHolder) holder).validity.setText(" " + list.get(position).getRechargeValidity());

            ((TariffPalnViewHolder) holder).rechargeAmount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the plan at the position captured when this row was bound and
                    // passes on its recharge amount only.
                    tariffPlanSelectedListener.onTariffPlanSelected(list.get(position).getRechargeAmount());
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows at all, not even a
        // progress row.
        return list.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class TariffPalnViewHolder extends RecyclerView.ViewHolder {
        TextView rechargeAmount, desc, validity;

        /**
         * Resolves the three TextViews once per inflated view, so binding does not search the
         * layout again.
         */
        public TariffPalnViewHolder(View itemView) {
            super(itemView);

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
