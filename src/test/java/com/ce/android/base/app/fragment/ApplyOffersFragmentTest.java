/*
 * Builds ApplyOffersFragment from a parsed response with two applicable offers. It optionally
 * marks one as already applied, shows the dialog on a bare Activity, and presses Done. The offer
 * handed to the done listener is stored in chosen. The tests compare it with the NOT_NOW default,
 * with the preselected offer and with a tapped row.
 */
package com.ce.android.base.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderOffersAdapter;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The cart's offer dialog hands back what the cart applies: "no offer" (NOT_NOW, which removes an
 * applied offer) by default, or the offer the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyOffersFragmentTest {

    /**
     * Overwritten on each Done press; the assertions read it right after done().
     */
    private OrderOffer chosen;

    private ApplyOffersFragment open(String appliedOfferId) throws Exception {
        OrderOffersResponse response = new ObjectMapper().readValue("{\"applicableOffers\":["
                + "{\"offerId\":\"o1\",\"offerType\":3,\"title\":\"Free drink\",\"discountAmount\":2000},"
                + "{\"offerId\":\"o2\",\"offerType\":3,\"title\":\"Free cookie\",\"discountAmount\":1000}]}",
                OrderOffersResponse.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplyOffersFragment fragment = new ApplyOffersFragment();
        fragment.setOffersResponse(response);
        // A null id means no offer is applied yet. "o2" preselects the second offer.
        fragment.setSelectedOffer(appliedOfferId, 0);
        fragment.setApplyOfferDoneListener((offer, points, amount) -> chosen = offer);
        fragment.show(activity.getFragmentManager(), "apply_order_offer_fragment_tag");
        // Runs the main looper so the dialog and its views exist before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private void done(ApplyOffersFragment fragment) {
        fragment.getDialog().findViewById(R.id.done_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noOfferIsChosenUnlessOneIsApplied() throws Exception {
        done(open(null));
        assertEquals(OrderOffersAdapter.NOT_NOW, chosen.getOfferType());

        // The second open uses a new fragment and a new activity, and the preselected o2 comes
        // back unchanged.
        done(open("o2"));
        assertEquals("o2", chosen.getOfferId());
    }

    @Test
    public void tappedOfferIsChosen() throws Exception {
        ApplyOffersFragment fragment = open(null);
        ListView list = (ListView) fragment.getDialog().findViewById(R.id.apply_offers_list_view);
        // Rows: heading, "no offer", o1, o2.
        list.performItemClick(null, 2, 0);
        // Position 2 is o1 because the list starts with a heading row and a "no offer" row, so o1
        // sits at 0 + 2.
        done(fragment);
        assertEquals("o1", chosen.getOfferId());
        assertEquals(3, chosen.getOfferType());
    }
}
