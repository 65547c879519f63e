/*
 * Saves a card and reports to a single listener whether the backend added it. addCard sends the
 * card and the captcha token as extras under the card-add action. The receiver hands itself to
 * stopListening, then reads the done flag from the reply rather than a response object.
 */
package com.ce.sdk.services.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.payment.PaymentIntentService;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;

/**
 * Saves a card (the token its payment screen gave) to the user's cards.
 */
public class AddCardService extends BasePaymentService {

    private AddCardListener addCardListener;

    private BroadcastReceiver addCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(addCardReceiver);
            Bundle bundle = intent.getExtras();
            // Success is chosen by the flag's presence, not its value: a reply holding false calls
            // onAddCardSuccess(false), and only a missing flag or missing extras reach
            // onAddCardError.
            if (bundle != null && bundle.containsKey(PaymentIntentService.PAYMENT_DONE_KEY)) {
                addCardListener.onAddCardSuccess(bundle.getBoolean(PaymentIntentService.PAYMENT_DONE_KEY));
            } else {
                addCardListener.onAddCardError(error(bundle, "Card is not added."));
            }
        }
    };

    public void setAddCardListener(AddCardListener addCardListener) {
        this.addCardListener = addCardListener;
    }

    /**
     * Adds the card; the captcha token (or null) goes with the request when reCAPTCHA guards
     * payments.
     */
    public void addCard(CreditCard card, String captchaToken) throws IncentivioException {
        if (addCardListener == null) {
            throw new IncentivioException(1002, "AddCardListener is null", "addCardListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(PaymentIntentService.EXTRA_REQUEST, card);
        // A null token is still put as an extra under the recaptcha key, holding null.
        extras.putExtra(Constants.EXTRA_RECAPTCHA_TOKEN, captchaToken);
        startRequest(addCardReceiver, Constants.BROADCAST_ACTION_CARD_ADD, extras);
    }
}
