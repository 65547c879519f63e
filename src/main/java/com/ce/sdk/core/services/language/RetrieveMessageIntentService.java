/*
 * Sends the client id, the lower-cased language code and the checksum stored for that language
 * through the plain RestTemplate, without a bearer header. When the response holds a message list,
 * the stored rows for that language are replaced in one batch, and the new checksum is saved to
 * private SharedPreferences afterwards, so the checksum advances only once the rows are written.
 * The broadcast reports whether a body arrived, or carries the error extras.
 */
package com.ce.sdk.core.services.language;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.language.ErrorMessagesResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches the brand's display messages in the app's language into the {@link ErrorMessageDb}, on
 * the worker thread. The checksum of the stored list goes with the request; the backend sends the
 * list only when it has changed. Answers with one local broadcast.
 */
public class RetrieveMessageIntentService extends IntentService {

    /**
     * Boolean result extra, true when the response had a body, even if that body held no message
     * list.
     */
    public static final String EXTRA_MESSAGES_RETRIEVED = "error_messages_retrieved";

    /**
     * Name of the private preferences file that keeps one checksum per language.
     */
    private static final String PREFS_ERROR_MESSAGES = "error_messages";
    /**
     * Prefix of the checksum key, with the language code appended: for example, "checksum_en" for
     * the code "en".
     */
    private static final String PREFS_KEY_CHECKSUM = "checksum_";

    private static final String TAG = RetrieveMessageIntentService.class.getSimpleName();

    public RetrieveMessageIntentService() {
        super("RetrieveMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Retrieve Message Intent Service Started");
        Intent resultIntent = new Intent().setAction(Constants.BROADCAST_ACTION_RETRIEVE_ERROR_MESSAGE);
        SDKContext sdkContext = SDKContext.getContextInstance();
        // Lower-casing with Locale.ROOT makes "EN" and "en" share one checksum key and one set of
        // rows. When no language is set, the empty code is used.
        String languageCode = sdkContext.getLanguageCode() == null ? ""
                : sdkContext.getLanguageCode().toLowerCase(Locale.ROOT);
        SharedPreferences preferences = getSharedPreferences(PREFS_ERROR_MESSAGES, Context.MODE_PRIVATE);
        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put(Constants.KEY_CLIENT_ID, sdkContext.getClientId());
        // When no checksum is stored yet, an empty string is sent.
        urlVariables.put("checksum", preferences.getString(PREFS_KEY_CHECKSUM + languageCode, ""));
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            // The language goes as a header, not as a URI variable.
            httpHeaders.add(Constants.KEY_LANGUAGE_CODE_MIN_MAX, languageCode);
            ResponseEntity<ErrorMessagesResponse> response = RestTemplateFactory.getRestTemplate().exchange(
                    sdkContext.getBaseUrl() + Constants.ERROR_MESSAGE_URL, HttpMethod.GET,
                    new HttpEntity<>(null, httpHeaders), ErrorMessagesResponse.class, urlVariables);
            ErrorMessagesResponse body = response.getBody();
            Log.d(TAG, "Error messages response : " + response.getStatusCode());
            // A body without a list leaves both the stored rows and the checksum as they were.
            if (body != null && body.getErrorMessages() != null) {
                // The language's stored messages are replaced by the new list in one transaction.
                final Dao<ErrorMessages, Long> dao = ErrorMessageDb.getErrorMessageDb(this).getErrorMessagesDao();
                dao.callBatchTasks(() -> {
                    DeleteBuilder<ErrorMessages, Long> deleteBuilder = dao.deleteBuilder();
                    // Deletion is limited to this language, matched on the column named
                    // languageCode, so rows for other languages stay.
                    deleteBuilder.where().eq("languageCode", languageCode);
                    deleteBuilder.delete();
                    for (ErrorMessages errorMessage : body.getErrorMessages()) {
                        dao.create(errorMessage);
                    }
                    return null;
                });
                // Saved only after the batch returns; if the batch throws, the old checksum stays
                // and the next run sends it again. apply updates the in-memory value at once and
                // writes it to disk in the background.
                preferences.edit().putString(PREFS_KEY_CHECKSUM + languageCode, body.getChecksum()).apply();
            }
            resultIntent.putExtra(EXTRA_MESSAGES_RETRIEVED, body != null);
        } catch (IncentivioRestClientException ex) {
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.getMessage());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
