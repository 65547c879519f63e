/*
 * The image key from the intent sets the URL in one of three ways, tried in order: an absolute
 * http or https address; a key containing "/media", appended to the base URL and API prefix; or a
 * bare media id, expanded into MEDIA_CONTENT_URL with the client id. The bytes come back through
 * the authenticated RestTemplate and are checked by isGif. Only GIF bytes travel in the broadcast,
 * so a non-GIF reply carries just the flag. The caller's request id is echoed back so that replies
 * can be matched to requests.
 */
package com.ce.sdk.core.services.imageutil;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Downloads an image on the worker thread and tells from its first bytes whether it is a GIF. The
 * answer is one local broadcast carrying the image key, the request id, the GIF flag and, for a
 * GIF, the bytes.
 */
public class RetrieveGIFImageIntentService extends IntentService {

    /**
     * Every reply uses this fixed action, so a receiver tells concurrent downloads apart by
     * EXTRA_IMAGE_KEY and EXTRA_REQUEST_ID.
     */
    public static final String ACTION_RETRIEVE_IMAGE =
            "com.ce.sdk.core.services.imageutil.RetrieveGIFImageIntentService.retrieve_image";

    public static final String EXTRA_IMAGE_KEY = "image_key";
    /**
     * Int chosen by the caller and returned unchanged; it is 0 when the caller sent none.
     */
    public static final String EXTRA_REQUEST_ID = "image_request_id";
    public static final String EXTRA_IS_GIF = "is_gif";
    /**
     * Raw image bytes, present only when EXTRA_IS_GIF is true.
     */
    public static final String EXTRA_IMAGE_DATA = "image_data";

    /**
     * Where a media id's content is served; a key that is a full URL is used as it is, and a key
     * holding a "/media" path hangs off the API prefix.
     */
    public static final String MEDIA_CONTENT_URL = "/incentivio-media/clients/{clientId}/media/{mediaId}/content";

    private static final String TAG = RetrieveGIFImageIntentService.class.getSimpleName();

    public RetrieveGIFImageIntentService() {
        super("RetrieveGIFImageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String imageKey = intent.getStringExtra(EXTRA_IMAGE_KEY);
        Log.d(TAG, "Retrieve GIF Image Intent Service Started : " + imageKey);
        Intent resultIntent = new Intent().setAction(ACTION_RETRIEVE_IMAGE);
        // The key and request id are set before the try, so error replies can also be matched to
        // their request.
        resultIntent.putExtra(EXTRA_IMAGE_KEY, imageKey);
        resultIntent.putExtra(EXTRA_REQUEST_ID, intent.getIntExtra(EXTRA_REQUEST_ID, 0));
        SDKContext sdkContext = SDKContext.getContextInstance();
        try {
            String url;
            // Stays empty unless the bare media id form is used; in that case the array supplies
            // clientId and mediaId by position, in the order they appear in MEDIA_CONTENT_URL.
            Object[] urlVariables = new Object[0];
            // A null image key throws here, and the generic exception branch reports it.
            if (imageKey.startsWith("http://") || imageKey.startsWith("https://")) {
                url = imageKey;
            } else if (imageKey.contains("/media")) {
                url = sdkContext.getBaseUrl() + sdkContext.getBaseApiName() + imageKey;
            } else {
                url = sdkContext.getBaseUrl() + MEDIA_CONTENT_URL;
                urlVariables = new Object[]{sdkContext.getClientId(), imageKey};
            }
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders httpHeaders = new HttpHeaders();
            // Any content type is accepted, since the stored image may be in any format.
            httpHeaders.setAccept(Collections.singletonList(MediaType.ALL));
            httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
            byte[] imageData = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(null, httpHeaders),
                    byte[].class, urlVariables).getBody();
            // An empty body is reported with the code "Empty Response" rather than as a non-GIF
            // image.
            if (imageData == null) {
                resultIntent.putExtra("is_error", true);
                resultIntent.putExtra("incentivio_code", "Empty Response");
                resultIntent.putExtra("incentivio_message", "No image data for " + imageKey);
            } else {
                boolean gif = isGif(imageData);
                Log.d(TAG, "Image " + imageKey + " : " + imageData.length + " bytes, GIF : " + gif);
                resultIntent.putExtra(EXTRA_IS_GIF, gif);
                // Bytes are attached only for a GIF; other images get the flag false and no data.
                if (gif) {
                    resultIntent.putExtra(EXTRA_IMAGE_DATA, imageData);
                }
            }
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

    /**
     * A GIF starts with the signature "GIF87a" or "GIF89a".
     */
    private static boolean isGif(byte[] data) {
        // Data shorter than the six-byte signature, including an empty array, cannot be a GIF.
        // Returning here also keeps the String constructor from reading past the end of the array.
        if (data.length < 6) {
            return false;
        }
        // US-ASCII decodes each byte to exactly one char, so the six bytes compare directly with
        // the signature strings.
        String signature = new String(data, 0, 6, StandardCharsets.US_ASCII);
        return signature.equals("GIF87a") || signature.equals("GIF89a");
    }
}
