/*
 * Collects what is needed to put one item on an order: its identifiers, quantity, instructions,
 * chosen options and free-form attributes. These are filled in through setters or read from JSON
 * with unknown properties ignored. As a Parcelable it writes twelve fields in a fixed order that
 * the Parcel constructor mirrors, turning the enum into its name and the attribute map into a
 * counted run of string pairs. Chosen options reuse AddOrderItem's parcel format, including its
 * nesting.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An item to add to an order (or to price), with its chosen options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemRequest implements Parcelable {

    /**
     * ItemType declares only ITEM, so this holds ITEM or null.
     */
    private ItemType itemType;
    private String itemId;
    private String orderItemId;
    private String groupId;
    private String catalogId;
    private String sku;
    private String upc;
    private String brandId;
    private int quantity;
    private String itemInstructions;
    /**
     * Options in AddOrderItem form, each of which can carry its own nested options.
     */
    private List<AddOrderItem> options;
    private Map<String, String> additionalAttributes;

    public AddOrderItemRequest() {

    }

    /**
     * Mirrors writeToParcel field by field; a new field must go at the same position in both
     * methods.
     */
    protected AddOrderItemRequest(Parcel in) {
        // The enum travels as its name; null means no type, and a name that ItemType does not
        // declare makes valueOf throw IllegalArgumentException.
        String itemTypeName = in.readString();
        itemType = itemTypeName == null ? null : ItemType.valueOf(itemTypeName);
        itemId = in.readString();
        orderItemId = in.readString();
        groupId = in.readString();
        catalogId = in.readString();
        sku = in.readString();
        upc = in.readString();
        brandId = in.readString();
        // A quantity never set is 0 on both sides of the round trip.
        quantity = in.readInt();
        itemInstructions = in.readString();
        options = in.createTypedArrayList(AddOrderItem.CREATOR);
        // -1 restores a null map; a count of zero or more builds a HashMap sized to it and reads
        // that many pairs, so a count of 1 reads one key string and then one value string.
        int additionalAttributesCount = in.readInt();
        if (additionalAttributesCount >= 0) {
            additionalAttributes = new HashMap<>(additionalAttributesCount);
            for (int i = 0; i < additionalAttributesCount; i++) {
                additionalAttributes.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name, not the ordinal, is written, so the constructor resolves it with valueOf.
        dest.writeString(itemType == null ? null : itemType.name());
        dest.writeString(itemId);
        dest.writeString(orderItemId);
        dest.writeString(groupId);
        dest.writeString(catalogId);
        dest.writeString(sku);
        dest.writeString(upc);
        dest.writeString(brandId);
        dest.writeInt(quantity);
        dest.writeString(itemInstructions);
        dest.writeTypedList(options);
        // The size leads so the reader knows how many pairs follow; -1 keeps null apart from an
        // empty map, which writes 0.
        dest.writeInt(additionalAttributes == null ? -1 : additionalAttributes.size());
        if (additionalAttributes != null) {
            // Each entry writes its key and then its value, the order the constructor reads them.
            for (Map.Entry<String, String> entry : additionalAttributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances and arrays.
     */
    public static final Creator<AddOrderItemRequest> CREATOR = new Creator<AddOrderItemRequest>() {
        @Override
        public AddOrderItemRequest createFromParcel(Parcel in) {
            return new AddOrderItemRequest(in);
        }

        @Override
        public AddOrderItemRequest[] newArray(int size) {
            return new AddOrderItemRequest[size];
        }
    };

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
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

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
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

    public List<AddOrderItem> getOptions() {
        return options;
    }

    public void setOptions(List<AddOrderItem> options) {
        this.options = options;
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}
