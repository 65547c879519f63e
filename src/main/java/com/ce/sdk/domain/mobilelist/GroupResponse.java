/*
 * Holds one menu group as a node of a tree: its localised display info, nested sub groups of the
 * same type, items, option groups and group overrides, all parsed by Jackson and carried as a
 * Parcelable. Writing a group writes its whole subtree, because sub groups are written through
 * this same writeToParcel and read back through this class's CREATOR. The field order in
 * writeToParcel and in the parcel constructor must stay identical. setOptionGroups is the only
 * mutator, so the option groups can be replaced after parsing.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A menu group with its sub groups, its items and the option groups its items may inherit.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupResponse implements Parcelable {

    private String groupId;
    private int displayRank;
    private List<DisplayInfo> displayInfo;
    /**
     * Recursive: each sub group can hold further sub groups, so the work of writing and reading a
     * parcel grows with the nesting depth.
     */
    private List<GroupResponse> subGroups;
    private List<Item> items;
    private List<SubGroup> optionGroups;
    /**
     * Only a flag; no code in this class copies parent options into optionGroups.
     */
    private boolean inheritParentOptions;
    /**
     * A plain int that defaults to 0 when the JSON omits it; this class enforces no limit with it.
     */
    private int maxItemSelections;
    private boolean groupOverrideApplied;
    private List<BaseOverride> groupOverride;

    public GroupResponse() {

    }

    protected GroupResponse(Parcel in) {
        groupId = in.readString();
        displayRank = in.readInt();
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        // Uses this class's own CREATOR, so this constructor rebuilds each nested group in turn.
        subGroups = in.createTypedArrayList(GroupResponse.CREATOR);
        items = in.createTypedArrayList(Item.CREATOR);
        optionGroups = in.createTypedArrayList(SubGroup.CREATOR);
        inheritParentOptions = in.readByte() != 0;
        maxItemSelections = in.readInt();
        groupOverrideApplied = in.readByte() != 0;
        groupOverride = in.createTypedArrayList(BaseOverride.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeInt(displayRank);
        dest.writeTypedList(displayInfo);
        dest.writeTypedList(subGroups);
        dest.writeTypedList(items);
        dest.writeTypedList(optionGroups);
        dest.writeByte((byte) (inheritParentOptions ? 1 : 0));
        dest.writeInt(maxItemSelections);
        dest.writeByte((byte) (groupOverrideApplied ? 1 : 0));
        dest.writeTypedList(groupOverride);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupResponse> CREATOR = new Creator<GroupResponse>() {
        @Override
        public GroupResponse createFromParcel(Parcel in) {
            return new GroupResponse(in);
        }

        @Override
        public GroupResponse[] newArray(int size) {
            return new GroupResponse[size];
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

    public List<GroupResponse> getSubGroups() {
        return subGroups;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<SubGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(List<SubGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }

    public boolean isInheritParentOptions() {
        return inheritParentOptions;
    }

    public int getMaxItemSelections() {
        return maxItemSelections;
    }

    public boolean isGroupOverrideApplied() {
        return groupOverrideApplied;
    }

    public List<BaseOverride> getGroupOverride() {
        return groupOverride;
    }
}
