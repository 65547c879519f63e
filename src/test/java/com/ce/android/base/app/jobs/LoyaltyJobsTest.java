/*
 * Checks the loyalty sections of the fragment host against the seeded point history and the
 * backend Host starts once. Each section is opened with the section name the drawer passes. The
 * three nested application classes swap the brand for single tests through @Config(application =
 * ...): one turns the points screen into a punch card, one gives a 15-punch custom card, and one
 * gives a member card with points. The remaining tests run under the default application. history
 * turns a point list into one string per history row, so a test can assert the whole list at once.
 */
package com.ce.android.base.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.fragment.LoyaltyPunchPointsFragment;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.point.PointHistory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The loyalty jobs: points and their history, punch cards, the member card and "your impact",
 * each as the drawer opens it in the fragment host, mostly for Ann (her seed history: 650
 * confirmed and 120 pending points, 80 expired, member since 2019).
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {

    /** A brand with punch cards of 100 points each. */
    public static class PunchBrandApp extends IncentivioAplication {
        @Override
        public void onCreate() {
            // The brand is set before super.onCreate(), so the base onCreate already works with
            // it; the anonymous BrandProperties changes only the values it overrides.
            setBrand(new BrandProperties() {
                @Override
                public LoyaltyMode getLoyaltyMode() {
                    return LoyaltyMode.LOYALTY_MODE_PUNCH;
                }

                @Override
                public int getLoyaltyPunchConstant() {
                    // Sets the points per punch, so 650 points read as 6.5 punches.
                    return 100;
                }
            });
            super.onCreate();
        }
    }

    /** A brand with the 15-punch custom card. */
    public static class CustomPunchBrandApp extends IncentivioAplication {
        @Override
        public void onCreate() {
            setBrand(new BrandProperties() {
                @Override
                public LoyaltyMode getLoyaltyMode() {
                    // No punch constant is overridden here; the card's size is checked as 15
                    // below.
                    return LoyaltyMode.CUSTOM_LOYALTY_PUNCH;
                }
            });
            super.onCreate();
        }
    }

    /** A brand whose member card shows the points and lets the user link a card. */
    public static class CardPointsBrandApp extends IncentivioAplication {
        @Override
        public void onCreate() {
            setBrand(new BrandProperties() {
                @Override
                public IBrandProperties.MemberCardMode getMemberCardMode() {
                    // Card-id-with-points mode, which the member card test uses.
                    return IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_POINTS;
                }
            });
            super.onCreate();
        }
    }

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    /** The fragment host as the drawer opens that section. */
    private static FragmentHostActivity open(String section) {
        // The same extra the drawer uses to choose the section.
        Intent intent = new Intent().putExtra("bottom_tab_navigation_fragment", section);
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    private static String text(FragmentHostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The history rows as the list shows them: the given texts of each row. */
    private static List<String> history(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only PointHistory items become rows; other adapter items are skipped.
            if (list.getAdapter().getItem(i) instanceof PointHistory) {
                // Each row is rendered fresh with a null convertView, and the requested text views
                // are read from it.
                View row = list.getAdapter().getView(i, null, list);
                List<String> texts = new ArrayList<>();
                for (int id : ids) {
                    texts.add(((TextView) row.findViewById(id)).getText().toString());
                }
                // Texts are joined with single spaces; for example, description "Order at Harbor"
                // and amount "120" give "Order at Harbor 120".
                rows.add(String.join(" ", texts));
            }
        }
        return rows;
    }

    @Test
    public void pointsShowTheBalanceAndHistory() throws Exception {
        AccountJobsTest.signIn("ann@example.com", "secret1");
        FragmentHostActivity activity = open("PointsFragment");

        // The confirmed balance (650) and the pending points (120) sit in separate views; member
        // since shows an apostrophe and the year's last two digits.
        assertEquals("650", text(activity, R.id.pointBalance));
        assertEquals("120", text(activity, R.id.pendingPointBalance));
        assertEquals("'19", text(activity, R.id.memberSince));
        // Rows follow the list's order; the reward shows as negative and the expired row's amount
        // carries a trailing asterisk.
        assertEquals(Arrays.asList("Order at Harbor 120", "Reward: Free Drink -100", "Order at Main Street 450",
                "Order at Main Street 300", "Points expired 80*"), history((ListView) activity.findViewById(R.id.pointList),
                R.id.pointTransactionDescription, R.id.pointAmount));
    }

    @Test
    public void redeemOpensTheLoyaltyOffers() throws Exception {
        // Uses a new user, so the redeem button is tested without depending on a seeded history.
        InboxJobsTest.signInNewUser();
        FragmentHostActivity points = open("PointsFragment");
        // Redeem starts another fragment host, built from the recorded intent, that lists the
        // loyalty offers.
        points.findViewById(R.id.redeem_punch_single_button).performClick();

        Intent next = shadowOf(points).getNextStartedActivity();
        FragmentHostActivity offers = Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get();
        Host.idle();
        ListView list = (ListView) offers.findViewById(R.id.appContentList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MessageArrayAdaptor.AppContentArrayItem) {
                titles.add(((MessageArrayAdaptor.AppContentArrayItem) list.getAdapter().getItem(i)).itemTitle);
            }
        }
        // A null comparator sorts by natural order, so the check ignores list order.
        titles.sort(null);
        assertEquals(Arrays.asList("Reward: Free Drink", "Reward: Free Meal"), titles);
    }

    @Test
    @Config(application = PunchBrandApp.class)
    public void punchCardShowsThePunchesAndOpensTheHistory() throws Exception {
        AccountJobsTest.signIn("ann@example.com", "secret1");
        FragmentHostActivity activity = open("PointsFragment");

        // At 100 points per punch, 650 points give 6 whole punches, shown as "6" plus the visible
        // half marker, and the grid holds 7 items.
        assertEquals("6", text(activity, R.id.punch_count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.punch_count_half).getVisibility());
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rv_punch)).getAdapter().getItemCount());

        activity.findViewById(R.id.iv_punch).performClick();
        Host.idle();
        // Tapping the punch image replaces the content_frame fragment (platform fragment manager)
        // with the punch history.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof LoyaltyPunchPointsFragment);
        // The same history in punches: 120 gives 1.2, -100 gives "(-) 1.0 Punch", 450 gives 4.5,
        // 300 gives 3.0 and 80 gives 0.8; exactly 1.0 and 0.8 take the singular "Punch".
        assertEquals(Arrays.asList("1.2 Punches", "(-) 1.0 Punch", "4.5 Punches", "3.0 Punches", "0.8 Punch*"),
                history((ListView) activity.findViewById(R.id.pointList), R.id.pointAmount));
    }

    @Test
    @Config(application = CustomPunchBrandApp.class)
    public void customPunchCardFillsItsPunches() throws Exception {
        AccountJobsTest.signIn("ann@example.com", "secret1");
        FragmentHostActivity activity = open("PointsFragment");

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_punch);
        assertEquals(15, grid.getAdapter().getItemCount());
        // 650 points fill the card up to its last punch.
        RecyclerView.ViewHolder last = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(last, 14);
        ImageView punch = last.itemView.findViewById(R.id.loyalty_punch_grid_item_image);
        // Compares the resource id the drawable was created from with the filled punch image.
        assertEquals(R.drawable.custom_punch_filled_img, shadowOf(punch.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(application = CardPointsBrandApp.class)
    public void memberCardLinksACardAndShowsItsPoints() throws Exception {
        InboxJobsTest.signInNewUser();
        FragmentHostActivity activity = open("LoyaltyCardFragment");
        // A user with no linked card starts in enter mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enterMode).getVisibility());

        ((EditText) activity.findViewById(R.id.enter_card_edit_text)).setText(" LC-200777 ");
        activity.findViewById(R.id.view_button).performClick();
        Host.idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.displayMode).getVisibility());
        assertEquals("LC-200777", text(activity, R.id.display_id));
        assertEquals("0 points", text(activity, R.id.display_points));
    }

    @Test
    public void yourImpactShowsTheBalanceAndLifetimePoints() throws Exception {
        AccountJobsTest.signIn("ann@example.com", "secret1");
        FragmentHostActivity activity = open("LoyaltyYourImpactFragment");

        // 650 is the current balance; 950 equals the sum of the earned history rows, 120 + 450 +
        // 300 + 80.
        assertEquals("650", text(activity, R.id.serving_points));
        assertEquals("950", text(activity, R.id.serving_points_total));
    }

    @Test
    @Config(application = PunchBrandApp.class)
    public void anExpiredSessionSendsTheUserToSignIn() throws Exception {
        AccountJobsTest.signIn("ann@example.com", "secret1");
        // Revokes the signed-in access token in the backend state before the screen is built, so
        // the screen's first backend call carries a revoked token.
        Host.backend().state().revokeToken(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession().getAccessToken());
        FragmentHostActivity activity = open("PointsFragment");

        // The session has already been cleared while the error dialog is up; its OK button starts
        // sign-in and finishes the current screen.
        assertNull(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_ok).performClick();
        Host.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
