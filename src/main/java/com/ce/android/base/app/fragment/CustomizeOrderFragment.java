/*
 * Shows a menu item's option groups as a selectable tree, either as a dialog with a title, a done
 * button and a close button, or as a view embedded in the host activity. The caller sets the
 * groups, listener, edit mode, dialog mode and item name before the fragment is created.
 * getTreeRoot turns each top-level group into tree nodes, adding a synthetic "No" choice to
 * optional single-choice groups, and getItemNodes builds the levels below. On done, the static
 * isValidSelections checks the selections against each group's minimum. The selected options are
 * then flattened into add or update request items for the listener, depending on edit mode.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.treeview.model.TreeNode;
import com.android.treeview.view.AndroidTreeView;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrderItemDetailActivity;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItem;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItemType;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeTreeViewType;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.OptionItemSelectedListener;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for both dialog buttons and as the option-selected listener given to
 * every row holder it creates.
 */
public class CustomizeOrderFragment extends DialogFragment implements OnClickListener, OptionItemSelectedListener {

    public static final String CUSTOMIZE_ORDER_FRAGMENT_TAG = "customize_order_fragment_tag";
    /**
     * Read in onCreate, onActivityCreated and onCreateView, so it must be set before the fragment
     * is created. It is a plain field and is not saved to the bundle, so a fragment recreated by
     * the system starts with false.
     */
    private boolean isDialogMode;
    /**
     * Decides which request list is filled: the update list when true, the add list when false.
     * The other list is returned empty.
     */
    private boolean isEditMode;

    /**
     * Static, so it is shared by every instance and by the static validators. isValidSelections
     * clears it on entry. A failure then replaces it with one message when showErrors is true, or
     * appends to a comma-separated list when showErrors is false.
     */
    private static String errorMessage;

    /**
     * The same objects are mutated while the tree is built (treeViewType is set, "No" entries are
     * inserted into sub-item lists). Validation and request building then read those mutated
     * objects.
     */
    private List<CustomizeOrderItem> customizeOrderGroups = null;
    /**
     * May stay null; done and close then only dismiss.
     */
    private CustomizeOrderFragmentListener customizeOrderFragmentListener = null;

    /**
     * Added after the customize text in the dialog title when the brand setting allows it; null is
     * shown as an empty string.
     */
    private String menuItemName = null;
    /**
     * Created lazily by showProgressDialog and reset to null after dismissal, so the next show
     * builds a new dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Returns the text left by the most recent validation pass, for example the joined statement
     * list produced with showErrors false.
     */
    public static String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Implemented by the host to receive the close and done events.
     */
    public static interface CustomizeOrderFragmentListener {
        public void onCloseButtonClicked();

        /**
         * Receives both lists on every done. In edit mode addOrderItemList is empty; otherwise
         * updateOrderItemList is empty. Both can be empty when nothing with ids is selected.
         */
        public void onDoneButtonClicked(boolean isEditMode, List<com.ce.sdk.domain.order.AddOrderItem> addOrderItemList, List<UpdateOrderItem>
                updateOrderItemList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without dialog mode, setShowsDialog(false) makes DialogFragment place the onCreateView
        // result in the host container instead of opening a window. It has to run before the view
        // is created, which is why it sits in onCreate.
        if (!isDialogMode) {
            setShowsDialog(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is non-null only when the fragment shows as a dialog, which this check
        // guards.
        if (isDialogMode) {
            WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
            wlp.windowAnimations = R.style.dialogAnimation;
        }
    }

    /**
     * Walks one level of items and recurses into sub-item lists. An empty or null list is valid. A
     * root with a minimum goes to validateGroupItem. A group, or a selected item, with sub-items
     * is checked by how many sub-items it has. Items of any other tree type are skipped. The loop
     * does not stop on failure. The isValidSelections && guards skip later validateGroupItem calls
     * and recursion once a check has failed, but the direct count at the minimum check can still
     * add messages.
     */
    @Deprecated
    public static boolean isValidSelections(Activity activity, List<CustomizeOrderItem> customizeOrderGroups, boolean showErrors) {
        
        errorMessage = "";
        boolean isValidSelections = true;
        if (customizeOrderGroups != null) {
            if (customizeOrderGroups.size() > 0) {

                for (CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {

                    // Roots with a minimum are checked as a whole: enough selected children, the
                    // root itself selected, then its subtree.
                    if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT && customizeOrderItem.minItemSelections > 0) {

                        if (isValidSelections && validateGroupItem(activity, customizeOrderItem, showErrors)) {
                            continue;
                        } else {
                            isValidSelections = false;
                        }

                    } else if (customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_ROOT || customizeOrderItem.treeViewType ==
                            CustomizeTreeViewType.VIEW_TYPE_ITEM || customizeOrderItem.treeViewType == CustomizeTreeViewType.VIEW_TYPE_GROUP) {

                        if (customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP || (customizeOrderItem.itemType ==
                                CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM && customizeOrderItem.itemSelected)) {

                            if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                                // A non-root with exactly one sub-item: with its own minimum it is
                                // checked as a group. Otherwise its only child is treated as the
                                // group to check, which lets pass-through wrapper levels defer to
                                // what they contain.
                                if (customizeOrderItem.customizeOrderSubItems.size() == 1 && customizeOrderItem.treeViewType != CustomizeTreeViewType.VIEW_TYPE_ROOT) {

                                    if (customizeOrderItem.minItemSelections > 0) {
                                        if (isValidSelections && validateGroupItem(activity, customizeOrderItem, showErrors)) {
                                            continue;
                                        } else {
                                            isValidSelections = false;
                                        }
                                    } else {
                                        if (isValidSelections && validateGroupItem(activity, customizeOrderItem.customizeOrderSubItems.get(0),
                                                showErrors)) {
                                            continue;
                                        } else {
                                            isValidSelections = false;
                                        }
                                    }

                                } else {

                                    // Counts directly selected sub-items against the minimum. For
                                    // example, with a minimum of 2 and sub-items A and B selected
                                    // and C not, the count is 2, so the check passes and the
                                    // sub-items are validated recursively. With only A selected it
                                    // fails, and the message is formatted with "2" and the group's
                                    // first display title.
                                    if (customizeOrderItem.minItemSelections > 0) {
                                        int minimumItemSelected = 0;
                                        for (CustomizeOrderItem subCustomizeOrderItem : customizeOrderItem.customizeOrderSubItems) {
                                            if (subCustomizeOrderItem.itemSelected) {
                                                minimumItemSelected++;
                                            }
                                        }

                                        if (minimumItemSelected >= customizeOrderItem.minItemSelections) {
                                            isValidSelections = isValidSelections && isValidSelections(activity, customizeOrderItem.customizeOrderSubItems, showErrors);
                                        } else {
                                            isValidSelections = false;
                                            if (showErrors) {
                                                // A failing group must have at least one displayInfo
                                                // entry, since its first title goes into the
                                                // message.
                                                errorMessage = String.format(activity.getResources().getString(R.string.error_message_min_item_selection_not_reached), customizeOrderItem.minItemSelections + "", customizeOrderItem.displayInfo.get(0)
                                                        .getTitle());
                                                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                                            } else {
                                                errorMessage = errorMessage + (errorMessage.length() == 0 ? "" : ",") + String.format(activity.getResources().getString(R
                                                        .string.error_message_mandatory_item_selection_not_reached_statement), customizeOrderItem.minItemSelections + "", customizeOrderItem.displayInfo.get(0).getTitle());
                                            }
                                            Log.v("CustomizeOrderFragment", errorMessage);
                                        }
                                    } else {
                                        // Without a minimum, only the nested levels are checked.
                                        if (isValidSelections && isValidSelections(activity, customizeOrderItem.customizeOrderSubItems,
                                                showErrors)) {
                                            continue;
                                        } else {
                                            isValidSelections = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isValidSelections;
    }

    /**
     * Counts selected direct children first, so group.customizeOrderSubItems must not be null.
     * With no minimum it returns true without looking deeper. Otherwise it needs both the count to
     * reach the minimum and the group itself to be selected before recursing. For example, with a
     * minimum of 1, one child selected and itemSelected false, it fails and records the message.
     */
    @Deprecated
    private static boolean validateGroupItem(Activity activity, CustomizeOrderItem group, boolean showErrors) {
        int minimumItemSelected = 0;
        for (CustomizeOrderItem customizeOrderItem : group.customizeOrderSubItems) {
            if (customizeOrderItem.itemSelected) {
                minimumItemSelected++;
            }
        }

        if (group.minItemSelections > 0) {
            if (minimumItemSelected >= group.minItemSelections && group.itemSelected) {
                return isValidSelections(activity, group.customizeOrderSubItems, showErrors);
            } else {
                if (showErrors) {
                    errorMessage = String.format(activity.getResources().getString(R.string.error_message_min_item_selection_not_reached), group.minItemSelections + "", group.displayInfo.get(0).getTitle());
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    errorMessage = errorMessage + (errorMessage.length() == 0 ? "" : ",") + String.format(activity.getResources().getString(R.string
                            .error_message_mandatory_item_selection_not_reached_statement), group.minItemSelections + "", group.displayInfo.get
                            (0).getTitle());
                }
                Log.v("CustomizeOrderFragment", errorMessage);
            }
        } else {
            return true;
        }
        // Reached only from the failure branch above.
        return false;
    }

    /**
     * Must be called before the view is created, because the tree is built from this list in
     * onCreateView.
     */
    public void setCustomizeOrderGroups(List<CustomizeOrderItem> customizeOrderGroups) {
        this.customizeOrderGroups = customizeOrderGroups;
    }

    public void setCustomizeOrderFragmentListener(CustomizeOrderFragmentListener customizeOrderFragmentListener) {
        this.customizeOrderFragmentListener = customizeOrderFragmentListener;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.customize_order_dialog_done_button) {
            // With showErrors true, a failed check shows a toast and returns before dismiss, so
            // the dialog stays open for correction.
            if (isValidSelections(getActivity(), customizeOrderGroups, true)) {
                if (customizeOrderGroups != null) {
                    if (customizeOrderGroups.size() > 0) {
                        // The listener is notified only when there is at least one group, but the
                        // fragment is dismissed after any successful validation.
                        if (customizeOrderFragmentListener != null) {
                            customizeOrderFragmentListener.onDoneButtonClicked(isEditMode, getAddOrderSubItems(customizeOrderGroups), getUpdateOrderSubItems(customizeOrderGroups));
                        }
                    }
                }
                dismiss();
            }
        } else if (id == R.id.customize_order_dialog_close_button) {
            if (customizeOrderFragmentListener != null) {
                customizeOrderFragmentListener.onCloseButtonClicked();
            }
            dismiss();
        }
    }

    /**
     * Recursively flattens the selected options into update request items. Unselected items and
     * their subtrees are dropped. A selected item with both ids becomes one entry of quantity 1,
     * with its own selected descendants as options. A selected item missing either id adds no
     * entry, and its selected descendants are lifted to the current level. For example, a selected
     * wrapper without ids containing a selected X with ids yields [X]. The synthetic "No" entry
     * has no groupId and no sub-items, so it yields nothing. A null sub-item list ends the
     * recursion with an empty list.
     */
    public List<UpdateOrderItem> getUpdateOrderSubItems(List<CustomizeOrderItem> customizeOrderGroups) {

        List<UpdateOrderItem> subItems = new ArrayList<UpdateOrderItem>();

        if (isEditMode) {
            if (customizeOrderGroups != null) {
                if (customizeOrderGroups.size() > 0) {

                    for (int i = 0; i < customizeOrderGroups.size(); i++) {

                        CustomizeOrderItem customizeOrderItem = customizeOrderGroups.get(i);
                        if (customizeOrderItem.itemSelected) {

                            if (customizeOrderItem.itemId != null && customizeOrderItem.groupId != null) {
                                UpdateOrderItem addOrderItem = new UpdateOrderItem();
                                addOrderItem.setItemId(customizeOrderItem.itemId);
                                addOrderItem.setGroupId(customizeOrderItem.groupId);
                                addOrderItem.setQuantity(1);

                                addOrderItem.setOptions(getUpdateOrderSubItems(customizeOrderItem.customizeOrderSubItems));

                                subItems.add(addOrderItem);
                            } else {
                                subItems.addAll(getUpdateOrderSubItems(customizeOrderItem.customizeOrderSubItems));
                            }
                        }
                    }
                }
            }
        }
        return subItems;
    }

    /**
     * Same flattening as getUpdateOrderSubItems but builds add request items, and only when not in
     * edit mode; otherwise it returns an empty list.
     */
    public List<AddOrderItem> getAddOrderSubItems(List<CustomizeOrderItem> customizeOrderGroups) {

        List<AddOrderItem> subItems = new ArrayList<AddOrderItem>();

        if (!isEditMode) {
            if (customizeOrderGroups != null) {
                if (customizeOrderGroups.size() > 0) {

                    for (int i = 0; i < customizeOrderGroups.size(); i++) {

                        CustomizeOrderItem customizeOrderItem = customizeOrderGroups.get(i);
                        if (customizeOrderItem.itemSelected) {

                            if (customizeOrderItem.itemId != null && customizeOrderItem.groupId != null) {
                                AddOrderItem addOrderItem = new AddOrderItem();
                                addOrderItem.setItemId(customizeOrderItem.itemId);
                                addOrderItem.setGroupId(customizeOrderItem.groupId);
                                addOrderItem.setQuantity(1);

                                addOrderItem.setOptions(getAddOrderSubItems(customizeOrderItem.customizeOrderSubItems));

                                subItems.add(addOrderItem);
                            } else {
                                subItems.addAll(getAddOrderSubItems(customizeOrderItem.customizeOrderSubItems));
                            }
                        }
                    }
                }
            }
        }

        return subItems;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Dialog mode builds the full dialog layout; embedded mode returns only the tree.
        if (isDialogMode) {
            View view = inflater.inflate(R.layout.customize_order_dialog, container);

            TextView textView = (TextView) view.findViewById(R.id.customize_order_dialog_text_view);

            CommonUtils.setTextViewStyle(getActivity(), textView, TextViewTypes.TITLE);

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isMenuItemNameShowInCustomizeDialog
                    ()) {
                textView.setText((getActivity().getString(R.string.order_customize_text) + " " +
                        (menuItemName != null ? menuItemName : "")).toUpperCase());
            }

            Rect rectangle = new Rect();
            Window window = getDialog().getWindow();
            // Requesting the no-title feature here works because DialogFragment sets the dialog
            // content only after onCreateView returns; requesting it after content is set would
            // throw.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // Sizes the dialog to at least 80% of the visible frame. For example, a 1080 x 1920
            // frame gives a minimum of 864 x 1536.
            view.setMinimumWidth((int) (rectangle.width() * 0.80f));
            view.setMinimumHeight((int) (rectangle.height() * 0.80f));

            ScrollView scrollView = (ScrollView) view.findViewById(R.id.customize_order_container);

            // The tree goes inside the scroll view, so long option lists scroll between the title
            // and the buttons.
            scrollView.addView(getAndroidTreeView());

            Button button = (Button) view.findViewById(R.id.customize_order_dialog_done_button);
            CommonUtils.setTextViewStyle(getActivity(), button, TextViewTypes.BUTTON);

            ImageButton imageButton = (ImageButton) view.findViewById(R.id.customize_order_dialog_close_button);

            button.setOnClickListener(this);
            imageButton.setOnClickListener(this);

            return view;

        } else {
            // Embedded mode uses the tree view directly, indented on the left by the shared
            // dimension and wrapping its content in both directions.
            View view = getAndroidTreeView();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams
                    .WRAP_CONTENT);
            int marginLeft = (int) getResources().getDimension(R.dimen.order_item_select_size_margin);
            params.setMargins(marginLeft, 0, 0, 0);
            view.setLayoutParams(params);

            return view;
        }
    }

    /**
     * Builds a new tree from the current groups on every call. Selection mode is turned on, so the
     * node selection state set in getItemNodes is used by the tree.
     */
    private View getAndroidTreeView() {

        TreeNode treeNode = getTreeRoot();

        AndroidTreeView androidTreeView = new AndroidTreeView(getActivity(), treeNode);
        androidTreeView.setDefaultContainerStyle(R.style.CustomTreeNodeStyle);
        androidTreeView.setSelectionModeEnabled(true);

        return androidTreeView.getView();
    }

    /**
     * Each top-level group becomes a ROOT node whose holder receives the group's own maximum. A
     * single-choice group (maximum 1, minimum 0 or 1) gets one GROUP child that copies it. A group
     * with a minimum of 0, a maximum of 1 and sub-items gets a "No" row first. Any other group,
     * such as a minimum of 0 and a maximum of 3, enables child selection and gets its sub-items
     * from getItemNodes.
     */
    private TreeNode getTreeRoot() {
        TreeNode root = TreeNode.root();

        List<TreeNode> nodes = new ArrayList<TreeNode>();

        if (customizeOrderGroups != null && !customizeOrderGroups.isEmpty()) {
            for (CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {
                // Writes ROOT onto the caller's object; isValidSelections relies on this to run
                // the root checks.
                customizeOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ROOT;

                TreeNode parent = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderItem
                        .maxItemSelections, this, isDialogMode));

                if ((customizeOrderItem.minItemSelections == 0 || customizeOrderItem.minItemSelections == 1) && customizeOrderItem.maxItemSelections == 1) {

                    // The copy shares displayInfo and the sub-item objects with the original
                    // group. Selections made on sub-item rows are therefore visible when the
                    // original group is later validated and converted.
                    CustomizeOrderItem customizeOrderItem1 = new CustomizeOrderItem();
                    customizeOrderItem1.itemType = customizeOrderItem.itemType;

                    customizeOrderItem1.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;

                    customizeOrderItem1.displayInfo = customizeOrderItem.displayInfo;
                    customizeOrderItem1.groupId = customizeOrderItem.groupId;
                    customizeOrderItem1.itemId = customizeOrderItem.itemId;
                    customizeOrderItem1.price = customizeOrderItem.price;
                    customizeOrderItem1.maxItemSelections = customizeOrderItem.maxItemSelections;
                    customizeOrderItem1.minItemSelections = customizeOrderItem.minItemSelections;
                    customizeOrderItem1.itemSelected = customizeOrderItem.itemSelected;

                    // The sub-item list must be non-null here. The copy gets a new list, so the
                    // original group's list stays without the "No" entry.
                    if (customizeOrderItem.minItemSelections == 0) {
                        CustomizeOrderItem customizeOrderSubItem = new CustomizeOrderItem();
                        List<DisplayInfo> displayInfoList = new ArrayList<>();
                        DisplayInfo noDisplayInfo = new DisplayInfo();
                        noDisplayInfo.setTitle(getActivity().getString(R.string.order_customize_text_no));
                        displayInfoList.add(noDisplayInfo);

                        // The "No" entry is identified by its itemId equal to the localized text;
                        // the checks in updateNoCustomizationOnSubItems and getItemNodes use this
                        // to avoid inserting it twice. It has no groupId, so it never becomes an
                        // order request item.
                        customizeOrderSubItem.itemId = getActivity().getString(R.string.order_customize_text_no);
                        customizeOrderSubItem.displayInfo = displayInfoList;

                        List<CustomizeOrderItem> subItems = new ArrayList<>();

                        for (int i = 0; i < customizeOrderItem.customizeOrderSubItems.size(); i++) {

                            // The same "No" instance is passed to every sub-item, so one object
                            // may appear in several nested lists.
                            updateNoCustomizationOnSubItems(customizeOrderItem.customizeOrderSubItems.get(i), customizeOrderSubItem);

                            subItems.add(customizeOrderItem.customizeOrderSubItems.get(i));
                        }
                        // Inserted at index 0 so "No" is listed first.
                        subItems.add(0, customizeOrderSubItem);

                        customizeOrderItem1.customizeOrderSubItems = subItems;
                    } else {
                        customizeOrderItem1.customizeOrderSubItems = customizeOrderItem.customizeOrderSubItems;
                    }

                    customizeOrderItem1.extendedAttributes = customizeOrderItem.extendedAttributes;
                    TreeNode singleChildParent = new TreeNode(customizeOrderItem1).setViewHolder(new CustomizeOrderItemHolder(getActivity(),
                            customizeOrderItem.maxItemSelections, this, isDialogMode));

                    parent.addChildren(singleChildParent);
                } else {
                    // Groups that allow several choices, or require more than one, let their
                    // children be selected individually.
                    parent.setEnableChildSelection(true);
                    parent.addChildren(getItemNodes(customizeOrderItem));
                }

                nodes.add(parent);
            }

        }

        root.addChildren(nodes);

        return root;
    }


    /**
     * The purpose of this method is to update the customizeOrderItem with no customization option if no customization for sub-level exists.
     *
     * @param customizeOrderNoItem : NO item
     * @param customizeOrderItem   : sub-level item
     */
    private void updateNoCustomizationOnSubItems(CustomizeOrderItem customizeOrderItem, CustomizeOrderItem customizeOrderNoItem) {
        // Only one level below each sub-item is examined. A sub-item without a child list is
        // skipped. Deeper child lists must not be null, and each grandchild's itemId must not be
        // null, or equalsIgnoreCase throws.
        if (customizeOrderItem.customizeOrderSubItems == null) {
            return;
        }
        for (int j = 0; j < customizeOrderItem.customizeOrderSubItems.size(); j++) {

            CustomizeOrderItem childItem = customizeOrderItem.customizeOrderSubItems.get(j);
            // Only optional single-choice children (minimum 0, maximum 1) get a "No" entry.
            if (!(childItem.minItemSelections == 0 && childItem.maxItemSelections == 1)) {
                continue;
            }

            // A new list is built so the child's original list is not modified; the child's field
            // is replaced only when an insert happens.
            List<CustomizeOrderItem> subItems = new ArrayList<>();

            boolean isNoSelectionFound = false;
            for (int k = 0; k < childItem.customizeOrderSubItems.size(); k++) {
                subItems.add(childItem.customizeOrderSubItems.get(k));

                if (childItem.customizeOrderSubItems.get(k).itemId.equalsIgnoreCase(getActivity().getString(R.string.order_customize_text_no))) {
                    isNoSelectionFound = true;
                }
            }

            if (!isNoSelectionFound) {
                subItems.add(0, customizeOrderNoItem);
                childItem.customizeOrderSubItems = subItems;
            }
        }

    }

    /**
     * Creates one node per sub-item of the given group and recurses into sub-items that have
     * children. Leaves become ITEM rows whose holder gets the parent group's maximum, so siblings
     * share one selection limit. Non-leaves become GROUP rows; their holder gets the parent's
     * maximum only when the item is itself a group, and 0 otherwise.
     */
    private List<TreeNode> getItemNodes(CustomizeOrderItem customizeOrderGroup) {

        List<TreeNode> nodes = new ArrayList<TreeNode>();

        for (CustomizeOrderItem customizeOrderItem : customizeOrderGroup.customizeOrderSubItems) {

            TreeNode node;

            if (customizeOrderItem.customizeOrderSubItems == null || customizeOrderItem.customizeOrderSubItems.size() <= 0) {
                customizeOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_ITEM;
                node = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), customizeOrderGroup
                        .maxItemSelections, this, isDialogMode));
            } else {

                customizeOrderItem.treeViewType = CustomizeTreeViewType.VIEW_TYPE_GROUP;
                int parentMaxSelection = customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP ? customizeOrderGroup.maxItemSelections : 0;
                node = new TreeNode(customizeOrderItem).setViewHolder(new CustomizeOrderItemHolder(getActivity(), parentMaxSelection, this, isDialogMode));

                if ((customizeOrderItem.itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP && (customizeOrderItem.minItemSelections == 0 ||
                        customizeOrderItem.minItemSelections == 1) && customizeOrderItem.maxItemSelections == 1)) {

                    // A single-choice group whose only child is another group is shown
                    // pre-selected, with the nested nodes attached, so the wrapper level is
                    // expanded directly.
                    if (customizeOrderItem.customizeOrderSubItems.size() == 1 && customizeOrderItem.customizeOrderSubItems.get(0).itemType == CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP) {
                        List<TreeNode> childNodes = getItemNodes(customizeOrderItem);
                        node.setEnableChildSelection(true);
                        node.setSelected(true);
                        node.addChildren(childNodes);
                    } else {
                        // Show "No" option for single selection optional item.
                        if (customizeOrderItem.minItemSelections == 0 && customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                            // Skips the insert when the first entry is already "No", so rebuilding
                            // the tree does not add a second one. In this branch no child nodes
                            // are attached; only the item's own list is replaced in place, so
                            // validation and conversion see the "No" entry too.
                            if (customizeOrderItem.customizeOrderSubItems.get(0).itemId != null && !customizeOrderItem.customizeOrderSubItems.get(0).itemId.equals(getActivity().getString(R.string.order_customize_text_no))) {

                                CustomizeOrderItem customizeOrderSubItem = new CustomizeOrderItem();
                                List<DisplayInfo> displayInfoList = new ArrayList<>();
                                DisplayInfo noDisplayInfo = new DisplayInfo();
                                noDisplayInfo.setTitle(getActivity().getString(R.string.order_customize_text_no));
                                displayInfoList.add(noDisplayInfo);

                                customizeOrderSubItem.itemId = getActivity().getString(R.string.order_customize_text_no);
                                customizeOrderSubItem.displayInfo = displayInfoList;

                                List<CustomizeOrderItem> subItems = new ArrayList<>();
                                subItems.addAll(customizeOrderItem.customizeOrderSubItems);
                                subItems.add(0, customizeOrderSubItem);

                                customizeOrderItem.customizeOrderSubItems = subItems;
                            }
                        }
                    }
                } else {
                    // Every other non-leaf gets its children as nested nodes, with child selection
                    // enabled.
                    List<TreeNode> childNodes = getItemNodes(customizeOrderItem);
                    node.setEnableChildSelection(true);
                    node.addChildren(childNodes);
                }
            }
            nodes.add(node);
        }

        return nodes;
    }

    /**
     * Must be set before done is pressed; it chooses which request list the listener receives.
     */
    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Must be set before onCreate, which uses it to decide whether a dialog window is created.
     */
    public void setDialogMode(boolean isDialogMode) {
        this.isDialogMode = isDialogMode;
    }

    /**
     * Called by the row holders after a choice changes. It closes any progress dialog after 500 ms
     * through a Handler bound to the calling thread's looper, so it must run on a looper thread
     * such as the main thread.
     */
    @Override
    public void onOptionItemSelected() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopProgressDialog();
            }
        }, 500);

        // Embedded mode forwards the change to the host activity. The cast fails with a
        // ClassCastException under any other host; that exception is caught and printed like any
        // other.
        if (!isDialogMode) {
            try {
                ((OrderItemDetailActivity) getActivity()).optionItemSelected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses one dialog instance while it exists and shows it only if it is not already showing.
     * It is cancelable, so the user can close it before the delayed stop runs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(true);
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // Skips dismissal when the fragment is detached or the activity is finishing. In that case
        // the dialog reference is kept rather than reset.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Must be set before onCreateView, where the dialog title is composed.
     */
    public void setMenuItemName(String menuItemName) {
        this.menuItemName = menuItemName;
    }
}
