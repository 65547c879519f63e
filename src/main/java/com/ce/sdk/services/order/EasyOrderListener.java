/*
 * Callback pair for a preset-order lookup: success gets the PresetOrderConfig, error gets the
 * exception built when the reply carries none.
 */
package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the preset order of {@link EasyOrderService#retrieveEasyOrder}.
 */
public interface EasyOrderListener {

    void onEasyOrderRetrieveSuccess(PresetOrderConfig response);

    void onEasyOrderError(IncentivioException exception);
}
