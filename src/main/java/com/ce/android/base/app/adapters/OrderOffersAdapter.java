/*
 * Builds the rows of an order-offer picker, where each OrderOffer's getOfferType picks one of five
 * row kinds: plain text, a "not now" choice, a fixed offer, a points slider or an amount slider.
 * The adapter keeps a single selection (selectedPosition) plus the points or amount chosen for it;
 * the constructor seeds these from a previously applied offer, and callers read them back through
 * the getters. getView inflates rows and wires the seek-bar and text listeners, which write
 * selectedPoints or selectedAmount directly. It then binds titles, images, radio state and slider
 * values. The limits come from the OrderManager pre-discount subtotal and the offer's points and
 * balance, with integer amounts divided by 1000 for display.
 */
package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xw.repo.BubbleSeekBar;

import java.text.NumberFormat;
import java.util.List;

/**
 * Holds the selection state for the whole list, so only one row at a time shows its radio as
 * checked and its slider panel.
 */
public class OrderOffersAdapter extends BaseAdapter {
    private Context context;
    private List<OrderOffer> orderOffers;
    /**
     * View-type codes matched against OrderOffer.getOfferType; they double as the values returned
     * by getItemViewType.
     */
    public static final int NOT_NOW=1;
    public static final int TEXT=2;
    public static final int OFFER=3;
    public static final int POINTS=4;
    public static final int AMOUNT=5;
    /**
     * Index of the chosen row; the constructor overwrites this with 1 before searching for a
     * matching offer id.
     */
    private int selectedPosition =0;
    /**
     * Points picked on the points slider, written by its listener and read back by
     * getSelectedPoints.
     */
    private int selectedPoints=0;
    /**
     * Amount picked for a variable-amount offer, already divided by 1000 (constructor) or parsed
     * from the field (text watcher).
     */
    private double selectedAmount=0;
    private LayoutInflater inflater;
    /**
     * Two-decimal format shared by every label and by the amount field in this adapter.
     */
    private NumberFormat formatter = CommonUtils.getLocale("#0.00");
    /**
     * Adapter-wide flag, not per row: the first amount-field change after construction skips
     * parsing so the constructor's selectedAmount survives the initial setText.
     */
    private boolean isFirstTime=true;
    /**
     * One holder type serves both layouts; TEXT rows fill only the title, and the remaining fields
     * stay null for them.
     */
    public static class ViewHolder {
        private TextView applicableOffersTitleTextView;
        private SquareImageView offerImage;
        private LinearLayout imageLoadingLayout;
        private FrameLayout imageLayout;
        private RadioButton selectOfferButton;
        private LinearLayout pointsLayout;
        private BubbleSeekBar bubbleSeekBar;
        private TextView pointsUsedTextView;
        private TextView amountSavedTextView;
        private EditText valueEditText;
    }
    /**
     * The amount argument is in the same 1000-scaled units as the offer's discount amount. If no
     * offer id matches, or selectOfferId is null, the selection stays on index 1.
     */
    public OrderOffersAdapter(Context context, List<OrderOffer> orderOffers, String selectOfferId, int amount ) {
        this.context=context;
        this.orderOffers=orderOffers;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPosition=1;
        if(selectOfferId != null) {
            for (int i = 0; i < orderOffers.size(); i++) {
                if(orderOffers.get(i).getOfferId()!=null) {
                    // The id match ignores case and keeps the first hit; offers with a null id are
                    // skipped.
                    if (orderOffers.get(i).getOfferId().equalsIgnoreCase(selectOfferId)) {
                        selectedPosition = i;
                        if(orderOffers.get(i).isVariablePoints()) {
                            // This is integer arithmetic, so the amount is rounded down to whole
                            // discounts before converting to points: amount 5000, discount 2000,
                            // cost 100 gives (5000/2000)*100 = 2*100 = 200 points.
                            selectedPoints=(amount/orderOffers.get(i).getDiscountAmount())*orderOffers.get(i).getPointsCost();
                        }else if(orderOffers.get(i).isVariableAmount()){
                            // For example, 2500 becomes 2.5.
                            selectedAmount=(amount/1000.0);
                        }
                        break;
                    }
                }
            }
        }
    }
    public int getSelectedPosition() {
        return this.selectedPosition;
    }
    /**
     * Re-selecting the current row does nothing, and TEXT rows can never be selected; any other
     * change redraws the list so radio buttons and slider panels move to the new row.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(selectedPosition != this.selectedPosition) {
            if(orderOffers.get(selectedPosition).getOfferType() != TEXT) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }
    }
    public int getSelectedPoints(){
        return this.selectedPoints;
    }
    public double getSelectedAmount(){
        return this.selectedAmount;
    }

    @Override
    public int getCount() {
        return orderOffers.size();
    }

    @Override
    public Object getItem(int position) {
        return orderOffers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
    @Override
    public int getItemViewType(int position) {
       return orderOffers.get(position).getOfferType();
    }
    /**
     * BaseAdapter requires getItemViewType to return values below this count; the offer types run
     * from 1 to 5, so 6 covers them with 0 unused.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        // A fresh holder is made on each call; for reused rows it is replaced by the one stored in
        // the row's tag.
        ViewHolder holder = new ViewHolder();
        int type = getItemViewType(position);
        // The seek bar and text listeners are attached only when a row is first inflated. Points
        // and amount rows are always inflated again, so their listeners match this position.
        if (convertView == null || type == POINTS || type == AMOUNT) {
            switch (type) {
                case TEXT:
                    rowView = inflater.inflate(R.layout.required_offers_description, null);
                    holder.applicableOffersTitleTextView = ((TextView) rowView.findViewById(R.id.apply_offer_sub_title));
                    CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    break;
                case NOT_NOW:
                case OFFER:
                case POINTS:
                case AMOUNT:
                    rowView = inflater.inflate(R.layout.order_offer_item, null);
                    holder.applicableOffersTitleTextView = ((TextView) rowView.findViewById(R.id.order_offer_title));
                    holder.offerImage = ((SquareImageView) rowView.findViewById(R.id.apply_offer_image));
                    holder.imageLoadingLayout = ((LinearLayout) rowView.findViewById(R.id.image_loading_layout));
                    holder.imageLayout = ((FrameLayout) rowView.findViewById(R.id.image_layout));
                    holder.selectOfferButton = ((RadioButton) rowView.findViewById(R.id.order_offer_radio_button));
                    holder.pointsLayout = ((LinearLayout) rowView.findViewById(R.id.points_layout));
                    holder.bubbleSeekBar = (BubbleSeekBar) rowView.findViewById(R.id.points_bar);
                    holder.pointsUsedTextView = (TextView) rowView.findViewById(R.id.points_used);
                    holder.valueEditText = (EditText) rowView.findViewById(R.id.value_editText);
                    holder.amountSavedTextView = (TextView) rowView.findViewById(R.id.amount_saved);
                    CommonUtils.setTextViewStyle(context, holder.applicableOffersTitleTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    CommonUtils.setTextViewStyle(context, holder.valueEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
                    CommonUtils.setTextViewStyle(context, holder.pointsUsedTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    CommonUtils.setTextViewStyle(context, holder.amountSavedTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
                    // Final copy so the anonymous listeners below can reach this row's views.
                    final ViewHolder listenerHolder = holder;

                    if(orderOffers.get(position).isVariablePoints()){
                        // The subtotal and discount are both divided by 1000 before they are
                        // compared.
                        double preDiscountSubtotal=(OrderManager.getOrderManagerInstance().getPreDiscountSubtotal())/1000.0;
                        final int pointCost=orderOffers.get(position).getPointsCost();
                        double discountMultiple=0;
                        final double discountedAmount;
                        // The per-step saving is the offer's discount only when the subtotal
                        // covers at least one discount; otherwise it stays 0 and the saved label
                        // always reads 0.00. For example, subtotal 12000 → 12.0 and discount 5000
                        // → 5.0 gives a step saving of 5.0.
                        if(preDiscountSubtotal>=orderOffers.get(position).getDiscountAmount()/1000.0){
                            discountMultiple=orderOffers.get(position).getDiscountAmount()/1000.0;
                        }
                        discountedAmount=discountMultiple;
                        int sectionCount=getSectionCount(position, pointCost);
                        // The bar runs from 0 to sectionCount*pointCost and snaps to section
                        // marks, so each step is exactly one pointCost: 2 sections at 100 points
                        // allow 0, 100 or 200.
                        holder.bubbleSeekBar.getConfigBuilder()
                                .max((sectionCount*pointCost))
                                .min(0.0f)
                                .sectionCount(sectionCount)
                                .seekStepSection()
                                .autoAdjustSectionMark()
                                .build();

                        holder.bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                                // Updates the adapter-wide points on every change, including ones
                                // set from code.
                                selectedPoints = progress;
                                listenerHolder.pointsUsedTextView.setText(progress + " " + context.getString(R.string.pointUsed));
                                // progress/pointCost is integer division, so only whole steps
                                // count: 200 points at cost 100 with a 5.0 discount shows 2*5.0 =
                                // 10.00.
                                listenerHolder.amountSavedTextView.setText(formatter.format((progress/pointCost)*discountedAmount)+ " " + context.getString(R.string.pointSaved));

                            }

                            @Override
                            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                            }

                            @Override
                            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                            }
                        });
                    }else if(orderOffers.get(position).isVariableAmount()){
                        // The bar's ceiling is the smaller of the subtotal and the available
                        // balance, truncated to one decimal; it shows float progress.
                        holder.bubbleSeekBar.getConfigBuilder()
                                .max(getMaxAmountTruncated(position))
                                .min(0.0f)
                                .floatType()
                                .showProgressInFloat()
                                .build();
                        holder.bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                                // Only changes flagged fromUser are copied into the field. The
                                // setProgress calls made by the text watcher below therefore do
                                // not write back into the field.
                                if(fromUser){
                                    listenerHolder.valueEditText.setText(formatter.format(progressFloat));
                                }

                            }

                            @Override
                            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                            }

                            @Override
                            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                            }
                        });
                        // This watcher is the other half of a two-way link between the field and
                        // the bar. The field's formatted text is parsed with the watcher's pattern.
                        holder.valueEditText.addTextChangedListener(new NumberTextWatcher(holder.valueEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
                            @Override
                            public void onTextChanged(String amount) {
                            try{
                                // The first change only marks isFirstTime false and keeps the
                                // value set in the constructor.
                                if(!isFirstTime) {
                                    selectedAmount = CommonUtils.getLocale("$,##0.00").parse(amount).doubleValue();
                                }
                                isFirstTime=false;
                                // The limit check uses the untruncated maximum, while the bar uses
                                // the truncated one.
                                double maxAmount=getMaxAmount(position);
                                if(selectedAmount <= maxAmount) {
                                    // A zero amount leaves the bar where it is.
                                    if (selectedAmount != 0) {
                                        // Compares the truncated values so setProgress runs only
                                        // when the bar would actually move.
                                        if (getTruncatedValue(selectedAmount) != listenerHolder.bubbleSeekBar.getProgressFloat()) {
                                            listenerHolder.bubbleSeekBar.setProgress((getTruncatedValue(selectedAmount)));
                                        }
                                    }
                                }else{
                                    // An amount over the limit is reset to zero in the state, on
                                    // the bar and in the field before the error dialog is shown.
                                    selectedAmount=0;
                                    listenerHolder.bubbleSeekBar.setProgress((getTruncatedValue(selectedAmount)));
                                    listenerHolder.valueEditText.setText(formatter.format(selectedAmount));
                                    // This requires the adapter's context to be an Activity, since
                                    // it is cast to reach the fragment manager.
                                    CommonUtils.displayAlertDialog(((Activity) context).getFragmentManager(), null,
                                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                            "Your loyalty points can be applied for a maximum savings of $"+maxAmount+". Please enter a number between zero and $"+maxAmount);
                                }
                            }catch(Exception exception){
                                // A parse failure is printed and swallowed, leaving selectedAmount
                                // at its previous value.
                                exception.printStackTrace();
                            }

                            }

                        }));
                    }
                    break;
                default:
                    rowView=convertView;
                    break;
            }
            // The holder is stored on the row so a recycled convertView can recover its views in
            // the else branch.
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        // Binding runs for both new and recycled rows, so every visible field is set again here.
        switch (type) {
            case OFFER:
                holder.imageLayout.setVisibility(View.VISIBLE);
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }
                if (orderOffers.get(position).getSmallImage() != null && orderOffers.get(position).getSmallImage().length() > 0 && !orderOffers.get(position).equals("")) {
                    final ViewHolder finalHolder = holder;
                    // The loading indicator is hidden only when the image load completes.
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()), holder.offerImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            finalHolder.imageLoadingLayout.setVisibility(View.GONE);
                        }

                    });
                }  else {
                    // If there is no image path, the launcher icon is shown and the loading
                    // indicator is hidden at once.
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                holder.pointsLayout.setVisibility(View.GONE);
                // The radio reflects only selectedPosition; tapping it changes nothing here, since
                // selection moves through setSelectedPosition.
                holder.selectOfferButton.setChecked(position == selectedPosition);
                break;
            case TEXT:
                // Unlike the other types, the title is set without a null check.
                holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                break;
            case NOT_NOW:
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }
                holder.imageLayout.setVisibility(View.GONE);
                holder.pointsLayout.setVisibility(View.GONE);
                holder.selectOfferButton.setChecked(position == selectedPosition);
                break;
            case AMOUNT:
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }

                if (orderOffers.get(position).getSmallImage() != null && orderOffers.get(position).getSmallImage().length() > 0 && !orderOffers.get(position).equals("")) {
                    final ViewHolder finalHolder = holder;
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()), holder.offerImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            finalHolder.imageLoadingLayout.setVisibility(View.GONE);
                        }

                    });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                // The slider panel shows only on the selected row; for amount offers the points
                // label is hidden and the editable field is shown instead.
                if(position == selectedPosition) {
                    holder.pointsLayout.setVisibility(View.VISIBLE);
                    holder.pointsUsedTextView.setVisibility(View.GONE);
                    // The bar takes the one-decimal value, while the field shows the full
                    // two-decimal amount.
                    holder.bubbleSeekBar.setProgress((getTruncatedValue(selectedAmount)));
                    holder.valueEditText.setVisibility(View.VISIBLE);
                    holder.valueEditText.setText(formatter.format(selectedAmount));
                    holder.amountSavedTextView.setText(" "+context.getString(R.string.pointSaved));
                }else{
                    holder.pointsLayout.setVisibility(View.GONE);
                }
                holder.selectOfferButton.setChecked(position == selectedPosition);
                break;
            case POINTS:
                if (orderOffers.get(position).getTitle() != null) {
                    holder.applicableOffersTitleTextView.setText(orderOffers.get(position).getTitle());
                }

                if (orderOffers.get(position).getSmallImage() != null && orderOffers.get(position).getSmallImage().length() > 0 && !orderOffers.get(position).equals("")) {
                    final ViewHolder mHolder = holder;
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(orderOffers.get(position).getSmallImage()), holder.offerImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mHolder.imageLoadingLayout.setVisibility(View.GONE);
                        }

                    });
                } else {
                    holder.offerImage.setImageResource(R.drawable.ic_launcher);
                    holder.imageLoadingLayout.setVisibility(View.GONE);
                }
                // Restores the bar and labels from selectedPoints, because the progress listener
                // updates them only when the bar changes.
                if(position == selectedPosition) {
                    holder.bubbleSeekBar.setProgress(selectedPoints);
                    holder.pointsLayout.setVisibility(View.VISIBLE);
                    holder.pointsUsedTextView.setText(selectedPoints + " " + context.getString(R.string.pointUsed));
                    holder.valueEditText.setVisibility(View.GONE);
                    int pointCost=orderOffers.get(position).getPointsCost();
                    double discountMultiple=0;
                    // This repeats the saving calculation from the listener, so the initial saved
                    // label matches what dragging would show.
                    if(OrderManager.getOrderManagerInstance().getPreDiscountSubtotal()/1000.0>=orderOffers.get(position).getDiscountAmount()/1000.0){
                        discountMultiple=orderOffers.get(position).getDiscountAmount()/1000.0;
                    }
                    double discountValue=discountMultiple;
                    // Same integer step rule as the listener: 250 points at cost 100 counts as 2
                    // steps.
                    holder.amountSavedTextView.setText(formatter.format((selectedPoints/pointCost)*discountValue)+" "+context.getString(R.string.pointSaved));
                }else{
                    holder.pointsLayout.setVisibility(View.GONE);
                }
                holder.selectOfferButton.setChecked(position == selectedPosition);
                break;
        }
        return rowView;
    }

    /**
     * Counts how many whole discounts the points slider can offer, limited both by the subtotal
     * and by the points available. If the subtotal is below one discount it returns 1.
     */
    private int getSectionCount(int position, int pointCost) {
        double discountMultiple=0;
        double preDiscountSubtotal=(OrderManager.getOrderManagerInstance().getPreDiscountSubtotal())/1000.0;
        if(preDiscountSubtotal>=orderOffers.get(position).getDiscountAmount()/1000.0){
            discountMultiple=orderOffers.get(position).getDiscountAmount()/1000.0;
        }
        // (int) applies before the multiply: subtotal 12.0, discount 5.0 and cost 100 give
        // (int)2.4*100 = 200 points.
        int maxPoints= (int)(preDiscountSubtotal/ discountMultiple)*pointCost;
        int numberDiscountMultiple=0;
        int sectionCount;
        if(preDiscountSubtotal<orderOffers.get(position).getDiscountAmount()/1000.0){
            sectionCount=1;
        }else{
            // With 150 points available against a 200 ceiling, the count is 150/100 = 1 section;
            // otherwise it is 200/100 = 2.
            if(orderOffers.get(position).getAvailablePoints()<maxPoints){
                numberDiscountMultiple=(orderOffers.get(position).getAvailablePoints())/pointCost;
            }else{
                numberDiscountMultiple=maxPoints/pointCost;
            }
            sectionCount=numberDiscountMultiple;
        }
        return sectionCount;
    }
    /**
     * Same cap as getMaxAmount but truncated to one decimal as a float for the seek bar: 12.37
     * becomes 12.3.
     */
    private float getMaxAmountTruncated(int position) {
        double maxAmount = 0;
        double preDiscountSubtotal=(OrderManager.getOrderManagerInstance().getPreDiscountSubtotal())/1000.0;
        if(preDiscountSubtotal<orderOffers.get(position).getAvailableBalance()){
            maxAmount=preDiscountSubtotal;
        }else{
            maxAmount=orderOffers.get(position).getAvailableBalance();
        }
        return getTruncatedValue(maxAmount);
    }
    /**
     * The cap is the smaller of the subtotal and the available balance. The available balance is
     * compared as-is, without the division by 1000.
     */
    private double getMaxAmount(int position) {
        double maxAmount = 0;
        double preDiscountSubtotal=(OrderManager.getOrderManagerInstance().getPreDiscountSubtotal())/1000.0;
        if(preDiscountSubtotal<orderOffers.get(position).getAvailableBalance()){
            maxAmount=preDiscountSubtotal;
        }else{
            maxAmount=orderOffers.get(position).getAvailableBalance();
        }
        return maxAmount;
    }
    /**
     * Drops every digit after the first decimal, rounding toward zero: 12.37 → 123.7 → 123 → 12.3.
     */
    private float getTruncatedValue(double maxAmount) {
        maxAmount *= 10;
        long longval = (long) maxAmount;
        maxAmount = (double) longval;
        maxAmount /= 10;
        return (float)maxAmount;
    }

}
