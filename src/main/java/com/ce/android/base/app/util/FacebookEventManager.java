package com.ce.android.base.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Logs the ordering funnel to Facebook app events: registration, order creation, add to cart,
 * checkout, payment method, purchase and payment failure. Callers log only when the brand enables
 * it ({@link com.ce.android.base.app.util.brand.IBrandProperties#isFacebookEventManagerEnabled()}).
 */
public class FacebookEventManager {

    private static final String TAG = FacebookEventManager.class.getSimpleName();

    private static final String EVENT_NAME_ORDER_CREATED = "OrderCreated";
    private static final String EVENT_NAME_ORDER_PAYMENT_FAILED = "OrderPaymentFailed";
    private static final String EVENT_PARAM_ORDER_TYPE = "order_type";
    private static final String EVENT_PARAM_PAYMENT_METHOD = "payment_method";
    private static final String EVENT_PARAM_DISCOUNT = "discount";

    private static FacebookEventManager instance = null;

    private FacebookEventManager() {
    }

    /**
     * Get the single instance of this class.
     *
     * @return The FacebookEventManager
     */
    public static synchronized FacebookEventManager getInstance() {
        if (instance == null) {
            instance = new FacebookEventManager();
        }
        return instance;
    }

    /**
     * Logs a completed registration.
     *
     * @param context            The context.
     * @param registrationMethod How the user registered ("Signin", "Signup", "Guest User").
     */
    public void logCompleteRegistrationEvent(Context context, String registrationMethod) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        log(context, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, null, params);
    }

    /**
     * Logs a new order.
     *
     * @param context   The context.
     * @param orderType "Pickup" or "Delivery".
     * @param orderId   The order id.
     */
    public void logOrderCreation(Context context, String orderType, String orderId) {
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_ORDER_TYPE, orderType);
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
        log(context, EVENT_NAME_ORDER_CREATED, null, params);
    }

    /**
     * Logs an item added to the cart.
     *
     * @param context      The context.
     * @param price        The item price.
     * @param orderId      The order id.
     * @param currencyCode The currency code.
     * @param groupName    The item's menu group.
     * @param quantity     The quantity added.
     */
    public void logAddToCart(Context context, double price, String orderId, String currencyCode, String groupName, int quantity) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, groupName);
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, quantity);
        log(context, AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, params);
    }

    /**
     * Logs the start of the checkout.
     *
     * @param context      The context.
     * @param itemCount    The number of items in the cart.
     * @param currencyCode The currency code.
     * @param total        The order total.
     * @param orderType    "Pickup" or "Delivery".
     * @param orderId      The order id.
     */
    public void logCheckoutInitiate(Context context, int itemCount, String currencyCode, double total, String orderType, String orderId) {
        Bundle params = new Bundle();
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemCount);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        params.putString(EVENT_PARAM_ORDER_TYPE, orderType);
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
        log(context, AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, total, params);
    }

    /**
     * Logs the payment method chosen.
     *
     * @param context       The context.
     * @param paymentMethod The payment option used.
     */
    public void logPaymentMethodSelection(Context context, String paymentMethod) {
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_PAYMENT_METHOD, paymentMethod);
        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        log(context, AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, null, params);
    }

    /**
     * Logs a paid order.
     *
     * @param context      The context.
     * @param itemCount    The number of items.
     * @param discount     The discount applied.
     * @param total        The amount paid.
     * @param orderType    "Pickup" or "Delivery".
     * @param currencyCode The currency code.
     */
    public void logPurchase(Context context, int itemCount, double discount, double total, String orderType, String currencyCode) {
        Bundle params = new Bundle();
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, itemCount);
        params.putDouble(EVENT_PARAM_DISCOUNT, discount);
        params.putString(EVENT_PARAM_ORDER_TYPE, orderType);
        Log.d(TAG, "purchase " + total + " " + currencyCode);
        AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(total), Currency.getInstance(currencyCode), params);
    }

    /**
     * Logs a payment that failed.
     *
     * @param context      The context.
     * @param orderType    "Pickup" or "Delivery".
     * @param orderId      The order id.
     * @param currencyCode The currency code.
     * @param total        The order total.
     */
    public void logOrderPaymentFailure(Context context, String orderType, String orderId, String currencyCode, double total) {
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_ORDER_TYPE, orderType);
        params.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
        log(context, EVENT_NAME_ORDER_PAYMENT_FAILED, total, params);
    }

    private void log(Context context, String eventName, Double valueToSum, Bundle params) {
        Log.d(TAG, eventName + " " + params);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        if (valueToSum != null) {
            logger.logEvent(eventName, valueToSum, params);
        } else {
            logger.logEvent(eventName, params);
        }
    }

    /**
     * Keeps the deferred app link an install came from, so sign up can send it with the new
     * account.
     */
    public static class DeepLinkHandler {

        private static final String PREF_KEY_APP_INSTALL = "facebook_app_install_link";

        /**
         * Saves the target of the deferred app link the app was installed from.
         *
         * @param appInstall The link's target URI.
         */
        public static void saveAppInstall(String appInstall) {
            preferences().edit().putString(PREF_KEY_APP_INSTALL, appInstall).apply();
        }

        /**
         * @return The saved install link, or null when the app was not installed from one.
         */
        public static String getAppInstall() {
            return preferences().getString(PREF_KEY_APP_INSTALL, null);
        }

        private static SharedPreferences preferences() {
            return IncentivioAplication.getContext().getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
        }
    }
}
