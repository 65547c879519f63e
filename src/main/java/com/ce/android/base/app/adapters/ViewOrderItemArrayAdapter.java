/*
 * Binds each cart order item to a list row and shows its title, small image, price, quantity,
 * first item discount and a nested list of option rows. getView either reuses the recycled row or
 * inflates one of two layouts chosen by the app theme, fills the row's views, and sends delete,
 * edit and instructions taps to an optional listener. Option text is built as HTML by the
 * recursive getAllSubItemOptionsText. That method shares the optionsTitleCounter field with
 * getSubOptionOfferText to pick each line's indent. Every money amount from the domain objects is
 * divided by 1000 before it is formatted.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Row views are rebuilt on every bind, so any state a recycled row carried from an earlier item
 * must be overwritten or cleared here.
 */
public class ViewOrderItemArrayAdapter extends ArrayAdapter<OrderItem> {

    private Context context;
    private List<OrderItem> orderItems;

    private ViewOrderItemAdapterListener viewOrderItemAdapterListener = null;

    /**
     * Nesting depth of the option line being written, 0 for the direct children of a top-level
     * option. Depth 4 and deeper all share the five-step indent.
     */
    private int optionsTitleCounter;


    /**
     * The adapter keeps its own reference to the list it hands to ArrayAdapter, and getCount and
     * getItem read that reference directly.
     */
    public ViewOrderItemArrayAdapter(Context context, List<OrderItem> data) {
        super(context, 0, data);
        this.context = context;
        this.orderItems = data;
        ImageRefreshTimeManager.getInstance().reset();
    }

    /**
     * The listener may stay null, and every click handler checks for null, so taps do nothing
     * until a listener is set.
     */
    public void setViewOrderItemAdapterListener(ViewOrderItemAdapterListener viewOrderItemAdapterListener) {
        this.viewOrderItemAdapterListener = viewOrderItemAdapterListener;
    }

    @Override
    public int getCount() {
        return this.orderItems.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return this.orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when items are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final OrderItem orderItem = getItem(position);

        View globalTemplleteRowView = convertView;
        if (globalTemplleteRowView == null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                globalTemplleteRowView = LayoutInflater.from(context).inflate(R.layout.order_cart_order_item_card, parent, false);
            } else {
                globalTemplleteRowView = LayoutInflater.from(context).inflate(R.layout.order_cart_order_item, parent, false);
            }
        }
        ImageView image = (ImageView) globalTemplleteRowView.findViewById(R.id.item_image);
        View divider = (View) globalTemplleteRowView.findViewById(R.id.divider);
        RelativeLayout applied_offer_layout = (RelativeLayout) globalTemplleteRowView.findViewById(R.id.applied_offer_layout);
        TextView applied_offer_item_title = (TextView) globalTemplleteRowView.findViewById(R.id.applied_offer_item_title);
        CommonUtils.setTextViewStyle(context, applied_offer_item_title, TextViewUtils.TextViewTypes.LABELS);
        TextView reduced_price = (TextView) globalTemplleteRowView.findViewById(R.id.reduced_price);
        CommonUtils.setTextViewStyle(context, reduced_price, TextViewUtils.TextViewTypes.PRICE);

        // Only the first discount is shown, and it is shown only when that entry is non-null. For
        // example, an appliedDiscount of 2500 becomes 2.5 and is shown as "($2.50)" with the #0.00
        // pattern.
        if (orderItem.getItemDiscounts() != null && !orderItem.getItemDiscounts().isEmpty() && orderItem.getItemDiscounts().get(0) != null) {
            applied_offer_item_title.setText(orderItem.getItemDiscounts().get(0).getDescription());
            double price = orderItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000d;
            reduced_price.setText("($" + CommonUtils.getLocale("#0.00").format(price) + ")");
            applied_offer_layout.setVisibility(View.VISIBLE);
            // The divider and the offer block are mutually exclusive, so a recycled row always
            // gets one of them reset.
            divider.setVisibility(View.GONE);
        } else {
            applied_offer_layout.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }
        // hasImage is read at the end of the method to decide whether the options scroll view is
        // hidden for items with no options.
        boolean hasImage = false;
        DisplayInfo displayInfo = orderItem.getDisplayInfo();
        if (displayInfo != null && displayInfo.getSmallImage() != null
                && displayInfo.getSmallImage().size() > 0
                && displayInfo.getSmallImage().get(0) != null) {
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), image);
            hasImage = true;
        } else {
            // The image is hidden when no small image exists and shown again above when one does.
            image.setVisibility(View.GONE);
            hasImage = false;
        }
        TextView orderItemHeader = (TextView) globalTemplleteRowView.findViewById(R.id.order_cart_order_item_title);
        CommonUtils.setTextViewStyle(context, orderItemHeader, TextViewUtils.TextViewTypes.TITLE);
        orderItemHeader.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        // An item without display info shows no title, as it shows no image above.
        orderItemHeader.setText(displayInfo != null ? displayInfo.getTitle() : null);
        LinearLayout subItemList = (LinearLayout) globalTemplleteRowView.findViewById(R.id.order_item_sub_list);
        subItemList.removeAllViews();
        TextView orderItemPrice = (TextView) globalTemplleteRowView.findViewById(R.id.item_price);
        // Uses the pre-discount subtotal when itemTotal exists and the subtotal is positive, and
        // otherwise falls back to unitPrice. For example, a subtotal of 0 with a unitPrice of 4990
        // gives 4.99 and the text "$4.99".
        double unitPrice = orderItem.getItemTotal() != null && orderItem.getItemTotal().getPreDiscountSubtotal() > 0 ? orderItem.getItemTotal().getPreDiscountSubtotal() : orderItem.getUnitPrice();
        unitPrice /= 1000d;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTitleFontUsedForCheckOutPriceFont()) {
            CommonUtils.setTextViewStyle(context, orderItemPrice, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(context, orderItemPrice, TextViewUtils.TextViewTypes.PRICE);
        }
        orderItemPrice.setText("$" + String.format(CommonUtils.getLocale(), "%.2f", unitPrice));
        TextView lblQuantity = (TextView) globalTemplleteRowView.findViewById(R.id.lbl_quantity);
        lblQuantity.setText(String.valueOf(orderItem.getQuantity()));
        // The accessibility text is the string resource followed directly by the quantity, with no
        // separator added here.
        lblQuantity.setContentDescription(context.getString(R.string.accessibility_order_item_detail_current_quantity) + orderItem.getQuantity());
        ImageView imgRemove = (ImageView) globalTemplleteRowView.findViewById(R.id.img_remove);
        // The listeners are reassigned on every bind, so a recycled row reports the item at its
        // current position; orderItem is final so the anonymous classes can capture it.
        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOrderItemAdapterListener != null) {
                    viewOrderItemAdapterListener.onDeleteButtonClicked(orderItem);
                }
            }
        });

        TextView lblEditText = (TextView) globalTemplleteRowView.findViewById(R.id.lbl_edit);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(context, lblEditText, TextViewUtils.TextViewTypes.TITLE);
        } else {
            CommonUtils.setTextViewStyle(context, lblEditText, TextViewUtils.TextViewTypes.LABELS);
        }

        lblEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewOrderItemAdapterListener != null) {
                    viewOrderItemAdapterListener.onEditButtonClicked(orderItem);
                }
            }
        });
        final ImageView lblInstructionsImage = (ImageView) globalTemplleteRowView.findViewById(R.id.lbl_instructions_image);
        // Only the icon's visibility depends on the config; its click listener is attached either
        // way.
        if (AppConfigs.showItemInstructions()) {
            lblInstructionsImage.setVisibility(View.VISIBLE);
        } else {
            lblInstructionsImage.setVisibility(View.GONE);
        }
        lblInstructionsImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewOrderItemAdapterListener != null) {
                    viewOrderItemAdapterListener.onInstructionsClicked(orderItem);
                }
            }
        });

        ScrollView orderItemSubScrollView = (ScrollView) globalTemplleteRowView.findViewById(R.id.order_item_sub_scroll_view);

        // A non-null options list makes the scroll view visible even when the list is empty.
        if (orderItem.getOptions() != null) {
            orderItemSubScrollView.setVisibility(View.VISIBLE);
            // The cast requires getOptions to return an ArrayList at run time; any other List type
            // throws ClassCastException here.
            ArrayList<OrderSubItem> subItems = (ArrayList<OrderSubItem>) orderItem.getOptions();
            int orderSubItemSize = subItems.size();
            if (orderSubItemSize > 0) {
                // The touch handler returns false so the scroll view still handles the gesture
                // itself, while the parent list is told not to take it over.
                orderItemSubScrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Disallow the touch request for parent scroll on touch of child view
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
            }
            for (int i = 0; i < orderSubItemSize; i++) {
                OrderSubItem subItem = subItems.get(i);
                String subItemTitle = "";
                // The brand flag decides whether the "- " prefix is dropped from option titles.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isExtraSpaceRemovedFromSubItems()) {
                    subItemTitle = subItem.getDisplayInfoTitle();
                } else {
                    subItemTitle = "- " + subItem.getDisplayInfoTitle();
                }

                String price = "";
                String offerPrice = "";
                // Free options show no price. For example, a unitPrice of 750 becomes " (+0.75)".
                if (subItem.getUnitPrice() > 0) {
                    double subItemPrice = subItem.getUnitPrice() / 1000d;
                    price = " (+" + CommonUtils.getLocale("#0.00").format(subItemPrice) + ")";
                }

                // Only the first discount of the option is used, and its text is formatted by
                // getSubOptionOfferText at the current depth.
                if (subItem.getItemDiscounts() != null && !subItem.getItemDiscounts().isEmpty()) {
                    double subItemPrice = subItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000d;
                    String fmtAmt = CommonUtils.getLocale("#0.00").format(subItemPrice);
                    offerPrice = context.getString(R.string.order_summery_item_options_discount_text) + " (-" + fmtAmt + ")";
                }

                if (subItem.getOptions() != null && subItem.getOptions().size() > 0) {
                    // The nested text is built before getSubOptionOfferText runs on the line below
                    // it. getAllSubItemOptionsText ends with the depth at 0, so this option's own
                    // offer line gets the depth-0 indent.
                    String subOptionItemString = getAllSubItemOptionsText(subItem.getOptions());
                    final TextView subItemTV = new TextView(context);
                    subItemTV.setEllipsize(TextUtils.TruncateAt.END);
                    subItemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.view_cart_item_toppings_text_size));
                    subItemTV.setTextColor(context.getResources().getColor(R.color.sub_text_color));
                    CommonUtils.setTextViewStyle(context, subItemTV, TextViewUtils.TextViewTypes.LABELS);
                    // Option rows are appended to subItemList each time a row is bound; the list is
                    // cleared above, so a recycled row does not keep rows from its earlier item.
                    subItemList.addView(subItemTV);
                    // Titles over 50 characters are cut to their first 50 characters and "... " is
                    // appended. A 60-character title keeps 50 of its characters, and the price and
                    // offer text follow the cut.
                    if (subItemTitle.length() > 50) {
                        // Html.fromHtml turns the <br> and &emsp; markup in the joined string into
                        // line breaks and em spaces.
                        subItemTV.setText(Html.fromHtml(subItemTitle.substring(0, 50) + "... " + price + getSubOptionOfferText(offerPrice) + subOptionItemString));
                    } else {
                        subItemTV.setText(Html.fromHtml(subItemTitle + " " + price + getSubOptionOfferText(offerPrice) + subOptionItemString));
                    }
                } else {
                    // Options without children use the SHORT_DESCRIPTION style, while options with
                    // children use LABELS.
                    final TextView subItemTV = new TextView(context);
                    subItemTV.setEllipsize(TextUtils.TruncateAt.END);
                    subItemTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.view_cart_item_toppings_text_size));
                    if (subItemTitle.length() > 50) {
                        subItemTV.setText(Html.fromHtml(subItemTitle.substring(0, 50) + "... " + price + getSubOptionOfferText(offerPrice)));
                    } else {
                        subItemTV.setText(Html.fromHtml(subItemTitle + " " + price + getSubOptionOfferText(offerPrice)));
                    }
                    subItemTV.setTextColor(context.getResources().getColor(R.color.sub_text_color));
                    CommonUtils.setTextViewStyle(context, subItemTV, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    subItemList.addView(subItemTV);
                }

            }
        } else {
            // With no options list, the scroll view is hidden only when there is no image and the
            // FlyPie UI is off. Otherwise it keeps whatever visibility the recycled row already
            // had, and its option rows were already cleared above.
            if (!hasImage && !IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled())
                orderItemSubScrollView.setVisibility(View.GONE);
        }
        return globalTemplleteRowView;
    }

    /**
     * An empty offer string is returned unchanged, so options without a discount add nothing.
     * Otherwise the offer starts on a new line, indented by depth plus one em space up to five,
     * and is wrapped in a font tag whose color is the resource's int value written in decimal.
     */
    private String getSubOptionOfferText(String offerPrice) {
        if (offerPrice.isEmpty()) {
            return offerPrice;
        }
        if (optionsTitleCounter == 0) {
            return "<Br>" + "&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">" + "- " + offerPrice + "</font>";
        } else if (optionsTitleCounter == 1) {
            return "<Br>" + "&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">" + "- " + offerPrice + "</font>";
        } else if (optionsTitleCounter == 2) {
            return "<Br>" + "&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">" + "- " + offerPrice + "</font>";
        } else if (optionsTitleCounter == 3) {
            return "<Br>" + "&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">" + "- " + offerPrice + "</font>";
        } else {
            return "<Br>" + "&emsp;&emsp;&emsp;&emsp;&emsp;<font color=" + context.getResources().getColor(R.color.applied_offer_color) + ">" + "- " + offerPrice + "</font>";
        }
    }

    /**
     * Returns one "<br>"-prefixed line for each option, made of depth-plus-one tab characters
     * (capped at five), the prefix symbol, the title, the price and the offer text, with each
     * option's children written directly after it. For example, option A with child B gives A's
     * line with one tab, then B's line with two tabs, and the depth is back at 0 when the call
     * returns.
     */
    private String getAllSubItemOptionsText(List<OrderSubItem> selection) {
        String strOrderSubItemsValue = "";
        // The depth is saved because the nested call ends by setting the shared counter to 0.
        // Without this copy, the siblings after a nested group would lose their indent.
        int depth = optionsTitleCounter;
        for (int i = 0; i < selection.size(); i++) {
            String price = "";
            String offerPrice = "";
            OrderSubItem newSubItem = selection.get(i);
            // The pricing and discount text follow the same rules as the top-level options in
            // getView.
            if (newSubItem.getUnitPrice() > 0) {
                double newSubItemPrice = newSubItem.getUnitPrice() / 1000d;
                price = " (+" + CommonUtils.getLocale("#0.00").format(newSubItemPrice) + ")";
            }
            if (newSubItem.getItemDiscounts() != null && !newSubItem.getItemDiscounts().isEmpty()) {
                double subItemPrice = newSubItem.getItemDiscounts().get(0).getAppliedDiscount() / 1000d;
                String fmtAmt = CommonUtils.getLocale("#0.00").format(subItemPrice);
                offerPrice = context.getString(R.string.order_summery_item_options_discount_text) + " (-" + fmtAmt + ")";
            }
            if (optionsTitleCounter == 0) {
                strOrderSubItemsValue = strOrderSubItemsValue + "<br>" + "\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + newSubItem.getDisplayInfoTitle() + price + getSubOptionOfferText(offerPrice);
            } else if (optionsTitleCounter == 1) {
                strOrderSubItemsValue = strOrderSubItemsValue + "<br>" + "\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + newSubItem.getDisplayInfoTitle() + price + getSubOptionOfferText(offerPrice);
            } else if (optionsTitleCounter == 2) {
                strOrderSubItemsValue = strOrderSubItemsValue + "<br>" + "\t\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + newSubItem.getDisplayInfoTitle() + price + getSubOptionOfferText(offerPrice);
            } else if (optionsTitleCounter == 3) {
                strOrderSubItemsValue = strOrderSubItemsValue + "<br>" + "\t\t\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + newSubItem.getDisplayInfoTitle() + price + getSubOptionOfferText(offerPrice);
            } else {
                strOrderSubItemsValue = strOrderSubItemsValue + "<br>" + "\t\t\t\t\t " + context.getString(R.string.order_summery_option_item_prfix_symbol) + " " + newSubItem.getDisplayInfoTitle() + price + getSubOptionOfferText(offerPrice);
            }
            if (newSubItem.getOptions() != null && !newSubItem.getOptions().isEmpty()) {
                // Depth is raised before recursing into a child's options, and the recursive call
                // picks it up to choose the indent; it is restored to this level on return.
                optionsTitleCounter++;
                strOrderSubItemsValue = strOrderSubItemsValue + getAllSubItemOptionsText(newSubItem.getOptions());
                optionsTitleCounter = depth;
            }
        }
        // Resets the shared depth after the loop; nested calls also reach this line, and the
        // calling level restores its own depth right after each nested group returns.
        optionsTitleCounter = 0;
        return strOrderSubItemsValue;
    }

    /**
     * Each callback receives the OrderItem that was bound to the row whose control was tapped.
     */
    public interface ViewOrderItemAdapterListener {
        void onDeleteButtonClicked(OrderItem orderItem);

        void onEditButtonClicked(OrderItem orderItem);

        void onInstructionsClicked(OrderItem orderItem);
    }

}
