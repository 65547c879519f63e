/*
 * Describes one chosen option as an item id, a group id, a quantity and its own nested options,
 * changed through setters and passed between components as a Parcelable. The options list holds
 * further AddOrderItem values, so a choice tree of any depth is written and read recursively
 * through this class's CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A chosen option of an item being added, with its own chosen options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItem implements Parcelable {

    private String itemId;
    private String groupId;
    private int quantity;
    /**
     * Nested choices of this option; a null list and an empty list each survive the parcel round
     * trip as they were.
     */
    private List<AddOrderItem> options;

    public AddOrderItem() {

    }

    /**
     * Reads fields in the order writeToParcel writes them; the typed-list read calls this
     * constructor once for each nested option.
     */
    protected AddOrderItem(Parcel in) {
        itemId = in.readString();
        groupId = in.readString();
        quantity = in.readInt();
        options = in.createTypedArrayList(AddOrderItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(groupId);
        dest.writeInt(quantity);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Also used by this class's own constructor, and by AddOrderItemRequest, to rebuild option
     * lists.
     */
    public static final Creator<AddOrderItem> CREATOR = new Creator<AddOrderItem>() {
        @Override
        public AddOrderItem createFromParcel(Parcel in) {
            return new AddOrderItem(in);
        }

        @Override
        public AddOrderItem[] newArray(int size) {
            return new AddOrderItem[size];
        }
    };

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<AddOrderItem> getOptions() {
        return options;
    }

    public void setOptions(List<AddOrderItem> options) {
        this.options = options;
    }
}
