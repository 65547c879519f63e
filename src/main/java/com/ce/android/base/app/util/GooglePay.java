package com.ce.android.base.app.util;

/**
 * A brand's Google Pay setup: the Wallet environment
 * ({@link com.google.android.gms.wallet.WalletConstants#ENVIRONMENT_TEST} or
 * {@link com.google.android.gms.wallet.WalletConstants#ENVIRONMENT_PRODUCTION}) and the payment
 * gateway that tokenizes the card (for example "spreedly" or "square"). The gateway's merchant id
 * comes from the backend's payment setup and is set before a payment request is built.
 */
public class GooglePay {

    private final int environment;
    private final String gateway;
    private String gatewayMerchantId;

    /**
     * @param environment The Wallet environment.
     * @param gateway     The Google Pay name of the payment gateway.
     */
    public GooglePay(int environment, String gateway) {
        this.environment = environment;
        this.gateway = gateway;
    }

    public int getEnvironment() {
        return environment;
    }

    public String getGateway() {
        return gateway;
    }

    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    public void setGatewayMerchantId(String gatewayMerchantId) {
        this.gatewayMerchantId = gatewayMerchantId;
    }
}
