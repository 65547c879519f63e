/*
 * Drives the gift card screens end to end under Robolectric. Robolectric records the intents a
 * screen starts without launching them, so each test builds the next screen by hand from the
 * recorded intent and feeds results back with receiveResult. Sign-in, the shared click helper and
 * the gift card lookup come from PaymentJobsTest. Every step that reaches the backend is followed
 * by Host.idle() before the next view is read. payForTheGiftCardWithTheDropIn is the payment leg
 * that buying and topping up share, and cacheUserDetails must run before a card is added by
 * number.
 */
package com.ce.android.base.app.jobs;

import static com.ce.android.base.app.jobs.PaymentJobsTest.click;
import static com.ce.android.base.app.jobs.PaymentJobsTest.dropInResult;
import static com.ce.android.base.app.jobs.PaymentJobsTest.myGiftCard;
import static com.ce.android.base.app.jobs.PaymentJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.dropin.DropInResult;
import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.CreditCardPaymentActivity;
import com.ce.android.base.app.activity.GiftCardConfirmationActivity;
import com.ce.android.base.app.activity.GiftCardPurchaseActivity;
import com.ce.android.base.app.activity.GiftCardViewActivity;
import com.ce.android.base.app.activity.OrderPaymentActivity;
import com.ce.android.base.app.testing.Host;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gift card jobs: buying a card, seeing its balance, adding value to it, adding a card one
 * has by its number.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardJobsTest {

    /**
     * Starts the backend once for the class; each test signs in before touching any screen.
     */
    @BeforeClass
    public static void startBackend() {
        Host.backend();
    }

    @Test
    public void buysAGiftCardAndSeesItsBalance() throws Exception {
        signIn("bob@example.com", "secret2");
        GiftCardPurchaseActivity purchase = Robolectric.buildActivity(GiftCardPurchaseActivity.class).setup().get();
        purchase.findViewById(R.id.btn_purchase).performClick();
        Host.idle();
        // Picks the second preset amount; the assertions below show that it buys a card holding
        // 25.00.
        click(R.id.tv_amount_2);
        click(R.id.done_button);
        payForTheGiftCardWithTheDropIn(purchase);

        // The confirmation screen is the next activity the purchase screen started once the
        // payment result came back, so it is built from that recorded intent.
        Intent confirmation = shadowOf(purchase).getNextStartedActivity();
        GiftCardConfirmationActivity done = Robolectric.buildActivity(GiftCardConfirmationActivity.class, confirmation).setup().get();
        done.findViewById(R.id.confirmation_done_button).performClick();
        Intent view = shadowOf(done).getNextStartedActivity();
        GiftCardViewActivity card = Robolectric.buildActivity(GiftCardViewActivity.class, view).setup().get();
        Host.idle();

        // Checks both the formatted balance on the view screen and the raw string the backend
        // holds, so display formatting and the stored value are verified separately.
        assertEquals("$25.00", ((TextView) card.findViewById(R.id.tv_balance_value)).getText().toString());
        assertEquals("25.00", myGiftCard().getCardAccountBalance());
    }

    @Test
    public void addsValueToTheGiftCard() throws Exception {
        signIn("ann@example.com", "secret1");
        // The starting balance is read rather than hard-coded, and the assertions below are
        // relative to it.
        double before = Double.parseDouble(myGiftCard().getCardAccountBalance());
        // The extra opens the view screen on the user's default gift card.
        GiftCardViewActivity card = Robolectric.buildActivity(GiftCardViewActivity.class,
                new Intent().putExtra("is_default_gift_card", true)).setup().get();
        Host.idle();
        card.findViewById(R.id.btn_add_value).performClick();
        Host.idle();
        // Picks the first preset amount, which the assertions show adds 10.
        click(R.id.tv_amount_1);
        click(R.id.done_button);
        payForTheGiftCardWithTheDropIn(card);

        // Worked example: a starting balance of 15.00 must now parse to 25.0 within 0.001 and show
        // "$25.00" through the same %.2f format.
        assertEquals(before + 10, Double.parseDouble(myGiftCard().getCardAccountBalance()), 0.001);
        assertEquals(String.format("$%.2f", before + 10),
                ((TextView) card.findViewById(R.id.tv_balance_value)).getText().toString());

        // Change opens the wallet, which takes the default gift card.
        card.findViewById(R.id.tv_change_text).performClick();
        // Change starts the wallet for a result, and the wallet screen is built from that intent.
        Intent walletIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        CreditCardPaymentActivity wallet = Robolectric.buildActivity(CreditCardPaymentActivity.class, walletIntent).setup().get();
        Host.idle();
        wallet.findViewById(R.id.btn_pay_now).performClick();
        // Pay now must end the wallet with RESULT_OK; that result is not forwarded back to the
        // card screen here.
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());
    }

    @Test
    public void addsAGiftCardByItsNumber() throws Exception {
        signIn("bob@example.com", "secret2");
        // Must run before the add-card button is pressed; the method idles itself, so the cache is
        // filled before the purchase screen is built.
        cacheUserDetails();
        GiftCardPurchaseActivity giftCards = Robolectric.buildActivity(GiftCardPurchaseActivity.class).setup().get();
        giftCards.findViewById(R.id.btn_add_card).performClick();
        Host.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_card_no)).setText("6006 4910 0000 0002");
        click(R.id.done_button);

        // A successful add closes the purchase screen.
        assertTrue(giftCards.isFinishing());
        assertEquals("10.00", myGiftCard("6006491000000002").getCardAccountBalance());
    }

    /**
     * Keeps the user's details where SignInFragment keeps them after signing in (for brands that
     * show the profile in the drawer), which adding a card reads.
     */
    private static void cacheUserDetails() throws IncentivioException {
        // The listener must be set before the request, because the answer arrives only through its
        // callbacks.
        UserManagementService users = Host.bind(UserManagementService.class);
        users.setUserManagementListener(new UserManagementListener() {
            @Override
            public void onGetUserDetailsSuccess(UserDetailsResponse response) {
                IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().put("user_details_cache", response);
            }

            @Override
            public void onGetUserDetailsError(IncentivioException e) {
                // A failed fetch fails the test with the SDK's messages instead of leaving the
                // cache empty.
                throw new AssertionError(e.getErrorMessage() + ": " + e.getIncentivioMessage());
            }

            // The update callbacks stay empty because only the details fetch is issued.
            @Override
            public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
            }

            @Override
            public void onUpdateUserDetailsError(IncentivioException e) {
            }
        });
        // The request completes during the following Host.idle(), so the cache is written before
        // this method returns.
        users.getUserAccountDetails();
        Host.idle();
    }

    /**
     * Answers the payment screen the gift card screen opened: a card from the Braintree drop-in;
     * the payment screen's result goes back to the gift card screen.
     */
    private static void payForTheGiftCardWithTheDropIn(Activity giftCardScreen) throws Exception {
        // This intent is needed twice: once to build the payment screen and once to route its
        // result back to the gift card screen.
        Intent paymentIntent = shadowOf(giftCardScreen).getNextStartedActivityForResult().intent;
        OrderPaymentActivity payment = Robolectric.buildActivity(OrderPaymentActivity.class, paymentIntent).setup().get();
        Host.idle();
        // The second button of the payment screen's vertical dialog is what starts the drop-in
        // captured next.
        click(R.id.custom_dialog_vertical_layout_button_two);
        Intent dropIn = shadowOf(payment).getNextStartedActivityForResult().intent;
        // Answers the drop-in as RESULT_OK with a DropInResult under its standard extra, built by
        // PaymentJobsTest.dropInResult from the given nonce.
        shadowOf(payment).receiveResult(dropIn, Activity.RESULT_OK,
                new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, dropInResult("fake-valid-nonce")));
        Host.idle();
        // Forwards whatever code and intent the payment screen set by the end of the idle above;
        // the gift card screen's onActivityResult then completes the purchase or top-up.
        shadowOf(giftCardScreen).receiveResult(paymentIntent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        Host.idle();
    }
}
