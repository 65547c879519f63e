package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the outcome of a payment made through {@link PaymentService#makePayment}.
 */
public interface MakePaymentListener {

    void onMakePaymentServiceSuccess(MakePaymentResponse response);

    void onMakePaymentServiceError(IncentivioException exception);
}
