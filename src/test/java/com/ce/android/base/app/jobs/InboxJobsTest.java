/*
 * Exercises the inbox, offer, message, survey, check-in and share screens under Robolectric
 * against the backend that Host starts once per class. It checks both what the screens show and
 * the per-user status the backend records. Each test signs in a fresh user through signInNewUser,
 * so statuses changed by other tests (saved, deleted, redeemed) sit on other users and leave the
 * eight entries a new inbox starts with intact. Screens are opened either with the extras the
 * inbox would pass or from intents the previous screen recorded, because Robolectric records
 * started activities without launching them. status and distributedOfferId read the backend's
 * per-user copy of a seed item through ContentRoutes.
 */
package com.ce.android.base.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.CheckInResultActivity;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.activity.UseOfferActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.testing.Host;
import com.ce.sdk.exception.IncentivioException;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.ContentRoutes;
import backend.State;

/**
 * The inbox jobs, each through the app's own screens against the backend stand-in: the messages,
 * offers and surveys a new user finds in the inbox (the seed's), opened, used, answered, shared or
 * deleted, and what a check-in code unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /**
     * Starts the backend before any test; the helpers below reach its state through later
     * Host.backend() calls.
     */
    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    /**
     * The host's part at process start: the Facebook SDK's provider (declared in that library's
     * manifest, merged into the app's) initializes the SDK.
     */
    @Before
    public void startProviders() {
        // Runs before each test, ahead of every activity that test builds.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** Signs in a new user, who gets the seed's inbox; answers the user's id. */
    static String signInNewUser() throws IncentivioException {
        State.User user = new State.User();
        // The email is the id plus "@example.com", so it is unique whenever the id from newId is.
        user.userId = Host.backend().state().newId("user-");
        user.email = user.userId + "@example.com";
        user.password = "secret";
        // The user must be in the backend state before signing in, since sign-in goes to that
        // backend.
        Host.backend().state().addUser(user);
        AccountJobsTest.signIn(user.email, user.password);
        // The id is returned so that tests can read this user's statuses.
        return user.userId;
    }

    /** The user's copy of the seed's offer or message. */
    private static String status(String userId, String seedId) {
        // Reads the status field of the user's copy, one of the values the tests assert: NEW,
        // SAVED, READ, USER_REDEEMED or DELETED.
        return ContentRoutes.distributed(Host.backend().state(), userId, seedId).path("status").asText();
    }

    private static String distributedOfferId(String userId, String offerId) {
        // This is the per-user id, distinct from the seed's offer id; the detail screen is given
        // both.
        return ContentRoutes.distributed(Host.backend().state(), userId, offerId).path("distributedOfferId").asText();
    }

    /** The offer detail as the inbox opens it. */
    private static OfferDetailActivity openOffer(String userId, String offerId) {
        // Builds the three extras the inbox puts on the detail intent, with the status taken from
        // the backend at call time.
        Intent intent = new Intent().putExtra("distributed_offer_id", distributedOfferId(userId, offerId))
                .putExtra("OfferID", offerId).putExtra("offer_status", status(userId, offerId));
        OfferDetailActivity activity = Robolectric.buildActivity(OfferDetailActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    private static void clickDialogButton(int id) {
        // Idles first so the dialog raised by the previous click exists before getLatestDialog()
        // is read, and idles again afterwards so the button's backend call is handled.
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.idle();
    }

    /** The inbox as the drawer's "Messages" opens it in the fragment host. */
    private static FragmentHostActivity openInbox() {
        Intent intent = new Intent().putExtra("bottom_tab_navigation_fragment", "MessagesFragment");
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Walks the adapter rather than the visible children, so rows that are not laid out still
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Keeps only content items and skips other adapter items, so the counts asserted below
            // are content entries only.
            if (item instanceof MessageArrayAdaptor.AppContentArrayItem) {
                titles.add(((MessageArrayAdaptor.AppContentArrayItem) item).itemTitle);
            }
        }
        return titles;
    }

    @Test
    public void inboxListsMessagesAndOffersAndOpensAnOffer() throws Exception {
        signInNewUser();
        FragmentHostActivity activity = openInbox();

        ListView list = (ListView) activity.findViewById(R.id.appContentList);
        List<String> titles = titles(list);
        // A new user's inbox holds eight entries; the titles are passed as the failure message, so
        // a mismatch shows what the list held.
        assertEquals(titles.toString(), 8, titles.size());
        int coffee = titles.indexOf("Free Coffee");
        // getChildAt takes a visible index, which equals the adapter position here because the
        // freshly built list is unscrolled.
        list.performItemClick(list.getChildAt(coffee), coffee, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferDetailActivity.class.getName(), next.getComponent().getClassName());
        // For a new user, the offer reaches the detail as NEW.
        assertEquals("NEW", next.getStringExtra("offer_status"));
    }

    @Test
    public void messagesChosenTwiceInTheDrawerStillListTheInbox() throws Exception {
        signInNewUser();
        // Opens Messages from the drawer, then picks it again while it is already showing; the
        // list must still hold all eight entries.
        MainActivity main = AccountJobsTest.openFromDrawer("Messages");
        AccountJobsTest.choose(main, "Messages");

        assertEquals(8, titles((ListView) main.findViewById(R.id.appContentList)).size());
    }

    @Test
    public void offerDetailSavesTheOffer() throws Exception {
        String userId = signInNewUser();
        openInbox();
        OfferDetailActivity activity = openOffer(userId, "offer-coffee");
        assertEquals("Free Coffee", ((TextView) activity.findViewById(R.id.offer_title)).getText().toString());

        // Save marks this user's copy SAVED and closes the detail.
        activity.findViewById(R.id.save_button).performClick();
        Host.idle();

        assertEquals("SAVED", status(userId, "offer-coffee"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offerDeletedInItsDetailLeavesTheInbox() throws Exception {
        String userId = signInNewUser();
        // Kept as a controller, not just an activity, so the inbox can be moved through its
        // lifecycle around the detail screen.
        ActivityController<FragmentHostActivity> inbox = Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent().putExtra("bottom_tab_navigation_fragment", "MessagesFragment")).setup();
        Host.idle();
        ListView list = (ListView) inbox.get().findViewById(R.id.appContentList);
        int coffee = titles(list).indexOf("Free Coffee");
        list.performItemClick(list.getChildAt(coffee), coffee, 0);
        // Pausing and stopping the inbox matches it being covered by the detail screen, which is
        // then built from the intent the click recorded.
        inbox.pause().stop();

        OfferDetailActivity activity = Robolectric.buildActivity(OfferDetailActivity.class,
                shadowOf(inbox.get()).getNextStartedActivity()).setup().get();
        Host.idle();
        activity.findViewById(R.id.delete_button).performClick();
        Host.idle();
        assertEquals("DELETED", status(userId, "offer-coffee"));
        assertTrue(activity.isFinishing());

        // Bringing the inbox back must reload it: the same ListView drops the deleted offer and
        // goes from 8 entries to 7.
        inbox.restart().start().resume();
        Host.idle();
        assertFalse(titles(list).contains("Free Coffee"));
        assertEquals(7, titles(list).size());
    }

    @Test
    public void usingAnOfferRedeemsItAndShowsItsCode() throws Exception {
        String userId = signInNewUser();
        openInbox();
        OfferDetailActivity activity = openOffer(userId, "offer-coffee");

        // Use asks for confirmation in a dialog, and OK redeems the offer.
        activity.findViewById(R.id.use_button).performClick();
        clickDialogButton(R.id.custom_dialog_button_ok);

        // The redemption is recorded before the code screen opens; that screen then shows the
        // offer's code text and a barcode image.
        assertEquals("USER_REDEEMED", status(userId, "offer-coffee"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UseOfferActivity.class.getName(), next.getComponent().getClassName());
        UseOfferActivity use = Robolectric.buildActivity(UseOfferActivity.class, next).setup().get();
        Host.idle();
        assertEquals("COFFEE1", ((TextView) use.findViewById(R.id.offer_code)).getText().toString());
        assertNotNull(((ImageView) use.findViewById(R.id.barcode_image)).getDrawable());
        use.findViewById(R.id.done_button).performClick();
        assertTrue(use.isFinishing());
    }

    @Test
    public void messageDetailShowsTheMessageAndMarksItRead() throws Exception {
        String userId = signInNewUser();
        FragmentHostActivity inbox = openInbox();
        ListView list = (ListView) inbox.findViewById(R.id.appContentList);
        int welcome = titles(list).indexOf("Welcome");
        // Clicking the Welcome entry starts the message detail, which is built from the recorded
        // intent.
        list.performItemClick(list.getChildAt(welcome), welcome, 0);

        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, next).setup().get();
        Host.idle();

        // The body is read from R.id.message_duration, and opening the detail is enough to mark
        // the copy READ.
        assertEquals("Order ahead, collect points and find your offers here.",
                ((TextView) activity.findViewById(R.id.message_duration)).getText().toString());
        assertEquals("READ", status(userId, "msg-welcome"));
    }

    @Test
    public void swipeDeleteRemovesAMessageFromTheInbox() throws Exception {
        String userId = signInNewUser();
        FragmentHostActivity inbox = openInbox();
        ListView list = (ListView) inbox.findViewById(R.id.appContentList);
        int hours = titles(list).indexOf("Holiday Hours");

        // Uses a row built by getView with a null convertView; its delete button runs the delete
        // without any swipe gesture, and the adapter then drops the message, 8 entries down to 7.
        list.getAdapter().getView(hours, null, list).findViewById(R.id.message_block_swipe_to_delete_button).performClick();
        Host.idle();

        assertEquals("DELETED", status(userId, "msg-hours"));
        assertFalse(titles(list).contains("Holiday Hours"));
        assertEquals(7, titles(list).size());
    }

    @Test
    public void takingASurveySubmitsTheAnswers() throws Exception {
        String userId = signInNewUser();
        FragmentHostActivity inbox = openInbox();
        ListView list = (ListView) inbox.findViewById(R.id.appContentList);
        int survey = titles(list).indexOf("How Was Your Visit?");
        list.performItemClick(list.getChildAt(survey), survey, 0);
        Host.idle();

        Intent next = shadowOf(inbox).getNextStartedActivity();
        assertEquals(SurveyPageActivity.class.getName(), next.getComponent().getClassName());
        // The survey screen is built from the intent the inbox recorded.
        SurveyPageActivity activity = Robolectric.buildActivity(SurveyPageActivity.class, next).setup().get();
        Host.idle();
        ListView questions = (ListView) activity.findViewById(R.id.lv_survey_question_list);
        // Below the header: the rating (3 stars by default), then "Would you come again?".
        RadioGroup again = questions.getAdapter().getView(2, null, questions).findViewById(R.id.radioGroup);
        ((RadioButton) again.getChildAt(0)).performClick();
        // Submits with the default rating and the first choice of the second question.
        activity.findViewById(R.id.submit_survey_button).performClick();
        Host.idle();

        List<String> answers = new ArrayList<>();
        // Submissions are filtered by this user's id because every test's users submit to the same
        // backend state.
        for (ObjectNode submission : ContentRoutes.surveyAnswers(Host.backend().state())) {
            if (submission.path("userId").asText().equals(userId)) {
                // Each answer is flattened to questionId=choiceIds, where choiceIds prints as a
                // JSON array, for example q-again=["yes"].
                submission.path("answers").forEach(a -> answers.add(a.path("questionId").asText() + "=" + a.path("choiceIds")));
            }
        }
        // Sorted so the check does not depend on the order in which answers were stored.
        Collections.sort(answers);
        assertEquals("[q-again=[\"yes\"], q-rating=[\"r3\"]]", answers.toString());

        // A dialog follows the submit; OK deletes the survey from the inbox and ends the survey
        // screen with RESULT_OK.
        clickDialogButton(R.id.custom_dialog_button_ok);
        assertEquals("DELETED", status(userId, "msg-survey"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void checkInCodeShowsWhatItUnlocks() throws Exception {
        String userId = signInNewUser();
        Intent intent = new Intent().putExtra("bottom_tab_navigation_fragment", "CheckInFragment");
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        Host.idle();

        ((EditText) activity.findViewById(R.id.checkin_code_edittext)).setText("store100");
        activity.findViewById(R.id.done_button).performClick();
        Host.idle();

        ListView list = (ListView) activity.findViewById(R.id.CheckInResultList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each title is read from a freshly rendered row's message_title view.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message_title)).getText().toString());
        }
        // Sorted so the check ignores list order; unlocking also gives this user a NEW copy of the
        // check-in offer.
        Collections.sort(titles);
        assertEquals(Arrays.asList("Check-In Cookie", "You Checked In"), titles);
        assertEquals("NEW", status(userId, "offer-checkin"));
    }

    @Test
    public void sharingAMessageOnFacebookUnlocksContent() throws Exception {
        String userId = signInNewUser();
        openInbox();
        // The detail is opened with only the per-user message id.
        Intent intent = new Intent().putExtra("distributed_message_id",
                ContentRoutes.distributed(Host.backend().state(), userId, "msg-welcome").path("distributedMessageId").asText());
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        Host.idle();
        // The permissions are granted after setup and before the share button is pressed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.findViewById(R.id.message_detail_share_button).performClick();
        // The first button of the vertical share dialog picks Facebook.
        clickDialogButton(R.id.custom_dialog_vertical_layout_button_one);

        // Facebook's share screen opens; it answers that the post was made.
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), share.intent.getComponent().getClassName());
        Bundle posted = new Bundle();
        posted.putString("post_id", "10001");
        // NativeProtocol builds the result intent Facebook's screen returns, carrying the post_id
        // bundle, and receiveResult hands it to the detail's onActivityResult.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share.intent, posted, null));
        Host.idle();

        // A successful post unlocks content: the detail starts the check-in result screen, and the
        // user gets a NEW copy of offer-share.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckInResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NEW", status(userId, "offer-share"));
        ActivityController<CheckInResultActivity> unlocked = Robolectric.buildActivity(CheckInResultActivity.class, next).setup();
        Host.idle();
        // Turning the device recreates the screen, which still lists what was unlocked.
        unlocked.recreate();
        // After recreate, the controller's get() returns the new activity instance, so the list is
        // looked up again on it.
        ListView list = (ListView) unlocked.get().findViewById(R.id.CheckInResultList);
        // Exactly one unlocked item survives the recreation.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Thanks For Sharing", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message_title)).getText().toString());
    }
}
