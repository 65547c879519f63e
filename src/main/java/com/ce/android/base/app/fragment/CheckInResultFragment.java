/*
 * Shows the messages and offers returned for a check-in code and lets the user open, delete or
 * answer them. The code arrives in the fragment arguments. onResume either sends the check-in
 * request at once or binds the content service and lets the connection listener send it, and the
 * success callback stores the results in the application's shared message and offer lists. Swipe
 * deletes and survey lookups follow the same pattern: they run now if their service is connected,
 * otherwise they bind it and resume from onServiceConnected using the pending ID fields. The
 * progress dialog, the retry flags and the shared lists are state common to all these paths, and
 * each list change rebuilds the adapter from the shared lists.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.CheckInResultArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.appcontent.ActivityBasedContentRequest;
import com.ce.sdk.domain.appcontent.ActivityBasedContentResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.ActivityBasedContentListener;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SurveyRetrieveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own listener for content results, swipe-to-delete taps and list item clicks,
 * so those callbacks arrive on the methods below. onResume must run before any of them, since it
 * sets appContext, thisActivity and the adapter they use.
 */
public class CheckInResultFragment extends BaseFragment implements ActivityBasedContentListener, SwipeToDeleteListener, AdapterView.OnItemClickListener {

    private static final String TAG = CheckInResultFragment.class.getSimpleName();

    /**
     * Host activity captured in onResume; used as the context for the progress dialog and for
     * adapters built after results arrive.
     */
    Activity thisActivity;
    private TextView noResultNotificationTextView;
    private LinearLayout progressView;
    private ListView resultView;
    /**
     * Replaced rather than updated whenever the lists change, so the positions passed to the click
     * and swipe callbacks index the adapter built last.
     */
    private CheckInResultArrayAdaptor adapter;
    /**
     * Code read from the arguments. While it is non-null, onResume and a reconnect of the content
     * service both send the check-in, and a successful non-empty response sets it back to null so
     * neither repeats it.
     */
    private String checkInCode = null;
    /**
     * Non-null while a dialog made by showProgressDialog is held; no second dialog is created
     * while this is set.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Application instance holding the current message and offer lists shared with other screens;
     * assigned in onResume.
     */
    private IncentivioAplication appContext;
    /**
     * True when the arguments say the user came from checkout. It changes the title, drops
     * messages from the results and opens a lone offer directly.
     */
    private boolean isComingFromCheckoutPage = false;

    /**
     * Local broadcast action; receiving it makes this fragment finish its host activity.
     */
    public static final String BROADCAST_ACTION_PROMO_CODE_ACTIONS =
            "com.ce.android.base.app.fragment.CheckInResultFragment.promo_code_actions";



    //Services
    private ActivityBasedContentService activityBasedContentService = null;
    /**
     * This and the two fields below are taken from ServiceConnectionsHolder when their service
     * connects and set to null when it disconnects; each use checks for null first.
     */
    private DistributedMessageService distributedMessageService = null;
    private GetSurveyQuestionService surveyQuestionService = null;
    private DistributedOfferService distributedOfferService = null;

    //State control variables
    private boolean isCheckInListInProgress = false;
    /**
     * These flags tell the Retry button of the alert dialog which request to send again. They are
     * set when a request is sent or was blocked by no network, kept through an error callback, and
     * cleared after success or a thrown exception.
     */
    private boolean isMessageDeleteInProgress = false;
    private boolean isOfferDeleteInProgress = false;
    /**
     * Distributed message ID awaiting deletion. It survives a service bind so onServiceConnected
     * can finish the delete, and it is cleared after a successful delete.
     */
    private String messageIDToBeDeleted = null;
    /**
     * Plays the same role as messageIDToBeDeleted, for a distributed offer.
     */
    private String offerIDToBeDeleted = null;

    /**
     * These fields copy a survey message when it is tapped, because the survey arrives later in a
     * callback and openSurveyActivity reads them then.
     */
    private String selectedSurveyID = null;
    private String selectedShortDescription = null;
    private String selectedLongDescription = null;
    private String selectedMessageTitle = null;
    private String selectedMessageId = null;
    private String selectedMessageStatus = null;

    //Listeners
    /**
     * The listener implementation for CustomAlertDialog callback
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        // Dialogs of type CUSTOM_ERROR are ignored here. For other types, Retry resends whichever
        // operation is flagged and Dismiss signs the user out.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType type) {
            if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (event) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        // Only one branch runs even if several flags are set: check-in is tested
                        // first, then message delete, then offer delete.
                        if (isCheckInListInProgress) {
                            checkIn(checkInCode);
                        } else if (isMessageDeleteInProgress) {
                            if (messageIDToBeDeleted != null) {
                                deleteMessage(messageIDToBeDeleted);
                            }
                        } else if (isOfferDeleteInProgress) {
                            if (offerIDToBeDeleted != null) {
                                deleteOffer(offerIDToBeDeleted);
                            }
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Dismissing any non-custom error dialog, including the no-internet one,
                        // forces a sign-out through CommonUtils.
                        CommonUtils.forceSignOut(getActivity());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The callback implementation for delete message service
     */
    private int messagePositionToDelete = -1;
    /**
     * Both position fields default to -1, which the success callbacks read as nothing to remove.
     * This one holds an index into the shared offer list, while the message one holds the adapter
     * position.
     */
    private int offerPositionToDelete = -1;
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {
        // On success the dialog is closed, the entry is removed from the shared message list, the
        // adapter is rebuilt and, when both lists are now empty, the no-result text is shown.
        @Override
        public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {
            stopProgressDialog();

            // Only a 200 status code shows the toast; the removal below does not depend on this
            // check.
            if (messageStatusUpdateResponse != null) {
                if (200 == messageStatusUpdateResponse.getStatusCode()) {
                    Log.v(TAG, "Message deleted successfully. MessageID::" + messageIDToBeDeleted);

                    Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_message_deleted_successfully_message), Toast.LENGTH_SHORT).show();
                }
            }

            // The adapter position serves as the message index because messages come before offers
            // in the adapter, which the subtraction of getMessageCount for offers also relies on.
            if (messagePositionToDelete >= 0) {
                List<DistributedMessageResponse> messageResponseList = appContext.getMessageList();
                messageResponseList.remove(messagePositionToDelete);
                appContext.setMessageList(messageResponseList);
            }
            loadContentList();

            // Clearing the flag and ID stops a later Retry or service reconnect from deleting this
            // message again.
            isMessageDeleteInProgress = false;
            messageIDToBeDeleted = null;

            if (appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0) {
                showErrorNotification(getString(R.string.no_check_in_result_message));
            }
        }

        @Override
        public void onDistributedMessageUpdateStatusError(IncentivioException e) {
            // On failure the flag and ID stay set, so Retry in the generic error dialog sends the
            // same delete again.
            stopProgressDialog();

            Log.v(TAG, "Message Update to DELETE failed. \nException Occurred:: " + e.getErrorMessage());

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * The callback implementation for delete offer service
     */
    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener() {
        // Mirrors the message callback but uses offerPositionToDelete, an offer-list index. For
        // example, with 3 messages a swipe at adapter position 4 removes offer index 1.
        @Override
        public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
            stopProgressDialog();

            if (offerStatusUpdateResponse != null) {
                if (200 == offerStatusUpdateResponse.getStatusCode()) {
                    Log.v(TAG, "Offer deleted successfully. OfferID::" + offerIDToBeDeleted);

                    Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_SHORT).show();
                }
            }

            if (offerPositionToDelete >= 0) {
                List<DistributedOfferResponse> offerList = appContext.getOfferList();
                offerList.remove(offerPositionToDelete);
                appContext.setOfferList(offerList);
            }
            loadContentList();

            // Clearing the flag and ID stops a later Retry or reconnect from deleting this offer
            // again.
            isOfferDeleteInProgress = false;
            offerIDToBeDeleted = null;

            if (appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0) {
                showErrorNotification(getString(R.string.no_check_in_result_message));
            }
        }

        @Override
        public void onDistributedOfferUpdateStatusError(IncentivioException e) {
            // The flag and ID stay set here too, so Retry resends the offer delete.
            stopProgressDialog();

            Log.v(TAG, "Offer Update to DELETE failed. \nException Occurred:: " + e.getErrorMessage());

            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * The listener implementation for service connection changes.
     * Service types: 9 activity based content, 8 distributed message,
     * 10 distributed offer, 19 survey question.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
        // Each connected service gets its listener attached before any pending work is resumed, so
        // the response to the resent request reaches this fragment.
        @Override
        public void onServiceConnected(int serviceType) {

            if (serviceType == 9) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(CheckInResultFragment.this);
                    // A non-null code means the check-in is still pending, which is the case when
                    // onResume had to bind instead of calling checkIn.
                    if (checkInCode != null) {
                        checkIn(checkInCode);
                    }
                }
            } else if (serviceType == 8) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    // A non-null ID here is the delete queued by onSwipeToDeleteItemClicked when
                    // it had to bind the message service.
                    if (messageIDToBeDeleted != null) {
                        deleteMessage(messageIDToBeDeleted);
                    }
                }
            } else if (serviceType == 10) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();

                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    // A non-null ID is an offer delete queued while the offer service was being
                    // bound.
                    if (offerIDToBeDeleted != null) {
                        deleteOffer(offerIDToBeDeleted);
                    }
                }
            } else if (serviceType == 19) {
                surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();

                if(surveyQuestionService != null) {
                    surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                    // This is reached after callSurveyService had to bind. It re-enters
                    // callSurveyService, which now finds the service connected and sends the
                    // request. A null survey id sends nothing.
                    callSurveyService(selectedSurveyID);
                } else {
                    // If the survey service is still unavailable, the dialog opened by
                    // callSurveyService is closed so the screen is not left blocked.
                    stopProgressDialog();
                }
            }
        }

        // Disconnects drop the cached message, offer and survey services so they are fetched again
        // on the next connect; the content service is only logged.
        @Override
        public void onServiceDisconnected(int serviceType) {

            if (serviceType == 9) {
                Log.v(TAG, "Activity based content Service Disconnected.");
            } else if (serviceType == 8) {
                distributedMessageService = null;
            } else if (serviceType == 10) {
                distributedOfferService = null;
            } else if(serviceType == 19){
                surveyQuestionService = null;
            }
        }
    };

    private BroadcastReceiver promoCodeActionsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case; finishing the host activity closes this screen
            // with it.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(BROADCAST_ACTION_PROMO_CODE_ACTIONS)) {

                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // fragment's whole lifetime, not just while it is visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(promoCodeActionsBroadcastReceiver,
                new IntentFilter(BROADCAST_ACTION_PROMO_CODE_ACTIONS));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a "checkInCode" key, an alert is shown and checkInCode stays null, so onResume
        // sends no request. With no arguments at all, neither the flag nor the code is read.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey("is_coming_from_checkout")) {
                isComingFromCheckoutPage = extras.getBoolean("is_coming_from_checkout", false);
            }
            if (extras.containsKey("checkInCode")) {
                checkInCode = extras.getString("checkInCode");
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("Invalid data found");
                // The OK button only closes the alert.
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        }

        // The title follows the checkout flag. It is set through the host's own method when the
        // host is a FragmentHostActivity, and otherwise on the platform action bar if one exists.
        if (getActivity() != null) {
            if (getActivity() instanceof FragmentHostActivity) {
                if (isComingFromCheckoutPage) {
                    ((FragmentHostActivity) getActivity()).setActionBarTitle(getString(R.string.content_promo_offers));
                } else {
                    ((FragmentHostActivity) getActivity()).setActionBarTitle(getString(R.string.content));
                }
            } else if (getActivity().getActionBar() != null) {
                if (isComingFromCheckoutPage) {
                    getActivity().getActionBar().setTitle(R.string.content_promo_offers);
                } else {
                    getActivity().getActionBar().setTitle(R.string.content);
                }
            }
        }

        View view;
        // The CARD app theme, matched ignoring case, selects a separate layout; both layouts must
        // provide the three views looked up below.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.check_in_result_card, container, false);
        } else {
            view = inflater.inflate(R.layout.check_in_result, container, false);
        }

        noResultNotificationTextView = view.findViewById(R.id.noResultNotification);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), noResultNotificationTextView, TextViewUtils.TextViewTypes.LABELS);
        resultView = (ListView) view.findViewById(R.id.CheckInResultList);
        progressView = (LinearLayout) view.findViewById(R.id.loading_layout);

        //Listen for service connection changes
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        // The connection listener registered above is in place before onResume can bind a service,
        // so a bind started there reports back to this fragment.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // appContext and thisActivity are refreshed on each resume.
        appContext = IncentivioAplication.getIncentivioAplicationInstance();
        thisActivity = getActivity();

        // The first adapter shows whatever the shared lists hold at this point, before any new
        // request completes.
        adapter = new CheckInResultArrayAdaptor(appContext.getApplicationContext(), appContext.getMessageList(), appContext.getOfferList());
        adapter.setSwipeToDeleteListener(this);
        resultView.setAdapter(adapter);
        resultView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();

        // The check-in is sent directly when the content service is connected; otherwise the
        // bind's onServiceConnected callback sends it.
        if (checkInCode != null) {
            if (ServiceConnectionsHolder.getInstance().isActivityBasedContentServiceConnected()) {
                activityBasedContentService = ServiceConnectionsHolder.getInstance().getActivityBasedContentService();
                if (activityBasedContentService != null) {
                    activityBasedContentService.setActivityBasedContentListener(this);
                    checkIn(checkInCode);
                }
            } else {
                appContext.bindService(9);
                Log.d(TAG, "################# bind check in ");
            }
        } else {
            // Without a pending code there is no request to wait for, so any leftover progress
            // dialog is closed.
            stopProgressDialog();

            if (appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0) {

            }
        }
    }

    @Override
    public void onPause() {
        // Location updates stop whenever the fragment pauses; checkIn only reads the last known
        // location.
        LocationUtil.getInstance().stopLocationUpdates();
        super.onPause();
    }

    /**
     * The request asks for content of kind "check-in" with a one-element list holding the code,
     * and is tagged with language, position and current time. If the service is null, nothing is
     * sent and no flag changes.
     */
    private void checkIn(String checkInCode) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (activityBasedContentService != null) {
                    ArrayList<String> contensList = new ArrayList<>();
                    contensList.add(checkInCode);
                    HashMap<String, ArrayList<String>> contentUrlMap = new HashMap<>();
                    contentUrlMap.put("check-in", contensList);

                    // Without a last known location, the application's default location supplies
                    // the coordinates.
                    Location selectedLocation = LocationUtil.getInstance().getLastKnownLocation();
                    if(selectedLocation == null){
                        selectedLocation = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
                    }

                    ActivityBasedContentRequest activityBasedContentRequest = new ActivityBasedContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), String.valueOf(selectedLocation.getLatitude()), String.valueOf(selectedLocation.getLongitude()),
                            CommonUtils.getCurrentDateTime(), contentUrlMap);
                    activityBasedContentService.getActivityBasedContents(activityBasedContentRequest);

                    // The dialog and flag are set only once the request call returned without an
                    // exception.
                    showProgressDialog();
                    isCheckInListInProgress = true;
                }

            } catch (IncentivioException e) {
                e.printStackTrace();
                isCheckInListInProgress = false;
                stopProgressDialog();
            }
        } else {
            // With no network a no-internet dialog is shown and the flag is set, so its Retry
            // calls checkIn again with the stored code.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isCheckInListInProgress = true;
        }
    }

    /**
     * Shows a non-cancelable, untitled dialog on thisActivity, so onResume must have run. While
     * one is held, nothing new is created.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Only a dialog that is showing is dismissed and released.
     */
    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Puts the text in the notification view and makes it visible; callers hide the list
     * themselves when needed.
     */
    private void showErrorNotification(String errorMessage) {
        noResultNotificationTextView.setText(errorMessage);
        noResultNotificationTextView.setVisibility(View.VISIBLE);
    }


    /**
     * The shared message and offer lists are set to null here, so they hold these results only
     * while this fragment exists. Only the content service is unbound; message, offer and survey
     * bindings are left as they are.
     */
    @Override
    public void onDestroy() {
        appContext.setMessageList(null);
        appContext.setOfferList(null);

        appContext.unbindService(9);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(promoCodeActionsBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * The progress dialog is closed first, whatever the outcome.
     */
    @Override
    public void onActivityBasedContentServiceSuccess(ActivityBasedContentResponse activityBasedContentResponse) {
        stopProgressDialog();

        Log.d(TAG, "Check in result success");

        Log.d(TAG, "Check in result:: Messages:: " + activityBasedContentResponse.getMessageList().getMessages() + " :: Offers:: " + activityBasedContentResponse.getOfferList().getOffers());

        // A response counts as empty only when both the message list and the offer list are null
        // or have no entries.
        if ((activityBasedContentResponse.getMessageList().getMessages() == null || activityBasedContentResponse.getMessageList().getMessages().size() == 0) &&
                (activityBasedContentResponse.getOfferList().getOffers() == null || activityBasedContentResponse.getOfferList().getOffers().size() == 0)) {
            showErrorNotification(getString(R.string.no_check_in_result_message));

            resultView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            Log.d(TAG, "No offers or messages for your checkin code");

        } else {
            List<DistributedMessageResponse> messages = null;
            List<DistributedOfferResponse> offers = null;
            if (activityBasedContentResponse.getMessageList() != null && activityBasedContentResponse.getMessageList().getMessages() != null) {
                messages = activityBasedContentResponse.getMessageList().getMessages();
            }

            if (activityBasedContentResponse.getOfferList() != null && activityBasedContentResponse.getOfferList().getOffers() != null) {
                offers = activityBasedContentResponse.getOfferList().getOffers();
            }

            // In checkout mode, messages are cleared after the emptiness check, so only offers are
            // shown. The same cleared list object is then stored in the shared state.
            if (isComingFromCheckoutPage && messages != null) {
                messages.clear();
            }

            appContext.setMessageList(messages);
            appContext.setOfferList(offers);

            adapter = new CheckInResultArrayAdaptor(thisActivity, messages, offers);
            adapter.setSwipeToDeleteListener(this);
            resultView.setAdapter(adapter);
            resultView.setOnItemClickListener(this);
            progressView.setVisibility(View.GONE);
            noResultNotificationTextView.setVisibility(View.GONE);
            // Clearing the code stops a later resume or reconnect of the content service from
            // sending the check-in again.
            checkInCode = null;


            // Example: from checkout with one offer and two messages, the messages were cleared
            // above, so the single offer opens directly and this activity finishes. With two
            // offers, the list stays on screen.
            if ((isComingFromCheckoutPage) && (offers != null && offers.size() == 1) && (messages == null || messages.isEmpty())) {
                //open offer details only for single offer
                DistributedOfferResponse individualOffer = appContext.getOfferList().get(0);

                Intent offerDetailIntent = new Intent(getActivity(), OfferDetailActivity.class);
                offerDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                offerDetailIntent.putExtra("OfferID", individualOffer.getOfferId());
                offerDetailIntent.putExtra("is_coming_from_checkout", isComingFromCheckoutPage);
                offerDetailIntent.putExtra("distributed_offer_id", individualOffer.getDistributedOfferId());
                offerDetailIntent.putExtra("is_saved_offer", false);
                offerDetailIntent.putExtra("is_expired_offer", false);
                offerDetailIntent.putExtra("from_checkin_result", true);
                // An offer the adapter reports as expired is sent with status "EXPIRED"; otherwise
                // its own status is passed through.
                String offerStatus = adapter.isOfferExpired(individualOffer)? "EXPIRED": individualOffer.getStatus();
                offerDetailIntent.putExtra("offer_status", offerStatus);
                // Position 0 is the index of the only offer in the shared offer list.
                offerDetailIntent.putExtra("checkin.result.position", 0);
                getActivity().startActivity(offerDetailIntent);
                getActivity().finish();
            }
        }
        // The flag is cleared on both the empty and the non-empty outcome, so Retry no longer
        // resends the check-in.
        isCheckInListInProgress = false;
    }

    /**
     * The progress view is hidden and the no-result text shown before choosing between sign-in and
     * the retry dialog.
     */
    @Override
    public void onActivityBasedContentServiceError(IncentivioException e) {
        stopProgressDialog();
        showErrorNotification(getString(R.string.no_check_in_result_message));
        Log.d(TAG, "Check in result loading failed");
        progressView.setVisibility(View.GONE);

        // Token or authorization errors send the user to sign-in instead of showing the generic
        // retry dialog.
        if ("invalid_token".equalsIgnoreCase(e.getErrorDescription()) ||
                "unauthorized".equalsIgnoreCase(e.getErrorDescription())) {
            // Without a status listener, an authorization error leads to nothing further: no
            // sign-in and no dialog.
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * The object argument is not used; the item is looked up again by position in the current
     * adapter. Messages and offers are deleted at once when their service is connected; otherwise
     * the service is bound and the ID is left for onServiceConnected.
     */
    @Override
    public void onSwipeToDeleteItemClicked(Object object, int position) {

        Object resultObject = adapter.getItem(position);
        if (resultObject != null && resultObject instanceof DistributedMessageResponse) {
            DistributedMessageResponse distributedMessageResponse = (DistributedMessageResponse) resultObject;

            // For a message, the adapter position is kept as its message-list index.
            messagePositionToDelete = position;

            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);

                    messageIDToBeDeleted = distributedMessageResponse.getDistributedMessageId();
                    deleteMessage(messageIDToBeDeleted);
                }
            } else {
                // The ID is kept so that onServiceConnected can send the delete once the message
                // service connects.
                IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
                messageIDToBeDeleted = distributedMessageResponse.getDistributedMessageId();
            }
        } else if (resultObject != null && resultObject instanceof DistributedOfferResponse) {
            DistributedOfferResponse distributedOfferResponse = (DistributedOfferResponse) resultObject;

            // Offers follow messages in the adapter, so the offer index is the position minus the
            // message count. With 2 messages, position 3 gives offer index 1.
            offerPositionToDelete = position - adapter.getMessageCount();

            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();

                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);

                    offerIDToBeDeleted = distributedOfferResponse.getDistributedOfferId();
                    deleteOffer(offerIDToBeDeleted);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(10);
                offerIDToBeDeleted = distributedOfferResponse.getDistributedOfferId();
            }

        }
    }

    /**
     * Survey messages fetch the survey first and open it from the callback; other messages and all
     * offers open their detail screens straight away.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.v(TAG, "ItemClicked at position:" + position);

        Object itemObject = adapter.getItem(position);
        if (itemObject != null && itemObject instanceof DistributedMessageResponse) {
            DistributedMessageResponse distributedMessageResponse = (DistributedMessageResponse) itemObject;

            // The message type is compared with "SURVEY" ignoring case.
            if (distributedMessageResponse.getMessageType().equalsIgnoreCase("SURVEY")) {
                // The tapped message is copied field by field because the survey callback runs
                // later and openSurveyActivity reads these fields.
                selectedSurveyID = distributedMessageResponse.getSurveyId();
                selectedShortDescription = distributedMessageResponse.getShortDescription();
                selectedLongDescription = distributedMessageResponse.getLongDescription();
                selectedMessageTitle = distributedMessageResponse.getTitle();
                selectedMessageId = distributedMessageResponse.getDistributedMessageId();
                selectedMessageStatus = distributedMessageResponse.getStatus();

                callSurveyService(selectedSurveyID);
            } else {
                Intent messageDetailIntent = new Intent(getActivity(), MessageDetailActivity.class);
                messageDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                messageDetailIntent.putExtra("MessageID", distributedMessageResponse.getMessageId());
                messageDetailIntent.putExtra("distributed_message_id", distributedMessageResponse.getDistributedMessageId());
                messageDetailIntent.putExtra("from_checkin_result", true);
                // Messages receive the raw adapter position, which equals their message-list index
                // since messages come first.
                messageDetailIntent.putExtra("checkin.result.position", position);
                getActivity().startActivity(messageDetailIntent);
            }
        } else if (itemObject != null && itemObject instanceof DistributedOfferResponse) {
            DistributedOfferResponse distributedOfferResponse = (DistributedOfferResponse) itemObject;

            Intent offerDetailIntent = new Intent(getActivity(), OfferDetailActivity.class);
            offerDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            offerDetailIntent.putExtra("OfferID", distributedOfferResponse.getOfferId());
            offerDetailIntent.putExtra("is_coming_from_checkout", isComingFromCheckoutPage);
            offerDetailIntent.putExtra("distributed_offer_id", distributedOfferResponse.getDistributedOfferId());
            offerDetailIntent.putExtra("is_saved_offer", false);
            offerDetailIntent.putExtra("is_expired_offer", false);
            offerDetailIntent.putExtra("from_checkin_result", true);
            String offerStatus = adapter.isOfferExpired(distributedOfferResponse)? "EXPIRED": distributedOfferResponse.getStatus();
            offerDetailIntent.putExtra("offer_status", offerStatus);
            //position should be the offer position in list
            int offerPosition = position - adapter.getMessageCount();
            offerDetailIntent.putExtra("checkin.result.position", offerPosition);
            getActivity().startActivity(offerDetailIntent);
        }
    }

    /**
     * Requests status "DELETED" for a distributed offer. Progress and flag are set only after the
     * call returns without an exception, and nothing happens while the offer service is null.
     */
    private void deleteOffer(String offerID) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            DistributedOfferStatusUpdateRequest distributedOfferUpdateStatusRequest = new DistributedOfferStatusUpdateRequest(offerID, "DELETED");
            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(distributedOfferUpdateStatusRequest);

                    showProgressDialog();

                    isOfferDeleteInProgress = true;
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();

                isOfferDeleteInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            // With no network the flag is set so that Retry in the dialog calls deleteOffer again.
            isOfferDeleteInProgress = true;
        }
    }

    /**
     * Message counterpart of deleteOffer, with the same flag rules. The ID is not cleared on
     * failure, so Retry and onServiceConnected can reuse it.
     */
    private void deleteMessage(String messageID) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(messageID, "DELETED");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);

                    showProgressDialog();

                    isMessageDeleteInProgress = true;
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();

                isMessageDeleteInProgress = false;
            }
        } else {
            // Keeping the flag set with the stored ID lets Retry in the no-internet dialog send
            // this delete again.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isMessageDeleteInProgress = true;
        }
    }

    /**
     * Builds a new adapter from the shared lists and attaches it with both listeners; a null list
     * is logged as size 0.
     */
    private void loadContentList() {
        List<DistributedMessageResponse> messages = appContext.getMessageList();
        List<DistributedOfferResponse> offers = appContext.getOfferList();
        Log.d(TAG, "Messages : [" + (messages != null ? messages.size() : 0) + "] and Offers [" + (offers != null ? offers.size() : 0) + "]  available for your check-in code");
        adapter = new CheckInResultArrayAdaptor(thisActivity, messages, offers);
        adapter.setSwipeToDeleteListener(this);
        resultView.setAdapter(adapter);
        resultView.setOnItemClickListener(this);
    }

    /**
     * A local "refresh_request" broadcast is sent whenever the view is destroyed, for any
     * receivers registered for that action.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Intent intent = new Intent().setAction("refresh_request");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * A null survey ID returns before any dialog is shown. If the survey service is connected the
     * request goes out now; otherwise the service is bound and the connect callback re-enters this
     * method with selectedSurveyID.
     */
    private void callSurveyService(String surveyId) {
        if (surveyId == null) {
            return;
        }
        showProgressDialog();
        if (ServiceConnectionsHolder.getInstance().isGetSurveyQuestionServiceConnected()) {
            surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();

            if (surveyQuestionService != null && surveyId != null) {
                surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                surveyQuestionService.retrieveSurvey(surveyId, getLanguageCode());
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(19);
        }
    }

    /**
     * Returns the device language only when the brand lists it, compared ignoring case; otherwise
     * it returns "EN". Example: device "fr" with brand codes "en" and "fr" gives "fr", while
     * device "de" gives "EN".
     */
    private String getLanguageCode() {
        Configuration currentConfig = getActivity().getResources().getConfiguration();
        Locale currentSystemLocale;
        // Android N and later expose a locale list, whose first entry is used; earlier versions
        // read the single locale field.
        currentSystemLocale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? getSystemLocale(currentConfig): getSystemLocaleLegacy(currentConfig);
        String currentLanguageCode = currentSystemLocale.getLanguage();
        String[] configuredLanguageCode = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLanguageCode();
        for (String langIndex: configuredLanguageCode) {
            if (langIndex.equalsIgnoreCase(currentLanguageCode)) {
                return currentLanguageCode;
            }
        }
        return "EN";
    }

    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    /**
     * First entry of the configuration's locale list, which needs Android N or later.
     */
    public static Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }

    /**
     * Both callbacks close the dialog from callSurveyService. On error, the generic dialog's Retry
     * only resends a flagged check-in or delete, not the survey.
     */
    SurveyRetrieveListener surveyRetrieveListener = new SurveyRetrieveListener() {
        @Override
        public void onSurveyRequestServiceSuccess(SurveyResponse surveyResponse) {
            stopProgressDialog();
            openSurveyActivity(surveyResponse, selectedShortDescription, selectedLongDescription);
        }

        @Override
        public void onSurveyRequestServiceError(IncentivioException e) {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Passes the survey and the saved message fields; the 1024 request code is what
     * onActivityResult matches.
     */
    private void openSurveyActivity(SurveyResponse surveyResponse, String shortDescription, String longDescription) {
        Intent mIntent = new Intent(getActivity(), SurveyPageActivity.class);
        mIntent.putExtra("survey_response_data", surveyResponse);
        mIntent.putExtra("survey_short_description", shortDescription);
        mIntent.putExtra("survey_long_description", longDescription);
        mIntent.putExtra("survey_id", selectedSurveyID);
        mIntent.putExtra("survey_title", selectedMessageTitle);
        mIntent.putExtra("message_id", selectedMessageId);
        mIntent.putExtra("message_status", selectedMessageStatus);
        startActivityForResult(mIntent, 1024);
    }

    /**
     * On RESULT_OK with a survey ID, every message for that survey, compared ignoring case, is
     * removed from the shared list and the adapter is rebuilt; other results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1024) {
            if (resultCode ==  Activity.RESULT_OK) {
                String surveyId = data.getStringExtra("survey_id");
                if (surveyId != null) {
                    List<DistributedMessageResponse> messages = appContext.getMessageList();
                    // The list is walked from the end, so a removal never shifts an entry that
                    // is still to be checked.
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        if (surveyId.equalsIgnoreCase(messages.get(i).getSurveyId())) {
                            messages.remove(i);
                        }
                    }
                    loadContentList();
                }
            }
        }
    }
}
