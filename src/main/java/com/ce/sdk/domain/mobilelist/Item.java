/*
 * Describes one menu item or option: its identifiers, display rank, localised display info, price,
 * selection limits, modifier and stock flags, option groups, ordering channels and free-form
 * extended attributes. Jackson fills it from JSON, skipping unknown fields, and it travels between
 * components as a Parcelable. The enum list and the string map have no direct parcel form, so each
 * is written as a count (-1 for null) followed by its entries, and the parcel constructor reads
 * the same layout. Setters exist only for the catalog id, group id, out-of-stock state and parent
 * option groups, so only these can change after parsing.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A menu item (or an option of an option group). The price is in thousandths of the currency
 * unit: 4500 is 4.50.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Parcelable {

    private String itemId;
    private String catalogId;
    private String groupId;
    private String orderItemId;
    private String externalId;
    private String sku;
    private String upc;
    private String brandId;
    private int displayRank;
    private List<DisplayInfo> displayInfo;
    /**
     * An int in thousandths, so 12990 is 12.99; a sum of prices stays within int range only up to
     * 2147483.647 currency units.
     */
    private int price;
    /**
     * Only read and stored; nothing here keeps minItemSelections at or below maxItemSelections.
     */
    private int minItemSelections;
    private int maxItemSelections;
    private boolean defaultModifier;
    private boolean lockedModifier;
    private boolean outOfStock;
    private boolean inheritParentOptions;
    private List<SubGroup> optionGroups;
    /**
     * Kept apart from optionGroups; setParentOptionGroups can assign it after parsing, and it is
     * parcelled right after optionGroups.
     */
    private List<SubGroup> parentOptionGroups;
    private List<OrderingChannel> orderingChannels;
    private Map<String, String> extendedAttributes;

    public Item() {

    }

    protected Item(Parcel in) {
        itemId = in.readString();
        catalogId = in.readString();
        groupId = in.readString();
        orderItemId = in.readString();
        externalId = in.readString();
        sku = in.readString();
        upc = in.readString();
        brandId = in.readString();
        displayRank = in.readInt();
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        price = in.readInt();
        minItemSelections = in.readInt();
        maxItemSelections = in.readInt();
        // Each of the four booleans is one byte, 1 or 0, read back as true when non-zero, in the
        // same order as written.
        defaultModifier = in.readByte() != 0;
        lockedModifier = in.readByte() != 0;
        outOfStock = in.readByte() != 0;
        inheritParentOptions = in.readByte() != 0;
        optionGroups = in.createTypedArrayList(SubGroup.CREATOR);
        parentOptionGroups = in.createTypedArrayList(SubGroup.CREATOR);
        // A count of -1 leaves orderingChannels null and 0 gives an empty list. Each entry is
        // rebuilt with valueOf from the written name, so a name that matches no constant throws
        // IllegalArgumentException.
        int orderingChannelsCount = in.readInt();
        if (orderingChannelsCount >= 0) {
            orderingChannels = new ArrayList<>(orderingChannelsCount);
            for (int i = 0; i < orderingChannelsCount; i++) {
                orderingChannels.add(OrderingChannel.valueOf(in.readString()));
            }
        }
        // Same count layout as above: for the map {color=red, size=L} the parcel holds 2 followed
        // by key, value, key, value in HashMap iteration order.
        int extendedAttributesCount = in.readInt();
        if (extendedAttributesCount >= 0) {
            extendedAttributes = new HashMap<>(extendedAttributesCount);
            for (int i = 0; i < extendedAttributesCount; i++) {
                extendedAttributes.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(catalogId);
        dest.writeString(groupId);
        dest.writeString(orderItemId);
        dest.writeString(externalId);
        dest.writeString(sku);
        dest.writeString(upc);
        dest.writeString(brandId);
        dest.writeInt(displayRank);
        dest.writeTypedList(displayInfo);
        dest.writeInt(price);
        dest.writeInt(minItemSelections);
        dest.writeInt(maxItemSelections);
        dest.writeByte((byte) (defaultModifier ? 1 : 0));
        dest.writeByte((byte) (lockedModifier ? 1 : 0));
        dest.writeByte((byte) (outOfStock ? 1 : 0));
        dest.writeByte((byte) (inheritParentOptions ? 1 : 0));
        dest.writeTypedList(optionGroups);
        dest.writeTypedList(parentOptionGroups);
        // Each channel is written by name(), so every element must be non-null, and renaming a
        // constant makes valueOf fail for names written under the old one.
        dest.writeInt(orderingChannels == null ? -1 : orderingChannels.size());
        if (orderingChannels != null) {
            for (OrderingChannel value : orderingChannels) {
                dest.writeString(value.name());
            }
        }
        // Written as the size and then key and value pairs; a null key or value passes through
        // writeString and readString as null.
        dest.writeInt(extendedAttributes == null ? -1 : extendedAttributes.size());
        if (extendedAttributes != null) {
            for (Map.Entry<String, String> entry : extendedAttributes.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    public String getItemId() {
        return itemId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getOrderItemId() {
        return orderItemId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getSku() {
        return sku;
    }

    public String getUpc() {
        return upc;
    }

    public String getBrandId() {
        return brandId;
    }

    public int getDisplayRank() {
        return displayRank;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public int getPrice() {
        return price;
    }

    public int getMinItemSelections() {
        return minItemSelections;
    }

    public int getMaxItemSelections() {
        return maxItemSelections;
    }

    public boolean isDefaultModifier() {
        return defaultModifier;
    }

    public boolean isLockedModifier() {
        return lockedModifier;
    }

    public boolean isOutOfStock() {
        return outOfStock;
    }

    public void setOutOfStock(boolean outOfStock) {
        this.outOfStock = outOfStock;
    }

    public boolean isInheritParentOptions() {
        return inheritParentOptions;
    }

    public List<SubGroup> getOptionGroups() {
        return optionGroups;
    }

    public List<SubGroup> getParentOptionGroups() {
        return parentOptionGroups;
    }

    public void setParentOptionGroups(List<SubGroup> parentOptionGroups) {
        this.parentOptionGroups = parentOptionGroups;
    }

    public List<OrderingChannel> getOrderingChannels() {
        return orderingChannels;
    }

    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    /**
     * Where an item can be ordered.
     */
    public enum OrderingChannel {
        /**
         * Constants are parcelled by name, so their order can change freely but their names
         * cannot.
         */
        MOBILE, WEB, KIOSK, POS
    }
}
