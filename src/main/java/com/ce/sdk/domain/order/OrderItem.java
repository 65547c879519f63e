/*
 * Describes one order line as parsed from JSON, with setters so that callers can fill in fields on
 * a line they build, and makes it a Parcelable for passing between Android components.
 * writeToParcel and the Parcel constructor must move the fields in one shared order: the ids, the
 * group, the catalog and product codes, quantity and unit price, instructions, display info,
 * options, discounts, item total, and last the attribute map. The nested Group and ItemTotal
 * classes are Parcelable themselves and are written inside the line through writeParcelable. The
 * getters hand out the held objects and lists directly.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A line of an order. The unit price is in thousandths of the currency unit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItem implements Parcelable {

    private String orderItemId;
    private String itemId;
    private String groupId;
    private Group group;
    private String catalogId;
    private String categoryId;
    private String externalId;
    private String sku;
    private String upc;
    private String brandId;
    /**
     * quantity and unitPrice are plain ints with no bounds checks here, and a line that is never
     * filled in keeps 0 for both.
     */
    private int quantity;
    private int unitPrice;
    private String itemInstructions;
    private DisplayInfo displayInfo;
    /**
     * options and itemDiscounts hold Parcelable elements and are parcelled as typed lists, so that
     * the creator of each element type can rebuild them.
     */
    private List<OrderSubItem> options;
    private List<OrderDiscount> itemDiscounts;
    private ItemTotal itemTotal;
    private Map<String, String> additionalAttributes;

    public OrderItem() {

    }

    protected OrderItem(Parcel in) {
        orderItemId = in.readString();
        itemId = in.readString();
        groupId = in.readString();
        // Passing Group's class loader lets readParcelable locate the nested class named in the
        // parcel, and a null group comes back as null.
        group = in.readParcelable(Group.class.getClassLoader());
        catalogId = in.readString();
        categoryId = in.readString();
        externalId = in.readString();
        sku = in.readString();
        upc = in.readString();
        brandId = in.readString();
        quantity = in.readInt();
        unitPrice = in.readInt();
        itemInstructions = in.readString();
        displayInfo = in.readParcelable(DisplayInfo.class.getClassLoader());
        // The two typed lists must be read in the order they were written, options first and then
        // discounts, each through its own element creator.
        options = in.createTypedArrayList(OrderSubItem.CREATOR);
        itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        itemTotal = in.readParcelable(ItemTotal.class.getClassLoader());
        // A count of -1 marks a null attribute map and leaves the field null, while 0 gives an
        // empty map. A map of three attributes is stored as 3, followed by three key and value
        // string pairs.
        int additionalAttributesCount = in.readInt();
        if (additionalAttributesCount >= 0) {
            // A HashMap does not keep the order in which entries were written, so after the trip
            // the iteration order may differ from the sender's.
            additionalAttributes = new HashMap<>(additionalAttributesCount);
            for (int i = 0; i < additionalAttributesCount; i++) {
                additionalAttributes.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderItemId);
        dest.writeString(itemId);
        dest.writeString(groupId);
        dest.writeParcelable(group, flags);
        dest.writeString(catalogId);
        dest.writeString(categoryId);
        dest.writeString(externalId);
        dest.writeString(sku);
        dest.writeString(upc);
        dest.writeString(brandId);
        dest.writeInt(quantity);
        dest.writeInt(unitPrice);
        dest.writeString(itemInstructions);
        dest.writeParcelable(displayInfo, flags);
        dest.writeTypedList(options);
        dest.writeTypedList(itemDiscounts);
        dest.writeParcelable(itemTotal, flags);
        // The count must come before the entries so that the reader knows how many string pairs to
        // take.
        dest.writeInt(additionalAttributes == null ? -1 : additionalAttributes.size());
        if (additionalAttributes != null) {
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

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    public String getOrderItemId() {
        return orderItemId;
    }

    /**
     * Setters replace the field value outright. setOptions stores the list it is given, so later
     * changes to that list show through this item.
     */
    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Group getGroup() {
        return group;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getExternalId() {
        return externalId;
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

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    public List<OrderSubItem> getOptions() {
        return options;
    }

    public void setOptions(List<OrderSubItem> options) {
        this.options = options;
    }

    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    public ItemTotal getItemTotal() {
        return itemTotal;
    }

    public Map<String, String> getAdditionalAttributes() {
        return additionalAttributes;
    }

    /**
     * The menu group an item was ordered from.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Group implements Parcelable {

        /**
         * A Group carries only an id and a name, parcelled in that order.
         */
        private String groupId;
        private String groupName;

        public Group() {

        }

        /**
         * Reads the id and then the name, the order in which writeToParcel writes them.
         */
        protected Group(Parcel in) {
            groupId = in.readString();
            groupName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(groupId);
            dest.writeString(groupName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Group> CREATOR = new Creator<Group>() {
            @Override
            public Group createFromParcel(Parcel in) {
                return new Group(in);
            }

            @Override
            public Group[] newArray(int size) {
                return new Group[size];
            }
        };

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }
    }

    /**
     * The price of an order line before discounts: (item + options) x quantity.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ItemTotal implements Parcelable {

        /**
         * preDiscountSubtotal is an int and the display value is a double; both are parcelled and
         * returned as held, with no conversion between them.
         */
        private int preDiscountSubtotal;
        private double displayPreDiscountSubtotal;

        public ItemTotal() {

        }

        /**
         * Reads the int and then the double to match writeToParcel. Because this object sits
         * inside an OrderItem's parcel, swapping them would throw off every value read after it.
         */
        protected ItemTotal(Parcel in) {
            preDiscountSubtotal = in.readInt();
            displayPreDiscountSubtotal = in.readDouble();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(preDiscountSubtotal);
            dest.writeDouble(displayPreDiscountSubtotal);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * OrderItem's readParcelable finds this creator by name when it reads the item total back.
         */
        public static final Creator<ItemTotal> CREATOR = new Creator<ItemTotal>() {
            @Override
            public ItemTotal createFromParcel(Parcel in) {
                return new ItemTotal(in);
            }

            @Override
            public ItemTotal[] newArray(int size) {
                return new ItemTotal[size];
            }
        };

        public int getPreDiscountSubtotal() {
            return preDiscountSubtotal;
        }

        public double getDisplayPreDiscountSubtotal() {
            return displayPreDiscountSubtotal;
        }
    }
}
