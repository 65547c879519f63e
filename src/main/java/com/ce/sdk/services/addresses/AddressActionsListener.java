package com.ce.sdk.services.addresses;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of adding, editing and deleting addresses through {@link AddressesService}.
 */
public interface AddressActionsListener {

    void onAddAddressSuccess();

    void onAddAddressError(IncentivioException exception);

    void onEditAddressSuccess();

    void onEditAddressError(IncentivioException exception);

    void onDeleteAddressSuccess();

    void onDeleteAddressError(IncentivioException exception);
}
