/*
 * Shows one grid cell per entry of an int array, with the array length giving the item count. Each
 * bind looks up the brand and picks its filled or empty punch image for that position.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.brand.IBrandProperties;

/**
 * Fixed punch card grid: an entry of 1 is a filled punch, 0 an empty one, each shown with the
 * brand's custom punch images.
 */
public class CustomLoyaltyPunchAdaptor extends RecyclerView.Adapter<CustomLoyaltyPunchAdaptor.PunchViewHolder> {

    private Activity activity;
    /**
     * Held as given; only the value 1 counts as filled, so any other entry, such as 2 or -1, shows
     * the empty punch image.
     */
    private int[] punchCountData;

    public CustomLoyaltyPunchAdaptor(Activity activity, int[] punchCountData) {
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
        // The brand is read on every bind, so the cells always use the current brand's images.
        IBrandProperties brand = IncentivioAplication.getIncentivioAplicationInstance().getBrand();
        holder.punchImageView.setImageResource(punchCountData[position] == 1
                ? brand.getCustomeLoyaltyPunchFilledImage() : brand.getCustomLoyaltyPunchImage());
    }

    @Override
    public int getItemCount() {
        return punchCountData.length;
    }

    /**
     * Caches the image view lookup so that binding a cell needs no findViewById call.
     */
    static class PunchViewHolder extends RecyclerView.ViewHolder {

        ImageView punchImageView;

        PunchViewHolder(View itemView) {
            super(itemView);
            punchImageView = (ImageView) itemView.findViewById(R.id.loyalty_punch_grid_item_image);
        }
    }
}
