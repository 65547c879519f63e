/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The card networks a payment request accepts.
 */
public class CardRequirements {

    private final List<Integer> allowedCardNetworks = new ArrayList<>();

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return allowedCardNetworks.toString();
    }

    public static final class Builder {

        private final CardRequirements requirements = new CardRequirements();

        private Builder() {
        }

        public Builder addAllowedCardNetworks(Collection<Integer> networks) {
            requirements.allowedCardNetworks.addAll(networks);
            return this;
        }

        public CardRequirements build() {
            return requirements;
        }
    }
}
