/*
 * Replaces RestTemplate's default error handling. handleError reads the whole error body and takes
 * the code and message from it when it is JSON with those fields, falling back to the status text.
 * It always ends by throwing the unchecked IncentivioRestClientException, and a 401 is first
 * announced by local broadcast.
 */
package com.ce.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Turns an error response into an {@link IncentivioRestClientException} with the code and message
 * of the backend's error body {"code": ..., "message": ...} (the status text when the body has
 * none). A 401 also sends the local broadcast "boradcast_key_auth_error".
 */
public class IncentivioResponseErrorHandler extends DefaultResponseErrorHandler {

    public static final String BROADCAST_AUTH_ERROR = "boradcast_key_auth_error";

    private static final String TAG = IncentivioResponseErrorHandler.class.getSimpleName();

    private final Context context;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public IncentivioResponseErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        int status = response.getRawStatusCode();
        // Both default to the status text, so a body without JSON, or without these fields, still
        // yields a code and message.
        String code = response.getStatusText();
        String message = response.getStatusText();
        String body = StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8);
        Log.d(TAG, "HttpStatus : " + status + " body : " + body);
        try {
            // Example: status 400 with body {"code":"E12","message":"Bad input"} throws (400,
            // "E12", "Bad input"). With a plain-text body the parse fails, the failure is logged,
            // and both stay the status text.
            JsonNode node = objectMapper.readTree(body);
            if (node != null && node.hasNonNull("code")) {
                code = node.get("code").asText();
            }
            if (node != null && node.hasNonNull("message")) {
                message = node.get("message").asText();
            }
        } catch (IOException e) {
            Log.d(TAG, "Error body is not JSON : " + e.getMessage());
        }
        // Sent before the throw, so listeners learn of the 401 even if the caller catches the
        // exception; skipped when no context was given.
        if (status == 401 && context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROADCAST_AUTH_ERROR));
        }
        throw new IncentivioRestClientException(status, code, message);
    }
}
