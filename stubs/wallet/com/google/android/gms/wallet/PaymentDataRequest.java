/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for payment data: either the Google Pay API's JSON or the fields of its Builder.
 */
public class PaymentDataRequest {

    private String json;
    private TransactionInfo transactionInfo;
    private final List<Integer> allowedPaymentMethods = new ArrayList<>();
    private CardRequirements cardRequirements;
    private PaymentMethodTokenizationParameters tokenizationParameters;

    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        PaymentDataRequest request = new PaymentDataRequest();
        request.json = json;
        return request;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The gateway that tokenizes the card ("gateway" of the tokenization parameters), or null. */
    String gateway() {
        return tokenizationParameters == null ? null : tokenizationParameters.parameter("gateway");
    }

    @Override
    public String toString() {
        if (json != null) {
            return json;
        }
        return "transaction " + transactionInfo + ", methods " + allowedPaymentMethods
                + ", cards " + cardRequirements + ", tokenization " + tokenizationParameters;
    }

    public static final class Builder {

        private final PaymentDataRequest request = new PaymentDataRequest();

        private Builder() {
        }

        public Builder setTransactionInfo(TransactionInfo transactionInfo) {
            request.transactionInfo = transactionInfo;
            return this;
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            request.allowedPaymentMethods.add(paymentMethod);
            return this;
        }

        public Builder setCardRequirements(CardRequirements cardRequirements) {
            request.cardRequirements = cardRequirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
