/*
 * Builds and drives the rows of a tree of order customization options: root headers, option groups
 * and selectable options, each backed by a mutable CustomizeOrderItem. createNodeView inflates the
 * row for a node and stores its item in a field that toggle, onCheckedChanged and the selection
 * helpers all read, so it must run before them. Groups allowing one choice (min 0 or 1, max 1)
 * show their options in a spinner or a list of check rows; picking one flips the itemSelected
 * flags, swaps in child nodes built by getItemChildNodes for that option's sub items, and calls
 * OptionItemSelectedListener. Other groups list their options as child nodes whose checkboxes
 * update the flags, expand or collapse nodes and enforce the parent's maximum with a toast.
 */
package com.ce.android.base.app.holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.treeview.model.TreeNode;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the view holder of one tree node and as the change listener of that node's own item
 * checkbox. getItemChildNodes creates a separate holder for each child node, so every view field
 * and flag below belongs to a single row.
 */
public class CustomizeOrderItemHolder extends TreeNode.BaseNodeViewHolder<CustomizeOrderItemHolder.CustomizeOrderItem> implements CompoundButton.OnCheckedChangeListener {
    private LayoutInflater inflater;
    /**
     * Only forwarded to the holders created in getItemChildNodes; the limits actually checked come
     * from the minItemSelections and maxItemSelections of each CustomizeOrderItem.
     */
    private int maxItemSelections;
    /**
     * Assigned only for group and item rows; the image listener hides it in onLoadingComplete.
     */
    private LinearLayout loadingLayout;
    private ImageView indicatorImageView;
    private ImageView groupExpansionIndicator;
    private TextView orderItemTextView;
    private CheckBox itemSelectCheckBox;
    private Spinner itemOptionSpinner;
    private LinearLayout itemOptionRadioGroup; // currently spinner and radio button is using same layout container
    private LinearLayout itemSpinnerLayout;
    private OptionItemSelectedListener optionItemSelectedListener;
    /**
     * Child nodes that optionItemSelect added under this node for the currently chosen
     * single-selection option; they are deleted before the next option's sub items are added, so
     * only one option's children are shown at a time.
     */
    private List<TreeNode> alreadyAddedChildNodes = null;
    /**
     * Chooses between the dialog layouts and the detail-page layouts at every inflate, and is
     * passed unchanged to each child holder.
     */
    private boolean isDialogMode; // item will be shown as Dialog or Details
    /**
     * Value of this holder's node, stored by createNodeView. toggle, onCheckedChanged,
     * initializeSpinner and optionItemSelect dereference it without a null check, so they depend
     * on createNodeView having run first.
     */
    private CustomizeOrderItem customizeOrderItem;
    /**
     * Assigned only for group and item rows, never for the root header; the selection highlight
     * colours this layout.
     */
    private LinearLayout rootLayout;

    /**
     * ROOT rows get the header layout with the expand indicator; getItemChildNodes marks sub items
     * that have their own sub items as GROUP and the rest as ITEM.
     */
    public static enum CustomizeTreeViewType {
        VIEW_TYPE_ROOT,
        VIEW_TYPE_GROUP,
        VIEW_TYPE_ITEM
    }

    /**
     * Separates an option group from a selectable option; group rows hide their checkbox unless
     * they are shown as nested single-selection rows.
     */
    public static enum CustomizeOrderItemType {
        ORDER_ITEM_TYPE_GROUP,
        ORDER_ITEM_TYPE_ITEM
    }

    /**
     * Called after a selection changes: always at the end of optionItemSelect, and from
     * onCheckedChanged only for items that have no sub items.
     */
    public interface OptionItemSelectedListener {
        void onOptionItemSelected();
    }

    /**
     * Mutable model of one option or group. The holders write itemSelected and treeViewType in
     * place, so the selection state lives in these objects and not in the views.
     */
    public static class CustomizeOrderItem {
        public CustomizeOrderItemType itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
        public CustomizeTreeViewType treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
        /**
         * A value of 1 together with a minimum of 0 or 1 makes a group single-selection; for
         * multi-selection groups the maximum is checked against the count of selected child nodes.
         */
        public int maxItemSelections = 0;
        /**
         * Any value above 0 adds " *" to the row title; a value of 1 or more also turns on the
         * maximum check in toggleChildElement.
         */
        public int minItemSelections = 0;
        public boolean isDefault;
        public boolean isMandatory;
        public String itemId;
        public String groupId;
        public List<DisplayInfo> displayInfo;
        public List<CustomizeOrderItem> customizeOrderSubItems;
        public Map<String, String> extendedAttributes;
        /**
         * Stored in thousandths of the shown unit: 1500 is divided by 1000.0 to 1.5 and formatted
         * with "#0.00" as "1.50". A value of 0 adds no price to the label.
         */
        public int price;
        public boolean itemSelected = false; // for single item selection radio/spinner
        public boolean selectionMandatory = false;
    }

    /**
     * Makes initializeSpinner build its list only once per holder, so repeated calls do not add
     * duplicate rows or adapters.
     */
    private boolean isSpinnerInitialized = false;

    /**
     * Shared by the spinner path of initializeSpinner; it is attached only when the group has sub
     * items.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item is a String because the adapter holds the label list, and the group comes
            // back from the tag set in initializeSpinner. The label is then matched against
            // rebuilt labels in optionItemSelect, with expansion requested.
            String selectedCustomizeItem = (String) parent.getItemAtPosition(position);
            CustomizeOrderItem currentItem = (CustomizeOrderItem) parent.getTag();
            optionItemSelect(currentItem, selectedCustomizeItem, position, true);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            Log.d("CustomizeOrderItemHolder", "Nothing selected.");
        }
    };

    /**
     * Minimal adapter over the label list; BaseAdapter's default drop-down view calls getView, so
     * the closed spinner and its drop-down rows share one layout.
     */
    private class SpinnerItemArrayAdaptor extends BaseAdapter {
        private Context context;
        private int resource;
        private List<String> spinnerList;

        /**
         * The layout resource is picked in initializeSpinner from the mode and from whether any
         * sub item is mandatory, giving four possible row layouts.
         */
        SpinnerItemArrayAdaptor(Context context, int resource, List<String> listData) {
            this.context = context;
            this.resource = resource;
            this.spinnerList = listData;
        }

        public int getCount() {
            return spinnerList.size();
        }

        public Object getItem(int position) {
            return spinnerList.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so the spinner's id argument carries no meaning and only the
            // position is used.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is offered; a recycled view keeps its layout and
            // just gets new text and style.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resource, null);
            }

            TextView spinnerTextView = (TextView) convertView.findViewById(R.id.spinner_item);
            spinnerTextView.setText(spinnerList.get(position));

            CommonUtils.setTextViewStyle(context, spinnerTextView, TextViewUtils.TextViewTypes.EDIT_TEXT);

            return convertView;
        }
    }

    /**
     * Holds no node yet; the tree assigns the node when the holder is set on a TreeNode, and
     * createNodeView supplies the item later.
     */
    public CustomizeOrderItemHolder(Context context, int maxItemSelections, OptionItemSelectedListener optionItemSelectedListener, boolean isDialogMode) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.maxItemSelections = maxItemSelections;
        this.optionItemSelectedListener = optionItemSelectedListener;
        this.isDialogMode = isDialogMode;
    }

    /**
     * Applies a single-selection pick. First clears every option flag of the stored item and sets
     * the one at index. Then rebuilds each option's label exactly as initializeSpinner does and
     * looks for the passed label; on the first match it replaces any previously added child nodes
     * with nodes for that option's sub items, optionally expands, marks the option and group
     * selected and stops. Options before the match are cleared. The listener is notified whether
     * or not a label matched.
     */
    private void optionItemSelect(CustomizeOrderItem currentItem, String selectedCustomizeItem, int index, boolean expandNode) {
        // Cleared first so the group ends up selected only when a label below matches.
        currentItem.itemSelected = false;

        // Deselect All
        for (CustomizeOrderItem customizeOrderItem : customizeOrderItem.customizeOrderSubItems) {
            customizeOrderItem.itemSelected = false;
        }

        // Select the current one - Selection for radio button or spinner item.
        customizeOrderItem.customizeOrderSubItems.get(index).itemSelected = true;

        // Matching is by label text, so two options with the same title and price resolve to the
        // first of them.
        for (CustomizeOrderItem item : currentItem.customizeOrderSubItems) {
            String displayName = item.displayInfo.get(0).getTitle();
            if (item.price != 0) {
                // Same derivation as in initializeSpinner: title "Cheese" with price 500 becomes
                // "Cheese (+0.50)", or "Cheese\n($0.50)" when the brand's isFlyPieUIEnabled flag
                // is on.
                double itemPrice = item.price / 1000.0d;
                String priceValue = CommonUtils.getLocale("#0.00").format(itemPrice);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled())
                    displayName += "\n($" + priceValue + ")";
                else
                    displayName += " (+" + priceValue + ")";
            }
            if (displayName.equals(selectedCustomizeItem)) {
                // Unselect previous selected nodes
                if (alreadyAddedChildNodes != null && alreadyAddedChildNodes.size() > 0) {
                    // Removes the children of the previously chosen option and collapses this node
                    // so stale rows are not left visible.
                    mNode.deleteChildren(alreadyAddedChildNodes);
                    getTreeView().collapseNode(mNode);
                }

                // An option with no sub items adds no children, so the node stays collapsed after
                // the removal above even when expansion is requested.
                if (item.customizeOrderSubItems != null && item.customizeOrderSubItems.size() > 0) {
                    List<TreeNode> itemChildNodes = getItemChildNodes(item.customizeOrderSubItems);
                    mNode.addChildren(itemChildNodes);
                    alreadyAddedChildNodes = itemChildNodes;
                }

                // expand root node
                if (expandNode)
                    getTreeView().expandNode(mNode);

                item.itemSelected = true;
                // Set alongside the option so the parent group also counts as selected once a pick
                // succeeds.
                currentItem.itemSelected = true;
                break;
            } else {
                item.itemSelected = false;
            }
        }
        // Runs even when no label matched, so the caller recomputes from whatever flags were left.
        if (optionItemSelectedListener != null)
            optionItemSelectedListener.onOptionItemSelected();
    }

    /**
     * Inflates the row for a node and wires its behaviour. Root nodes get a header with a
     * plus/minus or up/down indicator; other nodes get a row with checkbox, optional image, title
     * with price and star, and a container for single-selection options. It ends by deciding, per
     * the brand's expand setting, whether the node starts expanded.
     */
    @Override
    public View createNodeView(final TreeNode node, CustomizeOrderItem value) {
        // Set the current CustomizeOrderItem to update the item during toggle
        customizeOrderItem = value;

        // The view is inflated without a parent, so the tree view attaches it later.
        View view;
        // indicatorImageView is assigned only in this branch, so toggle swaps the indicator icon
        // only on root holders.
        if (value.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT) {
            /** *** Root Node ***/
            if (isDialogMode)
                view = inflater.inflate(R.layout.customize_order_group_holder_layout, null, false);
            else
                view = inflater.inflate(R.layout.customize_order_group_item_detail_layout, null, false);

            indicatorImageView = (ImageView) view.findViewById(R.id.customize_order_header_indicator);
            orderItemTextView = (TextView) view.findViewById(R.id.customize_order_header_text);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled())
                CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
            else if (isDialogMode)
                CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
            else
                CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE);

            // Title "Size" with minItemSelections 1 shows as "Size *", or "SIZE *" when the brand
            // asks for upper case options.
            if (value.displayInfo != null && value.displayInfo.size() > 0 && value.displayInfo.get(0).getTitle() != null) {
                String groupHeader = value.displayInfo.get(0).getTitle();
                String mandatory = value.minItemSelections > 0 ? " *" : "";
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemCustomizeOptionsUpperCase()) {
                    orderItemTextView.setText((groupHeader + mandatory).toUpperCase());
                } else {
                    orderItemTextView.setText((groupHeader + mandatory));
                }
            }
        } else {
            /** *** Group or Item node ***/
            String displayName = "";
            if (isDialogMode)
                view = inflater.inflate(R.layout.customize_order_item_holder_layout, null, false);
            else
                view = inflater.inflate(R.layout.customize_order_item_detail_layout, null, false);

            // rootLayout and the fields below are replaced on each call, so a holder refers only
            // to the views of the last row it built.
            rootLayout = (LinearLayout) view.findViewById(R.id.customize_item_holder_view);

            orderItemTextView = (TextView) view.findViewById(R.id.regular_sub_item_name_and_price);
            itemSelectCheckBox = (CheckBox) view.findViewById(R.id.select_regular_item_check_box);
            // The listener is attached before any setChecked call below, so checking the box here
            // already runs onCheckedChanged with the stored item.
            itemSelectCheckBox.setOnCheckedChangeListener(this);

            //will show as hidden by default. the loading view will be visible if it requires to dowload the item image.
            loadingLayout = (LinearLayout) view.findViewById(R.id.customize_order_loading_layout);

            ImageView regularSubItemImage = (ImageView) view.findViewById(R.id.regular_sub_item_image);
            FrameLayout regularSubItemImageFrame = (FrameLayout) view.findViewById(R.id.sub_item_image_frame);
            itemSpinnerLayout = (LinearLayout) view.findViewById(R.id.customize_order_item_spinner_layout);
            itemOptionSpinner = (Spinner) view.findViewById(R.id.customize_order_item_spinner);
            itemOptionRadioGroup = (LinearLayout) view.findViewById(R.id.customize_order_item_layout);
            TextView noCustomizationTextView = (TextView) view.findViewById(R.id.no_customization);
            groupExpansionIndicator = (ImageView) view.findViewById(R.id.group_expand_indicator);


            // A missing or empty displayInfo leaves the title empty and the image frame in its
            // layout default.
            if (value.displayInfo != null && value.displayInfo.size() > 0 && value.displayInfo.get(0) != null) {
                DisplayInfo displayInfo = value.displayInfo.get(0);

                if (displayInfo.getTitle() != null)
                    displayName = displayInfo.getTitle();

                // Only the first small image is shown; the frame becomes visible before the image
                // arrives, and the loading layout is hidden only in onLoadingComplete.
                if (displayInfo.getSmallImage() != null && displayInfo.getSmallImage().size() > 0 && displayInfo.getSmallImage().get(0) != null) {
                    regularSubItemImageFrame.setVisibility(View.VISIBLE);
                    String imageName = (String) displayInfo.getSmallImage().get(0);
                    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(imageName), regularSubItemImage, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Uses the holder field at callback time, which is the loading layout
                            // of the most recently built row.
                            loadingLayout.setVisibility(View.GONE);
                        }
                    });
                } else
                    regularSubItemImageFrame.setVisibility(View.GONE);
            }

            // With the brand flag on, groups get the header style with the selected text colour
            // and a 14sp size, while options get the title style.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                //If there are options then is a sub group so it will get the Card Layout otherwise is a ordinal item and it will get a grey layout
                if (value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {
                    CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);
                } else {
                    CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER);
                    orderItemTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color_selected));
                    orderItemTextView.setTextSize(14f);
                }
            } else {
                CommonUtils.setTextViewStyle(context, orderItemTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);
            }

            // show additional price
            if (value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {
                if (value.price != 0) {
                    double itemPrice = value.price / 1000.0d;
                    String priceValue = CommonUtils.getLocale("#0.00").format(itemPrice);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled())
                        displayName += "\n($" + priceValue + ")";
                    else
                        displayName += " (+" + priceValue + ")";
                }
            } else {
                if (value.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP && value.price != 0 && mNode.getChildren() != null) {
                    double itemPrice = value.price / 1000.0d;
                    String priceValue = CommonUtils.getLocale("#0.00").format(itemPrice);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled())
                        displayName += "\n($" + priceValue + ")";
                    else
                        displayName += " (+" + priceValue + ")";
                }
                // Group rows hide the checkbox here; the single-selection branch below may still
                // check it without showing it.
                if (itemSelectCheckBox != null)
                    itemSelectCheckBox.setVisibility(View.GONE);
            }

            String mandatory = value.minItemSelections > 0 ? " *" : "";
            orderItemTextView.setText((displayName + mandatory));

            // The accessibility description uses the title with price but without the " *" marker.
            if (itemSelectCheckBox != null)
                itemSelectCheckBox.setContentDescription(displayName);

            // Groups are split by selection rule: min 0 or 1 with max 1 and at least one sub item
            // shows options inline; anything else, for example min 0 max 3 or min 2 max 2, lists
            // options as child nodes.
            if (value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                if (((value.minItemSelections == 0 || value.minItemSelections == 1) && value.maxItemSelections == 1) && value.customizeOrderSubItems != null && value.customizeOrderSubItems.size() > 0) {

                    // Single selection group: the sub items are shown in a spinner or radio list instead of child nodes

                    if (itemSelectCheckBox != null && mNode.getParent().getChildren().size() >= 1) {
                        // Shows the inline option container, stops child selection on this node,
                        // hides the expand indicator and builds the option list once.
                        itemSpinnerLayout.setVisibility(View.VISIBLE);
                        mNode.setEnableChildSelection(false); // Good to avoid unnecessary selection
                        groupExpansionIndicator.setVisibility(View.GONE);
                        initializeSpinner();
                        itemSelectCheckBox.setVisibility(View.GONE);

                        // Applies to nested single-selection groups below level 2. If the group is
                        // its parent's only child it is checked and expanded; otherwise it starts
                        // unchecked and collapsed, with options hidden until the user checks it.
                        if (node.getParent().getChildren() != null && node.getParent().getChildren().size() >= 1 && node.getLevel() > 2 && value.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP && value.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                            orderItemTextView.setVisibility(View.VISIBLE);
                            if (node.getParent().getChildren().size() == 1) {

                                // Checking here runs onCheckedChanged, which marks the group
                                // selected and, if none of its options is selected, selects the
                                // first one.
                                itemSelectCheckBox.setChecked(true);
                                node.setExpanded(true);
                                groupExpansionIndicator.setVisibility(View.GONE);
                            } else {
                                itemSelectCheckBox.setChecked(false);
                                node.setExpanded(false);
                                itemSpinnerLayout.setVisibility(View.GONE);
                                groupExpansionIndicator.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Outside the nested case only the option container stays visible; the
                            // group title is hidden.
                            orderItemTextView.setVisibility(View.GONE);
                        }
                    } else {
                        // Reached when the parent's child list is empty or no checkbox was found;
                        // the options stay hidden.
                        if (itemSelectCheckBox != null)
                            itemSelectCheckBox.setChecked(false);
                        itemSpinnerLayout.setVisibility(View.GONE);
                    }
                } else {
                    // With sibling groups the row shows an expand indicator; as the only child it
                    // is checked and expanded at once, and its title click is cleared.
                    if (mNode.getParent().getChildren().size() > 1) {
                        groupExpansionIndicator.setVisibility(View.VISIBLE);
                    } else {
                        // No other itemOptions are available, hence it should be checked
                        itemSelectCheckBox.setChecked(true);
                        // Expanding here reveals the child nodes that getItemChildNodes attached
                        // for multi-selection groups.
                        node.setExpanded(true);
                        orderItemTextView.setOnClickListener(null);
                    }


                    // A group with max 1 and min 0 reaches this branch only when it has no sub
                    // items, so it shows the "no customization" label instead of options.
                    if (value.maxItemSelections == 1 && value.minItemSelections == 0) {
                        CommonUtils.setTextViewStyle(context, noCustomizationTextView, TextViewUtils.TextViewTypes.LABELS);
                        noCustomizationTextView.setVisibility(View.VISIBLE);
                    } else
                        noCustomizationTextView.setVisibility(View.GONE);
                    itemSpinnerLayout.setVisibility(View.GONE);
                }

            } else {
                // Options have no inline list. A mandatory option gets a disabled checkbox and the
                // disabled text colour so the user cannot uncheck it.
                itemSpinnerLayout.setVisibility(View.GONE);
                if (value.isMandatory) {
                    itemSelectCheckBox.setEnabled(false);
                    orderItemTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color_disabled));
                }
            }

        }

        boolean isOptionSelected = false;

        // Default and mandatory items count as already chosen and start expanded below, just like
        // the level-1 nodes.
        if (((CustomizeOrderItem) (node.getValue())).isDefault || ((CustomizeOrderItem) (node.getValue())).isMandatory) {
            isOptionSelected = true;
        }

        // updates group extendability
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().optionsGroupsExpandType() == IBrandProperties.OptionsGroupsExpandType.BOTH) {
            // BOTH expands level-1 and chosen nodes in either mode, DIALOG_MODE_ONLY only in
            // dialog mode and DETAIL_PAGE_ONLY only on the detail page; any other setting leaves
            // the node's expansion unchanged.
            if (node.getLevel() == 1 || isOptionSelected) {
                node.setExpanded(true);
            }
        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().optionsGroupsExpandType() == IBrandProperties.OptionsGroupsExpandType.DIALOG_MODE_ONLY) {
            if (isDialogMode && (node.getLevel() == 1 || isOptionSelected)) {
                node.setExpanded(true);
            }
        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().optionsGroupsExpandType() == IBrandProperties.OptionsGroupsExpandType.DETAIL_PAGE_ONLY) {
            if (!isDialogMode && (node.getLevel() == 1 || isOptionSelected)) {
                node.setExpanded(true);
            }
        }

        return view;
    }

    /**
     * Builds the inline single-selection list for the stored group. Labels are built as in
     * optionItemSelect so later matching works. The initial pick is the last option that is
     * selected, default or mandatory: for options A (default), B, C (selected) it is index 2; with
     * none it is 0. A mandatory option anywhere disables changing the choice.
     */
    private void initializeSpinner() {
        if (!isSpinnerInitialized) {
            isSpinnerInitialized = true;
            List<String> spinnerList = new ArrayList<>();

            List<CustomizeOrderItem> groupSubItems = customizeOrderItem.customizeOrderSubItems;

            int spinnerIndex = 0; // index of the selected item
            boolean isMandatoryItemAvailable = false; // a mandatory item is available in the list
            // An empty group gets one "No" entry so the list is not blank.
            if (groupSubItems.isEmpty()) {
                // Empty group: show a single "No" option.
                spinnerIndex = 0;
                spinnerList.add(0, context.getResources().getString(R.string.order_customize_text_no));
            } else {
                for (int i = 0; i < groupSubItems.size(); i++) {
                    CustomizeOrderItem item = groupSubItems.get(i);
                    String displayName = item.displayInfo.get(0).getTitle();

                    if (item.price != 0) {
                        double itemPrice = item.price / 1000.0d;
                        String priceValue = CommonUtils.getLocale("#0.00").format(itemPrice);
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled())
                            displayName += "\n($" + priceValue + ")";
                        else
                            displayName += " (+" + priceValue + ")";
                    }

                    // Labels keep the sub item order, so a list position equals the index into
                    // customizeOrderSubItems used by optionItemSelect.
                    spinnerList.add(i, displayName);

                    // No break, so a later match overrides an earlier one.
                    if (item.itemSelected || item.isDefault || item.isMandatory) {
                        spinnerIndex = i;
                    }

                    if (item.isMandatory) {
                        isMandatoryItemAvailable = true;
                    }
                }
            }

            // With the brand flag on, the spinner is hidden and each label becomes a row with its
            // own checkbox in the shared container, behaving like a radio group.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                itemOptionRadioGroup.setVisibility(View.VISIBLE);
                itemOptionSpinner.setVisibility(View.GONE);
                for (int i = 0; i < spinnerList.size(); i++) {

                    LinearLayout itemContainer;
                    if (isDialogMode)
                        itemContainer = (LinearLayout) inflater.inflate(R.layout.customize_order_item_single_selection_layout, null);
                    else
                        itemContainer = (LinearLayout) inflater.inflate(R.layout.customize_order_item_single_selection_detail_layout, null);

                    // The row container and its checkbox wrapper both carry the index.
                    // findViewWithTag tests a view before its children, so the click handler's
                    // lookup returns the container.
                    itemContainer.setTag(i);
                    RelativeLayout rootView = (RelativeLayout) itemContainer.findViewById(R.id.select_item_root_view);
                    TextView radioButtonTextView = (TextView) itemContainer.findViewById(R.id.select_item_text_view);
                    LinearLayout checkboxWrapper = (LinearLayout) itemContainer.findViewById(R.id.select_item_check_box_wrapper);
                    checkboxWrapper.setTag(i);
                    CheckBox checkBox = (CheckBox) itemContainer.findViewById(R.id.select_item_check_box);


                    radioButtonTextView.setText(spinnerList.get(i));
                    CommonUtils.setTextViewStyle(context, radioButtonTextView, TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_TITLE);


                    // The initial row is drawn checked and highlighted, and optionItemSelect is
                    // called without expansion so the option's children are attached while the
                    // node stays as it is.
                    if (i == spinnerIndex) {
                        checkBox.setChecked(true);
                        rootView.setBackgroundColor(context.getResources().getColor(R.color.background_color_selected));
                        radioButtonTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color_selected));
                        optionItemSelect(customizeOrderItem, spinnerList.get(spinnerIndex), spinnerIndex, false);
                    }

                    // Any mandatory sub item locks every row's box. The wrapper is disabled too,
                    // so its click handler does not fire.
                    if (isMandatoryItemAvailable) {
                        checkBox.setEnabled(false);
                        checkboxWrapper.setEnabled(false);
                    }

                    // Each wrapper reads its own index and then repaints every row: the clicked
                    // one is highlighted, applied through optionItemSelect with expansion, and
                    // checked, while the others are reset and unchecked.
                    checkboxWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int pos = Integer.parseInt(v.getTag().toString());

                            // The cast requires the wrapper to sit three levels below the
                            // LinearLayout that holds all rows, as set by the row layouts.
                            LinearLayout parentLinearLayout = (LinearLayout) v.getParent().getParent().getParent();
                            for (int i = 0; i < parentLinearLayout.getChildCount(); i++) {
                                LinearLayout childView = (LinearLayout) parentLinearLayout.findViewWithTag(i);
                                RelativeLayout rootView = (RelativeLayout) childView.findViewById(R.id.select_item_root_view);
                                TextView radioButtonTextView = (TextView) childView.findViewById(R.id.select_item_text_view);
                                CheckBox checkBox = (CheckBox) childView.findViewById(R.id.select_item_check_box);
                                if (i == pos) {
                                    rootView.setBackgroundColor(context.getResources().getColor(R.color.background_color_selected));
                                    radioButtonTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color_selected));
                                    // Applied before the box is checked; these row checkboxes have
                                    // no listener of their own, so setChecked only changes what is
                                    // drawn.
                                    optionItemSelect(customizeOrderItem, spinnerList.get(pos), pos, true);
                                    checkBox.setChecked(true);
                                } else {
                                    rootView.setBackgroundColor(context.getResources().getColor(R.color.background_color));
                                    radioButtonTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color));
                                    checkBox.setChecked(false);
                                }
                            }
                        }
                    });

                    // Adding at index i keeps the rows in option order, matching the tags used by
                    // the click handler.
                    itemOptionRadioGroup.addView(itemContainer, i);
                }
            } else {
                /***************Initiate a Spinner *****************/
                SpinnerItemArrayAdaptor adapter;
                int spinnerUnselectedLayout;

                if (isDialogMode) {
                    // The disable layouts are used whenever a mandatory option exists, matching
                    // the spinner being disabled below.
                    spinnerUnselectedLayout = isMandatoryItemAvailable ? R.layout.customize_order_spinner_item_disable : R.layout.customize_order_spinner_item;
                } else {
                    spinnerUnselectedLayout = isMandatoryItemAvailable ? R.layout.customize_order_spinner_item_detail_disable : R.layout.customize_order_spinner_item_detail;
                }

                adapter = new SpinnerItemArrayAdaptor(context, spinnerUnselectedLayout, spinnerList);
                CommonUtils.limitSpinnerItems(itemOptionSpinner, groupSubItems.size());

                // With a mandatory option the spinner keeps its initial pick, which includes that
                // option by the index rule above.
                if (isMandatoryItemAvailable) {
                    itemOptionSpinner.setEnabled(false);
                }
                itemOptionSpinner.setAdapter(adapter);
                // The tag is how onItemSelectedListener finds the group for the chosen label.
                itemOptionSpinner.setTag(customizeOrderItem);

                if (!groupSubItems.isEmpty()) {
                    // Selects spinner element and calls onItemSelectedListener
                    itemOptionSpinner.setSelection(spinnerIndex);
                    itemOptionSpinner.setOnItemSelectedListener(onItemSelectedListener);
                } else {
                    // With no options there is nothing to pick, so the spinner gets no listener
                    // and is made inert.
                    itemOptionSpinner.setClickable(false);
                    itemOptionSpinner.setEnabled(false);
                }
                adapter.notifyDataSetChanged(); // give notification to update UI of spinner
            }
        }
    }

    /**
     * Updates a row when the tree toggles its node. Root holders swap their indicator icon. For
     * nodes with sub items, activating marks the item selected; groups then check their box, swap
     * the expand indicator and show or hide their inline options, while options sync their
     * checkbox with the active state.
     */
    @Override
    public void toggle(boolean active) {
        // toggle if there is an indicatorImageView available  - No need for User Selection Group
        if (indicatorImageView != null) {
            if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                indicatorImageView.setImageResource(active ? R.drawable.ic_indicator_minus : R.drawable.ic_indicator_plus);
            } else {
                indicatorImageView.setImageResource(active ? R.drawable.indicator_up : R.drawable.indicator_down);
            }
        }

        // Nodes without sub items change nothing here beyond the indicator.
        if (customizeOrderItem.customizeOrderSubItems != null && (customizeOrderItem.customizeOrderSubItems.size() > 0)) {

            // Only activation writes the flag; deactivation leaves it as it was.
            if (active) customizeOrderItem.itemSelected = true;

            if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                // Root holders have no group indicator, so they skip this block.
                if (!mNode.isRoot() && groupExpansionIndicator != null) {
                    // The box is checked on both expand and collapse; if it was unchecked this
                    // runs onCheckedChanged with isChecked true.
                    if (itemSelectCheckBox != null)
                        itemSelectCheckBox.setChecked(true);
                    // reflects the direction of the expanding item
                    if (active) {

                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                            groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.indicator_up));
                        } else {
                            groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
                        }
                        // show spinner only for single item selection or single group selection
                        if (customizeOrderItem.maxItemSelections == 1) {
                            itemSpinnerLayout.setVisibility(View.VISIBLE);

                            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                                // If no option is selected yet, the first one becomes the pick:
                                // the spinner moves to 0 and the first sub item's flag is set.
                                if (getSelectedChildCount(customizeOrderItem) == 0) {
                                    // Select first item by default when parent item is fetched for single selection spinner.
                                    itemOptionSpinner.setSelection(0);
                                    customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = true;
                                }
                            }

                        }
                    } else {
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                            groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.indicator_down));
                        } else {
                            groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
                        }
                        // hide spinner only for single item selection or single group selection
                        if (customizeOrderItem.maxItemSelections == 1) {
                            // Only single-selection groups show inline options, so only they hide
                            // them on collapse.
                            itemSpinnerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // setChecked only when the state differs, so onCheckedChanged runs once per real
                // change.
                if (itemSelectCheckBox != null) {
                    if (active && !itemSelectCheckBox.isChecked()) {
                        // select tree node items
                        itemSelectCheckBox.setChecked(true);
                    } else if (!active && itemSelectCheckBox.isChecked()) {
                        // deselect tree node items
                        itemSelectCheckBox.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * After the base class switches mode, the checkbox is set from the model flag, and a visible
     * box is hidden for 1000 ms and then shown again. The Handler uses the calling thread's
     * looper, and setting the box can run onCheckedChanged when the state differs.
     */
    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {
        super.toggleSelectionMode(editModeEnabled);
        if (itemSelectCheckBox != null) {
            itemSelectCheckBox.setChecked(customizeOrderItem.itemSelected);
            if (itemSelectCheckBox.getVisibility() == View.VISIBLE) {
                itemSelectCheckBox.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        itemSelectCheckBox.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Would be called when tree toggle occurs on children
     *
     * @param treeNode
     * @param selected
     */
    @Override
    public void toggleChildElement(TreeNode treeNode, boolean selected) {
        // Enforces the maximum on groups with min 1 or more and max 1 or more. After a child
        // becomes selected, model flags of the direct child nodes are counted; with max 2 and
        // three selected children, 3 is above 2, so a toast names the limit and group, and the
        // child node is collapsed if expanded.
        super.toggleChildElement(treeNode, selected);
        if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP &&
                (customizeOrderItem.minItemSelections >= 1 && customizeOrderItem.maxItemSelections >= 1)) {
            if (selected) {
                if (getSelectedChildCount(mNode) > customizeOrderItem.maxItemSelections) {
                    // The resource string is formatted with the maximum as text and the group
                    // title, in that order.
                    String errorMessage = String.format(context.getResources().getString(R.string.error_message_max_item_selection_exceeded), "" + customizeOrderItem.maxItemSelections, customizeOrderItem.displayInfo.get(0).getTitle());
                    Log.d("CustomizeOrderItemHolder", errorMessage);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

                    if (treeNode != null) {
                        if (treeNode.isExpanded()) {
                            getTreeView().collapseNode(treeNode);
                        }
                    }

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHighlightSelectedOptions()) {
                        if (mNode.getValue() != null && mNode.getValue() instanceof CustomizeOrderItem) {
                            if (((CustomizeOrderItem) mNode.getValue()).itemType != CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                                rootLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color));
                                orderItemTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns only the selected option
     *
     * @param parentNode TreeNode
     * @return int
     */
    private int getSelectedChildCount(TreeNode parentNode) {
        // Counts direct child nodes whose CustomizeOrderItem flag is set; the cast expects every
        // child value to be a CustomizeOrderItem. Children of a node with no children give 0.
        int count = 0;
        for (TreeNode treeNode : parentNode.getChildren()) {
            if (((CustomizeOrderItem) treeNode.getValue()).itemSelected)
                count++;
        }

        return count;
    }

    /**
     * Returns only the selected option
     *
     * @param currentItem
     * @return
     */
    private int getSelectedChildCount(CustomizeOrderItem currentItem) {
        // Counts flags on the model's sub items rather than on nodes, which suits single-selection
        // groups whose options are not child nodes; flags true, false, true give 2.
        int count = 0;
        for (CustomizeOrderItem item : currentItem.customizeOrderSubItems) {
            if (item.itemSelected)
                count++;
        }

        return count;
    }

    /**
     * Digs into the sub items of an item and adds it as a child viewHolder
     *
     * @param subItems current item
     */
    private List<TreeNode> getItemChildNodes(List<CustomizeOrderItem> subItems) {
        // Turns sub items into tree nodes in order, each with a new holder sharing this holder's
        // settings. Sub items with their own sub items are marked GROUP and, unless
        // single-selection, get child nodes built recursively; the rest are marked ITEM. The
        // models' treeViewType is changed in place.
        int index = 0;
        CustomizeOrderItem customizeChildItem;
        TreeNode childNode;
        List<TreeNode> tempNodes = new ArrayList<>();

        for (int i = 0; i < subItems.size(); i++) {
            customizeChildItem = subItems.get(i);
            if (customizeChildItem.customizeOrderSubItems != null && (customizeChildItem.customizeOrderSubItems.size() > 0)) {
                List<TreeNode> childSubItemNodes;
                // A sub item with sub items becomes a GROUP node even if its own itemType says
                // ITEM.
                customizeChildItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;
                childNode = new TreeNode(customizeChildItem).setViewHolder(new CustomizeOrderItemHolder(context, maxItemSelections, optionItemSelectedListener, isDialogMode));

                // Add the sub items as child nodes unless this is a group with single item selection.
                if ((customizeChildItem.minItemSelections != 0 && customizeChildItem.minItemSelections != 1) || (customizeChildItem.maxItemSelections != 1)) {
                    // Reached for groups that are not single-selection, for example min 0 max 3; a
                    // group with min 1 max 1 gets no child nodes because its holder lists the
                    // options inline.
                    childSubItemNodes = getItemChildNodes(customizeChildItem.customizeOrderSubItems);
                    // enable selection for multi item selection group
                    childNode.setEnableChildSelection(true);
                    childNode.addChildren(childSubItemNodes);
                }
            } else {
                customizeChildItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
                childNode = new TreeNode(customizeChildItem).setViewHolder(new CustomizeOrderItemHolder(context, maxItemSelections, optionItemSelectedListener, isDialogMode));
            }
            // index grows with i, so nodes are appended in sub item order.
            tempNodes.add(index++, childNode);
        }

        return tempNodes;
    }

    /**
     * Keeps the model in step with this row's checkbox. Checking highlights options, marks the
     * item, opens inline options or expands the node, then enforces the parent group's maximum.
     * Unchecking clears the item unless mandatory, clears non-default sub selections, hides
     * options and collapses. Leaf items finally notify the listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d("onCheckedChanged", ((CustomizeOrderItem) mNode.getValue()).displayInfo.get(0).getTitle() + " : " + isChecked);

        /*************** Multi selection Child selection handling. ************************/

        if (isChecked) {


            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHighlightSelectedOptions()) {
                if (mNode.getValue() != null && mNode.getValue() instanceof CustomizeOrderItem) {
                    if (((CustomizeOrderItem) mNode.getValue()).itemType != CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                        rootLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color_selected));
                        orderItemTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color_selected));
                    }
                }
            }
            // Set before the limit check below, so the new selection is counted among its
            // siblings.
            customizeOrderItem.itemSelected = true;
            // Single-selection groups reveal their inline options and, when none is chosen, take
            // the first one.
            if (mNode.getValue() != null && mNode.getValue() instanceof CustomizeOrderItem && ((CustomizeOrderItem) mNode.getValue()).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && ((CustomizeOrderItem) mNode.getValue()).maxItemSelections == 1) {
                itemSpinnerLayout.setVisibility(View.VISIBLE);

                if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                    if (getSelectedChildCount(customizeOrderItem) == 0) {
                        // Select first item by default when parent item is fetched for single selection spinner.
                        itemOptionSpinner.setSelection(0);
                        customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = true;
                    }
                }

            }

            // Expands only when some sub item is selected or is itself a group, so a row of plain
            // unselected options stays closed.
            if (!mNode.isExpanded()) {
                if (isItemSelected()) {
                    getTreeView().expandNode(mNode);
                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.indicator_up));
                    } else {
                        groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_minus));
                    }
                }
            }

            // A plain item may have no sub item list, so it is checked for null first.
            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() == 1 && customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                // expand the node if only one child node is available
                getTreeView().expandNode(mNode);
            }

            // 1. when maxItem exists - unselect if user exceeds the selection  -- getSelectedChildCount
            if (mNode.getParent().getValue() != null) {
                // Compares the parent's selected children with the parent's maximum; only options
                // under a group with a positive maximum are limited.
                Log.d("Selected child count : ", getSelectedChildCount(mNode.getParent()) + " max limit : " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections);
                // With the parent allowing 2 and options A and B already selected, checking C
                // makes the count 3, so C is rejected.
                if (((CustomizeOrderItem) mNode.getValue()).itemType != CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && ((CustomizeOrderItem) mNode.getParent().getValue()).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && getSelectedChildCount(mNode.getParent()) > ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections && ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections > 0) {
                    Toast.makeText(context, "You can only select " + ((CustomizeOrderItem) mNode.getParent().getValue()).maxItemSelections + " item(s) in " + ((CustomizeOrderItem) mNode.getParent().getValue()).displayInfo.get(0).getTitle() + ". Please update your selection.", Toast.LENGTH_SHORT).show();

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHighlightSelectedOptions()) {
                        if (mNode.getValue() != null && mNode.getValue() instanceof CustomizeOrderItem) {
                            if (((CustomizeOrderItem) mNode.getValue()).itemType != CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                                rootLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color));
                                orderItemTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color));
                            }
                        }
                    }

                    // Unchecking re-enters this method with isChecked false; that call clears the
                    // flags, collapses the node and, for a leaf, notifies the listener before the
                    // return below.
                    if (mNode.getParent().getChildren().size() > 1) {
                        customizeOrderItem.itemSelected = false;
                        compoundButton.setChecked(false);
                    }

                    // Returning here skips the final notification in this outer call, since the
                    // nested unchecked call has already handled it.
                    return;
                }
            }
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHighlightSelectedOptions()) {
                rootLayout.setBackgroundColor(context.getResources().getColor(R.color.background_color));
                orderItemTextView.setTextColor(context.getResources().getColor(R.color.order_sub_text_color));
            }

            // Mandatory items cannot be unselected: the flag is restored and re-checking the box
            // re-enters the checked branch.
            if (!customizeOrderItem.isMandatory) {
                customizeOrderItem.itemSelected = false;
                // Needs to unselect the default items
                if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM && mNode.getParent().getChildren().size() > 1) {
                    unselectChilds(customizeOrderItem);
                }
            } else {
                customizeOrderItem.itemSelected = true;
                itemSelectCheckBox.setChecked(true); // mandatory items stay selected

            }

            itemSpinnerLayout.setVisibility(View.GONE);

            //Collapse the ones that was selected in single select - and reduce the current options
            if (mNode.isExpanded()) {
                // Collapsing hides children shown for the now unchecked item, and the indicator is
                // flipped to the closed icon.
                getTreeView().collapseNode(mNode);
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled()) {
                    groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.indicator_down));
                } else {
                    groupExpansionIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_indicator_plus));
                }
            }
        }

        // this must be on last - Send notification to update the selections price
        if ((customizeOrderItem.customizeOrderSubItems == null || customizeOrderItem.customizeOrderSubItems.size() == 0) && optionItemSelectedListener != null)
            optionItemSelectedListener.onOptionItemSelected();
    }

    /**
     * True when any sub item is selected or is itself a group, so an item with nested groups
     * always counts; false for a missing or empty list.
     */
    private boolean isItemSelected() {
        if (customizeOrderItem != null && customizeOrderItem.customizeOrderSubItems != null) {
            if (!customizeOrderItem.customizeOrderSubItems.isEmpty()) {
                for (CustomizeOrderItem orderItem : customizeOrderItem.customizeOrderSubItems) {
                    if (orderItem.itemSelected || orderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears selection flags down the model tree. With one sub item, that item is cleared if it is
     * an ITEM and its subtree is always visited. With several, default and mandatory ones are
     * skipped together with their subtrees, so for D (default), X, Y only X, Y and their subtrees
     * are cleared. An item without sub items clears itself.
     */
    private void unselectChilds(CustomizeOrderItem customizeOrderItem) {
        if (customizeOrderItem != null) {
            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                if (customizeOrderItem.customizeOrderSubItems.size() == 1) {
                    if (customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM) {
                        customizeOrderItem.customizeOrderSubItems.get(0).itemSelected = false;
                    }
                    unselectChilds(customizeOrderItem.customizeOrderSubItems.get(0));
                } else {
                    for (CustomizeOrderItem subOrderItems : customizeOrderItem.customizeOrderSubItems) {
                        if (!subOrderItems.isDefault && !subOrderItems.isMandatory) {
                            subOrderItems.itemSelected = false;
                            unselectChilds(subOrderItems);
                        }
                    }
                }
            } else {
                customizeOrderItem.itemSelected = false;
            }
        }
    }

    /**
     * Clears the selected state down the node tree with the same shape as unselectChilds, but
     * without default or mandatory exceptions. When size() reports 1 only the first child is
     * visited; otherwise every child is. The node itself is always cleared last.
     */
    private void deselectNodes(TreeNode treeNode) {
        if (treeNode != null) {
            if (treeNode.getChildren() != null && treeNode.getChildren().size() > 0) {
                if (treeNode.size() == 1) {
                    // if the treenode has single selection or group 0..1 - Need to set the content view as well
                    treeNode.getChildren().get(0).setSelected(false);
                    deselectNodes(treeNode.getChildren().get(0));
                } else {
                    for (TreeNode subTreeNode : treeNode.getChildren()) {
                        subTreeNode.setSelected(false);
                        deselectNodes(subTreeNode);
                    }
                }
                treeNode.setSelected(false);
            } else {
                treeNode.setSelected(false);
            }
        }
    }
}
