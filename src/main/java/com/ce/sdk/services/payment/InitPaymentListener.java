package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the payment init asked for through {@link PaymentService#initPaymentOrder}.
 */
public interface InitPaymentListener {

    void onInitPaymentServiceSuccess(InitPaymentResponse response);

    void onInitPaymentServiceError(IncentivioException exception);
}
