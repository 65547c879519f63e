/*
 * Builds the payment call for an order from setters that the payment flow fills in one at a time.
 * Field visibility is ANY, so Jackson writes the fields directly even though the class has setters
 * only. Only getPaymentMode reads a value back. The Parcel form covers all twenty-one fields: the
 * expiry as nullable Integers, the map, the boolean as an int, the nested OrderOptionInfo and both
 * enums by name. The constructor must read them in exactly the order writeToParcel writes them.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.Map;

/**
 * Pays an order: the amount (order total plus tip, in thousandths) and the tip, how it is paid
 * (the payment type and its token: a nonce, a saved card's token or a gift card's instrument id),
 * the card details the payment screens return, and the customer and order notes.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MakePaymentRequest implements Parcelable {

    private String paymentToken;
    private String cardType;
    /**
     * Boxed, so an expiry that was never set stays null rather than 0.
     */
    private Integer expirationYear;
    private Integer expirationMonth;
    private String paymentMethodType;
    private String zipCode;
    private Map<String, String> additionalAttributes;
    /**
     * False until setIsOneTimeTransaction is called.
     */
    private boolean isOneTimeTransaction;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * In thousandths and includes the tip. An order total of 20000 plus a tip of 3000 gives an
     * amount of 23000 and a gratuity of 3000.
     */
    private int amount;
    /**
     * Also in thousandths. It is sent next to amount, which already contains it.
     */
    private int gratuity;
    private String sourceType;
    private String orderNote;
    private String deliveryInstructions;
    private OrderOptionInfo orderOptionInfo;
    private PaymentMode paymentMode;
    private PaymentType paymentType;
    private String tableNumber;

    public MakePaymentRequest() {

    }

    @SuppressWarnings("unchecked")
    protected MakePaymentRequest(Parcel in) {
        paymentToken = in.readString();
        cardType = in.readString();
        // readValue returns the boxed value that writeValue wrote, or null where writeValue got
        // null, so an unset expiry survives the round trip.
        expirationYear = (Integer) in.readValue(Integer.class.getClassLoader());
        expirationMonth = (Integer) in.readValue(Integer.class.getClassLoader());
        paymentMethodType = in.readString();
        zipCode = in.readString();
        // The map comes back as a HashMap even if some other Map type was set. The cast is
        // unchecked, hence the suppression.
        additionalAttributes = in.readHashMap(String.class.getClassLoader());
        // Written as 1 or 0. Any other int reads back as false.
        isOneTimeTransaction = in.readInt() == 1;
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        phone = in.readString();
        amount = in.readInt();
        gratuity = in.readInt();
        sourceType = in.readString();
        orderNote = in.readString();
        deliveryInstructions = in.readString();
        orderOptionInfo = in.readParcelable(OrderOptionInfo.class.getClassLoader());
        // Enums travel by name, and a null name maps back to null. valueOf throws
        // IllegalArgumentException if the name read is not a constant of the enum.
        String mode = in.readString();
        paymentMode = mode == null ? null : PaymentMode.valueOf(mode);
        String type = in.readString();
        paymentType = type == null ? null : PaymentType.valueOf(type);
        tableNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentToken);
        dest.writeString(cardType);
        dest.writeValue(expirationYear);
        dest.writeValue(expirationMonth);
        dest.writeString(paymentMethodType);
        dest.writeString(zipCode);
        dest.writeMap(additionalAttributes);
        dest.writeInt(isOneTimeTransaction ? 1 : 0);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeInt(amount);
        dest.writeInt(gratuity);
        dest.writeString(sourceType);
        dest.writeString(orderNote);
        dest.writeString(deliveryInstructions);
        dest.writeParcelable(orderOptionInfo, flags);
        // Writes the constant's name, or null, so the reader can tell an unset mode from a set
        // one.
        dest.writeString(paymentMode == null ? null : paymentMode.name());
        dest.writeString(paymentType == null ? null : paymentType.name());
        dest.writeString(tableNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MakePaymentRequest> CREATOR = new Creator<MakePaymentRequest>() {
        @Override
        public MakePaymentRequest createFromParcel(Parcel in) {
            return new MakePaymentRequest(in);
        }

        @Override
        public MakePaymentRequest[] newArray(int size) {
            return new MakePaymentRequest[size];
        }
    };

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * The int is boxed into the Integer field, so once this is called the expiry can no longer be
     * null.
     */
    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setPaymentMethodType(String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public void setIsOneTimeTransaction(boolean isOneTimeTransaction) {
        this.isOneTimeTransaction = isOneTimeTransaction;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Takes the total including the tip. Nothing here checks it against gratuity.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setGratuity(int gratuity) {
        this.gratuity = gratuity;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public void setOrderOptionInfo(OrderOptionInfo orderOptionInfo) {
        this.orderOptionInfo = orderOptionInfo;
    }

    /**
     * The only getter, so the payment mode is the only value callers can read back before the
     * request is sent.
     */
    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }
}
