/*
 * Holds one catalog as Jackson parses it from JSON, skipping unknown fields: its id, checksum,
 * display rank, localised display info, nested groups and catalog overrides. The groups and
 * overrides are Parcelables themselves, so writing a catalog to a parcel walks the whole group
 * tree and its items. The parcel constructor must read the fields in the exact order writeToParcel
 * writes them.
 */
package com.ce.sdk.domain.mobilelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A menu catalog with its groups. The cached catalogs of a store carry the checksum of the
 * whole set, which the next request sends back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogResponse implements Parcelable {

    private String catalogId;
    private String checksum;
    /**
     * Only stored here; nothing in this class sorts by it.
     */
    private int displayRank;
    private List<DisplayInfo> displayInfo;
    private List<GroupResponse> groups;
    private boolean catalogOverrideApplied;
    private List<BaseOverride> catalogOverride;

    public CatalogResponse() {

    }

    protected CatalogResponse(Parcel in) {
        catalogId = in.readString();
        checksum = in.readString();
        displayRank = in.readInt();
        displayInfo = in.createTypedArrayList(DisplayInfo.CREATOR);
        groups = in.createTypedArrayList(GroupResponse.CREATOR);
        // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        catalogOverrideApplied = in.readByte() != 0;
        // A null list, written with a length of -1 by writeTypedList, is read back as null rather
        // than as an empty list.
        catalogOverride = in.createTypedArrayList(BaseOverride.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catalogId);
        dest.writeString(checksum);
        dest.writeInt(displayRank);
        dest.writeTypedList(displayInfo);
        dest.writeTypedList(groups);
        dest.writeByte((byte) (catalogOverrideApplied ? 1 : 0));
        dest.writeTypedList(catalogOverride);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CatalogResponse> CREATOR = new Creator<CatalogResponse>() {
        @Override
        public CatalogResponse createFromParcel(Parcel in) {
            return new CatalogResponse(in);
        }

        @Override
        public CatalogResponse[] newArray(int size) {
            return new CatalogResponse[size];
        }
    };

    public String getCatalogId() {
        return catalogId;
    }

    public String getChecksum() {
        return checksum;
    }

    public int getDisplayRank() {
        return displayRank;
    }

    public List<DisplayInfo> getDisplayInfo() {
        return displayInfo;
    }

    public List<GroupResponse> getGroups() {
        return groups;
    }

    public boolean isCatalogOverrideApplied() {
        return catalogOverrideApplied;
    }

    public List<BaseOverride> getCatalogOverride() {
        return catalogOverride;
    }
}
