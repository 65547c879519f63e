/*
 * Builds SignInActivity through its whole lifecycle, lets pending work finish, then checks that
 * the fragment tagged "SignInFragment" holds the email, password and sign-in button views and that
 * the action bar reads "Sign In".
 */
package com.ce.android.base.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Fragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.testing.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign-in screen a signed-out user lands on shows the sign-in form.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    @Test
    public void showsTheSignInForm() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Called before the lookup by tag, so the sign-in fragment exists by the time it is looked
        // for.
        Host.idle();

        Fragment signIn = activity.getFragmentManager().findFragmentByTag("SignInFragment");
        assertNotNull(signIn);
        assertNotNull(signIn.getView().findViewById(R.id.email));
        assertNotNull(signIn.getView().findViewById(R.id.password));
        assertNotNull(signIn.getView().findViewById(R.id.sign_in_button));
        assertEquals("Sign In", activity.getActionBar().getTitle().toString());
    }
}
