package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * Punch grid: one cell per punch card. Each entry holds the points on that card, so a full card
 * (the brand's punch constant) gets the full punch image and a partial one the half punch image,
 * as the brand's getLoyaltyPunchImage decides.
 */
public class LoyaltyPunchAdaptor extends RecyclerView.Adapter<LoyaltyPunchAdaptor.PunchViewHolder> {

    private Activity activity;
    private int[] punchCountData;

    public LoyaltyPunchAdaptor(Activity activity, int[] punchCountData) {
        this.activity = activity;
        this.punchCountData = punchCountData;
    }

    @Override
    public PunchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.loyalty_punch_grid_item, parent, false);
        return new PunchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PunchViewHolder holder, int position) {
        holder.punchImageView.setImageResource(IncentivioAplication.getIncentivioAplicationInstance()
                .getBrand().getLoyaltyPunchImage(punchCountData[position]));
    }

    @Override
    public int getItemCount() {
        return punchCountData.length;
    }

    static class PunchViewHolder extends RecyclerView.ViewHolder {

        ImageView punchImageView;

        PunchViewHolder(View itemView) {
            super(itemView);
            punchImageView = (ImageView) itemView.findViewById(R.id.loyalty_punch_grid_item_image);
        }
    }
}
