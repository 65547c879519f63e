/*
 * Signs the SDK in as user-1 against the test backend and adds LoyaltyCardFragment to a bare
 * Activity's content view. It then checks that the card layout is visible, that the card id text
 * matches the backend's data, and that the barcode image has a drawable.
 */
package com.ce.android.base.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The member card shows the user's loyalty card ID from the backend stand-in as a barcode and in
 * text.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardFragmentTest {

    @Test
    public void showsTheCardIdAsBarcode() {
        BackendServer backend = Host.backend();
        SDKContext.getContextInstance().setBaseUrl("https://mobile.brand.example");
        SDKContext.getContextInstance().setAccessToken(backend.state().issueToken("user-1"));
        SDKContext.getContextInstance().setAccountID("user-1");
        // Lets any work queued so far finish before the fragment is created.
        Host.idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // android.R.id.content is the activity's root content container, so the fragment needs no
        // layout of its own.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new LoyaltyCardFragment()).commit();
        Host.idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.loyalty_card_display_layout).getVisibility());
        assertEquals("LC-100001", ((TextView) activity.findViewById(R.id.loyalty_card_id_text)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.loyalty_card_barcode_image)).getDrawable());
    }
}
