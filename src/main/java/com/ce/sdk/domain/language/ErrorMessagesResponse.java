package com.ce.sdk.domain.language;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The brand's display messages for one language and the checksum of that list. The list is left
 * out when the checksum the app sent is still current.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessagesResponse {

    private String checksum;
    private List<ErrorMessages> errorMessages;

    public String getChecksum() {
        return checksum;
    }

    public List<ErrorMessages> getErrorMessages() {
        return errorMessages;
    }
}
