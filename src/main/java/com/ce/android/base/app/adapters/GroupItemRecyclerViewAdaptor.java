/*
 * Builds a RecyclerView list from a flat list of GroupItem entries, each a section header, a menu
 * item or a sub-group, and always adds one extra footer row after them. getItemViewType maps each
 * entry's ItemType to a view-type constant. onCreateViewHolder inflates a layout chosen from that
 * constant plus the brand's app theme and item view type, and onBindViewHolder fills the holder
 * from the entry at the same position. Images load asynchronously through ImageLoader, and each
 * image view carries its holder as a tag so the load listener can update that holder's spinner and
 * visibility. Taps go to GroupItemAdaptorListener with the bound entry, except on the footer and
 * on out-of-stock items.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.SquareImageView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class GroupItemRecyclerViewAdaptor extends RecyclerView.Adapter<GroupItemRecyclerViewAdaptor.GroupViewHolder> {
    /**
     * View-type constants returned by getItemViewType and switched on in onCreateViewHolder; the
     * sub-group and footer constants are private to this adapter.
     */
    public static final int ITEM_VIEW_TYPE_HEADER = 1;
    public static final int ITEM_VIEW_TYPE_ITEM = 2;
    private static final int ITEM_VIEW_TYPE_SUB_GROUP = 3;
    private static final int ITEM_VIEW_FOOTER = 4;

    private Context context;
    /**
     * Entries shown in order; the reference passed in is kept as is, and the footer row is counted
     * on top of its size.
     */
    private List<GroupItem> groupItems;
    private GroupItemAdaptorListener groupItemAdaptorListener;

    public GroupItemRecyclerViewAdaptor(Context pContext, List<GroupItem> pGroupItems, GroupItemAdaptorListener pgroupItemAdaptorListener) {
        this.context = pContext;
        this.groupItems = pGroupItems;
        this.groupItemAdaptorListener = pgroupItemAdaptorListener;
        // Resets the shared ImageRefreshTimeManager singleton on every construction, before any
        // row is bound.
        ImageRefreshTimeManager.getInstance().reset();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType not handled below, so only the four constants above produce
        // a holder.
        GroupViewHolder viewHolder = null;

        View view = null;

        switch (viewType) {
            case ITEM_VIEW_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_header_block, parent, false);
                viewHolder = new GroupHeaderViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_ITEM:
                // select the layout according to the app theme and the item view type
                boolean isCardTheme = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD");
                // LIST uses the list card layout and any other item view type uses the grid card
                // layout; both non-card cases share single_item_block.
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                    if (isCardTheme)
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_card, parent, false);
                    else
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block, parent, false);
                } else {
                    if (isCardTheme)
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block_grid_card, parent, false);
                    else
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_block, parent, false);
                }
                viewHolder = new GroupItemViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_SUB_GROUP:
                // select the layout according to the app theme
                boolean isCardThemeForSubGroup = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD");
                if (isCardThemeForSubGroup)
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block_card, parent, false);
                else
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_group_block, parent, false);
                viewHolder = new SubGroupViewHolder(view);
                break;
            case ITEM_VIEW_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_items_list_footer_view, parent, false);
                viewHolder = new FooterViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        Item item = null;
        DisplayInfo displayInfo = null;
        GroupResponse groupResponse = null;

        // The footer sits at position groupItems.size(), past the end of the list, so it must be
        // caught before groupItems.get(position); it has nothing to bind.
        if (holder instanceof FooterViewHolder) {

        } else {
            // The entry is stored on the holder so its click listener forwards the entry bound
            // most recently, not the one present when the holder was created.
            holder.groupItem = this.groupItems.get(position);

            // Each holder was created for the view type getItemViewType derived from this same
            // entry, so the cast in each branch matches.
            switch (holder.groupItem.itemType) {
                case TYPE_HEADER:
                    GroupHeaderViewHolder headerViewHolder = (GroupHeaderViewHolder) holder;
                    headerViewHolder.headerTitleTextView.setText(holder.groupItem.headerTitle);
                    break;
                case TYPE_SUB_GROUP:
                    final SubGroupViewHolder subGroupViewHolder = (SubGroupViewHolder) holder;

                    // Clearing the image and showing the spinner first keeps a recycled holder
                    // from showing the previous row's picture while the new one loads.
                    subGroupViewHolder.groupImageView.setImageResource(android.R.color.transparent);

                    subGroupViewHolder.loadingLayout.setVisibility(View.VISIBLE);

                    groupResponse = holder.groupItem.subGroup;

                    // When the sub-group has no first DisplayInfo, the title is cleared, the
                    // description hidden and the default image shown.
                    if (groupResponse != null && groupResponse.getDisplayInfo() != null && groupResponse.getDisplayInfo().size() > 0 && groupResponse.getDisplayInfo().get(0) != null) {
                        displayInfo = groupResponse.getDisplayInfo().get(0);

                        subGroupViewHolder.groupTitleTextView.setText(displayInfo.getTitle());

                        // The short description takes priority; when it is empty the long
                        // description is shown in the same view, and when both are empty the view
                        // is hidden.
                        if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            if (CommonUtils.isStringEmpty(displayInfo.getLongDescription())) {
                                subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.GONE);
                            } else {
                                subGroupViewHolder.groupShortDescriptionTextView.setText(displayInfo.getLongDescription());
                                subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            subGroupViewHolder.groupShortDescriptionTextView.setText(displayInfo.getShortDescription());
                            subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.VISIBLE);
                        }
                        //set Image
                        if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null) {
                            if (!displayInfo.getSmallImage().get(0).equals("")) {
                                // The holder is stored as the view's tag so the listener below can
                                // reach the spinner from the View it is handed.
                                subGroupViewHolder.groupImageView.setTag(subGroupViewHolder);
                                // Kept invisible until the load completes or fails; either outcome
                                // hides the spinner.
                                subGroupViewHolder.groupImageView.setVisibility(View.INVISIBLE);
                                ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), subGroupViewHolder.groupImageView, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        SubGroupViewHolder viewHolder = (SubGroupViewHolder) view.getTag();
                                        viewHolder.groupImageView.setVisibility(View.VISIBLE);
                                        viewHolder.loadingLayout.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        super.onLoadingFailed(imageUri, view, failReason);
                                        SubGroupViewHolder viewHolder = (SubGroupViewHolder) view.getTag();
                                        viewHolder.groupImageView.setImageResource(R.drawable.default_image);
                                        viewHolder.groupImageView.setVisibility(View.VISIBLE);
                                        viewHolder.loadingLayout.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                // An empty first image path skips loading and shows the default
                                // image at once.
                                subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                                subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // A missing image list or a null first entry is handled the same way
                            // as an empty path.
                            subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                            subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a usable first DisplayInfo, the title is cleared as well, so a
                        // recycled holder does not keep the previous sub-group's text.
                        subGroupViewHolder.groupTitleTextView.setText("");
                        subGroupViewHolder.groupShortDescriptionTextView.setVisibility(View.GONE);
                        subGroupViewHolder.groupImageView.setImageResource(R.drawable.default_image);
                        subGroupViewHolder.groupImageView.setVisibility(View.VISIBLE);
                        subGroupViewHolder.loadingLayout.setVisibility(View.GONE);
                    }
                    break;
                case TYPE_ITEM:

                    final GroupItemViewHolder groupItemViewHolder = (GroupItemViewHolder) holder;

                    // Cleared before rebinding so a recycled holder does not show the previous
                    // item's image.
                    groupItemViewHolder.itemImageView.setImageResource(android.R.color.transparent);

                    // Item rows require a non-null item with a non-empty DisplayInfo list; only
                    // its first DisplayInfo is read.
                    item = holder.groupItem.item;
                    //Item details
                    displayInfo = item.getDisplayInfo().get(0);
                    groupItemViewHolder.itemTitleTextView.setText(displayInfo.getTitle());
                    // The description appears only when the brand enables it and the short
                    // description is non-empty; unlike sub-groups there is no fallback to the long
                    // description.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldShowDescriptionOnMenuItemsView()) {
                        if (CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            groupItemViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                        } else {
                            groupItemViewHolder.itemDescriptionTextView.setText(displayInfo.getShortDescription());
                            groupItemViewHolder.itemDescriptionTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        groupItemViewHolder.itemDescriptionTextView.setVisibility(View.GONE);
                    }

                // Worked example: a price of 12500 becomes 12500.0 / 1000 = 12.5, is formatted
                // through the #0.00 pattern to 12.50 (with a dot as separator) and shown as
                // $12.50; a price of zero or less leaves the text empty.
                String itemPrice = "";
                if (item.getPrice() > 0) { // price is given in thousandths
                    double val = (double) item.getPrice();
                    itemPrice = CommonUtils.getLocale("#0.00").format(val / 1000);
                    itemPrice = "$" + itemPrice;
                }

                groupItemViewHolder.itemPriceTextView.setText(itemPrice);

                // Made visible up front because the list-mode no-image branches below hide the
                // frame, and a recycled holder would otherwise keep it hidden.
                groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);

                //Item Image
                if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null) {
                    if (!displayInfo.getSmallImage().get(0).equals("")) {
                        // Tagging the image view with its holder lets both listener callbacks
                        // reach that holder's loading layout.
                        groupItemViewHolder.itemImageView.setTag(groupItemViewHolder);

                        // On failure the default image is set and loadingLayout is hidden.
                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)), groupItemViewHolder.itemImageView, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                GroupItemViewHolder viewHolder = (GroupItemViewHolder) view.getTag();
                                viewHolder.itemImageView.setVisibility(View.VISIBLE);
                                viewHolder.loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                ((GroupItemViewHolder) view.getTag()).itemImageView.setImageResource(R.drawable.default_image);
                                ((GroupItemViewHolder) view.getTag()).loadingLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // With an empty path, list rows drop the image frame entirely, while grid
                        // rows keep the frame and show the default image with the spinner hidden.
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                            groupItemViewHolder.imageFrameLayout.setVisibility(View.GONE);
                        } else {
                            groupItemViewHolder.itemImageView.setVisibility(View.VISIBLE);
                            groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);
                            groupItemViewHolder.itemImageView.setImageResource(R.drawable.default_image);
                            groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Same handling when there is no image list or its first entry is null.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == IBrandProperties.ViewType.LIST) {
                        groupItemViewHolder.imageFrameLayout.setVisibility(View.GONE);
                    } else {
                        groupItemViewHolder.itemImageView.setVisibility(View.VISIBLE);
                        groupItemViewHolder.imageFrameLayout.setVisibility(View.VISIBLE);
                        groupItemViewHolder.itemImageView.setImageResource(R.drawable.default_image);
                        groupItemViewHolder.loadingLayout.setVisibility(View.GONE);
                    }
                }

                // The out-of-stock banner is 36dp tall and full width, and its margins, padding,
                // text size and rotation depend on the view type and on which parts of a list row
                // are visible.
                if (item.isOutOfStock()) {
                    // Dimming to 30% opacity marks the item as unavailable; the base click
                    // listener also ignores out-of-stock items.
                    groupItemViewHolder.mainContentView.setAlpha((float) 0.3);
                    FrameLayout.LayoutParams params = new
                            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dipTpPx(36, context));

                    // Grid cells give the banner negative margins of 150dp on each side so it
                    // extends past the cell edges, with 100dp left padding.
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() != IBrandProperties.ViewType.LIST) {
                        params.setMarginStart(-CommonUtils.dipTpPx(150, context));
                        params.setMarginEnd(-CommonUtils.dipTpPx(150, context));

                        groupItemViewHolder.outOfStockTextView.setLayoutParams(params);
                        groupItemViewHolder.outOfStockTextView.setPadding(CommonUtils.dipTpPx(100, context), 0, 0, 0);
                        groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);

                    } else {
                        // This test reads the frame visibility set by the image code above, so the
                        // image branch must run before this block.
                        if (groupItemViewHolder.imageFrameLayout.getVisibility() == View.GONE) {
                            // With neither image nor description the row is short, so the banner
                            // is drawn flat with 13sp text.
                            if (groupItemViewHolder.itemDescriptionTextView.getVisibility() == View.GONE) {
                                groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);
                                groupItemViewHolder.outOfStockTextView.setTextSize(13);
                                // Rotation is set to 0 here; the other branches restore the
                                // layout's rotation.
                                groupItemViewHolder.outOfStockTextView.setRotation(0);
                            } else {
                                // With a description but no image, the row gets a 120dp minimum
                                // height, and the banner keeps the layout's rotation, 80dp left
                                // padding and a 235dp negative end margin.
                                groupItemViewHolder.mainContentView.setMinimumHeight(CommonUtils.dipTpPx(120, context));
                                groupItemViewHolder.outOfStockTextView.setTextSize(13);
                                params.setMarginEnd(-CommonUtils.dipTpPx(235, context));

                                groupItemViewHolder.outOfStockTextView.setLayoutParams(params);
                                groupItemViewHolder.outOfStockTextView.setPadding(CommonUtils.dipTpPx(80, context), 0, 0, 0);
                                groupItemViewHolder.outOfStockTextView.setRotation(groupItemViewHolder.outOfStockRotation);
                                groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With an image shown, the banner uses 15sp text, a 155dp negative end
                            // margin and 145dp left padding, again at the layout's rotation.
                            groupItemViewHolder.mainContentView.setMinimumHeight(CommonUtils.dipTpPx(120, context));
                            groupItemViewHolder.outOfStockTextView.setTextSize(15);
                            params.setMarginEnd(-CommonUtils.dipTpPx(155, context));

                            groupItemViewHolder.outOfStockTextView.setLayoutParams(params);
                            groupItemViewHolder.outOfStockTextView.setPadding(CommonUtils.dipTpPx(145, context), 0, 0, 0);
                            groupItemViewHolder.outOfStockTextView.setRotation(groupItemViewHolder.outOfStockRotation);
                            groupItemViewHolder.outOfStockTextView.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // Restores opacity and minimum height for holders that showed an out-of-stock
                    // item before being recycled.
                    groupItemViewHolder.mainContentView.setAlpha((float) 1.0);
                    groupItemViewHolder.mainContentView.setMinimumHeight(0);
                    groupItemViewHolder.outOfStockTextView.setVisibility(View.GONE);
                }
                break;
        }
    }
}

        @Override
        public int getItemViewType(int position) {
            // The position one past the last entry is the footer, matching the extra row counted
            // by getItemCount.
            if (position == this.groupItems.size()) {
                return ITEM_VIEW_FOOTER;
            }

            GroupItem temp = groupItems.get(position);
            switch (temp.itemType) {
                case TYPE_HEADER:
                    return ITEM_VIEW_TYPE_HEADER;
                case TYPE_ITEM:
                    return ITEM_VIEW_TYPE_ITEM;
                case TYPE_SUB_GROUP:
                    return ITEM_VIEW_TYPE_SUB_GROUP;
                default:
                    return ITEM_VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getItemCount() {
            // Adds one row for the footer, so an empty list still gives a count of 1; groupItems
            // must be non-null here.
            return (this.groupItems.size() + 1);
        }

    /**
     * Counts sub-group entries by testing each list index with isSubGroup; a null or empty list
     * gives 0.
     */
    public int getSubGroupCount() {
        int count = 0;
        if (this.groupItems == null || this.groupItems.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < this.groupItems.size(); i++) {
            if (isSubGroup(i)) {
                count++;
            }
        }
        return count;
    }

        public boolean isSubGroup(int position) {
            // getItemCount() - 1 equals groupItems.size(), so the footer position and anything
            // beyond it return false.
            if (position < (getItemCount() - 1)) {
                if (this.groupItems == null || this.groupItems.size() <= 0 || this.groupItems.size() < position ||
                        this.groupItems.get(position).itemType != ItemType.TYPE_SUB_GROUP) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        public boolean isHeader(int position) {
            // Same bounds rule as isSubGroup, testing for a header entry instead.
            if (position < (getItemCount() - 1)) {
                if (groupItems == null || groupItems.size() <= 0 || groupItems.size() < position ||
                        groupItems.get(position).itemType != ItemType.TYPE_HEADER) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Base holder for every row type; its click listener reads groupItem at tap time, so it
         * depends on onBindViewHolder having set it.
         */
        class GroupViewHolder extends RecyclerView.ViewHolder {
            GroupItem groupItem;

            GroupViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (groupItemAdaptorListener != null) {
                            // Entries without an item, such as headers and sub-groups, are always
                            // forwarded; item entries are forwarded only when in stock.
                            if (GroupViewHolder.this.groupItem.item == null) {
                                groupItemAdaptorListener.onGroupItemClicked(groupItem);
                            } else if (!GroupViewHolder.this.groupItem.item.isOutOfStock()) {
                                groupItemAdaptorListener.onGroupItemClicked(groupItem);
                            }
                        }
                    }
                });
            }
        }

        public class GroupHeaderViewHolder extends GroupViewHolder {

            TextView headerTitleTextView;

            GroupHeaderViewHolder(View itemView) {
                super(itemView);
                this.headerTitleTextView = itemView.findViewById(R.id.group_header_block_title_text_view);
                CommonUtils.setTextViewStyle(context, headerTitleTextView, TextViewUtils.TextViewTypes.SECTION_HEADING_TITLE);

                headerTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            }
        }

        public class FooterViewHolder extends GroupViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
                // footer ignores clicks
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        public class GroupItemViewHolder extends GroupViewHolder {
            LinearLayout mainContentView;
            FrameLayout imageFrameLayout;
            LinearLayout loadingLayout;
            ImageView itemImageView;
            TextView itemTitleTextView;
            TextView itemDescriptionTextView;
            TextView itemPriceTextView;
            TextView outOfStockTextView;
            /**
             * The rotation is read once from the inflated layout, so binds that flatten the banner
             * to 0 can restore it later.
             */
            float outOfStockRotation;

            GroupItemViewHolder(View itemView) {
                super(itemView);

                this.mainContentView = itemView.findViewById(R.id.single_item_content);
                this.loadingLayout = itemView.findViewById(R.id.single_item_block_loading_layout);
                this.itemTitleTextView = itemView.findViewById(R.id.group_item_title_text_view);
                CommonUtils.setTextViewStyle(context, itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);

                itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

                this.itemDescriptionTextView = itemView.findViewById(R.id.group_item_description_text_view);
                CommonUtils.setTextViewStyle(context, itemDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

                this.itemPriceTextView = itemView.findViewById(R.id.group_item_price_text_view);
                CommonUtils.setTextViewStyle(context, itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);

                this.outOfStockTextView = itemView.findViewById(R.id.single_item_not_in_store);
                CommonUtils.setTextViewStyle(context, outOfStockTextView, TextViewUtils.TextViewTypes.LABELS);
                this.outOfStockRotation = outOfStockTextView.getRotation();
                this.imageFrameLayout = itemView.findViewById(R.id.single_item_block_frame_layout);
                this.itemImageView = itemView.findViewById(R.id.group_item_image_view);
            }
        }

        public class SubGroupViewHolder extends GroupViewHolder {

            TextView groupTitleTextView;
            TextView groupShortDescriptionTextView;
            SquareImageView groupImageView;
            LinearLayout loadingLayout;

            SubGroupViewHolder(View itemView) {
                super(itemView);

                this.loadingLayout = itemView.findViewById(R.id.single_group_block_loading_layout);
                this.groupImageView = itemView.findViewById(R.id.group_square_image);
                this.groupTitleTextView = itemView.findViewById(R.id.group_title);
                CommonUtils.setTextViewStyle(context, groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);

                groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

                this.groupShortDescriptionTextView = itemView.findViewById(R.id.group_short_description);
                CommonUtils.setTextViewStyle(context, groupShortDescriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            }
        }


        public interface GroupItemAdaptorListener {
            void onGroupItemClicked(GroupItem groupItem);
        }

        public enum ItemType {
            TYPE_HEADER,
            TYPE_ITEM,
            TYPE_SUB_GROUP,
        }

        /**
         * One list entry; the field that is read depends on itemType: headerTitle for headers,
         * item for items, subGroup for sub-groups.
         */
        public static class GroupItem {
            public GroupResponse subGroup;
            public Item item;
            public String headerTitle;

            public ItemType itemType;

            public GroupItem(ItemType pItemType) {
                this.itemType = pItemType;
            }
        }

    }
