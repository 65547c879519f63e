/*
 * Callback pair for an address list request: one method takes the parsed list, the other an
 * IncentivioException describing the failure.
 */
package com.ce.sdk.services.addresses;

import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of {@link AddressesService#getAddressList()}.
 */
public interface AddressesListener {

    void onAddressListServiceSuccess(AddressListResponse addressListResponse);

    void onAddressListError(IncentivioException exception);
}
