package com.ce.sdk.exception;

import android.content.Context;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;

import java.sql.SQLException;
import java.util.List;

/**
 * The error every SDK service reports to its listener. The code tells where it came from: 1002 a
 * listener was not set, 1003 the response was empty or missing, 1004 the server refused the
 * request (its error code and message are carried along).
 */
public class IncentivioException extends Exception {

    private static final String TAG = IncentivioException.class.getSimpleName();

    private final int code;
    private final String incentivioCode;
    private final String incentivioMessage;

    public IncentivioException(int code, String incentivioCode, String incentivioMessage) {
        super(incentivioCode + ": " + incentivioMessage);
        this.code = code;
        this.incentivioCode = incentivioCode;
        this.incentivioMessage = incentivioMessage;
    }

    public int getCode() {
        return code;
    }

    public int getStatusCode() {
        return code;
    }

    public String getIncentivioCode() {
        return incentivioCode;
    }

    public String getIncentivioMessage() {
        return incentivioMessage;
    }

    /**
     * The error code (the server's code for 1004 errors).
     */
    public String getErrorMessage() {
        return incentivioCode;
    }

    /**
     * The readable error text.
     */
    public String getErrorDescription() {
        return incentivioMessage;
    }

    /**
     * The readable error text for display: with multi-language support, the brand's message for
     * this error code in the current language (as stored by the RetrieveMessageService), otherwise
     * or when there is none, the text the error came with.
     */
    public String getErrorDescription(Context context) {
        SDKContext sdkContext = SDKContext.getContextInstance();
        if (context != null && incentivioCode != null && sdkContext.isMultiLanguageSupport()
                && sdkContext.getLanguageCode() != null) {
            try {
                List<ErrorMessages> messages = ErrorMessageDb.getErrorMessageDb(context).getErrorMessagesDao()
                        .queryBuilder().where().eq("errorScenario", incentivioCode)
                        .and().eq("languageCode", sdkContext.getLanguageCode().toLowerCase()).query();
                if (!messages.isEmpty() && messages.get(0).getMessage() != null
                        && !messages.get(0).getMessage().isEmpty()) {
                    return messages.get(0).getMessage();
                }
            } catch (SQLException e) {
                Log.d(TAG, "Error message lookup failed : " + e.getMessage());
            }
        }
        return incentivioMessage;
    }
}
