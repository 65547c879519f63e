/*
 * Holds one page of offers together with its paging state. Jackson fills it through the
 * no-argument constructor and skips unknown JSON fields, and it passes between Android components
 * as a Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them: paging first, then the typed offer list.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of the inbox's offers and where that page stands.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppOffersResponse implements Parcelable {

    private Paging paging;
    private List<OfferDetailBrief> offers;

    public AppOffersResponse() {
    }

    protected AppOffersResponse(Parcel in) {
        paging = in.readParcelable(Paging.class.getClassLoader());
        // A null offers list is written as a length of -1 by writeTypedList, so it comes back as
        // null rather than as an empty list.
        offers = in.createTypedArrayList(OfferDetailBrief.CREATOR);
    }

    public static final Creator<AppOffersResponse> CREATOR = new Creator<AppOffersResponse>() {
        @Override
        public AppOffersResponse createFromParcel(Parcel in) {
            return new AppOffersResponse(in);
        }

        @Override
        public AppOffersResponse[] newArray(int size) {
            return new AppOffersResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paging, flags);
        dest.writeTypedList(offers);
    }

    public Paging getPaging() {
        return paging;
    }

    public List<OfferDetailBrief> getOffers() {
        return offers;
    }
}
