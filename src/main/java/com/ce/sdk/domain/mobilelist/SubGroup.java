/*
 * Holds one option group as read from JSON, where unknown properties are ignored, and passes it
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel form one
 * wire format: each field is written and read back in the same fixed order. The nested lists reuse
 * the CREATORs of DisplayInfo, Item and this class, so a group can hold further groups to any
 * depth. The extended-attribute map is framed by a leading count, where -1 marks null, and
 * OptionGroupSetting travels inside the same stream as a nested Parcelable.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An option group: the choices (items) of an item, with the minimum and maximum number of
 * choices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubGroup implements Parcelable {

    private String groupId;
    private int displayRank;
    private List<DisplayInfo> displayInfo;
    private List<Item> items;
    /**
     * Child groups of this same type, parcelled recursively through SubGroup.CREATOR, so each
     * level of nesting adds one more constructor call while unparcelling.
     */
    private List<SubGroup> optionGroups;
    private boolean selectionMandatory;
    /**
     * Held alongside optionGroupSetting, which carries its own pair of limits plus a flag for
     * inheriting them from the group.
     */
    private int minItemSelections;
    private int maxItemSelections;
    private OptionGroupSetting optionGroupSetting;
    private Map<String, String> extendedAttributes;

    public SubGroup() {

    }

    /**
     * Rebuilds a group from a parcel written by writeToParcel; every read must match the type and
     * position of its write, or each later field decodes from the wrong bytes.
     */
    protected SubGroup(Parcel in) {
        groupId = in.readString();
        displayRank = in.readInt();
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        items = in.createTypedArrayList(Item.CREATOR);
        optionGroups = in.createTypedArrayList(SubGroup.CREATOR);
        // The boolean travels as one byte; any non-zero byte reads back as true.
        selectionMandatory = in.readByte() != 0;
        minItemSelections = in.readInt();
        maxItemSelections = in.readInt();
        // The nested class's class loader is used to locate its CREATOR; a null written by
        // writeParcelable reads back as null.
        optionGroupSetting = in.readParcelable(OptionGroupSetting.class.getClassLoader());
        // A count of -1 leaves the map null, while 0 gives an empty map, so null and empty stay
        // distinct; for example a map with keys a and b was written as 2, a, its value, b, its
        // value.
        int extendedAttributesCount = in.readInt();
        if (extendedAttributesCount >= 0) {
            extendedAttributes = new HashMap<>(extendedAttributesCount);
            for (int i = 0; i < extendedAttributesCount; i++) {
                // The key is read before its value, in step with the write loop.
                extendedAttributes.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeInt(displayRank);
        // A null list is written as a marker that createTypedArrayList turns back into null, and
        // an empty list comes back empty.
        dest.writeTypedList(displayInfo);
        dest.writeTypedList(items);
        dest.writeTypedList(optionGroups);
        dest.writeByte((byte) (selectionMandatory ? 1 : 0));
        dest.writeInt(minItemSelections);
        dest.writeInt(maxItemSelections);
        dest.writeParcelable(optionGroupSetting, flags);
        // The size goes first so the reader knows how many key-value string pairs follow.
        dest.writeInt(extendedAttributes == null ? -1 : extendedAttributes.size());
        if (extendedAttributes != null) {
            // Entries go out in the map's iteration order; the reader puts them into a new
            // HashMap, so that order is not kept.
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

    /**
     * Android looks this static field up by name to unparcel the class, and the Parcel constructor
     * also uses it for the nested optionGroups list.
     */
    public static final Creator<SubGroup> CREATOR = new Creator<SubGroup>() {
        @Override
        public SubGroup createFromParcel(Parcel in) {
            return new SubGroup(in);
        }

        @Override
        public SubGroup[] newArray(int size) {
            return new SubGroup[size];
        }
    };

    public String getGroupId() {
        return groupId;
    }

    public int getDisplayRank() {
        return displayRank;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<SubGroup> getOptionGroups() {
        return optionGroups;
    }

    public boolean isSelectionMandatory() {
        return selectionMandatory;
    }

    public int getMinItemSelections() {
        return minItemSelections;
    }

    public int getMaxItemSelections() {
        return maxItemSelections;
    }

    public OptionGroupSetting getOptionGroupSetting() {
        return optionGroupSetting;
    }

    public Map<String, String> getExtendedAttributes() {
        return extendedAttributes;
    }

    /**
     * The choice limits of an option group, unless it inherits them from its group.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class OptionGroupSetting implements Parcelable {

        private int maxItemSelections;
        private int minItemSelections;
        private boolean inheritGroupSettings;

        public OptionGroupSetting() {

        }

        /**
         * Max is read before min, the order writeToParcel writes them; changing the order on one
         * side only would swap the two limits.
         */
        protected OptionGroupSetting(Parcel in) {
            maxItemSelections = in.readInt();
            minItemSelections = in.readInt();
            inheritGroupSettings = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(maxItemSelections);
            dest.writeInt(minItemSelections);
            dest.writeByte((byte) (inheritGroupSettings ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OptionGroupSetting> CREATOR = new Creator<OptionGroupSetting>() {
            @Override
            public OptionGroupSetting createFromParcel(Parcel in) {
                return new OptionGroupSetting(in);
            }

            @Override
            public OptionGroupSetting[] newArray(int size) {
                return new OptionGroupSetting[size];
            }
        };

        public int getMaxItemSelections() {
            return maxItemSelections;
        }

        public int getMinItemSelections() {
            return minItemSelections;
        }

        public boolean isInheritGroupSettings() {
            return inheritGroupSettings;
        }
    }
}
