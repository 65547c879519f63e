/*
 * Removes a saved card by its payment instrument id and reports to a single listener whether the
 * backend deleted it. deleteCard sends only that id as an extra under the card-delete action. The
 * receiver reads the done flag from the reply.
 */
package com.ce.sdk.services.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.payment.PaymentIntentService;
import com.ce.sdk.exception.IncentivioException;

/**
 * Removes a saved card from the user's cards.
 */
public class DeleteCardService extends BasePaymentService {

    private DeleteCardListener deleteCardListener;

    private BroadcastReceiver deleteCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopListening(deleteCardReceiver);
            Bundle bundle = intent.getExtras();
            // As with adding a card, the key's presence decides: a flag set to false still reaches
            // onDeleteCardSuccess(false), while a missing flag or bundle reaches
            // onDeleteCardError.
            if (bundle != null && bundle.containsKey(PaymentIntentService.PAYMENT_DONE_KEY)) {
                deleteCardListener.onDeleteCardSuccess(bundle.getBoolean(PaymentIntentService.PAYMENT_DONE_KEY));
            } else {
                deleteCardListener.onDeleteCardError(error(bundle, "Card is not deleted."));
            }
        }
    };

    public void setDeleteCardListener(DeleteCardListener deleteCardListener) {
        this.deleteCardListener = deleteCardListener;
    }

    public void deleteCard(String paymentInstrumentId) throws IncentivioException {
        // Code 1002, before sending, when no listener is set.
        if (deleteCardListener == null) {
            throw new IncentivioException(1002, "DeleteCardListener is null", "deleteCardListener is not set.");
        }
        Intent extras = new Intent();
        extras.putExtra(PaymentIntentService.EXTRA_PAYMENT_INSTRUMENT_ID, paymentInstrumentId);
        startRequest(deleteCardReceiver, Constants.BROADCAST_ACTION_CARD_DELETE, extras);
    }
}
