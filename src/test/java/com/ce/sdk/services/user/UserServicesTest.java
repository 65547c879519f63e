/*
 * Drives sign-up, sign-in, token refresh, account details and message retrieval through services
 * bound with Host.bind. Each call goes through answer(), which clears the shared result and error
 * fields, sends the request, runs Host.idle(), and returns whatever a listener stored in result;
 * on failure result stays null and error is set. setUp resets the SDK context before every test,
 * clearing its authentication session. signIn puts the access token and account id into that
 * context, and the user-management calls read them from there, as the refresh test shows by
 * swapping tokens.
 */
package com.ce.sdk.services.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.language.RetrieveMessageListener;
import com.ce.sdk.services.language.RetrieveMessageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.util.RestTemplateFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * The account services bound as the app binds them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServicesTest {

    private Application app;
    /**
     * Shared by both listeners; answer() casts it to whatever type the caller assigns it to.
     */
    private Object result;
    /**
     * Shared by every listener, including the anonymous ones inside the tests, so it always holds
     * the last failure.
     */
    private IncentivioException error;

    private final AuthenticationServiceListener authListener = new AuthenticationServiceListener() {
        public void onAuthenticationServiceSuccess(AuthenticationResponse response) {
            result = response;
        }

        public void onAuthenticationServiceError(IncentivioException e) {
            error = e;
        }
    };

    private final UserManagementListener userListener = new UserManagementListener() {
        public void onGetUserDetailsSuccess(UserDetailsResponse response) {
            result = response;
        }

        public void onGetUserDetailsError(IncentivioException e) {
            error = e;
        }

        public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
            result = response;
        }

        public void onUpdateUserDetailsError(IncentivioException e) {
            error = e;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Host.backend();
        RestTemplateFactory.setContext(app);
        SDKContext sdkContext = SDKContext.getContextInstance();
        sdkContext.setBaseUrl("https://mobile.brand.example");
        sdkContext.setClientId("client-1");
        sdkContext.setClientSecret("secret-1");
        // Starts each test signed out, so no token from an earlier test reaches these calls.
        sdkContext.clearAuthenticationSession();
    }

    /** Runs the request and hands back what reached the listener (null on error, kept in error). */
    private <T> T answer(Request request) throws IncentivioException {
        // Cleared first so a value left by an earlier call cannot pass for this call's answer.
        result = null;
        error = null;
        request.send();
        Host.idle();
        // The cast is unchecked because of erasure, so a wrong type fails with ClassCastException
        // where the caller assigns the value, not here.
        @SuppressWarnings("unchecked") T answer = (T) result;
        return answer;
    }

    /**
     * A custom interface lets lambdas and method references throw the checked IncentivioException,
     * which Runnable would not allow.
     */
    private interface Request {
        void send() throws IncentivioException;
    }

    /** Signs in as the app does and keeps the session in the SDK context. */
    private AuthenticationResponse signIn(AuthenticationService auth, String email, String password)
            throws IncentivioException {
        AuthenticationResponse session = answer(() ->
                auth.requestAuthenticationToken(new AuthenticationRequest(email, password), null));
        // On failure session is null, and the message carries the error left by the auth listener.
        assertNotNull("sign-in failed: " + error, session);
        // Later user-management calls read the token and account id from the context.
        SDKContext.getContextInstance().setAccessToken(session.getAccessToken());
        SDKContext.getContextInstance().setAccountID(session.getAccountId());
        return session;
    }

    @Test
    public void signUpThenSignInAndReadTheAccount() throws IncentivioException {
        UserSignUpService signUp = Host.bind(UserSignUpService.class);
        // A one-element array, because the anonymous listener cannot assign a local variable;
        // errors still go to the shared error field.
        final SignUpResponse[] signedUp = new SignUpResponse[1];
        signUp.setUserSignUpListener(new UserSignUpListener() {
            public void onSignUpSuccess(SignUpResponse response) {
                signedUp[0] = response;
            }

            public void onSignUpError(IncentivioException e) {
                error = e;
            }
        });
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("favoriteMovie", "Up");
        // nanoTime makes the address new on each run, so the first sign-up is never a duplicate.
        String email = "cara" + System.nanoTime() + "@example.com";
        SignUpRequest request = new SignUpRequest("Cara", "Diaz", email, "EN", "THROUGH_AN_ANDROID",
                "F", "1992-02-03", "pass123", null, attributes);
        // answer() returns null here because this listener writes to signedUp, not result.
        answer(() -> signUp.signUp(request, null));
        assertNotNull("sign-up failed: " + error, signedUp[0]);
        assertTrue(signedUp[0].isVerified());

        // Sending the identical request again must fail; if it succeeded, error would stay null
        // and the next line would throw NullPointerException.
        answer(() -> signUp.signUp(request, null));
        assertEquals("USER_ALREADY_EXISTS", error.getErrorMessage());

        AuthenticationService auth = Host.bind(AuthenticationService.class);
        auth.setAuthenticationServiceListener(authListener);
        signIn(auth, email, "pass123");

        UserManagementService users = Host.bind(UserManagementService.class);
        users.setUserManagementListener(userListener);
        UserDetailsResponse details = answer(users::getUserAccountDetails);
        assertNotNull("no details: " + error, details);
        assertEquals("Cara", details.getFirstName());
        assertEquals(email, details.getEmail());
        // Reads back the extended attribute sent in the sign-up request.
        assertEquals("Up", details.getExtendedAttributes().get("favoriteMovie"));
    }

    @Test
    public void wrongPasswordReachesTheErrorCallback() throws IncentivioException {
        AuthenticationService auth = Host.bind(AuthenticationService.class);
        auth.setAuthenticationServiceListener(authListener);
        // The error path leaves result null, so answer() returns null.
        assertEquals(null, answer(() -> auth.requestAuthenticationToken(
                new AuthenticationRequest("ann@example.com", "wrong"), null)));
        assertEquals(1004, error.getCode());
        assertEquals("invalid_grant", error.getErrorMessage());
    }

    @Test
    public void refreshedTokenIsAcceptedAndTheOldOneIsNot() throws IncentivioException {
        AuthenticationService auth = Host.bind(AuthenticationService.class);
        auth.setAuthenticationServiceListener(authListener);
        // Uses an account the backend already has, not one created by this test.
        AuthenticationResponse first = signIn(auth, "ann@example.com", "secret1");
        AuthenticationResponse renewed = answer(() -> auth.refreshAuthenticationToken(
                new RefreshAuthenticationRequest(first.getRefreshToken()), null));
        assertNotNull("refresh failed: " + error, renewed);
        assertNotEquals(first.getAccessToken(), renewed.getAccessToken());

        UserManagementService users = Host.bind(UserManagementService.class);
        users.setUserManagementListener(userListener);
        // Only the context token changes between the two detail calls, so any difference in
        // outcome comes from the token.
        SDKContext.getContextInstance().setAccessToken(renewed.getAccessToken());
        UserDetailsResponse details = answer(users::getUserAccountDetails);
        assertNotNull("new token refused: " + error, details);
        assertEquals("Ann", details.getFirstName());

        // Puts the token from before the refresh back to show that refreshing made it invalid.
        SDKContext.getContextInstance().setAccessToken(first.getAccessToken());
        answer(users::getUserAccountDetails);
        assertEquals("UNAUTHORIZED", error.getErrorMessage());
    }

    @Test
    public void displayMessagesAreStoredForTheLanguage() throws Exception {
        // Set as "FR", yet the query below finds the rows under "fr".
        SDKContext.getContextInstance().setLanguageCode("FR");
        RetrieveMessageService messages = Host.bind(RetrieveMessageService.class);
        final boolean[] retrieved = new boolean[1];
        messages.setRetrieveMessageListener(new RetrieveMessageListener() {
            public void onMessageRetrieveSuccess() {
                retrieved[0] = true;
            }

            public void onMessageRetrieveError(IncentivioException e) {
                error = e;
            }
        });
        // Success is seen through the retrieved flag, because this listener never sets result.
        answer(messages::retrieveErrorMessages);
        assertTrue("not retrieved: " + error, retrieved[0]);
        // Reads straight from the local message database, which proves the messages were stored
        // and not just received; get(0) throws if no row matched.
        List<ErrorMessages> list = ErrorMessageDb.getErrorMessageDb(app).getErrorMessagesDao().queryBuilder()
                .where().eq("errorScenario", "PAYMENT_DECLINED").and().eq("languageCode", "fr").query();
        assertEquals("Votre carte a été refusée.", list.get(0).getMessage());
    }
}
