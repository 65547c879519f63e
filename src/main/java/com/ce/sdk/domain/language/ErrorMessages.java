package com.ce.sdk.domain.language;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One display message of the brand: the text shown for an error scenario in one language. Stored
 * in the {@link com.ce.sdk.database.ErrorMessageDb}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "error_messages")
public class ErrorMessages {

    @DatabaseField(generatedId = true)
    private Long id;
    @DatabaseField
    private String errorScenario;
    @DatabaseField
    private String languageCode;
    @DatabaseField
    private String message;

    public ErrorMessages() {
    }

    public String getErrorScenario() {
        return errorScenario;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getMessage() {
        return message;
    }
}
