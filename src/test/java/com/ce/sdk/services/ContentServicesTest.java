package com.ce.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageListener;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveyRetrieveListener;
import com.ce.sdk.services.survey.SurveySubmitListener;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;
import backend.ContentRoutes;
import backend.State;

/**
 * The inbox, check-in and survey services through bound services against the backend stand-in,
 * each test as a new user with the seed inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentServicesTest {

    /**
     * The shared backend; the survey test reads what it stored.
     */
    private BackendServer backend;
    private String userId;
    /**
     * Every listener writes here, whether it got a success or an error, so an unexpected failure
     * shows up as a type mismatch in last.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void signIn() {
        // A new user gets the seed inbox, so offer statuses start the same in every test whatever
        // earlier tests saved.
        backend = Host.backend();
        State.User user = backend.state().addUser(new State.User());
        userId = user.userId;
        SDKContext sdk = SDKContext.getContextInstance();
        sdk.setBaseUrl(backend.url());
        sdk.setClientId("client-1");
        sdk.setAccountID(userId);
        // Requests are authorised as this user because the token comes from the same backend state
        // that holds the user.
        sdk.setAccessToken(backend.state().issueToken(userId));
    }

    /**
     * Runs queued work, then requires exactly one result and removes it, so the next call starts
     * with an empty list. If an exception arrived where a response was expected, or the reverse,
     * the cast throws ClassCastException.
     */
    private <T> T last(Class<T> type) {
        Host.idle();
        assertEquals(1, results.size());
        return type.cast(results.remove(0));
    }

    /**
     * Keeps the distributed-offer ids whose status string matches exactly, in response order.
     */
    private List<String> offerIds(AppOffersResponse response, String status) {
        List<String> ids = new ArrayList<>();
        for (OfferDetailBrief offer : response.getOffers()) {
            if (offer.getStatus().equals(status)) {
                ids.add(offer.getDistributedOfferId());
            }
        }
        return ids;
    }

    /**
     * Asks for page 1 with up to 50 offers, in English, and waits for the single response.
     */
    private AppOffersResponse inboxOffers(AppContentService service) throws IncentivioException {
        Paging paging = new Paging();
        paging.setCount(50);
        paging.setCurrentPage(1);
        service.getAppOffers(new AppContentRequest("EN", paging), false);
        return last(AppOffersResponse.class);
    }

    @Test
    public void savingAnOfferMovesItFromTheNewToTheSavedOffers() throws IncentivioException {
        AppContentService appContentService = Host.bind(AppContentService.class);
        appContentService.setAppOffersListener(new AppOffersListener() {
            @Override
            public void onAppOffersServiceSuccess(AppOffersResponse response) {
                results.add(response);
            }

            @Override
            public void onAppOffersServiceError(IncentivioException exception) {
                results.add(exception);
            }
        });
        AppOffersResponse before = inboxOffers(appContentService);
        // The first NEW offer is the one saved; this throws if the seed inbox has no NEW offer.
        String offerId = offerIds(before, "NEW").get(0);
        assertTrue(offerIds(before, "SAVED").isEmpty());

        DistributedOfferService offerService = Host.bind(DistributedOfferService.class);
        offerService.setDistributedOfferUpdateStatusListener(new DistributedOfferUpdateStatusListener() {
            @Override
            public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) {
                results.add(response);
            }

            @Override
            public void onDistributedOfferUpdateStatusError(IncentivioException exception) {
                results.add(exception);
            }
        });
        // Both services write to the same results list, which stays unambiguous because each call
        // is followed by last before the next one.
        offerService.updateDistributedOfferStatus(new DistributedOfferStatusUpdateRequest(offerId, "SAVED"));
        assertEquals(200, last(OfferStatusUpdateResponse.class).getStatusCode());

        // A second fetch must show the offer moved: it is gone from NEW and is now the only SAVED
        // one.
        AppOffersResponse after = inboxOffers(appContentService);
        assertFalse(offerIds(after, "NEW").contains(offerId));
        assertEquals(Collections.singletonList(offerId), offerIds(after, "SAVED"));
    }

    /**
     * The request carries a "check-in" event list holding the single code, with a fixed position
     * and time.
     */
    private void checkIn(ActivityBasedContentService service, String code) throws IncentivioException {
        HashMap<String, ArrayList<String>> events = new HashMap<>();
        events.put("check-in", new ArrayList<>(Collections.singletonList(code)));
        service.getActivityBasedContents(new ActivityBasedContentRequest("EN", "42.36", "-71.06",
                "2024-05-01T12:00:00", events));
    }

    @Test
    public void checkInCodeUnlocksItsContentAndAnUnknownCodeIsAnError() throws IncentivioException {
        ActivityBasedContentService service = Host.bind(ActivityBasedContentService.class);
        service.setActivityBasedContentListener(new ActivityBasedContentListener() {
            @Override
            public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse response) {
                results.add(response);
            }

            @Override
            public void onActivityBasedContentServiceError(IncentivioException exception) {
                results.add(exception);
            }
        });
        // "store100" unlocks both an offer and a message, each checked by its first title.
        checkIn(service, "store100");
        ActivityBasedContentResponse unlocked = last(ActivityBasedContentResponse.class);
        assertEquals("Check-In Cookie", unlocked.getOfferList().getOffers().get(0).getTitle());
        assertEquals("You Checked In", unlocked.getMessageList().getMessages().get(0).getTitle());

        // An unknown code comes back through the error callback with numeric code 1004 and the
        // named Incentivio code.
        checkIn(service, "NOPE");
        IncentivioException error = last(IncentivioException.class);
        assertEquals(1004, error.getCode());
        assertEquals("INVALID_CHECK_IN_CODE", error.getIncentivioCode());
    }

    /**
     * Builds an answer that picks exactly one choice for one question.
     */
    private static Answer answer(String questionId, String choiceId) {
        Answer answer = new Answer();
        answer.setQuestionId(questionId);
        answer.setChoiceIds(new ArrayList<>(Collections.singletonList(choiceId)));
        return answer;
    }

    @Test
    public void submittedSurveyAnswersAreStored() {
        GetSurveyQuestionService questions = Host.bind(GetSurveyQuestionService.class);
        questions.setRetrieveMessageListener(new SurveyRetrieveListener() {
            @Override
            public void onSurveyRequestServiceSuccess(SurveyResponse response) {
                results.add(response);
            }

            @Override
            public void onSurveyRequestServiceError(IncentivioException exception) {
                results.add(exception);
            }
        });
        // Fetches the survey in English; its first question must be the rating.
        questions.retrieveSurvey("survey-visit", "EN");
        SurveyResponse survey = last(SurveyResponse.class);
        assertEquals("q-rating", survey.getQuestions().get(0).getQuestionId());

        SubmitSurveyAnswersService submit = Host.bind(SubmitSurveyAnswersService.class);
        submit.setSubmitMessageListener(new SurveySubmitListener() {
            @Override
            public void onSurveySubmitServiceSuccess(SurveySubmitResponse response) {
                results.add(response);
            }

            @Override
            public void onSurveySubmitServiceError(IncentivioException exception) {
                results.add(exception);
            }
        });
        ArrayList<Answer> answers = new ArrayList<>();
        // Answering only the rating is rejected as incomplete, which shows that "q-again" is
        // mandatory.
        answers.add(answer("q-rating", "r4"));
        submit.submitSurvey("survey-visit", answers);
        assertEquals("MANDATORY_QUESTION_NOT_ANSWERED", last(IncentivioException.class).getIncentivioCode());

        // The same list is reused, now holding both answers, so the second submit succeeds.
        answers.add(answer("q-again", "yes"));
        submit.submitSurvey("survey-visit", answers);
        String responseId = last(SurveySubmitResponse.class).getSurveyResponseId();
        ObjectNode stored = null;
        // Finds the stored entry whose surveyResponseId matches the returned id; if several match,
        // the last one is kept.
        for (ObjectNode answer : ContentRoutes.surveyAnswers(backend.state())) {
            if (answer.path("surveyResponseId").asText().equals(responseId)) {
                stored = answer;
            }
        }
        assertNotNull(stored);
        assertEquals(userId, stored.path("userId").asText());
        // The stored first answer keeps its first choice, "r4", which ties the stored record to
        // what was submitted.
        assertEquals("r4", stored.path("answers").path(0).path("choiceIds").path(0).asText());
    }

    @Test
    public void gifImagesComeWithTheirBytes() throws IncentivioException {
        RetrieveGIFImageService service = Host.bind(RetrieveGIFImageService.class);
        // Both requests are queued before a single idle, so their callbacks may arrive in either
        // order.
        for (String key : new String[]{"offer-coffee", "offer-dessert"}) {
            service.getImageData(key, new RetrieveGIFImageListener() {
                @Override
                public void onRetrieveGIFImageSuccess(String imageKey, byte[] imageData) {
                    // Records the key with the first six bytes as text; data shorter than six
                    // bytes would throw here.
                    results.add(imageKey + ":" + new String(imageData, 0, 6));
                }

                @Override
                public void onImageTypeReceived(boolean gif) {
                    results.add(gif);
                }

                @Override
                public void onRetrieveGIFImageError(IncentivioException exception) {
                    results.add(exception);
                }
            });
        }
        Host.idle();
        // Three results are expected in all: a true and a false type flag, plus the coffee success
        // whose bytes start with the GIF signature.
        assertEquals(3, results.size());
        assertTrue(results.contains(true) && results.contains(false));
        assertTrue(results.contains("offer-coffee:GIF89a"));
    }
}
