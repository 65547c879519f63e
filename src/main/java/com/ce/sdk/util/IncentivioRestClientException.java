package com.ce.sdk.util;

/**
 * Thrown by the RestTemplates of {@link RestTemplateFactory} when the backend answers with an
 * error status; carries the status and the backend's error code and message.
 */
public class IncentivioRestClientException extends RuntimeException {

    private final int httpStatusCode;
    private final String incentivioCode;
    private final String incentivioMessage;

    public IncentivioRestClientException(int httpStatusCode, String incentivioCode, String incentivioMessage) {
        super(httpStatusCode + " " + incentivioCode + ": " + incentivioMessage);
        this.httpStatusCode = httpStatusCode;
        this.incentivioCode = incentivioCode;
        this.incentivioMessage = incentivioMessage;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getIncentivioCode() {
        return incentivioCode;
    }

    public String getIncentivioMessage() {
        return incentivioMessage;
    }
}
