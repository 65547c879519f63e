package com.ce.android.base.app.util.payment.googlepay;

import android.util.Log;

import com.ce.android.base.app.util.GooglePay;
import com.google.android.gms.wallet.PaymentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Builds the Google Pay API (version 2.0) requests of the native Google Pay payment and reads the
 * payment token from its answer. A card is tokenized by the brand's payment gateway
 * ({@link GooglePay}).
 */
public class PaymentsUtil {

    private static final String TAG = PaymentsUtil.class.getSimpleName();

    private static final String[] CARD_NETWORKS = {"AMEX", "DISCOVER", "JCB", "MASTERCARD", "VISA"};
    private static final String[] CARD_AUTH_METHODS = {"PAN_ONLY", "CRYPTOGRAM_3DS"};

    private PaymentsUtil() {
    }

    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * A card of the accepted networks, without tokenization.
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray(CARD_AUTH_METHODS))
                .put("allowedCardNetworks", new JSONArray(CARD_NETWORKS));
        return new JSONObject().put("type", "CARD").put("parameters", parameters);
    }

    /**
     * A card tokenized by the brand's gateway for its merchant id.
     */
    private static JSONObject getCardPaymentMethod(GooglePay googlePay) throws JSONException {
        JSONObject tokenizationSpecification = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", googlePay.getGateway())
                        .put("gatewayMerchantId", googlePay.getGatewayMerchantId()));
        return getBaseCardPaymentMethod().put("tokenizationSpecification", tokenizationSpecification);
    }

    /**
     * The request asking whether the user can pay with a card through Google Pay.
     *
     * @return The IsReadyToPayRequest JSON, or null when it cannot be built.
     */
    public static JSONObject getIsReadyToPayRequest() {
        try {
            return getBaseRequest().put("allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));
        } catch (JSONException e) {
            Log.d(TAG, "IsReadyToPayRequest not built: " + e.getMessage());
            return null;
        }
    }

    /**
     * The request for the payment data of a final price.
     *
     * @param googlePay    The brand's Google Pay setup, with its gateway merchant id set.
     * @param price        The total price (for example "12.5"); sent with two decimals.
     * @param countryCode  The merchant's country code.
     * @param currencyCode The currency code.
     * @return The PaymentDataRequest JSON, or null when it cannot be built.
     */
    public static String getPaymentDataRequest(GooglePay googlePay, String price, String countryCode, String currencyCode) {
        try {
            JSONObject transactionInfo = new JSONObject()
                    .put("totalPrice", new BigDecimal(price).setScale(2, RoundingMode.HALF_EVEN).toPlainString())
                    .put("totalPriceStatus", "FINAL")
                    .put("countryCode", countryCode)
                    .put("currencyCode", currencyCode);
            return getBaseRequest()
                    .put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod(googlePay)))
                    .put("transactionInfo", transactionInfo)
                    .toString();
        } catch (JSONException e) {
            Log.d(TAG, "PaymentDataRequest not built: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the gateway's payment token (paymentMethodData.tokenizationData.token) from the
     * payment data Google Pay answered.
     *
     * @param paymentData The payment data, or null.
     * @return The token, or null when there is none.
     */
    public static String getPaymentToken(PaymentData paymentData) {
        if (paymentData == null) {
            return null;
        }
        try {
            return new JSONObject(paymentData.toJson())
                    .getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData")
                    .getString("token");
        } catch (JSONException e) {
            Log.d(TAG, "No payment token: " + e.getMessage());
            return null;
        }
    }
}
