/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end. Braintree's google-payment library builds these (type and gateway
 * parameters) and hands them to the app.
 */
package com.google.android.gms.wallet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How the chosen card is tokenized: a type and the gateway's parameters.
 */
public class PaymentMethodTokenizationParameters {

    private int paymentMethodTokenizationType;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        // An inner class, as the library's compiled callers (Braintree) expect.
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    String parameter(String name) {
        return parameters.get(name);
    }

    @Override
    public String toString() {
        return "type " + paymentMethodTokenizationType + " " + parameters.keySet();
    }

    public final class Builder {

        private final PaymentMethodTokenizationParameters tokenization = PaymentMethodTokenizationParameters.this;

        private Builder() {
        }

        public Builder setPaymentMethodTokenizationType(int type) {
            tokenization.paymentMethodTokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            tokenization.parameters.put(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return tokenization;
        }
    }
}
