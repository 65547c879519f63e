/*
 * Wraps the Intercom SDK for the app: setup, user identity, push tokens, visibility and logout.
 * initIntercomChat and registerIntercomChat pick production or development credentials from an
 * IntercomData, choosing production only when the endpoint name equals "Production" regardless of
 * case. Registration signs the user id with HMAC-SHA256 under the selected secret key and sets
 * that hash before registering the user. It then sends the name, contact details and first/last
 * name attributes. The other methods work through Intercom.client(), so initIntercomChat is
 * expected to have run earlier in the process.
 */
package com.ce.android.base.app.util;

import android.app.Activity;
import android.app.Application;

import com.ce.sdk.domain.user.UserDetailsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IntercomManager {

    public static void initIntercomChat(String endpoint, Application app, IntercomData intercomData) {
        // The endpoint must be non-null. Any value other than "Production", in any case, selects
        // the development key and app id.
        if (endpoint.equalsIgnoreCase("Production"))
            Intercom.initialize(app, intercomData.getApiKey(), intercomData.getAppId());
        else
            Intercom.initialize(app, intercomData.getApiKeyDev(), intercomData.getAppIdDev());
    }

    public static void registerIntercomChat(String endpoint, UserDetailsResponse userDetailsResponse, IntercomData intercomData, int screenHeight) {
        // Generate the user hash (HMAC-SHA256 of the user id)
        try {
            String secretKey = "";
            // The secret key is chosen by the same endpoint rule as in initIntercomChat.
            if(endpoint.equalsIgnoreCase("Production"))
                secretKey = intercomData.getSecretKey();
            else
                secretKey = intercomData.getSecretKeyDev();

            Mac sha256HMAC = Mac.getInstance("HmacSHA256");
            // Both the key and the user id are turned into bytes with the platform default
            // charset.
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            sha256HMAC.init(secretKeySpec);
            byte[] hash = sha256HMAC.doFinal(userDetailsResponse.getUserId().getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            // Each byte becomes two lowercase hex digits; a negative byte such as -1 prints as
            // "ff". The 32-byte digest therefore gives a 64-character hash.
            for (byte b : hash){
                stringBuilder.append(String.format("%02x", b));
            }
            // The hash is set before registerIdentifiedUser below.
            Intercom.client().setUserHash(stringBuilder.toString());
        }catch (NoSuchAlgorithmException | InvalidKeyException e){
            // On either failure no hash is set; the error is only printed and registration
            // continues.
            e.printStackTrace();
        }

        // Enter custom attributes here
        Map<String, String> customAttributes = new HashMap<>();
        String name= null;
        // Name rules: first "Ann" and last "Lee" give "Ann Lee"; only last "Lee" gives "Lee";
        // neither gives "User". A missing or empty part is sent as "Unknown" in the custom
        // attributes.
        if(userDetailsResponse.getFirstName() != null && !userDetailsResponse.getFirstName().isEmpty()){
            name = userDetailsResponse.getFirstName();
            customAttributes.put("First Name", userDetailsResponse.getFirstName());
        } else {
            customAttributes.put("First Name", "Unknown");
        }
        if(userDetailsResponse.getLastName() != null && !userDetailsResponse.getLastName().isEmpty()){
            if(name == null || name.isEmpty()){
                name = userDetailsResponse.getLastName();
            } else {
                name = name + " " + userDetailsResponse.getLastName();
            }
            customAttributes.put("Last Name", userDetailsResponse.getLastName());
        } else {
            customAttributes.put("Last Name", "Unknown");
        }
        if(name == null || name.isEmpty()){
            name = "User";
        }

        Registration registration = Registration.create().withUserId(userDetailsResponse.getUserId());
        Intercom.client().registerIdentifiedUser(registration);
        UserAttributes userAttributes = new UserAttributes.Builder()
                .withName(name)
                .withUserId(userDetailsResponse.getUserId())
                .withPhone(userDetailsResponse.getPhoneNumber())
                .withEmail(userDetailsResponse.getEmail())
                .withCustomAttributes(customAttributes)
                .build();
        Intercom.client().updateUser(userAttributes);

        Intercom.client().getUnreadConversationCount();
        Intercom.client().addUnreadConversationCountListener(new UnreadConversationCountListener() {
            @Override
            public void onCountUpdate(int i) {
                Intercom.client().getUnreadConversationCount();
            }
        });

        // Integer arithmetic truncates: a height of 1920 gives 1536, and 1001 gives 800.
        // Math.round then receives that int unchanged.
        int topPadding = screenHeight * 80 /100;
        int roundedTopPadding = Math.round(topPadding);
        Intercom.client().setBottomPadding(roundedTopPadding);
    }

    public static void enableIntercomPushMessages(final Activity resumedActivity, final Application applicationContext) {
        // Passing true asks Firebase for a refreshed installation token. Only the success path is
        // handled, so on failure no token reaches Intercom.
        FirebaseInstallations.getInstance().getToken(true).addOnSuccessListener(new OnSuccessListener<InstallationTokenResult>() {
            @SuppressWarnings("NullableProblems")
            @Override
            public void onSuccess(InstallationTokenResult tokenResult) {
                IntercomPushClient intercomPushClient = new IntercomPushClient();
                intercomPushClient.sendTokenToIntercom(applicationContext, tokenResult.getToken());
            }
        });
    }

    /**
     * Each flag is mapped on its own: true gives VISIBLE and false gives GONE, for the launcher
     * and for in-app messages.
     */
    public static void isIntercomVisible(boolean isVisible, boolean isMessagePopupVisible){
        if(isVisible){
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        }else{
            Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        }

        if(isMessagePopupVisible){
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
        }else{
            Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
        }
    }

    public static void unregisterIntercomChat(){
        // Logs the current user out of the Intercom client, ending what registerIntercomChat set
        // up.
        Intercom.client().logout();
    }

    /**
     * Holds production and development credentials side by side. The production key and app id
     * getters are private, so only IntercomManager reads them.
     */
    public static class IntercomData{
        String apiKey;
        String appId;
        String secretKey;
        String apiKeyDev;
        String appIdDev;
        String secretKeyDev;
        boolean showLauncherOnlyInHome;
        boolean showMessageOnlyInHome;

        /**
         * Both display flags start false; every credential stays null until its setter is called.
         */
        public IntercomData(){
            this.showLauncherOnlyInHome = false;
            this.showMessageOnlyInHome = false;
        }

        private String getApiKey() {
            return apiKey;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        private String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getApiKeyDev() {
            return apiKeyDev;
        }

        public void setApiKeyDev(String apiKeyDev) {
            this.apiKeyDev = apiKeyDev;
        }

        public String getAppIdDev() {
            return appIdDev;
        }

        public void setAppIdDev(String appIdDev) {
            this.appIdDev = appIdDev;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public boolean isShowLauncherOnlyInHome() {
            return showLauncherOnlyInHome;
        }

        public void setShowLauncherOnlyInHome(boolean showLauncherOnlyInHome) {
            this.showLauncherOnlyInHome = showLauncherOnlyInHome;
        }

        public boolean isShowMessageOnlyInHome() {
            return showMessageOnlyInHome;
        }

        public void setShowMessageOnlyInHome(boolean showMessageOnlyInHome) {
            this.showMessageOnlyInHome = showMessageOnlyInHome;
        }

        public String getSecretKeyDev() {
            return secretKeyDev;
        }

        public void setSecretKeyDev(String secretKeyDev) {
            this.secretKeyDev = secretKeyDev;
        }
    }
}
