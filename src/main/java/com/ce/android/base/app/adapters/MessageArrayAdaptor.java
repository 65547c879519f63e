/*
 * Supplies swipeable list rows for message, offer and survey items held as AppContentArrayItem
 * entries. generateView returns a cached row from itemMap when that row has no parent, and
 * otherwise inflates a new one for the brand theme. fillValues then binds an item into the row:
 * relative time, title, new-item indicator, offer expiry label, short description, a static image
 * through ImageLoader and, when the GIF service is available, an animated GIF that can replace the
 * image. Each row's delete button passes its item and position to the registered
 * SwipeToDeleteListener. fillValues re-keys itemMap so that each view is stored under the last
 * position it was filled for.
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
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.gif.GifImageView;
import com.ce.android.base.app.util.swipe.BaseSwipeAdapter;
import com.ce.android.base.app.util.swipe.SwipeLayout;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

public class MessageArrayAdaptor extends BaseSwipeAdapter {

    private static final String TAG = MessageArrayAdaptor.class.getSimpleName();

    /**
     * Stays null until setSwipeToDeleteListener is called; until then, delete clicks are only
     * logged.
     */
    private SwipeToDeleteListener swipeToDeleteListener = null;

    // Context
    private Context context;
    /**
     * Views keyed by the position they were last filled for; fillValues keeps at most one key per
     * view.
     */
    private SparseArray<View> itemMap;

    private List<AppContentArrayItem> appContent;
    /**
     * Taken once at construction; when it is null, the GIF lookup in fillValues is skipped and
     * only the static image path runs.
     */
    private RetrieveGIFImageService retrieveGIFImageService = null;

    /**
     * The Enum AppContentItemType.
     */
    public enum AppContentItemType {

        /** The MESSAGE. */
        MESSAGE,

        /** The OFFER. */
        OFFER,

        /** The SURVEY. */
        SURVEY
    }

    /**
     * The Class AppContentArrayItem.
     */
    public static class AppContentArrayItem implements Comparable<AppContentArrayItem> {

        /** The distributed item id. */
        public String distributedItemID;

        /** The item id. */
        public String itemID;

        /** The item title. */
        public String itemTitle;

        /** The item small image. */
        public String itemSmallImage;

        /** The survey id. */
        public String surveyID;

        /** The item updated date. */
        public Date itemUpdatedDate;

        /** The item redemption date. */
        public Date itemRedemptionDate;

        /** The short description. */
        public String shortDescription;

        /** The long description. */
        public String longDescription;

        /** The status of App content Item */
        public String itemStatus;

        /** App content Item Type */
        public AppContentItemType itemType;

        /**
         * Orders items by itemUpdatedDate, oldest first; both items need a non-null
         * itemUpdatedDate.
         */
        @Override
        public int compareTo(AppContentArrayItem anotherAppContentArrayItem) {
            return itemUpdatedDate.compareTo(anotherAppContentArrayItem.itemUpdatedDate);
        }

    }

    /**
     * Instantiates a new message array adaptor.
     * 
     * @param context the context
     * @param appContent the app content items
     */
    public MessageArrayAdaptor(Context context, List<AppContentArrayItem> appContent) {

        this.context = context;
        this.appContent = appContent;
        itemMap = new SparseArray<View>();
        retrieveGIFImageService = ServiceConnectionsHolder.getInstance().getRetrieveGIFImageService();

    }

    public void setSwipeToDeleteListener(SwipeToDeleteListener swipeToDeleteListener) {
        this.swipeToDeleteListener = swipeToDeleteListener;
    }

    /**
     * Searches the list in order, ignoring case, and returns the first match; when no item
     * matches, or the list is empty, it returns 0, the same value as a match at the first
     * position.
     */
    public int getItemPosition(String distributedItemID) {

        int position = 0;

        if (appContent.size() > 0) {

            for (int i = 0; i < appContent.size(); i++) {

                if (appContent.get(i).distributedItemID.equalsIgnoreCase(distributedItemID)) {
                    position = i;
                    break;
                }
            }

        }

        return position;
    }

    @Override
    public AppContentArrayItem getItem(int position) {
        // A position past the end returns null instead of throwing, and fillValues would then fail
        // on that null item.
        if (position < appContent.size()) {
            return appContent.get(position);
        }

        return null;

    }

    /**
     * Gets the count.
     * 
     * @return the count
     */
    @Override
    public int getCount() {
        return appContent.size();

    }

    /**
     * Gets the item id.
     * 
     * @param position the position
     * @return the item id
     */
    @Override
    public long getItemId(int position) {

        return position;

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.message_block_swipe_layout;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View view = null;

        // A cached view is reused only while it has no parent; a view still attached elsewhere
        // cannot be added again, so a new one is inflated.
        if (itemMap.get(position) != null && itemMap.get(position).getParent() == null) {
            view = itemMap.get(position);

            // On reuse the GIF is stopped and started again, so a visible animation restarts.
            GifImageView gif = (GifImageView) view.findViewById(R.id.message_image_gif);
            if (gif.getVisibility() == View.VISIBLE) {
                gif.stopAnimation();
                gif.startAnimation();
            }

        } else {

            // The app theme named "CARD" (ignoring case) selects the card layout; every other
            // theme uses the plain message block.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name()
                    .equalsIgnoreCase("CARD")) {
                view = LayoutInflater.from(context).inflate(R.layout.single_message_block_card, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.single_message_block, null);
            }

            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            // PullOut mode slides the delete button out from behind the row content as the row is
            // swiped.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        }

        return view;
    }

    /**
     * Formats the date as text and parses it back, which drops milliseconds because the pattern
     * has no fraction field; if parsing fails, the current time is used, so the label describes
     * the present moment.
     */
    private String getTimeSpan(final Date createdDate) {

        SimpleDateFormat incentivioDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        incentivioDateFormat.setTimeZone(TimeZone.getDefault());

        Date deviceCreatedDate = new Date();

        try {

            deviceCreatedDate = incentivioDateFormat.parse(incentivioDateFormat.format(createdDate));

        } catch (ParseException pe) {

            pe.printStackTrace();
        }

        // The span is measured from the current moment and worded in the app's configured locale.
        PrettyTime prettyTime = new PrettyTime(new Date(), CommonUtils.getLocale());
        String timeSpan = prettyTime.format(deviceCreatedDate);

        return timeSpan;

    }

    @Override
    public void fillValues(final int position, final View view) {

        // position must be within the list, because getItem returns null past the end and every
        // field access below would then fail.
        final AppContentArrayItem appContentArrayItem = getItem(position);

        Log.d(TAG, "Creating new View");

        TextView timeSpanTextView = (TextView) view.findViewById(R.id.message_received_time_span_lbl);

        // Each word of the relative time is capitalized, so "3 days ago" becomes "3 Days Ago".
        timeSpanTextView.setText(wordFirstLetterCapital(getTimeSpan(appContentArrayItem.itemUpdatedDate)));

        CommonUtils.setTextViewStyle(context, timeSpanTextView, TextViewUtils.TextViewTypes.LABELS);

        TextView itemTitle = (TextView) view.findViewById(R.id.message_title);

        itemTitle.setText(appContentArrayItem.itemTitle);

        CommonUtils.setTextViewStyle(context, itemTitle, TextViewUtils.TextViewTypes.TITLE);
        itemTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        ImageView newMsgIndicatorView = (ImageView) view.findViewById(R.id.image_view_new_msg_indicator);

        // itemStatus must not be null; "NEW", in any case, shows the unread indicator and every
        // other status hides it.
        if (appContentArrayItem.itemStatus.equalsIgnoreCase("NEW")) {
            newMsgIndicatorView.setVisibility(View.VISIBLE);
        } else {
            newMsgIndicatorView.setVisibility(View.GONE);
        }

        TextView offerExpiredLbl = (TextView) view.findViewById(R.id.offer_expire_lbl);

        CommonUtils.setTextViewStyle(context, offerExpiredLbl, TextViewUtils.TextViewTypes.LABELS);

        // Only offers show the expiry label, and they need a non-null itemRedemptionDate for the
        // format below.
        if (appContentArrayItem.itemType != null && appContentArrayItem.itemType.equals(AppContentItemType.OFFER)) {
            offerExpiredLbl.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

            String reportDate = sdf.format(appContentArrayItem.itemRedemptionDate);
            offerExpiredLbl.setText(context.getResources().getString(R.string.expire_label_expires_on_text) + " "
                    + reportDate);
            offerExpiredLbl.setTextColor(context.getResources().getColor(R.color.expire_label_color));

            // An expired status replaces the date text and color that were just set.
            if (appContentArrayItem.itemStatus.equalsIgnoreCase("EXPIRED")) {
                offerExpiredLbl.setText(context.getResources().getString(R.string.expire_label_expired_text));
                offerExpiredLbl.setTextColor(Color.RED);
            }

        } else {
            offerExpiredLbl.setVisibility(View.GONE);
        }

        TextView shortDescTextView = (TextView) view.findViewById(R.id.message_short_description);

        // The short description view may be missing from the inflated layout, so it is only filled
        // when it is found.
        if (shortDescTextView != null) {

            CommonUtils.setTextViewStyle(context, shortDescTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            // If short Description is Set then only display the field.
            if (appContentArrayItem.shortDescription != null && !appContentArrayItem.shortDescription.equals("")) {
                shortDescTextView.setVisibility(View.VISIBLE);
                shortDescTextView.setText(appContentArrayItem.shortDescription);

            } else {
                shortDescTextView.setVisibility(View.GONE);
            }

        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.message_image);
        // Hidden until the loader reports completion, so a reused row does not keep showing the
        // previous item's image.
        imageView.setVisibility(View.INVISIBLE);

        final View imageLoadingView = view.findViewById(R.id.loading_layout);
        final View loadingView = view.findViewById(R.id.message_loading_layout);

        String imageUrl = CommonUtils.generateImageUri(appContentArrayItem.itemSmallImage);

        // On success the image is shown and both loading views are hidden; on failure only the
        // loading views are hidden and the image stays invisible.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);

                Log.v(TAG, "Image Loading Completed.");
                imageView.setVisibility(View.VISIBLE);
                if (imageLoadingView.getVisibility() == View.VISIBLE) {
                    imageLoadingView.setVisibility(View.GONE);
                }
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                imageLoadingView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }
        });

        // The GIF view is reset and tagged with this item's image id; the retrieval callback
        // checks the tag before drawing.
        final GifImageView gifImageView = (GifImageView) view.findViewById(R.id.message_image_gif);
        gifImageView.stopAnimation();
        gifImageView.setVisibility(View.GONE);
        gifImageView.setTag(appContentArrayItem.itemSmallImage);

        try {
            if (retrieveGIFImageService != null) {
                retrieveGIFImageService.getImageData(appContentArrayItem.itemSmallImage,
                        new RetrieveGIFImageListener() {

                            @Override
                            public void onRetrieveGIFImageSuccess(String id, byte[] imageBytes) {
                                Log.v(TAG, "ImageID:" + id);

                                // Bytes are applied only if the tag still matches, so a late reply
                                // for an item this view used to show is dropped.
                                if (id.equals(gifImageView.getTag())) {
                                    Log.v(TAG, "GIF image");

                                    if (imageView.getVisibility() == View.VISIBLE) {
                                        imageView.setVisibility(View.GONE);
                                    }

                                    if (imageLoadingView.getVisibility() == View.VISIBLE) {
                                        imageLoadingView.setVisibility(View.GONE);
                                    }
                                    if (loadingView.getVisibility() == View.VISIBLE) {
                                        loadingView.setVisibility(View.GONE);
                                    }

                                    if (gifImageView.getVisibility() != View.VISIBLE) {
                                        gifImageView.setVisibility(View.VISIBLE);
                                    }

                                    gifImageView.setBytes(imageBytes);
                                    gifImageView.startAnimation();

                                }

                            }

                            @Override
                            public void onImageTypeReceived(boolean isGif) {

                                Log.v(TAG, "IS GIF : " + String.valueOf(isGif));

                                // A GIF result hides the static image while the GIF loads; a
                                // non-GIF result hides the loading views and shows the static
                                // image, even if ImageLoader has not finished yet.
                                if (isGif) {
                                    if (imageView.getVisibility() == View.VISIBLE) {
                                        imageView.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (imageLoadingView.getVisibility() == View.VISIBLE) {
                                        imageLoadingView.setVisibility(View.GONE);
                                    }

                                    if (loadingView.getVisibility() == View.VISIBLE) {
                                        loadingView.setVisibility(View.GONE);
                                    }

                                    if (imageView.getVisibility() != View.VISIBLE) {
                                        imageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onRetrieveGIFImageError(IncentivioException incentivioException) {
                                // Errors are only logged; the ImageLoader result still decides
                                // what the row shows.
                                Log.i(TAG, "onRetrieveGIFImageFile message:" + incentivioException.getErrorMessage());

                            }
                        });

            }
        } catch (IncentivioException incentivioException) {
            Log.e(TAG, "Exception Occured[GIF Image Loader]:" + incentivioException.getLocalizedMessage());
            incentivioException.printStackTrace();

        }

        // Swipe to Delete
        TextView deleteButton = (TextView) view.findViewById(R.id.message_block_swipe_to_delete_button);

        // Set Tag and Listener for Swipe to Delete Button
        deleteButton.setTag(getItem(position));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppContentArrayItem obj = (AppContentArrayItem) v.getTag();
                Log.v(TAG, "Delete Button Clicked at Position: " + position + "::ItemID:" + obj.itemID
                        + "::ItemTitle:" + obj.itemTitle);

                if (swipeToDeleteListener != null) {
                    swipeToDeleteListener.onSwipeToDeleteItemClicked(obj, position);
                }

            }
        });

        // Removes any older key for this view before storing it, so a view filled at position 2
        // and then at 7 is found only under 7, and position 2 gets a new view.
        int oldIndex = itemMap.indexOfValue(view);
        if (oldIndex >= 0) {
            itemMap.removeAt(oldIndex);
        }
        itemMap.put(position, view);

    }

    /**
     * Splits on single spaces and skips empty pieces, but adds a separator after every piece
     * except the last; for example, "a  b" gives "A B". The input must not be null.
     */
    public String wordFirstLetterCapital(String str) {
        String[] words = str.trim().split(" ");
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (words[i].trim().length() <= 0) {
                continue;
            }

            ret.append(Character.toUpperCase(words[i].trim().charAt(0)));
            ret.append(words[i].trim().substring(1));
            if (i < words.length - 1)
                ret.append(' ');
        }
        return ret.toString();
    }

}
