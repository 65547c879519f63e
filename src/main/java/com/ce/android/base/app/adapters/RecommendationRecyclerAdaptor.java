/*
 * Shows a list of recommended items as RecyclerView rows, each with a title, a price, an image, a
 * quantity picker and an add button. onCreateViewHolder inflates a row and the holder looks up its
 * views once; onBindViewHolder then fills those views for one Item. Row clicks and add-button
 * clicks are passed to the caller's listener together with the picker's current value. The adapter
 * keeps the caller's list as given, so getItemCount and binding both read that same list.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class RecommendationRecyclerAdaptor extends RecyclerView.Adapter<RecommendationRecyclerAdaptor.RecommendationViewHolder> {

    private List<Item> items;
    private RecommendationItemClickListener itemClickListener;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Callbacks for a row tap and an add-button tap; quantity is whatever the row's picker shows
     * at the moment of the tap.
     */
    public interface RecommendationItemClickListener {
        void onItemClick(Item item, int quantity);

        void onItemAdd(Item item, int quantity);
    }

    /**
     * The inflater is created once here and reused for every row that onCreateViewHolder builds.
     */
    public RecommendationRecyclerAdaptor(Context context, List<Item> items, RecommendationItemClickListener itemClickListener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecommendationViewHolder holder, int position) {
        final Item item = items.get(position);

        // Only the first DisplayInfo is used, so every item is expected to have at least one.
        DisplayInfo displayInfo = item.getDisplayInfo().get(0);
        holder.itemNameTextView.setText(displayInfo.getTitle());

        String priceText = "";
        // Prices are stored in thousandths: 4500 becomes 4.5 and shows as "$4.50". A zero or
        // negative price leaves the text empty rather than showing "$0.00".
        if (item.getPrice() > 0) {
            double dPrice = (item.getPrice() / 1000.0);
            priceText = "$" + CommonUtils.getLocale("#0.00").format(dPrice);
        }
        holder.itemPriceTextView.setText(priceText);

        // A null list, an empty list, or a null or empty first URL falls back to the bundled
        // default image.
        if (displayInfo.getSmallImage() == null || displayInfo.getSmallImage().size() <= 0
                || displayInfo.getSmallImage().get(0) == null
                || displayInfo.getSmallImage().get(0).equals("")) {
            // Cancelling first stops a load started for this view's earlier item from replacing
            // the default image after the view is recycled.
            ImageLoader.getInstance().cancelDisplayTask(holder.itemImageView);
            holder.itemImageView.setImageResource(R.drawable.default_image);
            holder.itemImageView.setVisibility(View.VISIBLE);
            holder.loadingLayout.setVisibility(View.GONE);
        } else {
            holder.itemImageView.setTag(holder);
            // The image stays invisible, with the loading layout showing, until the loader reports
            // completion.
            holder.itemImageView.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), holder.itemImageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    holder.itemImageView.setVisibility(View.VISIBLE);
                    holder.loadingLayout.setVisibility(View.GONE);
                }
            });
        }

        // The picker is shown only when the app config allows it and the item's limit is not
        // exactly 1.
        if (!AppConfigs.hideQtyPicker()) {
            if (item.getMaxItemSelections() == 1) {
                holder.horizontalNumberPickerLayout.setVisibility(View.GONE);
            } else {
                holder.horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.horizontalNumberPickerLayout.setVisibility(View.GONE);
        }

        // A limit above 1 becomes the picker's maximum, for example 3 gives a range of 1 to 3. A
        // limit of 1 or less uses a maximum of 100.
        if (item.getMaxItemSelections() > 1) {
            holder.horizontalNumberPicker.setMaxValue(item.getMaxItemSelections());
        } else {
            holder.horizontalNumberPicker.setMaxValue(100);
        }
        holder.horizontalNumberPicker.setMinValue(1);
        // Resetting to 1 on every bind keeps a recycled row from carrying over the quantity chosen
        // on another item.
        holder.horizontalNumberPicker.setValue(1);

        // The listener captures this bind's item but reads the picker value only when tapped, so
        // it reports the quantity chosen after binding.
        holder.addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemAdd(item, holder.horizontalNumberPicker.getValue());
            }
        });

        // Tapping anywhere on the row reports the same item and picker value as the add button.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(item, holder.horizontalNumberPicker.getValue());
            }
        });
    }

    @Override
    public RecommendationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = layoutInflater.inflate(R.layout.recommendation_item, parent, false);
        return new RecommendationViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder is an inner class so it can use the adapter's context to style the title and
     * price text.
     */
    class RecommendationViewHolder extends RecyclerView.ViewHolder {

        LinearLayout loadingLayout;
        LinearLayout rootLayout;
        ImageView itemImageView;
        TextView itemNameTextView;
        TextView itemPriceTextView;
        Button addItemButton;
        HorizontalNumberPicker horizontalNumberPicker;
        LinearLayout horizontalNumberPickerLayout;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            itemNameTextView = (TextView) itemView.findViewById(R.id.item_title_text_view);
            CommonUtils.setTextViewStyle(context, itemNameTextView, TextViewUtils.TextViewTypes.TITLE);
            itemPriceTextView = (TextView) itemView.findViewById(R.id.item_price_text_view);
            CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
            addItemButton = (Button) itemView.findViewById(R.id.item_add_button);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.item_block_loading_layout);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.item_root_view);
            horizontalNumberPicker = (HorizontalNumberPicker) itemView.findViewById(R.id.item_quantity_picker);
            horizontalNumberPickerLayout = (LinearLayout) itemView.findViewById(R.id.item_quantity_picker_layout);
            itemImageView = (ImageView) itemView.findViewById(R.id.item_image_view);
        }
    }
}
