package com.ce.sdk.services.appconfig;

import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the app configuration asked for through {@link AppConfigService#getAppConfig}.
 */
public interface AppConfigListener {

    void onAppConfigSuccess(AppConfigResponse response);

    void onAppConfigError(IncentivioException exception);
}
