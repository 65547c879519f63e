/*
 * Shows check-in results as one swipeable list in which every message comes first, followed by
 * every offer. getCount adds the two list sizes, and getItem maps a position into the messages and
 * then into the offers. generateView inflates a row, using the card layout when the app theme is
 * named CARD, and wires its delete button to the listener. fillValues then fills the row through
 * initMessageListItem or initOfferListItem. It also records the row in itemMap, so generateView
 * hands back that same view for the position later. Both fill methods set the time label, title,
 * optional short description and small image, and the image load hides the row's loading overlay.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.BaseSwipeAdapter;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CheckInResultArrayAdaptor extends BaseSwipeAdapter {

    /**
     * Either list may be null; every count and lookup below treats a null list as empty.
     */
    private List<DistributedMessageResponse> messages;
    private List<DistributedOfferResponse> offers;
    private Context context;
    /**
     * While this is null, a delete click only logs the position.
     */
    private SwipeToDeleteListener swipeToDeleteListener = null;
    private static final String TAG = CheckInResultArrayAdaptor.class.getSimpleName();

    /**
     * to keep the item views
     */
    private SparseArray<View> itemMap;

    /**
     * Messages occupy positions 0 to count-1, so this value is also the first position that holds
     * an offer.
     */
    public int getMessageCount(){
        if(messages != null) {
            return messages.size();
        }
        return 0;
    }

    public void setSwipeToDeleteListener(SwipeToDeleteListener swipeToDeleteListener) {
        this.swipeToDeleteListener = swipeToDeleteListener;
    }

    @Override
    public Object getItem(int i) {
        // With 3 messages and 2 offers, i=1 returns message 1, i=4 becomes itemIndex 1 and returns
        // offer 1, and i=5 falls past both lists and returns null.
        int messageCount = 0, offerCount = 0;
        if (messages != null) {
            messageCount = messages.size();
        }
        if (offers != null) {
            offerCount = offers.size();
        }
        int itemIndex = i;
        if (itemIndex < messageCount) {
            return messages.get(itemIndex);
        }
        itemIndex = itemIndex - messageCount;
        if (itemIndex < offerCount) {
            return offers.get(itemIndex);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes when the lists shift.
        return i;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same swipe layout id, whatever its item type.
        return R.id.message_block_swipe_layout;
    }

    @Override
    public View generateView(final int position, final ViewGroup viewGroup) {

        // A view that fillValues already stored for this position is reused as is, and no new row
        // is inflated. The shown code only adds entries to itemMap.
        if (itemMap.get(position) != null) {
            return itemMap.get(position);
        }
        View view;
        // The theme enum name is compared to CARD ignoring case, and any other theme gets the
        // plain layout.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
             view = LayoutInflater.from(context).inflate(R.layout.single_message_block_card, null);

        } else {
             view = LayoutInflater.from(context).inflate(R.layout.single_message_block, null);
        }
        View deleteButton = view.findViewById(R.id.message_block_swipe_to_delete_button);

        // The click calls getItem at click time rather than at inflation, so the object passed
        // matches whatever the lists hold at that position when tapped.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object objectToDelete = getItem(position);
                Log.v(TAG , "Delete Button Clicked at Position: " + position);
                if(swipeToDeleteListener != null) {
                    swipeToDeleteListener.onSwipeToDeleteItemClicked(objectToDelete, position);
                }
            }
        });
        return view;
    }

    @Override
    public void fillValues(int position, View view) {
        Object objectOfItem = getItem(position);
        // A position beyond both lists yields null, so the row is left unfilled and is not cached.
        if (objectOfItem != null && objectOfItem instanceof DistributedMessageResponse) {
            DistributedMessageResponse distributedMessageResponse = (DistributedMessageResponse) objectOfItem;
            initMessageListItem(view, distributedMessageResponse, position);
            itemMap.put(position, view);

        } else if (objectOfItem != null && objectOfItem instanceof DistributedOfferResponse) {
            initOfferListItem(view, (DistributedOfferResponse) objectOfItem, position);
            itemMap.put(position, view);
        }
    }

    /**
     * The lists are kept as the same references, so later changes to them change what getCount and
     * getItem report.
     */
    public CheckInResultArrayAdaptor(Context context, List<DistributedMessageResponse> messages,
                                     List<DistributedOfferResponse> offers) {
        this.context = context;
        this.messages = messages;
        this.offers = offers;
        this.itemMap = new SparseArray<View>();
    }

    @Override
    public int getCount() {
        // A null messages list with 4 offers gives 0 + 4 = 4.
        int size = 0;
        if(messages != null) {
            size = messages.size();
        }
        if(offers != null) {
            size = size + offers.size();
        }
        return size;
    }

     private void initMessageListItem(View convertView, DistributedMessageResponse message , int position) {
         View messageHolder = null;

             // This runs on every fill, including reused views, because the passed view is always
             // filled in place.
             Log.d(TAG, "Creating new View");
             messageHolder = convertView;

             TextView timespan = (TextView) messageHolder.findViewById(R.id.message_received_time_span_lbl);
             // Every message shows the same "just now" text, whatever its actual time.
             timespan.setText(context.getResources().getString(R.string.message_received_time_just_now_text));
             CommonUtils.setTextViewStyle(context, timespan, TextViewUtils.TextViewTypes.LABELS);

             TextView title = (TextView) messageHolder.findViewById(R.id.message_title);
             title.setText(message.getTitle());
             CommonUtils.setTextViewStyle(context, title, TextViewUtils.TextViewTypes.TITLE);
             // The caps setting applies after the text is set and only changes how the title is
             // displayed.
             title.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

             TextView shortDescription = (TextView) messageHolder.findViewById(R.id.message_short_description);

             // Layouts without a short-description view skip this block. When the view exists, a
             // null or empty description collapses it with GONE so it takes no space.
             if(shortDescription != null) {
                 CommonUtils.setTextViewStyle(context, shortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);


                 if (message.getShortDescription() != null && !message.getShortDescription().equals("")) {
                     shortDescription.setVisibility(View.VISIBLE);
                     shortDescription.setText(message.getShortDescription());
                 } else {
                     shortDescription.setVisibility(View.GONE);
                 }
             }


             ImageView imageView = (ImageView) messageHolder.findViewById(R.id.message_image);
             final View loadingView = messageHolder.findViewById(R.id.message_loading_layout);


             // ImageLoader is the library's shared singleton instance.
             ImageLoader imageLoader = ImageLoader.getInstance();

             // The loading placeholder is hidden when the load succeeds or fails.
             imageLoader.displayImage(CommonUtils.generateImageUri(message.getSmallImage()), imageView, new SimpleImageLoadingListener() {
                 @Override
                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                     super.onLoadingComplete(imageUri, view, loadedImage);
                     Log.v(TAG, "Image Loading Completed.");
                     // On success the overlay is hidden only if it is still visible, while on
                     // failure it is hidden unconditionally.
                     if(loadingView.getVisibility() == View.VISIBLE)
                         loadingView.setVisibility(View.GONE);
                 }

                 @Override
                 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                     super.onLoadingFailed(imageUri, view, failReason);
                     loadingView.setVisibility(View.GONE);
                 }
             });

             // The row's tag records the position it was last filled for.
             messageHolder.setTag(Integer.valueOf(position));

     }

    private void initOfferListItem(View convertView, DistributedOfferResponse offer , int position) {
         View offerHolder = null;

            offerHolder = convertView;
            getMessageCount();

            // The offer row reuses the message row's view ids for the time label, title,
            // description and image.
            TextView timespan = (TextView) offerHolder.findViewById(R.id.message_received_time_span_lbl);
            timespan.setText(context.getResources().getString(R.string.message_received_time_just_now_text));
            CommonUtils.setTextViewStyle(context, timespan, TextViewUtils.TextViewTypes.LABELS);


            TextView title = (TextView) offerHolder.findViewById(R.id.message_title);
            CommonUtils.setTextViewStyle(context, title, TextViewUtils.TextViewTypes.TITLE);

            // Here the caps flag is applied before the title text is set.
            title.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            title.setText(offer.getTitle());

            // This label is looked up without a null check, so the inflated row must contain the
            // offer expiry view.
            TextView expireLbl = (TextView) offerHolder.findViewById(R.id.offer_expire_lbl);
            CommonUtils.setTextViewStyle(context, expireLbl, TextViewUtils.TextViewTypes.LABELS);

            // For an offer that is still valid, the end date is formatted as two-digit month,
            // two-digit day and four-digit year after the expires-on text. It is then shown in the
            // expire label color.
            if(!isOfferExpired(offer)) {
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                // The same redemption end date is parsed here that isOfferExpired parsed just
                // before.
                Date endDate = CommonUtils.getDate(offer.getRedemptionEndDate());
                String expireDateString = formatter.format(endDate);

                expireLbl.setText(context.getResources().getString(R.string.expire_label_expires_on_text) + " " + expireDateString);
                expireLbl.setTextColor(context.getResources().getColor(R.color.expire_label_color));


            } else {
                // Red is set only in this branch; a non-expired offer resets the layout's
                // expire_label_color above, so a reused view does not stay red.
                expireLbl.setText(context.getResources().getString(R.string.expire_label_expired_text));
                expireLbl.setTextColor(Color.RED);
            }

            TextView shortDescription = (TextView) offerHolder.findViewById(R.id.message_short_description);
            if(shortDescription != null) {

                CommonUtils.setTextViewStyle(context, shortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);


                // An empty or null description hides the view with GONE, matching the message
                // rows.
                if (offer.getShortDescription() != null && !offer.getShortDescription().equals("")) {
                    shortDescription.setVisibility(View.VISIBLE);
                    shortDescription.setText(offer.getShortDescription());

                } else {
                    shortDescription.setVisibility(View.GONE);

                }
            }
            ImageView imageView = (ImageView) offerHolder.findViewById(R.id.message_image);
            final View loadingView = offerHolder.findViewById(R.id.message_loading_layout);

            ImageLoader imageLoader = ImageLoader.getInstance();

            // The load listener mirrors the message row: success hides a visible overlay, and
            // failure always hides it.
            imageLoader.displayImage(CommonUtils.generateImageUri(offer.getSmallImage()), imageView, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, imageView, loadedImage);
                    Log.v(TAG, "Image Loading Completed.");
                    if(loadingView.getVisibility() == View.VISIBLE)
                        loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View imageView, FailReason failReason) {
                    super.onLoadingFailed(imageUri, imageView, failReason);
                    loadingView.setVisibility(View.GONE);
                }
            });

            // As with messages, the tag stores the adapter position, which is offset past all
            // messages.
            offerHolder.setTag(Integer.valueOf(position));
    }

    /**
     * The check compares the parsed end date with the current time. Because before() is strict, an
     * end date exactly equal to now still counts as not expired.
     */
    public boolean isOfferExpired(DistributedOfferResponse offer){
        Date today = Calendar.getInstance().getTime();

        // The end date is parsed by CommonUtils.getDate from the offer's redemption end date, and
        // the result is dereferenced directly.
        Date endDate = CommonUtils.getDate(offer.getRedemptionEndDate());

        return endDate.before(today);
    }
}
