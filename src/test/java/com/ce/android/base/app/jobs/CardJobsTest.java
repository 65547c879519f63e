/*
 * Tests the card screens of checkout by building each activity from the same extras its caller
 * would send, then feeding results back with receiveResult as the framework would on return. Web
 * pages are not loaded for real: the tests call the WebView's client, chrome client or JavaScript
 * bridge directly with the URLs, alerts or text a processor page would produce. Saved cards are
 * checked on the backend through savedCards, and the Spreedly bridge is called on its own thread,
 * as WebView calls it. Several tests share sign-in and ordering helpers from PaymentJobsTest and
 * AccountJobsTest.
 */
package com.ce.android.base.app.jobs;

import static com.ce.android.base.app.jobs.PaymentJobsTest.click;
import static com.ce.android.base.app.jobs.PaymentJobsTest.openOrder;
import static com.ce.android.base.app.jobs.PaymentJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.AddCreditCardActivity;
import com.ce.android.base.app.activity.CreditCardListActivity;
import com.ce.android.base.app.activity.CreditCardPaymentActivity;
import com.ce.android.base.app.activity.PaymentWebViewActivity;
import com.ce.android.base.app.activity.PaymentWebViewSecureActivity;
import com.ce.android.base.app.activity.SpreedlyPaymentActivity;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.State;

/**
 * The card jobs of a card gateway's checkout, each screen opened as its caller opens it: the card
 * list, adding a card through the processor's hosted page or form (hosts: the test answers for
 * the page), deleting a card, the 3-D Secure check of a saved card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    @BeforeClass
    public static void startBackend() {
        Host.backend();
    }

    @Test
    public void savesACardThroughTheProcessorsPageAndDeletesIt() throws Exception {
        // A user added to the backend state only for this test, so the list's count reflects just
        // the card added below.
        State.User cara = new State.User();
        cara.email = "cara@example.com";
        cara.password = "secret3";
        Host.backend().state().addUser(cara);
        signIn("cara@example.com", "secret3");

        // Extras the list screen reads: the processor profile key, the hosted page URL, the store
        // and the MONERIS payment method.
        CreditCardListActivity list = Robolectric.buildActivity(CreditCardListActivity.class, new Intent()
                .putExtra("extra_payment_key", "profile-1")
                .putExtra("extra_payment_url", "https://tokens.processor.example/hosted")
                .putExtra("extra_location_id", "store-1")
                .putExtra("extra_payment_method", "MONERIS")).setup().get();
        Host.idle();
        // On setup the list starts the add-card screen for a result; the test takes that intent
        // and builds the page from it.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        AddCreditCardActivity page = Robolectric.buildActivity(AddCreditCardActivity.class, add).setup().get();
        // Hands the page the JSON its processor script would pass to the bridge: a response code
        // array and the data key of the tokenized card.
        answerForThePage(page, "{\"responseCode\":[\"001\"],\"dataKey\":\"data-key-1\"}");
        // Returns the page's result code and data to the list, as if the page had finished, so the
        // list reloads with the new card.
        shadowOf(list).receiveResult(add, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Host.idle();
        ListView cards = (ListView) list.findViewById(R.id.lv_cards_list);
        assertEquals(1, cards.getAdapter().getCount());

        // The row's action view opens the same add-card screen in edit mode; confirming its dialog
        // deletes the card.
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.credit_card_list_item_action).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        AddCreditCardActivity delete = Robolectric.buildActivity(AddCreditCardActivity.class, edit).setup().get();
        click(R.id.custom_dialog_button_ok);
        shadowOf(list).receiveResult(edit, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        Host.idle();
        // The list view is looked up again rather than reused, so the check sees whatever adapter
        // the list holds after the reload.
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_cards_list)).getAdapter().getCount());
    }

    @Test
    public void savesTheCardFromVantivsHostedPage() throws Exception {
        signIn("bob@example.com", "secret2");
        // For VANTIV the payment key extra is the full hosted checkout URL, which carries the
        // TransactionSetupID the card is saved under.
        PaymentWebViewActivity page = Robolectric.buildActivity(PaymentWebViewActivity.class, new Intent()
                .putExtra("extra_payment_method", "VANTIV")
                .putExtra("extra_payment_key", "https://hosted.processor.example/checkout?TransactionSetupID=setup-1")
                .putExtra("extra_location_id", "store-1")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.payment_web_view);
        // The hosted page finishes by loading its completion URL, which the screen reads.
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(
                "https://hosted.processor.example/complete?HostedPaymentStatus=Complete&TransactionSetupID=setup-1&LastFour=4242"));
        Host.idle();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Both values come from the completion URL's query: TransactionSetupID becomes the saved
        // card's token and LastFour its last four digits.
        assertTrue(savedCards().stream().anyMatch(card -> "setup-1".equals(card.getPaymentToken()) && "4242".equals(card.getLastFour())));
    }

    @Test
    public void guestGetsAOneTimeTokenFromSpreedlysForm() throws Exception {
        // No sign-in in this test; the form is built straight from its HTML and store extras.
        SpreedlyPaymentActivity form = Robolectric.buildActivity(SpreedlyPaymentActivity.class, new Intent()
                .putExtra("extra_html_content", "<html><body>card form</body></html>")
                .putExtra("extra_location_id", "store-1")).setup().get();
        // The reported text is ampersand-separated name, expiry month, expiry year and token,
        // which the assertions below trace: token spreedly-token-1, month 11, year 2031.
        reportFromSpreedlysForm(form, "Guest Payer&11&2031&spreedly-token-1");

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("spreedly-token-1", result.getStringExtra("extra_order_card_token"));
        assertEquals(11, result.getIntExtra("extra_expiration_month", 0));
        assertEquals(2031, result.getIntExtra("extra_expiration_year", 0));
        // The card comes back marked as a one-time payment.
        assertTrue(result.getBooleanExtra("extra_is_onetime_payment", false));
    }

    @Test
    public void checksASavedCardWith3DSecureBeforePaying() throws Exception {
        signIn("ann@example.com", "secret1");
        // An open order at store-1 with two of item-5 is needed before the payment screen can
        // check a card.
        openOrder("store-1", "item-5", 2);
        Customer ann = new Customer();
        ann.setCustomerId("user-1");
        // Sets the order's customer to user-1 on the shared OrderManager before the payment screen
        // opens.
        OrderManager.getOrderManagerInstance().setCustomer(ann);

        // With payment secure enabled and an enrollment-check URL on the test backend, choosing a
        // saved card starts a 3-D Secure check instead of finishing at once.
        CreditCardPaymentActivity cards = Robolectric.buildActivity(CreditCardPaymentActivity.class, new Intent()
                .putExtra("extra_amount", "$8.64")
                .putExtra("extra_location_id", "store-1")
                .putExtra("extra_payment_method", "MONERIS")
                .putExtra("extra_payment_secure_enable", true)
                .putExtra("extra_payment_secure_url", Host.backend().url() + "/incentivio-payrisk-manager/moneris/check3dsenrollstatus")
                .putExtra("extra_other_gift_card", false)).setup().get();
        Host.idle();
        ListView list = (ListView) cards.findViewById(R.id.lv_cards_list);
        // Finds the row holding vault-token-2 by scanning the adapter from position 0; the loop
        // assumes that card is in the list.
        int enrolled = 0;
        while (!"vault-token-2".equals(((CreditCard) list.getAdapter().getItem(enrolled)).getPaymentToken())) {
            enrolled++;
        }
        // Selects that row the way a tap would, then Done starts the check screen for a result.
        list.performItemClick(list.getAdapter().getView(enrolled, null, list), enrolled, enrolled);
        cards.findViewById(R.id.btn_done).performClick();

        Intent verifyIntent = shadowOf(cards).getNextStartedActivityForResult().intent;
        // The controller is kept so the check screen can be destroyed at the end of the test.
        ActivityController<PaymentWebViewSecureActivity> verifying = Robolectric.buildActivity(PaymentWebViewSecureActivity.class, verifyIntent).setup();
        PaymentWebViewSecureActivity verify = verifying.get();
        Host.idle();
        // The issuer's form was loaded; its answer page holds the risk transaction id, which the
        // screen raises as a JavaScript alert.
        WebView web = (WebView) verify.findViewById(R.id.payment_web_view);
        // The issuer form is loaded into the WebView as data, not as a URL, so it is read back
        // from the last loadData call.
        String form = shadowOf(web).getLastLoadData().data;
        // In dot-all mode the pattern matches the whole form and keeps only the value attribute of
        // the riskTransactionId input; if there is no such input, replaceAll returns the form
        // unchanged and the startsWith check fails.
        String riskTransactionId = form.replaceAll("(?s).*name=\"riskTransactionId\" value=\"([^\"]+)\".*", "$1");
        assertTrue(riskTransactionId.startsWith("risk-"));
        // An image of the page that fails to load leaves the page in use.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(Host.backend().url() + "/logo.png", false), null);
        Host.idle();
        // No alert dialog is shown for the failed sub-resource, because the request is marked as
        // not for the main frame.
        assertNull(verify.getFragmentManager().findFragmentByTag("custom_alert_dialog_tag"));
        // Finishing on the pares page, then an alert whose message is the risk transaction id, is
        // how the screen receives the check's answer.
        shadowOf(web).getWebViewClient().onPageFinished(web, Host.backend().url() + "/incentivio-payrisk-manager/moneris/pares");
        shadowOf(web).getWebChromeClient().onJsAlert(web, Host.backend().url(), riskTransactionId, null);
        // The check's result returns to the payment screen, which then finishes with the card
        // token and the risk transaction id.
        shadowOf(cards).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        assertEquals("vault-token-2", shadowOf(cards).getResultIntent().getStringExtra("extra_order_card_token"));
        assertEquals(riskTransactionId, shadowOf(cards).getResultIntent().getStringExtra("riskTransactionId"));
        // A gift card from the wallet goes through the same check, named by its instrument id.
        CreditCardPaymentActivity wallet = Robolectric.buildActivity(CreditCardPaymentActivity.class, new Intent()
                .putExtra("extra_amount", "$8.64")
                .putExtra("extra_location_id", "store-1")
                .putExtra("extra_payment_method", "MONERIS")
                .putExtra("extra_payment_secure_enable", true)
                .putExtra("extra_payment_secure_url", Host.backend().url() + "/incentivio-payrisk-manager/moneris/check3dsenrollstatus")
                .putExtra("extra_other_gift_card", true)).setup().get();
        Host.idle();
        wallet.findViewById(R.id.btn_done).performClick();
        Intent walletCheck = shadowOf(wallet).getNextStartedActivityForResult().intent;
        PaymentWebViewSecureActivity checked = Robolectric.buildActivity(PaymentWebViewSecureActivity.class, walletCheck).setup().get();
        Host.idle();
        shadowOf(wallet).receiveResult(walletCheck, shadowOf(checked).getResultCode(), shadowOf(checked).getResultIntent());
        // The token returned is the gift card's payment instrument id, pi-gift-1.
        assertEquals("pi-gift-1", shadowOf(wallet).getResultIntent().getStringExtra("extra_order_card_token"));

        // The finished check lets its status service go.
        int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        verifying.destroy();
        assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void savesACardFromSpreedlysFormAndDeletesItOnThePaymentScreen() throws Exception {
        // A fresh user from AccountJobsTest, so the saved card added below is the only card at
        // position 0 of the payment list.
        State.User dana = AccountJobsTest.newUser();
        signIn(dana.email, dana.password);
        SpreedlyPaymentActivity form = Robolectric.buildActivity(SpreedlyPaymentActivity.class, new Intent()
                .putExtra("extra_html_content", "<html><body>card form</body></html>")
                .putExtra("extra_location_id", "store-1")).setup().get();
        reportFromSpreedlysForm(form, "Dana Fox&11&2031&spreedly-token-2");
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(savedCards().stream().anyMatch(card -> "spreedly-token-2".equals(card.getPaymentToken())));

        // The saved card is the one to pay with until it is deleted.
        CreditCardPaymentActivity pay = Robolectric.buildActivity(CreditCardPaymentActivity.class, new Intent()
                .putExtra("extra_amount", "$8.64")
                .putExtra("extra_location_id", "store-1")
                .putExtra("extra_payment_method", "MONERIS")).setup().get();
        Host.idle();
        TextView payNow = (TextView) pay.findViewById(R.id.btn_pay_now);
        // With a saved card the main button reads pay_now; after the card is deleted it must read
        // add_new instead.
        assertEquals(pay.getString(R.string.pay_now), payNow.getText().toString());
        ListView cards = (ListView) pay.findViewById(R.id.lv_cards_list);
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.credit_card_list_item_action).performClick();
        Intent edit = shadowOf(pay).getNextStartedActivityForResult().intent;
        AddCreditCardActivity delete = Robolectric.buildActivity(AddCreditCardActivity.class, edit).setup().get();
        click(R.id.custom_dialog_button_ok);
        shadowOf(pay).receiveResult(edit, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        Host.idle();
        // The adapter held before the delete is checked, so it must be updated in place once the
        // edit screen's result is received.
        assertEquals(0, cards.getAdapter().getCount());
        assertEquals(pay.getString(R.string.add_new), payNow.getText().toString());
    }

    /** The signed-in user's saved cards as the backend holds them. */
    private static List<CreditCard> savedCards() throws IncentivioException {
        // An AtomicReference lets the listener's callback hand the list out of the anonymous
        // class.
        AtomicReference<List<CreditCard>> cards = new AtomicReference<>();
        CardListService service = Host.bind(CardListService.class);
        service.setCardListListener(new CardListListener() {
            @Override
            public void onGetOCardListSuccess(CardListResponse response) {
                cards.set(response.getPaymentInstruments());
            }

            @Override
            public void onGetCardListError(IncentivioException e) {
                // An error callback fails the calling test with the service's error and message
                // text instead of returning an empty list.
                throw new AssertionError(e.getErrorMessage() + ": " + e.getIncentivioMessage());
            }
        });
        service.getCardList();
        Host.idle();
        return cards.get();
    }

    /** A request of the web page for the URL. */
    private static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /** A request for the URL, of the page itself or of a resource on it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    /**
     * What Spreedly's form reports to the screen's JavaScript bridge once it tokenized the card,
     * called on the bridge's own thread as the WebView calls it.
     */
    private static void reportFromSpreedlysForm(SpreedlyPaymentActivity form, String text) throws Exception {
        Object bridge = shadowOf((WebView) form.findViewById(R.id.payment_web_view)).getJavascriptInterface("key_js_obj");
        Method report = bridge.getClass().getMethod("textFromWeb", String.class);
        // setAccessible lets the call go through even when the bridge's class itself is not
        // public.
        report.setAccessible(true);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // The call runs on a separate thread, and any failure is stored rather than thrown,
        // because an error on that thread would not fail the test by itself.
        Thread bridgeThread = new Thread(() -> {
            try {
                report.invoke(bridge, text);
            } catch (InvocationTargetException e) {
                // Keeps the bridge method's own exception rather than the reflection wrapper, so
                // the assertion below reports the real cause.
                failure.set(e.getCause());
            } catch (IllegalAccessException e) {
                failure.set(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        // Waits for the thread to finish, then lets the work it posted run, before any failure is
        // checked.
        Host.idle();
        assertNull(failure.get());
    }

    /** What the processor's page reports to the screen's JavaScript bridge once it tokenized the card. */
    private static void answerForThePage(AddCreditCardActivity page, String response) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.payment_web_view)).getJavascriptInterface("key_js_obj");
        Method report = bridge.getClass().getMethod("onTokenizationResponse", String.class);
        report.setAccessible(true);
        report.invoke(bridge, response);
        Host.idle();
    }
}
