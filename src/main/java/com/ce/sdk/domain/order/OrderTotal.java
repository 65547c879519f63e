/*
 * Holds an order's totals as the backend reports them: int amounts next to double display amounts,
 * plus nested tax and charge summaries. Callers can change only displayTotal. Every other value
 * comes from JSON or from the Parcel constructor. That constructor reads four ints, four doubles
 * and two summaries in the same order writeToParcel writes them.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An order's (or a priced item's) totals. Plain amounts are in thousandths of the currency
 * unit; the display amounts are in currency units.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderTotal implements Parcelable {

    private int optionsTotal;
    private int preDiscountSubtotal;
    private int gratuity;
    /**
     * An int amount of 12500 stands for 12.5 currency units, which is the scale the display fields
     * use.
     */
    private int total;
    private double displaySubtotal;
    private double displayTotalDiscountApplied;
    private double displayGratuity;
    /**
     * This is the only amount with a setter; changing it leaves total and the other fields as they
     * were received.
     */
    private double displayTotal;
    private TaxSummary taxSummary;
    private ChargeSummary chargeSummary;

    public OrderTotal() {

    }

    protected OrderTotal(Parcel in) {
        optionsTotal = in.readInt();
        preDiscountSubtotal = in.readInt();
        gratuity = in.readInt();
        total = in.readInt();
        displaySubtotal = in.readDouble();
        displayTotalDiscountApplied = in.readDouble();
        displayGratuity = in.readDouble();
        displayTotal = in.readDouble();
        // Both summaries may be null. readParcelable returns null where null was written and
        // otherwise needs a class loader that can find the summary type.
        taxSummary = in.readParcelable(TaxSummary.class.getClassLoader());
        chargeSummary = in.readParcelable(ChargeSummary.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optionsTotal);
        dest.writeInt(preDiscountSubtotal);
        dest.writeInt(gratuity);
        dest.writeInt(total);
        dest.writeDouble(displaySubtotal);
        dest.writeDouble(displayTotalDiscountApplied);
        dest.writeDouble(displayGratuity);
        dest.writeDouble(displayTotal);
        dest.writeParcelable(taxSummary, flags);
        dest.writeParcelable(chargeSummary, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderTotal> CREATOR = new Creator<OrderTotal>() {
        @Override
        public OrderTotal createFromParcel(Parcel in) {
            return new OrderTotal(in);
        }

        @Override
        public OrderTotal[] newArray(int size) {
            return new OrderTotal[size];
        }
    };

    public int getOptionsTotal() {
        return optionsTotal;
    }

    public int getPreDiscountSubtotal() {
        return preDiscountSubtotal;
    }

    public int getGratuity() {
        return gratuity;
    }

    public int getTotal() {
        return total;
    }

    public double getDisplaySubtotal() {
        return displaySubtotal;
    }

    public double getDisplayTotalDiscountApplied() {
        return displayTotalDiscountApplied;
    }

    public double getDisplayGratuity() {
        return displayGratuity;
    }

    public double getDisplayTotal() {
        return displayTotal;
    }

    /**
     * Sets only the display value. The int total keeps its received value, so afterwards the two
     * can disagree.
     */
    public void setDisplayTotal(double displayTotal) {
        this.displayTotal = displayTotal;
    }

    public TaxSummary getTaxSummary() {
        return taxSummary;
    }

    public ChargeSummary getChargeSummary() {
        return chargeSummary;
    }
}
