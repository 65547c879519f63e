/*
 * Holds one order line item for an order update: its identifiers, catalog, item type, quantity,
 * instructions, nested option items and free-form string attributes. Jackson fills it from JSON
 * through the setters and skips unknown properties. As a Parcelable it can be passed between
 * Android components, and its nested options are written and rebuilt through the same CREATOR, one
 * level at a time.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItem implements Parcelable {

    private String orderItemId;
    private String itemId;
    private String groupId;

    private String catalogId;
    private ItemType itemType;
    private int quantity;
    private String itemInstructions;
    /**
     * Options are the same type as the item, so each option carries every field above and can hold
     * its own options.
     */
    private List<UpdateOrderItem> options;

    /**
     * Starts as an empty map, so a new instance writes zero attributes; a null set through the
     * setter is also written as zero entries.
     */
    private Map<String, String> additionalAttributes = new HashMap<>(0);

    public UpdateOrderItem() {

    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public List<UpdateOrderItem> getOptions() {
        return options;
    }

    public void setOptions(List<UpdateOrderItem> options) {
        this.options = options;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    /**
     * Reads each value in the same order writeToParcel writes it; changing the order on one side
     * only would shift every later value into the wrong field.
     */
    protected UpdateOrderItem(Parcel in) {
        orderItemId = in.readString();
        itemId = in.readString();
        groupId = in.readString();
        catalogId = in.readString();
        quantity = in.readInt();
        itemType = (ItemType) in.readSerializable();
        // createTypedArrayList builds each element with CREATOR, which calls this constructor
        // again, so nested options are rebuilt recursively.
        options = in.createTypedArrayList(CREATOR);
        itemInstructions = in.readString();
        // Always a fresh map, so an item written with a null map comes back with an empty map, not
        // null.
        additionalAttributes = new HashMap<>();
        int attrCount = in.readInt();
        for (int ac = 0; ac < attrCount; ac++) {
            // One key then one value per entry, matching the write loop; for example, a count of 2
            // is followed by four strings.
            additionalAttributes.put(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderItemId);
        dest.writeString(itemId);
        dest.writeString(groupId);
        dest.writeString(catalogId);
        dest.writeInt(quantity);
        // Written with Java serialization, so ItemType must be Serializable for this call and the
        // matching readSerializable cast to work.
        dest.writeSerializable(itemType);
        dest.writeTypedList(options);
        dest.writeString(itemInstructions);
        // Writes the entry count before the pairs because the reader loops on that count; a null
        // map is written as 0 so the reader's loop runs no times.
        if (additionalAttributes != null) {
            dest.writeInt(additionalAttributes.size());
            for (String key : additionalAttributes.keySet()) {
                dest.writeString(key);
                dest.writeString(additionalAttributes.get(key));
            }
        } else {
            dest.writeInt(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR, and the constructor above also passes it to
     * createTypedArrayList for the options.
     */
    public static final Creator<UpdateOrderItem> CREATOR = new Creator<UpdateOrderItem>() {
        @Override
        public UpdateOrderItem createFromParcel(Parcel in) {
            return new UpdateOrderItem(in);
        }

        @Override
        public UpdateOrderItem[] newArray(int size) {
            return new UpdateOrderItem[size];
        }
    };
}
