/*
 * Starts StarterActivity with the same intent the launcher would use and checks what its two entry
 * buttons open. A button is found by its visible text rather than by id, and a click is judged by
 * the class of the next intent the activity started. Host.backend() runs once before the tests.
 */
package com.ce.android.base.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.testing.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The launcher activity, started through the manifest's Application class with the backend
 * stand-in running, offers Sign In and Sign Up, and each opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StarterActivityTest {

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    private StarterActivity start() {
        // The package manager's launch intent for this package, so the activity starts the way a
        // tap on the app icon would start it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StarterActivity activity = Robolectric.buildActivity(StarterActivity.class, launcher).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Asserts that exactly one view carries the text and that it is shown, so a duplicated or
     * hidden button fails with the text as its message.
     */
    private static View button(StarterActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        assertTrue(text, found.get(0).isShown());
        return found.get(0);
    }

    @Test
    public void signInOpensTheSignInScreen() {
        StarterActivity activity = start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof IncentivioAplication);
        // Checks only that Sign Up is present and visible; the click that follows tests Sign In.
        button(activity, "Sign Up");

        button(activity, "Sign In").performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpOpensTheSignUpScreen() {
        StarterActivity activity = start();

        button(activity, "Sign Up").performClick();
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
