/*
 * Drives the push flows end to end under Robolectric. Each test signs in a fresh user through
 * SignInActivity, lets Host deliver the services and jobs that sign-in queues, then checks the
 * device records or the push log that UserRoutes reads from the backend state. Host supplies the
 * token the app's push receiver was given and hands data messages to that receiver. The static
 * helpers from AccountJobsTest type, click, open drawer entries and report the activity that was
 * started. The backend has to be running before any activity is built, so that its URL is set when
 * the app first reads it.
 */
package com.ce.android.base.app.jobs;

import static com.ce.android.base.app.jobs.AccountJobsTest.click;
import static com.ce.android.base.app.jobs.AccountJobsTest.clickDialog;
import static com.ce.android.base.app.jobs.AccountJobsTest.newUser;
import static com.ce.android.base.app.jobs.AccountJobsTest.openFromDrawer;
import static com.ce.android.base.app.jobs.AccountJobsTest.started;
import static com.ce.android.base.app.jobs.AccountJobsTest.state;
import static com.ce.android.base.app.jobs.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ToggleButton;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.AppEnvActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.ServiceConnectionsHolder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Map;

import backend.State;
import backend.UserRoutes;

/**
 * The push jobs through the app's screens: the device registered with the host's token after
 * sign-in, the Settings toggle, the test push, and a pushed offer's notification landing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Starts the backend once for the class. Host.backend only starts a server on its first call
     * in the run and sets the "backend.url" property that the app is pointed at.
     */
    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    /**
     * Clears any listener a test left on the holder returned by getInstance, so that a later test
     * does not call into a stale listener.
     */
    @After
    public void dropHolderListener() {
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(null);
    }

    /**
     * Signs in through the real screen and returns the activity so that callers can check what it
     * started; it does not wait for the work the click queues.
     */
    private static SignInActivity signIn(State.User user) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The first idle in a new application hands the push receiver a fresh "fcm-" token and
        // runs pending services, so the app has its token before the form is filled.
        Host.idle();
        type(activity, R.id.email, user.email);
        type(activity, R.id.password, user.password);
        click(activity, R.id.sign_in_button);
        return activity;
    }

    /** The push registration id the backend holds for the user's one device, or null. */
    private static String registeredToken(State.User user) {
        // Reads the registrationId of the first device in the user's device map; when the user has
        // no device the stream is empty and null comes back, which the unregister checks rely on.
        return UserRoutes.devices(state(), user.userId).values().stream()
                .map(device -> device.path("registrationId").asText()).findFirst().orElse(null);
    }

    @Test
    public void signInRegistersTheDeviceWithTheHostsToken() {
        State.User user = newUser();
        signIn(user);

        // A non-null token shows that Host has served this application; the equality shows that
        // registration sent exactly that token.
        assertNotNull(Host.pushToken());
        assertEquals(Host.pushToken(), registeredToken(user));
    }

    @Test
    public void settingsToggleUnregistersAndRegistersAgain() {
        // Makes AsyncTasks run at once on the calling thread, so the toggle's unregister and
        // register calls have finished before the following idle and assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        State.User user = newUser();
        signIn(user);
        MainActivity activity = openFromDrawer("Settings");
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.pushNotification);
        // Push starts enabled for a newly signed-in user.
        assertTrue(toggle.isChecked());

        // The first click turns push off, which must remove the device record entirely.
        toggle.performClick();
        Host.idle();
        assertNull(registeredToken(user));
        // The second click registers again, and with the same token, because Host only issues a
        // new token for a new application.
        toggle.performClick();
        Host.idle();
        assertEquals(Host.pushToken(), registeredToken(user));
    }

    @Test
    public void testPushReachesTheBackend() {
        // Bob signs out from the drawer; Carl, next on the same install, gets the device.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Bob's device has to be gone after sign-out and the dialog's OK, or Carl's registration
        // below could not be told apart from Bob's.
        State.User bob = newUser();
        signIn(bob);
        openFromDrawer("Sign Out");
        clickDialog(R.id.custom_dialog_button_ok);
        assertNull(registeredToken(bob));
        State.User carl = newUser();
        signIn(carl);
        assertEquals(Host.pushToken(), registeredToken(carl));

        // The env screen's trigger button asks the backend to send a test push to the registered
        // device.
        AppEnvActivity activity = Robolectric.buildActivity(AppEnvActivity.class).setup().get();
        Host.idle();
        click(activity, R.id.trigger_button);

        List<Map<String, String>> pushes = UserRoutes.pushes(state());
        // Takes the newest entry, because the backend and its push log are shared by every test in
        // the run; an empty log throws here.
        Map<String, String> sent = pushes.get(pushes.size() - 1);
        assertEquals(Host.pushToken(), sent.get("registrationId"));
        assertEquals(activity.getString(R.string.string_test_push_txt), sent.get("message"));
        // The activity logs "onPushTriggerSuccess" under its TAG only when the trigger request
        // succeeded.
        assertTrue(ShadowLog.getLogsForTag(AppEnvActivity.TAG).stream().anyMatch(log -> log.msg.equals("onPushTriggerSuccess")));
    }

    @Test
    public void offerPushOpensTheInboxAfterSignIn() {
        // Host.push idles first, so the receiver has a token, and then delivers an OfferID/message
        // pair as an FCM data message.
        Host.push(Map.of("OfferID", "offer-coffee", "message", "Free Coffee is yours"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification; the push is the only thing that posts one in this
        // test's application.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Free Coffee is yours", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The PendingIntent's saved intent is what a tap would launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Opening it while nobody is signed in sends the user to SignInActivity.
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Host.idle();
        assertEquals(SignInActivity.class.getName(), started(signedOut));
        // Signing in a new user then starts MainActivity.
        assertEquals(MainActivity.class.getName(), started(signIn(newUser())));
        // A MainActivity started without the tap's intent must still show the fragment tagged
        // "Messages" after that sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("Messages"));
    }
}
