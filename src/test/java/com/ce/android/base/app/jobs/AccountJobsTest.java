/*
 * Runs account flows through the app's real activities and fragments with Robolectric. Ids are
 * typed into fields, buttons are clicked, and Host.idle() runs after each step. Each test then
 * checks the application's session, the backend's State, toasts, dialogs and the next activity
 * started. Tests that must not disturb the seeded accounts create one with newUser(), and sign in
 * through the library service directly when the sign-in screen is not what they test. The static
 * helpers have package visibility so other job tests can reuse them.
 */
package com.ce.android.base.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.AppEnvActivity;
import com.ce.android.base.app.activity.ChangePasswordActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.OrderAuthenticationActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.activity.SignUpActivity;
import com.ce.android.base.app.activity.StarterActivity;
import com.ce.android.base.app.activity.TermsOfUseActivity;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.State;

/**
 * The account jobs, each through the app's own screens against the backend stand-in: sign in,
 * sign up with its terms, password reset, checkout sign-in or guest, sign-out, and the session's
 * refresh and rejection. The helpers serve {@link ProfileJobsTest} too.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs once before any test, so the backend the screens and services call is in place.
     */
    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    /**
     * The connections holder outlives each test's application; a screen's listener left in it
     * would hear the next test's bindings.
     */
    @After
    public void dropHolderListener() {
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(null);
    }

    /**
     * The application singleton, reached through its static accessor; the tests read the current
     * session from it.
     */
    static IncentivioAplication app() {
        return IncentivioAplication.getIncentivioAplicationInstance();
    }

    /**
     * The backend's data store, which the tests seed with users and inspect for tokens, users and
     * passwords.
     */
    static State state() {
        return Host.backend().state();
    }

    /** A fresh account of the test's own, so the seeded users stay as other tests expect. */
    static State.User newUser() {
        State.User user = new State.User();
        // The email and password are derived from the new id, so two users differ whenever their
        // ids differ.
        user.userId = state().newId("acct-");
        user.email = user.userId + "@example.com";
        user.password = "pass-" + user.userId;
        user.firstName = "Dee";
        user.lastName = "Fox";
        user.dateOfBirth = "1992-03-04";
        // Returns the user as stored; callers read its email, password and userId from this
        // object.
        return state().addUser(user);
    }

    /** Signs in through the library's AuthenticationService, as SignInFragment does. */
    static void signIn(String email, String password) throws IncentivioException {
        // A one-element array lets the anonymous listener pass the response out of its callback.
        AuthenticationResponse[] session = new AuthenticationResponse[1];
        AuthenticationService service = Robolectric.buildService(AuthenticationService.class).create().get();
        service.setAuthenticationServiceListener(new AuthenticationServiceListener() {
            @Override
            public void onAuthenticationServiceSuccess(AuthenticationResponse response) {
                session[0] = response;
            }

            @Override
            public void onAuthenticationServiceError(IncentivioException error) {
                // A refused sign-in throws here instead of leaving session[0] null for the call
                // below.
                throw new AssertionError(error.getErrorMessage());
            }
        });
        service.requestAuthenticationToken(new AuthenticationRequest(email, password), null);
        Host.idle();
        // Relies on the callback having filled session[0] during Host.idle(). The app then takes
        // the response as its session, as after a sign-in on the screen.
        app().processAuthenticationSuccess(session[0]);
    }

    static void signIn(State.User user) throws IncentivioException {
        signIn(user.email, user.password);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after every click, so whatever the click starts has finished before the next
     * assertion.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.idle();
    }

    /** The intent of the screen the activity started next (the permission request and the device's pickers are no screens of the app). */
    static Intent next(Activity activity) {
        // getNextStartedActivity() removes intents one at a time in the order they were started.
        // Intents with no component, such as a permission request or a picker, are skipped. The
        // loop returns the first intent that has a component, or null when none are left.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    static String started(Activity activity) {
        // Null when no app screen was started, which is what the wrong-password test asserts.
        Intent next = next(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    static void clickDialog(int id) {
        // Acts on whichever dialog was shown most recently.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.idle();
    }

    /** The main screen, with a drawer entry opened by its title. */
    static MainActivity openFromDrawer(String title) {
        // Idles after setup so the drawer's entries are loaded before choose() searches them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        choose(activity, title);
        return activity;
    }

    static void choose(MainActivity activity, String title) {
        // Scans every position, including the profile row at 0, and clicks each entry whose title
        // matches; idling happens once at the end.
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (title.equals(drawer.getAdapter().getItem(i))) {
                drawer.performItemClick(null, i, 0);
            }
        }
        Host.idle();
    }

    @Test
    public void signInOpensTheMainScreen() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Host.idle();
        type(activity, R.id.email, "ann@example.com");
        type(activity, R.id.password, "secret1");
        click(activity, R.id.sign_in_button);

        // The seeded account used here is the one the backend knows as user-1.
        assertEquals("user-1", app().getAuthenticationSession().getAccountId());
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    /**
     * A vendor test account signs in on the screen, and the launcher later finds its session: the
     * main screen again, with the user's name in the drawer, and its Settings reach AppEnvActivity.
     */
    @Test
    public void relaunchedVendorAccountReachesTheAppEnvironmentFromSettings() {
        State.User user = newUser();
        user.email = "vendorone." + user.email;
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Host.idle();
        type(signIn, R.id.email, user.email);
        type(signIn, R.id.password, user.password);
        click(signIn, R.id.sign_in_button);
        assertEquals(MainActivity.class.getName(), started(signIn));

        // A fresh launch with the session still stored. The starter's next intent is handed to
        // SignInActivity, which goes straight on to MainActivity.
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        SignInActivity relaunch = Robolectric.buildActivity(SignInActivity.class, next(starter)).setup().get();
        assertEquals(MainActivity.class.getName(), started(relaunch));
        MainActivity main = openFromDrawer("Settings");
        // Drawer row 0 is the profile row, showing the first and last names that newUser() set.
        assertEquals("Dee Fox", ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getItem(0));
        assertFalse(main.findViewById(R.id.smsMessageLabel).isShown());
        click(main, R.id.config);
        assertEquals(AppEnvActivity.class.getName(), started(main));
    }

    @Test
    public void wrongPasswordKeepsTheSignInScreen() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Host.idle();
        type(activity, R.id.email, "ann@example.com");
        type(activity, R.id.password, "wrong");
        click(activity, R.id.sign_in_button);

        // A failed sign-in leaves the session unset and starts no screen; only the failure toast
        // appears.
        assertNull(app().getAuthenticationSession());
        assertNull(started(activity));
        assertEquals(activity.getString(R.string.message_login_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Picks the birthday in the sign-up screen's date picker (month from 0, as the picker counts). */
    private static void pickBirthday(Activity activity, int year, int month, int day) {
        // Clicking the birthday field shows a DatePickerDialog, which becomes the latest dialog.
        // Its date is set directly and confirmed with the positive button.
        click(activity, R.id.dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void signUpCreatesTheAccountAndOpensSignIn() {
        // A first sign-up picks a birthday; the next one, in the same process, is refused until it picks its own.
        ActivityController<SignUpActivity> first = Robolectric.buildActivity(SignUpActivity.class).setup();
        Host.idle();
        type(first.get(), R.id.firstName, "Dora");
        type(first.get(), R.id.lastName, "Stone");
        type(first.get(), R.id.email, "dora.stone@example.com");
        // A password that ends with a space is kept as typed, as sign-in and the saved credentials send it.
        type(first.get(), R.id.password, "stone88 ");
        type(first.get(), R.id.confirmPassword, "stone88 ");
        ((CheckBox) first.get().findViewById(R.id.termsAndCondition)).setChecked(true);
        // Month 10 counts from 0, so this is November. The stored date below is "1988-11-3": the
        // month is shifted by one and the day has no padding.
        pickBirthday(first.get(), 1988, 10, 3);
        click(first.get(), R.id.sighUpButton);
        assertEquals("1988-11-3", state().userByEmail("dora.stone@example.com").dateOfBirth);
        assertEquals("stone88 ", state().userByEmail("dora.stone@example.com").password);
        // The first activity is torn down fully before the second sign-up starts in the same
        // process.
        first.pause().stop().destroy();

        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Host.idle();
        type(activity, R.id.firstName, "Eve");
        type(activity, R.id.lastName, "Stone");
        type(activity, R.id.email, "eve.stone@example.com");
        type(activity, R.id.password, "stone99");
        type(activity, R.id.confirmPassword, "stone99");
        ((CheckBox) activity.findViewById(R.id.termsAndCondition)).setChecked(true);
        assertFalse(activity.findViewById(R.id.smsMessageLabel).isShown());
        click(activity, R.id.sighUpButton);
        // The brand requires a birthday, so a sign-up without one is refused.
        assertNull(state().userByEmail("eve.stone@example.com"));
        // The error is set on the date field itself, and no user is created until a birthday is
        // picked.
        assertEquals("Please select your date of birth", ((TextView) activity.findViewById(R.id.dob)).getError().toString());
        // Month 0 is January, so the stored value becomes "1990-1-2".
        pickBirthday(activity, 1990, 0, 2);
        click(activity, R.id.sighUpButton);

        State.User user = state().userByEmail("eve.stone@example.com");
        assertEquals("stone99", user.password);
        assertEquals("Eve", user.firstName);
        assertEquals("1990-1-2", user.dateOfBirth);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // SignInActivity is opened with isSignUp set to true, marking that it came from a finished
        // sign-up.
        assertTrue(next.getBooleanExtra("isSignUp", false));
    }

    @Test
    public void termsScreenTicksTheSignUpBox() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Host.idle();
        click(activity, R.id.termOfUse);
        // The terms screen is started for a result, and this intent is needed again below to route
        // that result back.
        Intent termsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TermsOfUseActivity.class.getName(), termsIntent.getComponent().getClassName());

        // Built separately from the sign-up activity, so its result has to be delivered by hand.
        TermsOfUseActivity terms = Robolectric.buildActivity(TermsOfUseActivity.class, termsIntent).setup().get();
        ((CheckBox) terms.findViewById(R.id.check_box_terms_of_use)).setChecked(true);
        // Going back is what sets the result that carries the ticked box.
        terms.onBackPressed();
        // Passes the terms screen's result code and intent to the sign-up activity as an answer to
        // the original request.
        shadowOf(activity).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());

        assertTrue(((CheckBox) activity.findViewById(R.id.termsAndCondition)).isChecked());
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsToSignIn() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Host.idle();
        click(activity, R.id.sign_in_link_to_reset_password_link);
        type(activity, R.id.fragment_request_password_reset_email_value, "bob@example.com");
        // Submitting the reset request shows a confirmation dialog. Dismissing it returns to the
        // sign-in fragment with the email filled in.
        click(activity, R.id.fragment_request_password_reset_submit_button);

        assertEquals(activity.getString(R.string.custom_dialog_alert_request_reset_password_successful_message_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_text)).getText().toString());
        clickDialog(R.id.custom_dialog_button_ok);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SignInFragment"));
        assertEquals("bob@example.com", ((EditText) activity.findViewById(R.id.email)).getText().toString());
    }

    /** The checkout's sign-in screen for a sign-up redirect, after the main screen loaded the app configuration. */
    private static OrderAuthenticationActivity openCheckoutSignUp() {
        // The built activity is never used. Only what its setup and the idle leave behind in the
        // app is needed.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        // The redirect-type extra selects the sign-up variant of the checkout sign-in screen.
        Intent intent = new Intent().putExtra(OrderAuthenticationActivity.EXTRA_REDIRECT_TYPE, OrderAuthenticationActivity.EXTRA__VALUE_SIGN_UP);
        OrderAuthenticationActivity activity = Robolectric.buildActivity(OrderAuthenticationActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    @Test
    public void checkoutSignInReturnsSignedIn() {
        OrderAuthenticationActivity activity = openCheckoutSignUp();
        State.User user = newUser();
        type(activity, R.id.email, user.email);
        type(activity, R.id.password, user.password);
        click(activity, R.id.sign_in_button);

        assertEquals(user.userId, app().getAuthenticationSession().getAccountId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // On success the screen finishes with RESULT_OK and a status extra of true, which tells
        // the checkout that the user signed in.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(OrderAuthenticationActivity.EXTRA_ORDER_AUTHENTICATION_STATUS, false));
    }

    @Test
    public void checkoutAsGuestGivesTheOrderItsCustomer() {
        // The brand leaves guest checkout off; the backend's app configuration turns it on.
        OrderAuthenticationActivity activity = openCheckoutSignUp();
        // The first click shows the guest form; the second click, after the fields are filled,
        // submits it.
        click(activity, R.id.continue_guest_button);
        type(activity, R.id.firstName, "Gus");
        type(activity, R.id.lastName, "Quill");
        type(activity, R.id.email, "gus@example.com");
        type(activity, R.id.phone, "5550001111");
        ((CheckBox) activity.findViewById(R.id.termsAndCondition)).setChecked(true);
        click(activity, R.id.continue_guest_button);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default is true here, so a missing extra would fail this assertion, just as a true
        // value would.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra(OrderAuthenticationActivity.EXTRA_ORDER_AUTHENTICATION_STATUS, true));
        // The guest's details end up as the OrderManager's customer, not as a session.
        assertEquals("gus@example.com", OrderManager.getOrderManagerInstance().getCustomer().getEmail());
        assertEquals("5550001111", OrderManager.getOrderManagerInstance().getCustomer().getPhone());
    }

    @Test
    public void signOutFromTheDrawerEndsTheSession() throws IncentivioException {
        // The sign-out task's background part runs in line, so Host.idle() sees all it posts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        signIn(newUser());
        String token = app().getAuthenticationSession().getAccessToken();
        MainActivity activity = openFromDrawer("Sign Out");
        // Confirms the sign-out dialog that the drawer entry opened.
        clickDialog(R.id.custom_dialog_button_ok);

        assertNull(app().getAuthenticationSession());
        // The backend no longer maps the old token to any user, so the sign-out reached the server
        // as well as ending the local session.
        assertNull(state().userIdForToken(token));
        assertEquals(SignInActivity.class.getName(), started(activity));
    }

    @Test
    public void refreshAlarmRenewsTheSession() throws Exception {
        State.User user = newUser();
        signIn(user);
        String oldToken = app().getAuthenticationSession().getAccessToken();
        // Uses the next alarm scheduled after sign-in. Sending its PendingIntent runs the session
        // refresh at once instead of at its scheduled time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        Host.idle();

        String newToken = app().getAuthenticationSession().getAccessToken();
        // After the refresh the session holds a new token. The old token is revoked, and the new
        // one maps to the same user.
        assertNotEquals(oldToken, newToken);
        assertNull(state().userIdForToken(oldToken));
        assertEquals(user.userId, state().userIdForToken(newToken));
    }

    @Test
    public void rejectedSessionSendsTheUserToSignIn() throws IncentivioException {
        State.User user = newUser();
        signIn(user);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        Host.idle();
        // The backend no longer takes the session's token (ended elsewhere).
        state().revokeToken(app().getAuthenticationSession().getAccessToken());
        type(activity, R.id.activity_change_pwd_edit_text_current_pwd, user.password);
        type(activity, R.id.activity_change_pwd_edit_text_new_pwd, "newpass2");
        type(activity, R.id.activity_change_pwd_edit_text_confirm_new_pwd, "newpass2");
        // Saving sends a request with the revoked token. The rejection ends the session and shows
        // a dialog whose OK button leads to sign-in.
        click(activity, R.id.activity_change_pwd_save_button);

        assertNull(app().getAuthenticationSession());
        clickDialog(R.id.custom_dialog_button_ok);
        assertEquals(SignInActivity.class.getName(), started(activity));
    }
}
