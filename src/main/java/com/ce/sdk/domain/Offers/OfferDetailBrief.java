/*
 * Holds the summary of one offer in an inbox page. It is filled from JSON through the no-argument
 * constructor, with unknown properties skipped, and its eight strings are copied through a Parcel
 * so the summary can be handed between Android components. It carries only the row fields; the
 * full DistributedOfferResponse is asked for with a DistributedOfferRequest built from
 * distributedOfferId.
 */
package com.ce.sdk.domain.Offers;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An offer as listed in the inbox: enough to show its row and open its details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferDetailBrief implements Parcelable {

    /**
     * This is the id that both DistributedOfferRequest and DistributedOfferStatusUpdateRequest
     * take, so it links a row to its details and status changes.
     */
    private String distributedOfferId;
    private String offerId;
    private String status;
    private String title;
    private String shortDescription;
    private String smallImage;
    private String redemptionEndDate;
    private String distributedDate;

    /**
     * Left empty so JSON mapping can create the instance it then fills.
     */
    public OfferDetailBrief() {
    }

    /**
     * All eight fields are strings, so the read order here must match writeToParcel exactly.
     * Otherwise values land in the wrong fields without any error.
     */
    protected OfferDetailBrief(Parcel in) {
        distributedOfferId = in.readString();
        offerId = in.readString();
        status = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        smallImage = in.readString();
        redemptionEndDate = in.readString();
        distributedDate = in.readString();
    }

    public static final Creator<OfferDetailBrief> CREATOR = new Creator<OfferDetailBrief>() {
        @Override
        public OfferDetailBrief createFromParcel(Parcel in) {
            return new OfferDetailBrief(in);
        }

        @Override
        public OfferDetailBrief[] newArray(int size) {
            return new OfferDetailBrief[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedOfferId);
        dest.writeString(offerId);
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(smallImage);
        dest.writeString(redemptionEndDate);
        dest.writeString(distributedDate);
    }

    public String getDistributedOfferId() {
        return distributedOfferId;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public String getRedemptionEndDate() {
        return redemptionEndDate;
    }

    public String getDistributedDate() {
        return distributedDate;
    }
}
