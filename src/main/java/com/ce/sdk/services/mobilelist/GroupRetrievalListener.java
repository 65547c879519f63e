package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the group asked for through {@link GroupRetrievalService}.
 */
public interface GroupRetrievalListener {

    void onSuccess(GroupResponse groupResponse);

    void onError(IncentivioException exception);
}
