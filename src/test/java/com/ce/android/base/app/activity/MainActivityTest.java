package com.ce.android.base.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.CheckInCodeFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.jobs.PaymentJobsTest;
import com.ce.android.base.app.testing.Host;
import com.ce.sdk.exception.IncentivioException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen of a signed-in user: the drawer lists the app's brand's sections (the profile row first, gift cards from the app configuration), home shows
 * first, and each drawer entry opens its section.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    @Test
    public void opensWithItsDrawerItems() throws IncentivioException {
        PaymentJobsTest.signIn("ann@example.com", "secret1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        // After the profile row (the user's name).
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            titles.add((String) drawer.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("Home", "Order", "Gift card", "Menu", "Easy Ordering", "Catering Orders",
                "Messages", "Loyalty", "Member Card", "Check In", "Past Orders", "Settings", "Blog", "Sign Out"), titles);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Home"));
        // A scrolled list hands a row's view back for another row, here the profile row's for Home.
        View profile = drawer.getAdapter().getView(0, null, drawer);
        View home = drawer.getAdapter().getView(1, profile, drawer);
        assertEquals("Home", ((TextView) home.findViewById(R.id.menuCaption)).getText().toString());

        drawer.performItemClick(null, titles.indexOf("Check In") + 1, 0);
        Host.idle();
        assertEquals(CheckInCodeFragment.class, activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
        assertEquals("Enter Code", activity.getActionBar().getTitle().toString());

        // Browse Menu and Catering list stores; Easy Ordering and the gift card open their screens.
        drawer.performItemClick(null, titles.indexOf("Menu") + 1, 0);
        Host.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof StoresTabFragment);
        drawer.performItemClick(null, titles.indexOf("Catering Orders") + 1, 0);
        Host.idle();
        assertEquals(activity.getString(R.string.catering_list), activity.getActionBar().getTitle().toString());
        drawer.performItemClick(null, titles.indexOf("Easy Ordering") + 1, 0);
        assertEquals(EasyCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.performItemClick(null, titles.indexOf("Gift card") + 1, 0);
        assertEquals(GiftCardViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
