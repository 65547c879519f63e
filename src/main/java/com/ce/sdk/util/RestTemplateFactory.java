package com.ce.sdk.util;

import android.content.Context;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Makes the RestTemplates the SDK's IntentServices call the backend with: JSON through Jackson
 * (unknown properties ignored), plain strings and bytes, and the error handler that turns error
 * responses into {@link IncentivioRestClientException}.
 */
public class RestTemplateFactory {

    private static Context context;

    private RestTemplateFactory() {
    }

    /**
     * The context the 401 broadcast is sent through.
     */
    public static void setContext(Context appContext) {
        context = appContext;
    }

    /**
     * A RestTemplate without authorization (sign-in, sign-up).
     */
    public static RestTemplate getRestTemplate() {
        ObjectMapper objectMapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        // Unstreamed, so a 401 answer to a request with a body reaches the error handler as a
        // response; a streaming HttpURLConnection throws an I/O error for it instead.
        requestFactory.setOutputStreaming(false);
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        restTemplate.getMessageConverters().clear();
        // Bytes and strings come first so a String or byte[] response type gets the body as is.
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter(objectMapper));
        restTemplate.setErrorHandler(new IncentivioResponseErrorHandler(context));
        return restTemplate;
    }

    /**
     * A RestTemplate that adds "Authorization: Bearer token" with the SDK context's access token,
     * when one is set.
     */
    public static RestTemplate getAuthRestTemplate() {
        RestTemplate restTemplate = getRestTemplate();
        restTemplate.getInterceptors().add((request, body, execution) -> {
            String accessToken = SDKContext.getContextInstance().getAccessToken();
            if (accessToken != null) {
                request.getHeaders().set(Constants.KEY_REQUEST_HEADER_AUTHORIZATION,
                        Constants.KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BEARER + " " + accessToken);
            }
            return execution.execute(request, body);
        });
        return restTemplate;
    }
}
