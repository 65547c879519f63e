package com.ce.sdk.configs;

/**
 * Holds the settings every SDK request uses: the backend base URL, the client credentials, the
 * signed-in user's access token and account id, and the language settings. One instance per
 * process, obtained through {@link #getContextInstance()}.
 */
public class SDKContext {

    /**
     * The Java system property that, when set, replaces every base URL given to
     * {@link #setBaseUrl(String)}, so the app can be pointed at another backend.
     */
    public static final String PROPERTY_BACKEND_URL = "backend.url";

    private static final String BASE_API_NAME = "/incentivio-mobile-api";

    private static SDKContext contextInstance;

    private String baseUrl;
    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String accountID;
    private String languageCode;
    private boolean multiLanguageSupport;

    private SDKContext() {
    }

    public static synchronized SDKContext getContextInstance() {
        if (contextInstance == null) {
            contextInstance = new SDKContext();
        }
        return contextInstance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stores the given base URL unless the "backend.url" system property names another one.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = System.getProperty(PROPERTY_BACKEND_URL, baseUrl);
    }

    /**
     * The API prefix that the relative paths (stores, orders, locations ...) hang off.
     */
    public String getBaseApiName() {
        return BASE_API_NAME;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isMultiLanguageSupport() {
        return multiLanguageSupport;
    }

    public void setMultiLanguageSupport(boolean multiLanguageSupport) {
        this.multiLanguageSupport = multiLanguageSupport;
    }

    /**
     * Forgets the signed-in user's access token and account id.
     */
    public void clearAuthenticationSession() {
        accessToken = null;
        accountID = null;
    }
}
