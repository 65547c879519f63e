package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomOrderHistoryTwoColTableRow;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.CustomOrderHistoryTwoColTableRowOffer;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.CopyOrderListener;
import com.ce.sdk.services.order.CopyOrderService;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class OrdersHistoryArrayAdaptor extends BaseExpandableListAdapter {

    /**
     * Activity used for inflating, resources, dialogs and onBackPressed in the dialog callback.
     */
    private Activity context;

    /**
     * Orders backing the groups; group position n maps directly to element n.
     */
    private List<Order> expandableListDetail;

    private LayoutInflater layoutInflater;

    /**
     * Id of the order being copied, set by the reorder click so the service-connected callback can
     * start the copy again after binding.
     */
    private String orderId = "";

    /**
     * Group position of the last reorder tap, passed back in onReorderButtonClicked on success and
     * on SHOW_LOCATIONS.
     */
    private int position = 0;

    /**
     * Order whose reorder was last tapped; only the SHOW_LOCATIONS dialog path hands it back,
     * while success hands back the copied order from the service.
     */
    private Order selectedOrder;

    /**
     * Non-null only while a dialog made by showProgressDialog is on screen; the null check there
     * keeps a second copyOrder call from opening another one.
     */
    private ProgressDialog progressDialog = null;

    private CopyOrderService copyOrderService = null;

    private OrderHistoryAdaptorListener orderHistoryAdaptorListener = null;

    private OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener;

    /**
     * Handles buttons on the alert dialogs shown after a failed copy or when there is no
     * connection, each one first clearing the progress dialog.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent inEvent, CustomAlertDialog.CustomAlertDialogType inDialogType) {
            switch (inEvent) {
                // OK and DISMISS both leave the screen via onBackPressed after the progress dialog
                // is gone.
                case OK:
                    stopProgressDialog();
                    context.onBackPressed();
                    break;
                case DISMISS:
                    stopProgressDialog();
                    context.onBackPressed();
                    break;
                // RETRY only closes the progress dialog and stays on the screen; a retry needs
                // another reorder tap.
                case RETRY:
                    stopProgressDialog();
                    break;
                // SHOW_LOCATIONS reports the stored order with isError true, so the listener can
                // tell this path from a successful copy.
                case SHOW_LOCATIONS:
                    if (orderHistoryAdaptorListener != null) {
                        orderHistoryAdaptorListener.onReorderButtonClicked(position, selectedOrder, true);
                    }
                    break;
            }
        }
    };

    /**
     * Gets the result of CopyOrderService.copyOrder; it is set on the service before each copy
     * call in copyOrder and in the service-connected callback.
     */
    private CopyOrderListener copyOrderListener = new CopyOrderListener() {

        @Override
        public void onCopyOrderRequestServiceSuccess(Order inOrder) {
            stopProgressDialog();
            if (orderHistoryAdaptorListener != null) {
                orderHistoryAdaptorListener.onReorderButtonClicked(position, inOrder, false);
            }
        }

        @Override
        public void onCopyOrderRequestServiceError(IncentivioException inException) {

            // A 404 status gets the item-not-available alert; any other error, or a null
            // exception, gets the generic error alert.
            if (inException != null && inException.getStatusCode() == 404) {
                CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_ITEM_ERROR,
                        context.getResources().getString(R.string.item_not_available_message));
            } else {
                CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
            stopProgressDialog();
        }
    };

    /**
     * Registered on the ServiceConnectionsHolder singleton from getGroupView, so the adapter hears
     * binding results once a header row has been drawn.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceNumber) {

            // Only service number 21 is handled; copyOrder binds the same number when the service
            // is not connected, so this branch finishes a reorder that was waiting on the binding.
            switch (serviceNumber) {
                // copy order service
                case 21:
                    copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();
                    if (copyOrderService != null) {
                        copyOrderService.setCopyOrderListener(copyOrderListener);
                        // Runs copyOrder again with the stored orderId; that call reopens no
                        // progress dialog because the first one is still held in progressDialog.
                        copyOrder(orderId);
                    }
                    break;
            }

        }

        @Override
        public void onServiceDisconnected(int serviceNumber) {

        }
    };

    /**
     * Takes the host activity, the orders to show and the listener passed on to each per-order
     * item adapter; the inflater comes from the activity's system services.
     */
    public OrdersHistoryArrayAdaptor(Activity context, List<Order> expandableListDetail, OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener inOrderHistoryItemAdapterListener) {
        this.context = context;
        this.expandableListDetail = expandableListDetail;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.orderHistoryItemAdapterListener = inOrderHistoryItemAdapterListener;

    }

    public void setOrderHistoryAdaptorListener(OrderHistoryAdaptorListener inOrderHistoryAdaptorListener) {
        this.orderHistoryAdaptorListener = inOrderHistoryAdaptorListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return expandableListDetail.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View finalConvertView = convertView;

        // Views are looked up and styled only when a layout is inflated; a recycled view brings
        // its holder back through the tag.
        if (finalConvertView == null) {

            // The brand's app theme chooses the layout; with theme CARD the card layout is used,
            // otherwise the plain one, and both must contain the same view ids.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                finalConvertView = layoutInflater.inflate(R.layout.order_history_exp_child_card, null);
            } else {
                finalConvertView = layoutInflater.inflate(R.layout.order_history_exp_child, null);
            }

            // This is for children view.

            ViewHolder holder = new ViewHolder();

            holder.orderItemsView = (LinearLayout) finalConvertView.findViewById(R.id.order_item_view);
            holder.orderSummary = (LinearLayout) finalConvertView.findViewById(R.id.order_summary);
            holder.paymentSummary = (LinearLayout) finalConvertView.findViewById(R.id.order_payment);
            holder.callButton = (Button) finalConvertView.findViewById(R.id.order_history_call_button);


            holder.imHereButtonRootLayout = (FrameLayout) finalConvertView.findViewById(R.id.imHereButtonRootLayout);
            holder.imHereButtonLayout = (LinearLayout) finalConvertView.findViewById(R.id.imHereButtonLayout);
            holder.imHereButton = (Button) finalConvertView.findViewById(R.id.order_history_im_here);
            CommonUtils.setTextViewStyle(context, holder.imHereButton, TextViewUtils.TextViewTypes.BUTTON);

            // When the brand hides the call-store option the call button is removed from the
            // layout once and stays gone for this view's reuse.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCallStoreVisible()) {
                holder.callButton.setVisibility(View.GONE);
            }

            CommonUtils.setTextViewStyle(context, holder.callButton, TextViewUtils.TextViewTypes.BUTTON);

            holder.reorderButton = (Button) finalConvertView.findViewById(R.id.order_history_reorder_button);
            CommonUtils.setTextViewStyle(context, holder.reorderButton, TextViewUtils.TextViewTypes.BUTTON);

            finalConvertView.setTag(holder);

        }

        final Order order = expandableListDetail.get(groupPosition);

        final ViewHolder finalHolder = (ViewHolder) finalConvertView.getTag();

        // Visibility is set in both branches because a recycled view may still show the button
        // from an earlier order.
        if (order.isDisplayImHereButton()) {
            finalHolder.imHereButtonRootLayout.setVisibility(View.VISIBLE);
            finalHolder.imHereButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lets the listener act on the button container first, then asks it to mark
                    // this order's id.
                    orderHistoryAdaptorListener.onimHereButtonRootLayout(finalHolder.imHereButtonRootLayout);
                    orderHistoryAdaptorListener.onMarkImHere(order.getOrderId());
                }
            });
            //blinking
            finalHolder.imHereButtonLayout.startAnimation(CommonUtils.getButtonBlinkAnimation());
        } else {
            finalHolder.imHereButtonRootLayout.setVisibility(View.GONE);
        }

        // Without this clear, each rebind of a recycled view would append another set of summary
        // rows.
        finalHolder.orderSummary.removeAllViews();

        OrderTotal orderTotal = order.getOrderTotal();

        // Taxes and charges use this pattern formatter, while subtotal, tip, discount and total
        // use String.format with two decimals; both give 4.5 as "4.50".
        NumberFormat formatter = CommonUtils.getLocale("#0.00");

        if (orderTotal != null) {

            CustomOrderHistoryTwoColTableRow row = new CustomOrderHistoryTwoColTableRow(context);
            row.addRow(context.getString(R.string.text_subtotal), String.format(CommonUtils.getLocale(), "%.2f", orderTotal.getDisplaySubtotal()));
            finalHolder.orderSummary.addView(row);

            // Indented layout params for tax, charge and tip rows; subtotal, discount and total
            // rows are added without them.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(CommonUtils.dpToPx(10, context), 0, 0, 0);
            // Makes the charges heading appear once, before the first tax or charge row; with two
            // taxes and one charge the summary gets the subtotal, one heading, then three indented
            // rows.
            boolean isChargesAdded = false;

            if (orderTotal.getTaxSummary() != null) {
                for (Tax tax : orderTotal.getTaxSummary().getTaxes()) {

                    CustomOrderHistoryTwoColTableRow row1 = new CustomOrderHistoryTwoColTableRow(context);
                    row1.addRow(tax.getTaxDescription(), formatter.format(tax.getDisplayTaxAmountApplied()));
                    if (!isChargesAdded) {
                        addChargersText(finalHolder);
                    }
                    isChargesAdded = true;
                    finalHolder.orderSummary.addView(row1, layoutParams);
                }
            }
            if (orderTotal.getChargeSummary() != null) {
                for (Charge charge : orderTotal.getChargeSummary().getCharges()) {

                    CustomOrderHistoryTwoColTableRow row1 = new CustomOrderHistoryTwoColTableRow(context);
                    row1.addRow(charge.getChargeDescription(), formatter.format(charge.getDisplayChargeApplied()));
                    if (!isChargesAdded) {
                        addChargersText(finalHolder);
                    }
                    isChargesAdded = true;
                    finalHolder.orderSummary.addView(row1, layoutParams);

                }
            }
            // The tip row is built every time but added only for a positive amount; 0.00 shows no
            // tip line.
            double tipAmount = orderTotal.getDisplayGratuity();
            CustomOrderHistoryTwoColTableRow rowTip = new CustomOrderHistoryTwoColTableRow(context);
            rowTip.addRow(context.getString(R.string.order_cart_tip_label_text), String.format(CommonUtils.getLocale(), "%.2f", tipAmount));

            if (tipAmount > 0) {
                finalHolder.orderSummary.addView(rowTip, layoutParams);
            }

            // Discount follows the same rule as tip: only an amount above zero adds the offer row.
            double DiscountAmount = orderTotal.getDisplayTotalDiscountApplied();
            CustomOrderHistoryTwoColTableRowOffer rowDiscount = new CustomOrderHistoryTwoColTableRowOffer(context);
            rowDiscount.addRow(context.getString(R.string.order_cart_offer_label_text), String.format(CommonUtils.getLocale(), "%.2f", DiscountAmount));

            if (DiscountAmount > 0) {
                finalHolder.orderSummary.addView(rowDiscount);
            }

            CustomOrderHistoryTwoColTableRow row2 = new CustomOrderHistoryTwoColTableRow(context);
            row2.addRow(context.getString(R.string.text_ordertotal), String.format(CommonUtils.getLocale(), "%.2f", orderTotal.getDisplayTotal()));
            finalHolder.orderSummary.addView(row2);

            // The order-id block is shown only when the brand enables it and the order has a
            // number; with the brand flag off its visibility is not changed here.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderIdShowInHistory()) {
                finalHolder.orderIdHolder = (View) finalConvertView.findViewById(R.id.order_id_block);


                if (order.getOrderNumber() != null) {
                    finalHolder.orderIdHolder.setVisibility(View.VISIBLE);


                    finalHolder.orderIdCaptionTextView = finalConvertView.findViewById(R.id.order_id_label);
                    if (finalHolder.orderIdCaptionTextView != null) {
                        // Caption style depends on the FlyPie UI flag: LABELS when off,
                        // PAST_ORDER_HEADER when on; the store-name and time captions below follow
                        // the same rule.
                        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                            CommonUtils.setTextViewStyle(context, finalHolder.orderIdCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                        } else {
                            CommonUtils.setTextViewStyle(context, finalHolder.orderIdCaptionTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
                        }
                    }

                    finalHolder.orderIdTextView = finalConvertView.findViewById(R.id.order_id_text);
                    if (finalHolder.orderIdTextView != null) {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderIdTextView, TextViewUtils.TextViewTypes.PRICE);
                        finalHolder.orderIdTextView.setText(order.getOrderNumber());
                    }
                } else {
                    finalHolder.orderIdHolder.setVisibility(View.GONE);
                }
            }

            finalHolder.orderOptionInfoTextView = finalConvertView.findViewById(R.id.order_option_info);
            // Instructions show only when non-null and non-empty; otherwise the view is hidden so
            // a recycled row does not keep old text.
            if (order.getOrderOptionInstructions() != null && !order.getOrderOptionInstructions().isEmpty()) {
                if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                    CommonUtils.setTextViewStyle(context, finalHolder.orderOptionInfoTextView, TextViewUtils.TextViewTypes.LABELS);
                } else {
                    CommonUtils.setTextViewStyle(context, finalHolder.orderOptionInfoTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
                }

                finalHolder.orderOptionInfoTextView.setText(order.getOrderOptionInstructions());
                finalHolder.orderOptionInfoTextView.setVisibility(View.VISIBLE);

            } else {
                finalHolder.orderOptionInfoTextView.setVisibility(View.GONE);
            }

            finalHolder.storeNameHolder = (View) finalConvertView.findViewById(R.id.store_name_block);

            // Store name needs both the brand flag and a location name; either one missing hides
            // the block.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameShowInHistory()) {
                // only display store name when it exists
                if (order.getLocationName() != null) {
                    finalHolder.storeNameHolder.setVisibility(View.VISIBLE);
                    finalHolder.storeNameCaptionTextView = (TextView) finalConvertView.findViewById(R.id.store_name_label);

                    if (finalHolder.storeNameCaptionTextView != null) {
                        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                        } else {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameCaptionTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
                        }
                    }

                    finalHolder.storeNameTextView = (TextView) finalConvertView.findViewById(R.id.store_name);
                    // Puts back the tag that already holds this holder, so the holder is
                    // unchanged.
                    finalConvertView.setTag(finalHolder);

                    if (finalHolder.storeNameTextView != null) {
                        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameTextView, TextViewUtils.TextViewTypes.PRICE);
                        } else {
                            CommonUtils.setTextViewStyle(context, finalHolder.storeNameTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
                        }
                        finalHolder.storeNameTextView.setText(order.getLocationName());

                    }

                } else {
                    finalHolder.storeNameHolder.setVisibility(View.GONE);
                }
            } else {
                finalHolder.storeNameHolder.setVisibility(View.GONE);
            }

            finalHolder.orderTimeHolder = (View) finalConvertView.findViewById(R.id.order_time_block);
            // The fulfil-time block shows only when the order has a fulfil time, formatted by
            // CommonUtils.formatterDateTime.
            if (order.getOrderFulfillTime() != null) {
                finalHolder.orderTimeCaptionTextView = (TextView) finalConvertView.findViewById(R.id.order_time_label);
                if (finalHolder.orderTimeCaptionTextView != null) {
                    if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeCaptionTextView, TextViewUtils.TextViewTypes.LABELS);
                    } else {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeCaptionTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
                    }
                }

                finalHolder.orderTimeHolder.setVisibility(View.VISIBLE);
                finalHolder.orderTimeTextView = (TextView) finalConvertView.findViewById(R.id.order_time_text);

                if (finalHolder.orderTimeTextView != null) {

                    if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeTextView, TextViewUtils.TextViewTypes.PRICE);
                    } else {
                        CommonUtils.setTextViewStyle(context, finalHolder.orderTimeTextView, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
                    }

                    finalHolder.orderTimeTextView.setText(CommonUtils.formatterDateTime(order.getOrderFulfillTime()));
                }

            } else {
                finalHolder.orderTimeHolder.setVisibility(View.GONE);
            }
        } else {
            finalConvertView.findViewById(R.id.order_id_block).setVisibility(View.GONE);
            finalConvertView.findViewById(R.id.order_option_info).setVisibility(View.GONE);
            finalConvertView.findViewById(R.id.store_name_block).setVisibility(View.GONE);
            finalConvertView.findViewById(R.id.order_time_block).setVisibility(View.GONE);
        }

        // Payment rows come from the first check only; any other checks on the order are not
        // shown.
        finalHolder.paymentSummary.removeAllViews();

        if (order.getChecks() != null && !order.getChecks().isEmpty()) {
            if (order.getChecks().get(0).getPayments() != null && !order.getChecks().get(0).getPayments().isEmpty()) {
                finalHolder.paymentSummary.setVisibility(View.VISIBLE);
                // The payment heading is added before the loop, so the container already has one
                // child before any card rows.
                addPaymentText(finalHolder);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(CommonUtils.dpToPx(10, context), 0, 0, 0);

                for (int i = 0; i < order.getChecks().get(0).getPayments().size(); i++) {

                    // Payments missing a card type or last four digits hide the payment section;
                    // it is shown again after the loop when any card rows were added.
                    if (order.getChecks().get(0).getPayments().get(i).getCardType() != null && order.getChecks().get(0).getPayments().get(i).getLastFour() != null) {

                        CustomOrderHistoryTwoColTableRow row = new CustomOrderHistoryTwoColTableRow(context);

                        row.hidePriceMark();
                        row.addRow(context.getString(R.string.order_histrory_crad_type), order.getChecks().get(0).getPayments().get(i).getCardType());
                        finalHolder.paymentSummary.addView(row, layoutParams);

                        CustomOrderHistoryTwoColTableRow rowTwo = new CustomOrderHistoryTwoColTableRow(context);
                        rowTwo.hidePriceMark();
                        // Only the last four digits are shown, after a fixed mask; last four 1234
                        // shows as "xxxx xxxx xxxx 1234".
                        rowTwo.addRow(context.getString(R.string.order_histrory_crad_no), "xxxx xxxx xxxx " + order.getChecks().get(0).getPayments().get(i).getLastFour());
                        finalHolder.paymentSummary.addView(rowTwo, layoutParams);
                    } else {
                        finalHolder.paymentSummary.setVisibility(View.GONE);
                    }


                }
                // More than one child means the heading plus at least one card row; with one
                // payment that has a card type and last four, there are three children and the
                // section shows.
                if (finalHolder.paymentSummary.getChildCount() > 1) {
                    finalHolder.paymentSummary.setVisibility(View.VISIBLE);
                }
            } else {
                finalHolder.paymentSummary.setVisibility(View.GONE);
            }
        } else {
            finalHolder.paymentSummary.setVisibility(View.GONE);
        }

        // The list is cast to ArrayList for the item adapter, so getOrderItems must return an
        // ArrayList or the cast throws ClassCastException.
        ArrayList<OrderItem> orderItemList = (ArrayList<OrderItem>) order.getOrderItems();

        if (orderItemList != null) {

            finalHolder.orderItemsView.setVisibility(View.VISIBLE);

            // A new item adapter is made on every bind and its rows are built at once by
            // generateOrderItemsView, so the item list follows the order now shown.
            finalHolder.orderHistoryItemArrayAdapter = new OrderHistoryItemArrayAdapter(context, orderItemList, orderHistoryItemAdapterListener);
            generateOrderItemsView(finalHolder.orderHistoryItemArrayAdapter, finalHolder.orderItemsView);
        } else {
            finalHolder.orderItemsView.setVisibility(View.GONE);
        }
        // The order and group position travel on the button as tags keyed by string resource ids,
        // and the click reads them back from the view it gets.
        finalHolder.reorderButton.setTag(R.string.view_tag_key_order, order);
        finalHolder.reorderButton.setTag(R.string.view_tag_key_position, groupPosition);
        finalHolder.reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the tapped order, its position and its id in fields so the copy result,
                // the service-connected callback and the dialog callback all see the same reorder.
                Order inOrder = (Order) v.getTag(R.string.view_tag_key_order);
                position = (int) v.getTag(R.string.view_tag_key_position);
                selectedOrder = inOrder;
                orderId = inOrder.getOrderId();
                copyOrder(orderId);
            }
        });

        finalHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order's location id so the listener can place the call.
                orderHistoryAdaptorListener.onCallButtonClicked(order.getLocationId());
            }
        });

        return finalConvertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Returns the Order at this position; getChild and getGroupView both rely on it.
     */
    @Override
    public Order getGroup(int groupPosition) {
        return expandableListDetail.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return expandableListDetail.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the position, so it matches the list order.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder finalHolder = null;
        View finalConvertView = convertView;

        if (finalConvertView == null) {

            // Uses the same theme check as getChildView to pick the card or plain header layout.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                finalConvertView = layoutInflater.inflate(R.layout.order_history_exp_header_card, null);
            } else {
                finalConvertView = layoutInflater.inflate(R.layout.order_history_exp_header, null);
            }

            ViewHolder holder = new ViewHolder();

            holder.orderName = (TextView) finalConvertView.findViewById(R.id.order_id);
            // The title is underlined only when the FlyPie UI flag is off; the paint flag is set
            // once, at inflation.
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                holder.orderName.setPaintFlags(holder.orderName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            CommonUtils.setTextViewStyle(context, holder.orderName, TextViewUtils.TextViewTypes.TITLE);
            holder.orderName.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

            holder.orderPrice = (TextView) finalConvertView.findViewById(R.id.price);
            holder.orderDate = (TextView) finalConvertView.findViewById(R.id.date);
            holder.orderStatus = (TextView) finalConvertView.findViewById(R.id.status);



            CommonUtils.setTextViewStyle(context, holder.orderPrice, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
            CommonUtils.setTextViewStyle(context, holder.orderDate, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);
            CommonUtils.setTextViewStyle(context, holder.orderStatus, TextViewUtils.TextViewTypes.PAST_ORDER_HEADER);

            holder.headerParent = (LinearLayout) finalConvertView.findViewById(R.id.header_parent);

            holder.indicatorImageView = (ImageView) finalConvertView.findViewById(R.id.order_history_indicator);

            holder.custom_divider = (View) finalConvertView.findViewById(R.id.custom_divider);

            finalConvertView.setTag(holder);
        }

        final Order order = getGroup(groupPosition);

        finalHolder = (ViewHolder) finalConvertView.getTag();

        // The divider may be missing from a layout, so it is updated only when found; it is hidden
        // while expanded and shown while collapsed.
        if (finalHolder.custom_divider != null) {

            if (isExpanded) {
                finalHolder.custom_divider.setVisibility(View.GONE);
            } else {
                finalHolder.custom_divider.setVisibility(View.VISIBLE);
            }
        }

        finalHolder.indicatorImageView.setImageResource(isExpanded ? R.drawable.indicator_up : R.drawable.indicator_down);

        String orderName = "";

        // The name text needs a customer with both names set; otherwise the order's own name is
        // used. With first name "ab", last name "cd" and upper-case titles on, the text is the
        // order_for string plus " AB CD".
        if (order.getCustomer() != null && order.getCustomer().getFirstName() != null && order.getCustomer().getLastName() != null) {

            String customerFirstName = order.getCustomer().getFirstName();
            String customerLastName = order.getCustomer().getLastName();

            // Upper-case titles win over the lower-case flag; with neither on, names keep their
            // own case.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled()) {
                String title = context.getString(R.string.order_for);
                orderName = title + " " + customerFirstName.toUpperCase() + " " + customerLastName.toUpperCase();
            } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                String title = context.getString(R.string.order_for_lower);
                orderName = title + " " + customerFirstName.toLowerCase() + " " + customerLastName.toLowerCase();
            } else {
                String title = context.getString(R.string.order_for);
                orderName = title + " " + customerFirstName + " " + customerLastName;
            }


        } else {
            orderName = order.getOrderName();
        }

        finalHolder.orderName.setText(orderName);

        OrderTotal orderTotal = order.getOrderTotal();
        if (orderTotal != null) {
            double orderTotalPrice = orderTotal.getDisplayTotal();
            // The dollar sign is fixed and the number uses CommonUtils.getLocale; a total of 12.5
            // shows as "$12.50".
            String formattedPrice = "$" + String.format(CommonUtils.getLocale(), "%.2f", orderTotalPrice);
            finalHolder.orderPrice.setText(formattedPrice);
        } else {
            finalHolder.orderPrice.setText("");
        }

        // A non-empty order option name is preferred to the status; with none set, getStatus must
        // not be null.
        if (order.getOrderOptionName() != null && !order.getOrderOptionName().isEmpty()) {
            if (CommonUtils.isLowerCaseTimePickerEnabled()) {

                finalHolder.orderStatus.setText(order.getOrderOptionName().toLowerCase());
            } else {
                finalHolder.orderStatus.setText(order.getOrderOptionName());
            }
        } else {

            // A CLOSED status shows the localized closed message; any other status shows its
            // toString, lower-cased when the lower-case flag is on.
            if (order.getStatus().toString().equalsIgnoreCase("CLOSED")) {
                if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    finalHolder.orderStatus.setText(context.getResources().getString(R.string.msg_order_status_closed).toLowerCase());
                } else {
                    finalHolder.orderStatus.setText(context.getResources().getString(R.string.msg_order_status_closed));
                }
            } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                finalHolder.orderStatus.setText(order.getStatus().toString().toLowerCase());
            } else {
                finalHolder.orderStatus.setText(order.getStatus().toString());
            }


        }
        finalHolder.orderDate.setText(getClosedDate(order.getClosedTime()));

        // Expanded headers take the order-history background colour; collapsed ones take the page
        // background.
        if (isExpanded) {
            finalHolder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.order_history_item_bg));
        } else {
            finalHolder.headerParent.setBackgroundColor(context.getResources().getColor(R.color.white_page_background_color));
        }


        // Runs on every header bind and makes this adapter the singleton's connection listener,
        // which the bind-then-copy path in copyOrder needs.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        return finalConvertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Shared by group and child views: a header holder fills only the title, price, date, status,
     * background, indicator and divider fields, while a child holder fills the rest.
     */
    private static class ViewHolder {
        ImageView indicatorImageView;
        TextView orderName;
        TextView orderPrice;
        TextView orderDate;
        TextView orderStatus;
        LinearLayout headerParent;
        TextView orderOptionInfoTextView;
        View orderIdHolder;
        TextView orderIdCaptionTextView;
        TextView orderIdTextView;
        View storeNameHolder;
        TextView storeNameCaptionTextView;
        TextView storeNameTextView;
        View orderTimeHolder;
        TextView orderTimeCaptionTextView;
        TextView orderTimeTextView;
        LinearLayout orderItemsView;
        Button callButton;
        Button reorderButton;
        OrderHistoryItemArrayAdapter orderHistoryItemArrayAdapter;
        LinearLayout orderSummary;
        LinearLayout paymentSummary;
        View custom_divider;
        Button imHereButton;
        FrameLayout imHereButtonRootLayout;
        LinearLayout imHereButtonLayout;
    }

    /**
     * Inflates the charges heading into the order summary; getChildView calls it once, before the
     * first tax or charge row. Its style follows the FlyPie flag and its caps follow the
     * upper-case titles setting.
     */
    private void addChargersText(ViewHolder holder) {
        View view = context.getLayoutInflater().inflate(R.layout.view_chagrges_text, null);
        TextView txtCharges = (TextView) view.findViewById(R.id.charges);

        if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(context, txtCharges, TextViewUtils.TextViewTypes.TITLE);
        }else {
            CommonUtils.setTextViewStyle(context, txtCharges, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
        }


        txtCharges.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        holder.orderSummary.addView(view);
    }

    /**
     * Inflates the payment heading as the first child of the payment section; the child-count
     * check in getChildView counts on it being there.
     */
    private void addPaymentText(ViewHolder holder) {
        View view = context.getLayoutInflater().inflate(R.layout.view_payment_text, null);
        TextView txtCharges = (TextView) view.findViewById(R.id.payment);

        if(!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
            CommonUtils.setTextViewStyle(context, txtCharges, TextViewUtils.TextViewTypes.TITLE);
        }else {
            CommonUtils.setTextViewStyle(context, txtCharges, TextViewUtils.TextViewTypes.CUSTOM_POINTS_DESCRIPTION);
        }


        txtCharges.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        holder.paymentSummary.addView(view);
    }

    /**
     * Turns a closed-time string into relative text such as "3 hours ago" with PrettyTime,
     * measured from now in the locale from CommonUtils.getLocale.
     */
    private String getClosedDate(
            String dateStr
    ) {

        Date targetDate = CommonUtils.getDate(dateStr);


        // The pattern has no zone or fraction, so formatting and parsing back in the default time
        // zone gives the same instant to the second, with milliseconds dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());

        // Starts as the current time, so if the parse fails the result reads as just now.
        Date today = new Date();

        try {
            String nowAsISO = sdf.format(targetDate);
            today = sdf.parse(nowAsISO);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        PrettyTime p = new PrettyTime(new Date(), CommonUtils.getLocale());
        return p.format(today);
    }

    /**
     * Draws every row of the adapter straight into a LinearLayout, so items show inside the
     * expanded child without a nested scrolling list; a null adapter leaves the container as it
     * was.
     */
    private void generateOrderItemsView(ListAdapter listAdapter, LinearLayout inItemsView) {
        if (listAdapter != null) {
            int count = listAdapter.getCount();
            // Clears the previous order's item rows from a recycled container before adding new
            // ones.
            inItemsView.removeAllViewsInLayout();
            for (int i = 0; i < count; i++) {
                // Passing null for convertView makes the item adapter build a fresh view for each
                // row.
                View item = listAdapter.getView(i, null, inItemsView);
                inItemsView.addView(item);
            }
        }
    }

    /**
     * Shows the progress dialog first, then either starts the copy on a bound service or asks the
     * application to bind service 21 and waits for onServiceConnected to call this method again.
     * With no connection a no-internet alert appears, whose buttons close the progress dialog.
     */
    private void copyOrder(String orderId) {

        showProgressDialog();

        if (CommonUtils.isConnectionAvailable(context)) {

            if (ServiceConnectionsHolder.getInstance().isCopyOrderServiceConnected()) {

                CopyOrderService copyOrderService = ServiceConnectionsHolder.getInstance().getCopyOrderService();

                this.copyOrderService = copyOrderService;

                // The copy starts only with a service and a non-null id, setting the listener just
                // before so the result reaches this adapter.
                if (this.copyOrderService != null) {

                    if (orderId != null) {
                        this.copyOrderService.setCopyOrderListener(copyOrderListener);
                        this.copyOrderService.copyOrder(orderId);
                    }
                }
            } else {
                // bind the copy order service
                IncentivioAplication.getIncentivioAplicationInstance().bindService(21);
            }
        } else {
            CommonUtils.displayAlertDialog(context.getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Opens only when no dialog is held, so repeated calls while one is showing change nothing; it
     * cannot be cancelled by the user and waits for stopProgressDialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(context.getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing; a held dialog that is not showing
     * stays in the field and keeps showProgressDialog from opening another.
     */
    private void stopProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Callbacks the hosting screen implements to act on the buttons in each order panel.
     */
    public interface OrderHistoryAdaptorListener {

        /**
         * isError is false with the copied order after a successful copy, and true with the tapped
         * order when the user picks locations from an error dialog.
         */
        void onReorderButtonClicked(int pos, Order order, boolean isError);

        void onCallButtonClicked(String locationId);

        void onMarkImHere(String orderId);


        void onimHereButtonRootLayout(FrameLayout imHereButtonRootLayout);


    }
}
