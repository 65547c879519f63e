/*
 * Builds the list rows that show the items of a past order, each with an optional image, a title
 * carrying the quantity, a price, a nested RecyclerView of option lines, and an instructions icon.
 * getView binds one OrderItem into a recycled or newly inflated row through a ViewHolder kept as
 * the view's tag. Option lines are built as markup strings: the two private helpers walk nested
 * options recursively and share the optionsTitleCounter field as the current depth, which sets the
 * indentation of each line. Taps on the instructions icon go to the listener given to the
 * constructor.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderDiscount;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Adapter over a list of OrderItem that keeps its own reference to the list, so count and item
 * lookup read that list directly instead of the superclass's storage.
 */
public class OrderHistoryItemArrayAdapter extends ArrayAdapter<OrderItem> {

    private Context context;
    /**
     * Same list passed to the super constructor; getCount and getItem both index into it.
     */
    private List<OrderItem> orderItems;
    /**
     * May be null; the instructions click handler checks it before calling.
     */
    private OrderHistoryItemAdapterListener orderHistoryItemAdapterListener;

    public interface OrderHistoryItemAdapterListener {

        /**
         * Receives the item of the row whose instructions icon was tapped; the icon is only
         * visible when that item has non-empty instructions.
         */
        void onInstructionsClicked(OrderItem orderItem);

    }

    /**
     * Passes 0 as the layout resource because getView inflates its own layout. Resets the shared
     * ImageRefreshTimeManager singleton each time an adapter is created.
     */
    OrderHistoryItemArrayAdapter(Context context, List<OrderItem> orderItems, OrderHistoryItemAdapterListener orderHistoryItemAdapterListener) {
        super(context, 0, orderItems);
        this.context = context;
        this.orderItems = orderItems;
        this.orderHistoryItemAdapterListener = orderHistoryItemAdapterListener;

        ImageRefreshTimeManager.getInstance().reset();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {

        ImageView itemImage;
        LinearLayout loadingLayout;
        AutofitTextView orderItemTitle;
        TextView orderItemPrice;
        FrameLayout imageFrameView;
        ConstraintLayout mainLayout;
        RecyclerView subItemRecyclerView;
    }

    /**
     * Returns a row for the item at position, reusing convertView when the list supplies one;
     * every item-dependent view is set on both paths so a recycled row shows no stale data.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        final OrderItem orderItem = getItem(position);

        // Fonts and caps depend only on app and brand settings, not on the item, so they are
        // applied once, when the row is inflated.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.order_history_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemImage = convertView.findViewById(R.id.item_image);
            viewHolder.loadingLayout = convertView.findViewById(R.id.loading_layout);
            viewHolder.orderItemTitle = convertView.findViewById(R.id.order_history_item_title);

            CommonUtils.setTextViewStyle(context, viewHolder.orderItemTitle, TextViewUtils.TextViewTypes.TITLE);
            viewHolder.orderItemTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

            viewHolder.orderItemPrice = convertView.findViewById(R.id.item_price);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont())
                CommonUtils.setTextViewStyle(context, viewHolder.orderItemPrice, TextViewUtils.TextViewTypes.TITLE);
            else
                CommonUtils.setTextViewStyle(context, viewHolder.orderItemPrice, TextViewUtils.TextViewTypes.PRICE);

            viewHolder.imageFrameView = convertView.findViewById(R.id.sub_item_image_frame);
            viewHolder.mainLayout = convertView.findViewById(R.id.item_main_frame);
            viewHolder.subItemRecyclerView = convertView.findViewById(R.id.rv_order_item_sub_list);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DisplayInfo displayInfo = orderItem.getDisplayInfo();

        if (displayInfo != null) {

            // Only the first small image is shown; a null or empty image list hides the whole
            // image frame.
            if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0) {

                viewHolder.imageFrameView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), viewHolder.itemImage, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Only the completion callback is overridden, so the loading layout is
                        // hidden once the bitmap has been delivered.
                        viewHolder.loadingLayout.setVisibility(View.GONE);
                    }
                });
            } else
                viewHolder.imageFrameView.setVisibility(View.GONE);

            if (displayInfo.getTitle() != null) {
                // Quantity is appended only above 1; e.g. a 60-character title with quantity 3
                // becomes its first 45 characters, then "... (3)".
                if (orderItem.getQuantity() > 1) {
                    if (displayInfo.getTitle().length() > 45)
                        viewHolder.orderItemTitle.setText(displayInfo.getTitle().substring(0, 45) + "... (" + orderItem.getQuantity() + ")");
                    else
                        viewHolder.orderItemTitle.setText(displayInfo.getTitle() + " (" + orderItem.getQuantity() + ")");
                } else
                    viewHolder.orderItemTitle.setText(displayInfo.getTitle());
            } else
                viewHolder.orderItemTitle.setText("");
        } else {
            // With no display info the image frame is hidden and the title cleared, so a recycled
            // row keeps nothing from its previous item.
            viewHolder.imageFrameView.setVisibility(View.GONE);
            viewHolder.orderItemTitle.setText("");
        }

        double orderItemPrice;
        // Prefers the pre-discount subtotal when the total exists and is positive; otherwise the
        // unit price is divided by 1000, e.g. 12500 gives 12.5.
        if (orderItem.getItemTotal() != null && orderItem.getItemTotal().getDisplayPreDiscountSubtotal() > 0)
            orderItemPrice = orderItem.getItemTotal().getDisplayPreDiscountSubtotal();
        else
            orderItemPrice = (double) orderItem.getUnitPrice() / 1000;

        // The dollar sign is fixed and the amount always has two decimals, so 12.5 becomes
        // "$12.50".
        String itemPrice = "$" + String.format(CommonUtils.getLocale(), "%.2f", orderItemPrice);

        viewHolder.orderItemPrice.setText(itemPrice);

        if (orderItem.getOptions() != null) {

            // Holds one display string per top-level option, handed to the nested RecyclerView's
            // adapter.
            List<String> subItemList = new ArrayList<>();
            for (int i = 0; i < orderItem.getOptions().size(); i++) {

                OrderSubItem orderSubItem = orderItem.getOptions().get(i);
                String orderSubItemTitle;
                // A brand flag decides whether each option line gets a leading "- ".
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isExtraSpaceRemovedFromSubItems())
                    orderSubItemTitle = orderSubItem.getDisplayInfoTitle();
                else
                    orderSubItemTitle = "- " + orderSubItem.getDisplayInfoTitle();

                String extraPriceString = "";
                // Zero or negative prices add no text; a unit price of 1500 gives " (+1.50)".
                if (orderSubItem.getUnitPrice() > 0) {
                    final double extraPrice = (double) orderSubItem.getUnitPrice() / 1000;
                    final String price = CommonUtils.getLocale("#0.00").format(extraPrice);
                    extraPriceString = " (+" + price + ")";
                }

                String discountText = "";
                // Only the first discount in the list is shown, with its applied amount divided by
                // 1000.
                if (orderSubItem.getItemDiscounts() != null && !orderSubItem.getItemDiscounts().isEmpty()) {
                    final double itemDiscount = (double) orderSubItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000;
                    final String itemDiscountStr = CommonUtils.getLocale("#0.00").format(itemDiscount);
                    discountText = context.getString(R.string.order_summery_item_options_discount_text) + " (-" + itemDiscountStr + ")";
                }

                // Begin of showing the deeper options list
                if (orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0) {

                    // Built before the discount text below; this call ends by setting
                    // optionsTitleCounter to 0, so the getSubOptionOfferText calls on the next
                    // lines indent at depth 0.
                    String nestedSubItemDetailsText = getAllSubItemOptionsText(orderSubItem.getOptions());

                    // Only the title is cut at 50 characters; price, discount and nested text are
                    // appended in full after "... ".
                    if (orderSubItemTitle.length() > 50)
                        subItemList.add(orderSubItemTitle.substring(0, 50) + "... " + extraPriceString + getSubOptionOfferText(discountText) + nestedSubItemDetailsText);
                    else
                        subItemList.add(orderSubItemTitle + " " + extraPriceString + getSubOptionOfferText(discountText) + nestedSubItemDetailsText);

                } else {

                    if (orderSubItemTitle.length() > 50)
                        subItemList.add(orderSubItemTitle.substring(0, 50) + "... " + extraPriceString + getSubOptionOfferText(discountText));
                    else
                        subItemList.add(orderSubItemTitle + " " + extraPriceString + getSubOptionOfferText(discountText));
                }

            }

            if (!subItemList.isEmpty()) {

                // Asks the parent not to intercept touches so the inner list can receive them;
                // returning false lets the RecyclerView still handle the event itself.
                viewHolder.subItemRecyclerView.setOnTouchListener((v, event) -> {

                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                });

                // A new layout manager and adapter are set on every bind, so the recycled row's
                // inner list always reflects this item.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                viewHolder.subItemRecyclerView.setLayoutManager(layoutManager);
                viewHolder.subItemRecyclerView.setItemAnimator(new DefaultItemAnimator());
                viewHolder.subItemRecyclerView.setAdapter(new OrderSubItemRecyclerViewAdaptor(context, subItemList));
            } else
                viewHolder.subItemRecyclerView.setAdapter(null);

        } else {
            // Without options the minimum height is dropped to 0 and the inner list is emptied.
            viewHolder.mainLayout.setMinHeight(0);
            viewHolder.subItemRecyclerView.setAdapter(null);
        }

        // Looked up on every bind rather than cached in the ViewHolder.
        ImageView instructionsLbl = convertView.findViewById(R.id.lbl_instructions);
        if (orderItem.getItemInstructions() != null && !orderItem.getItemInstructions().isEmpty()) {

            instructionsLbl.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and captures this row's item, so a recycled
            // row never reports the item it showed before.
            instructionsLbl.setOnClickListener(v -> {

                if (orderHistoryItemAdapterListener != null)
                    orderHistoryItemAdapterListener.onInstructionsClicked(orderItem);
            });

        } else
            instructionsLbl.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the constructor's list, so changes made to that list are seen on the next layout
        // pass.
        return orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    // Nesting level used to indent nested option lines
    private int optionsTitleCounter;

    /**
     * Turns a discount label into an indented, colored markup line; the color is the resource's
     * integer value inserted as it is.
     */
    private String getSubOptionOfferText(String discountText) {

        // An empty string means the option has no discount, and it is returned unchanged so
        // nothing is appended.
        if (discountText.isEmpty())
            return discountText;

        // Indentation is depth plus one em space, capped at five: depth 0 gives one, depth 4 or
        // more gives five.
        if (optionsTitleCounter == 0) {
            discountText = "<Br>&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountText + "</font>";
        } else if (optionsTitleCounter == 1) {
            discountText = "<Br>&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountText + "</font>";
        } else if (optionsTitleCounter == 2) {
            discountText = "<Br>&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountText + "</font>";
        } else if (optionsTitleCounter == 3) {
            discountText = "<Br>&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountText + "</font>";
        } else {
            discountText = "<Br>&emsp;&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">- " + discountText + "</font>";
        }

        return discountText;
    }

    /**
     * Flattens a list of options and all their nested options into one markup string, each option
     * on its own line under a "<br>", indented by the depth held in optionsTitleCounter.
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> options) {

        String resultOptionText = "";
        // Declared outside the loop and cleared after each option, so a price or discount never
        // carries over to the next option.
        String extraPriceStr = "";
        String discountText = "";

        for (int i = 0; i < options.size(); i++) {

            OrderSubItem orderSubItem = options.get(i);

            if (orderSubItem.getUnitPrice() > 0) {

                final double price = (double) orderSubItem.getUnitPrice() / 1000;
                final String priceStr = CommonUtils.getLocale("#0.00").format(price);
                extraPriceStr = " (+" + priceStr + ")";
            }

            if (orderSubItem.getItemDiscounts() != null && !orderSubItem.getItemDiscounts().isEmpty()) {

                final double abstdiscount = (double) orderSubItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000;
                final String stringValue = CommonUtils.getLocale("#0.00").format(abstdiscount);
                discountText = context.getString(R.string.order_summery_item_options_discount_text) + " (-" + stringValue + ")";
            }

            // Tab count is depth plus one, capped at five, matching the em-space depth used for
            // that option's discount line.
            if (optionsTitleCounter == 0) {
                resultOptionText = resultOptionText + "<br>\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + orderSubItem.getDisplayInfoTitle() + extraPriceStr + getSubOptionOfferText(discountText);
            } else if (optionsTitleCounter == 1) {
                resultOptionText = resultOptionText + "<br>\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + orderSubItem.getDisplayInfoTitle() + extraPriceStr + getSubOptionOfferText(discountText);
            } else if (optionsTitleCounter == 2) {
                resultOptionText = resultOptionText + "<br>\t\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + orderSubItem.getDisplayInfoTitle() + extraPriceStr + getSubOptionOfferText(discountText);
            } else if (optionsTitleCounter == 3) {
                resultOptionText = resultOptionText + "<br>\t\t\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + orderSubItem.getDisplayInfoTitle() + extraPriceStr + getSubOptionOfferText(discountText);
            } else {
                resultOptionText = resultOptionText + "<br>\t\t\t\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + orderSubItem.getDisplayInfoTitle() + extraPriceStr + getSubOptionOfferText(discountText);
            }

            // Without this reset an option with no price or discount would repeat the previous
            // option's values.
            extraPriceStr = "";
            discountText = "";

            if (orderSubItem.getOptions() != null && !orderSubItem.getOptions().isEmpty()) {
                // The depth is saved, raised for the children, then restored, because the nested
                // call leaves the counter at 0; e.g. at depth 1 the children indent at depth 2 and
                // the loop continues at depth 1.
                int level = optionsTitleCounter;
                optionsTitleCounter++;
                resultOptionText += getAllSubItemOptionsText(orderSubItem.getOptions());
                optionsTitleCounter = level;
            }
        }

        // Every call, nested ones included, sets the counter back to 0 on return. The calling
        // loop restores its own level after each nested call.
        optionsTitleCounter = 0;
        return resultOptionText;
    }
}
