/*
 * Holds four paging integers that travel both ways. The caller sets count and currentPage on a
 * request, and a response fills total and totalPages from JSON. All four go through the Parcel as
 * ints in declaration order, so a Parcel always carries all of them even when only half were set.
 */
package com.ce.sdk.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page request (count, currentPage) and, in responses, where that page stands (total, totalPages).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Paging implements Parcelable {

    /**
     * Unset fields stay 0, and 0 is what the Parcel then carries for them.
     */
    private int count;
    private int currentPage;
    private int total;
    private int totalPages;

    public Paging() {
    }

    /**
     * Reads count, currentPage, total and totalPages in that order. All are ints, so the order
     * must match writeToParcel or the values swap silently.
     */
    protected Paging(Parcel in) {
        count = in.readInt();
        currentPage = in.readInt();
        total = in.readInt();
        totalPages = in.readInt();
    }

    public static final Creator<Paging> CREATOR = new Creator<Paging>() {
        @Override
        public Paging createFromParcel(Parcel in) {
            return new Paging(in);
        }

        @Override
        public Paging[] newArray(int size) {
            return new Paging[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(currentPage);
        dest.writeInt(total);
        dest.writeInt(totalPages);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
