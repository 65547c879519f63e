/*
 * Lists the distributed messages and offers held in shared lists on the application object, lets
 * the user open each one, and deletes one on swipe. A swipe records the row's list index and
 * distributed ID, then either sends a "DELETED" status update at once or asks the application to
 * bind the service, and onServiceConnected sends the deferred update. The update listeners remove
 * the item from the shared list at the recorded index, rebuild the adapter and clear the pending
 * state. On failure they show an alert whose retry re-sends the same delete. A survey message
 * instead fetches its survey, binding service 19 if needed, and opens the survey screen for result
 * 1024. One progress dialog is shared by these flows.
 */
package com.ce.android.base.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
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
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SurveyRetrieveListener;

import java.util.List;
import java.util.Locale;

/**
 * Serves as both the swipe-to-delete callback and the row click handler for every adapter it
 * builds; adapter rows list all messages first, then all offers.
 */
public class CheckInResultActivity extends Activity implements SwipeToDeleteListener, AdapterView.OnItemClickListener {

    private static final String TAG = CheckInResultActivity.class.getSimpleName();
    LinearLayout progressLinear = null ;
    /**
     * These three are copied from the intent extras in onCreate only when the "cameFrom" key is
     * present.
     */
    String cameFromView = null;
    String postId = null;
    String socialMediaName = null;
    /**
     * Assigned in onResume; the listeners, loadContentList and onDestroy reach the shared message
     * and offer lists through it.
     */
    IncentivioAplication appContext;
    private ListView resultView;
    private TextView noResultNotificationTextView;
    private ProgressBar progressBar = null;
    private ProgressDialog progressDialog = null;
    /**
     * Non-null only when the launch intent carried "checkInCode"; onResume then starts location
     * updates instead of hiding the loading layout.
     */
    private String checkInCode = null;
    private DistributedMessageService distributedMessageService = null;
    private DistributedOfferService distributedOfferService = null;
    /**
     * Tell the alert's retry button which delete to re-run. They are set when a request is sent
     * and also when it was blocked for lack of connection, and cleared on success or when the
     * request throws.
     */
    private boolean isMessageDeleteInProgress = false;
    private boolean isOfferDeleteInProgress = false;
    /**
     * Pending distributed IDs; onServiceConnected sends the delete for whichever is non-null once
     * its service binds.
     */
    private String messageIDToBeDeleted = null;
    private String offerIDToBeDeleted = null;
    /**
     * Indexes into the message list and the offer list respectively, not adapter rows; -1 means
     * none, and the success handlers skip removal when negative.
     */
    private int messagePositionToDelete = -1;
    private int offerPositionToDelete = -1;
    /**
     * Captured on a survey row click so the survey callback, which arrives later, can hand them to
     * the survey screen.
     */
    private String selectedSurveyID = null;
    private String selectedShortDescription = null;
    private String selectedLongDescription = null;
    private String selectedMessageTitle = null;
    private String selectedMessageId = null;
    private String selectedMessageStatus = null;
    private GetSurveyQuestionService surveyQuestionService = null;
    /**
     * Handles the generic-error and no-internet alerts raised in this class; dialogs of type
     * CUSTOM_ERROR are ignored.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent which, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (which) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        // Dismissing any non-custom alert shown with this listener signs the user
                        // out.
                        CommonUtils.forceSignOut(CheckInResultActivity.this);
                        break;

                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");

                        // A pending message delete takes precedence over an offer delete; nothing
                        // is retried if its ID was already cleared.
                        if (isMessageDeleteInProgress) {
                            if (messageIDToBeDeleted != null) {
                                deleteMessage(messageIDToBeDeleted);
                            }
                        } else if (isOfferDeleteInProgress) {
                            if (offerIDToBeDeleted != null) {
                                deleteOffer(offerIDToBeDeleted);
                            }
                        }
                        break;
                }
            }
        }
    };

	/**
	 * Replaced by a new instance in onResume and after every successful delete, so row positions
	 * always match the current shared lists.
	 */
	private CheckInResultArrayAdaptor adapter;
	private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {

		@Override
		public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {
			stopProgressDialog();

			// The toast appears only for status 200, but the item below is removed whatever the
			// status code is.
			if (messageStatusUpdateResponse != null && 200 == messageStatusUpdateResponse.getStatusCode()) {
				Log.v(TAG, "Message deleted successfully. MessageID::" + messageIDToBeDeleted);

                Toast.makeText(IncentivioAplication.getContext(),
                        getString(R.string.toast_message_deleted_successfully_message), Toast.LENGTH_SHORT)
						.show();
			}

			// Because messages come first, the swiped row index is also the message list index:
			// with messages in rows 0 to 2, swiping row 1 removes message 1.
			if (messagePositionToDelete >= 0) {
				List<DistributedMessageResponse> msgList = appContext.getMessageList();
				msgList.remove(messagePositionToDelete);
				appContext.setMessageList(msgList);
			}

            // Rebuilds the adapter from the updated lists so later row positions line up again.
            loadContentList();
			isMessageDeleteInProgress = false;
			messageIDToBeDeleted = null;

			// With both lists now empty, the empty-state note is shown.
			if (appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0) {
				showErrorNotification(getString(R.string.no_offers_result_message));
			}

		}

		@Override
		public void onDistributedMessageUpdateStatusError(IncentivioException incentivioException) {
			stopProgressDialog();

			Log.v(TAG, "Message Update to DELETE failed. \nException Occurred:: " + incentivioException.getErrorMessage());

			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};
	private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener() {

		@Override
		public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
			stopProgressDialog();

			if (offerStatusUpdateResponse != null && 200 == offerStatusUpdateResponse.getStatusCode()) {
				Log.v(TAG, "Offer deleted successfully. OfferID::" + offerIDToBeDeleted);

                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_offer_deleted_successfully_message),
						Toast.LENGTH_SHORT).show();
			}

			// offerPositionToDelete was already reduced by the message count in the swipe handler,
			// so it indexes the offer list directly.
			if (offerPositionToDelete >= 0) {
				List<DistributedOfferResponse> offerList = appContext.getOfferList();
				offerList.remove(offerPositionToDelete);
				appContext.setOfferList(offerList);
			}

            loadContentList();
			isOfferDeleteInProgress = false;
			offerIDToBeDeleted = null;

			if (appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0) {
				showErrorNotification(getString(R.string.no_offers_result_message));
			}

		}

		@Override
		public void onDistributedOfferUpdateStatusError(IncentivioException incentivioException) {
			stopProgressDialog();

			Log.v(TAG, "Offer Update to DELETE failed. \nException Occurred:: " + incentivioException.getErrorMessage());

			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};

	// Service ids: 8 = distributed message, 10 = distributed offer, 19 = survey questions
	private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {

		@Override
		public void onServiceConnected(int service) {
			if (service == 8) {
				distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

				if (distributedMessageService != null) {
					distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);

					if (messageIDToBeDeleted != null) {
						deleteMessage(messageIDToBeDeleted);
					}
				}
			} else if (service == 10) {
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();

				if (distributedOfferService != null) {
					distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);

					if (offerIDToBeDeleted != null) {
						deleteOffer(offerIDToBeDeleted);
					}
				}

			}else if (service == 19) {
                surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
                if (surveyQuestionService != null) {
                    surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                    // Re-enters callSurveyService with the stored survey ID; showProgressDialog
                    // does nothing when a dialog already exists, so no second dialog opens.
                    callSurveyService(selectedSurveyID);
                }else{
                    // The progress dialog opened before the bind is closed when no service
                    // instance is available.
                    stopProgressDialog();
                }
            }
		}

		@Override
		public void onServiceDisconnected(int service) {
			if (service == 8) {
				distributedMessageService = null;
			} else if (service == 10) {
				distributedOfferService = null;
			}
		}
	};

	/**
	 * Opens the progress dialog first, which the survey listener closes. When the service is not
	 * bound, it asks for bind 19 instead, and onServiceConnected calls back into this method.
	 */
	private void callSurveyService(String surveyID) {
       showProgressDialog();
        if (ServiceConnectionsHolder.getInstance().isGetSurveyQuestionServiceConnected()) {
            surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
            if (surveyQuestionService != null && surveyID != null) {
                surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                surveyQuestionService.retrieveSurvey(surveyID,getLanguageCode());
            }
        }else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(19);
        }
    }
    /**
     * Returns the device's primary language code when it equals, ignoring case, one of the brand's
     * codes, else "EN". E.g. locale fr-CA gives "fr": with brand codes {"EN","FR"} the result is
     * "fr" in the device's casing, while with {"EN","ES"} it is "EN".
     */
    private String getLanguageCode(){
        Configuration configuration = getResources().getConfiguration();
        Locale loc;
        // From API N the configuration holds a locale list; below it only the single deprecated
        // locale field exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            loc = getSystemLocale(configuration);
        } else {
            loc = getSystemLocaleLegacy(configuration);
        }
        String curLangCode = loc.getLanguage();
        String[] supportedLang = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLanguageCode();
        for(String language:supportedLang){
            if(language.equalsIgnoreCase(curLangCode)){
                return  curLangCode;
            }
        }
        return  "EN";
    }
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        // Index 0 is the user's top-priority locale; the annotation marks this call as valid only
        // from API N.
        return config.getLocales().get(0);
    }
    /**
     * Both callbacks close the progress dialog; on success the survey screen opens with the fields
     * captured at click time.
     */
    SurveyRetrieveListener surveyRetrieveListener = new SurveyRetrieveListener() {
        @Override
        public void onSurveyRequestServiceSuccess(SurveyResponse surveyResponse) {
            stopProgressDialog();
            openSurveyActivity(surveyResponse, selectedShortDescription, selectedLongDescription);
        }

        @Override
        public void onSurveyRequestServiceError(IncentivioException incentivioException) {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A brand app theme named CARD, in any case, selects the card layout and all others the
        // plain one. Both layouts must provide every view id looked up below.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            setContentView(R.layout.check_in_result_card);
        }else {
            setContentView(R.layout.check_in_result);
        }

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.transparent_back_button);
			getActionBar().setBackgroundDrawable(
					CheckInResultActivity.this.getResources().getDrawable(R.color.action_bar_background_color));
		}

        noResultNotificationTextView = (TextView)findViewById(R.id.noResultNotification);
        CommonUtils.setTextViewStyle(getApplicationContext(), noResultNotificationTextView, TextViewUtils.TextViewTypes.LABELS);

        progressLinear = (LinearLayout) findViewById(R.id.loading_layout);

        // Looked up inside the loading layout, so that layout must contain progressBar1.
        progressBar = (ProgressBar)progressLinear.findViewById(R.id.progressBar1);
        resultView = (ListView)findViewById(R.id.CheckInResultList);

        CommonUtils.centerActionBarTitle(this);

		if (android.os.Build.VERSION.SDK_INT > 18) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}

        setTitle(R.string.content);
        // Looks up the platform's own up-arrow view by name. A result of 0 means no such id
        // exists, and the custom arrow is then skipped.
        int actionBarUpId = Resources.getSystem().getIdentifier("up", "id", "android");

        if (actionBarUpId > 0) {
            ImageView actionBarUpImg = (ImageView) findViewById(actionBarUpId);
            if (actionBarUpImg != null) {
                actionBarUpImg.setImageResource(R.drawable.selector_back_button);
            }
        }

        final Bundle extras = getIntent().getExtras();

		// With no extras at all, nothing is set and no alert shows. With extras but no "cameFrom"
		// key, an alert appears and OK closes the screen, even when "checkInCode" was given.
		if (extras != null) {
			if (extras.containsKey("checkInCode")) {
				setTitle(R.string.check_in_result_page_header);
				checkInCode = extras.getString("checkInCode");
			}
			if (extras.containsKey("cameFrom")) {
				// When both keys are present, this replaces the check-in title set just above.
				setTitle(R.string.content);
				cameFromView = extras.getString("cameFrom");
				postId = extras.getString("postId");
				socialMediaName = extras.getString("socialMediaName");
            }else{
                AlertDialog.Builder alert = new AlertDialog.Builder(CheckInResultActivity.this);
				alert.setMessage("Invalid data found");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alert.show();
			}
		}

		ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is rebuilt on every resume so that changes made to the shared lists by the
		// detail screens are shown. The holder's one listener is taken back from those screens.
		appContext = IncentivioAplication.getIncentivioAplicationInstance();
		ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);

        adapter = new CheckInResultArrayAdaptor(getApplicationContext(),
				appContext.getMessageList(), appContext.getOfferList());
		adapter.setSwipeToDeleteListener(this);
		resultView.setAdapter(adapter);
		resultView.setOnItemClickListener(this);

        // Without a check-in code the lists are already filled, so the loading layout is hidden.
        // With a code, location updates start and the loading layout stays visible.
        if (checkInCode == null) {

            progressLinear.setVisibility(View.GONE);

            if (appContext.getOfferList().size() == 0 && appContext.getMessageList().size() == 0) {
                showErrorNotification(getString(R.string.no_offers_result_message));
            }
        } else {
             LocationUtil.getInstance().startLocationUpdates();
        }
	}

	@Override
	protected void onPause() {

        // Pairs with the start in onResume; it runs on every pause, whether or not updates were
        // started.
        LocationUtil.getInstance().stopLocationUpdates();

		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Only shows the note and does not hide the list; nothing in this class hides the note again.
     */
    private void showErrorNotification(String errorNotification) {
        noResultNotificationTextView.setText(errorNotification);
        noResultNotificationTextView.setVisibility(View.VISIBLE);
    }


	@Override
	protected void onDestroy() {
        // The shared lists are cleared when this screen finishes, so they only live as long as
        // this result view. A screen recreated after a rotation still shows them.
        if (isFinishing()) {
            appContext.setMessageList(null);
            appContext.setOfferList(null);
        }

		super.onDestroy();

	}

	@Override
	public void onSwipeToDeleteItemClicked(Object object, int position) {

        Object itemToDelete = adapter.getItem(position);

        if (itemToDelete != null && itemToDelete instanceof DistributedMessageResponse) {
            DistributedMessageResponse distributedMessageResponse = (DistributedMessageResponse) itemToDelete;
            messagePositionToDelete = position;

            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
				distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();

                if (distributedMessageService != null) {
					// The listener is attached before the request so the status callback returns
					// to this screen.
					distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    messageIDToBeDeleted = distributedMessageResponse.getDistributedMessageId();
                    deleteMessage(messageIDToBeDeleted);
				}
			} else {
				IncentivioAplication.getIncentivioAplicationInstance()
						.bindService(8);

                // Saved after the bind request; onServiceConnected reads it once the message
                // service connects.
                messageIDToBeDeleted = distributedMessageResponse.getDistributedMessageId();
			}

        } else if (itemToDelete != null && itemToDelete instanceof DistributedOfferResponse) {
            DistributedOfferResponse distributedOfferResponse = (DistributedOfferResponse) itemToDelete;
            // Turns the row index into an offer list index: with 3 messages, swiping row 4 stores
            // offer index 1.
            offerPositionToDelete = position - adapter.getMessageCount();

			if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
				distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();

				if (distributedOfferService != null) {
					distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);
                    offerIDToBeDeleted = distributedOfferResponse.getDistributedOfferId();
                    deleteOffer(offerIDToBeDeleted);
				}

			} else {
				IncentivioAplication.getIncentivioAplicationInstance()
						.bindService(10);

                offerIDToBeDeleted = distributedOfferResponse.getDistributedOfferId();
			}
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Log.v(TAG, "ItemClicked at position:" + position);
        Intent offerInfoIntent;

        Object itemSelected = adapter.getItem(position);

        if (itemSelected != null && itemSelected instanceof DistributedMessageResponse) {
            DistributedMessageResponse distributedMessageResponse = (DistributedMessageResponse) itemSelected;
            if (distributedMessageResponse.getMessageType().equalsIgnoreCase("SURVEY")){
                selectedSurveyID = distributedMessageResponse.getSurveyId();
                selectedShortDescription = distributedMessageResponse.getShortDescription();
                selectedLongDescription = distributedMessageResponse.getLongDescription();
                selectedMessageTitle = distributedMessageResponse.getTitle();
                selectedMessageId = distributedMessageResponse.getDistributedMessageId();
                selectedMessageStatus = distributedMessageResponse.getStatus();
                // The selected fields are stored before the request because the survey arrives
                // asynchronously and the callback reads them then.
                callSurveyService(selectedSurveyID);

            }else {
                offerInfoIntent = new Intent(this, MessageDetailActivity.class);
                offerInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                offerInfoIntent.putExtra("MessageID", distributedMessageResponse.getMessageId());
                offerInfoIntent.putExtra("distributed_message_id", distributedMessageResponse.getDistributedMessageId());
                offerInfoIntent.putExtra("from_checkin_result", true);
                // For a message the row index already equals its message list index, since
                // messages come first.
                offerInfoIntent.putExtra("checkin.result.position", position);
                startActivity(offerInfoIntent);
            }
        } else if (itemSelected != null && itemSelected instanceof DistributedOfferResponse) {
            DistributedOfferResponse distributedOfferResponse = (DistributedOfferResponse) itemSelected;

            // Same offset as in the swipe handler: with 2 messages, row 2 is offer 0.
            int adjustedPosition = position - adapter.getMessageCount();

            offerInfoIntent = new Intent(this, OfferDetailActivity.class);
            offerInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            offerInfoIntent.putExtra("OfferID", distributedOfferResponse.getOfferId());
            offerInfoIntent.putExtra("distributed_offer_id", distributedOfferResponse.getDistributedOfferId());
            offerInfoIntent.putExtra("is_saved_offer", false);
            offerInfoIntent.putExtra("is_expired_offer", false);
            offerInfoIntent.putExtra("from_checkin_result", true);
            // The status passed on is "EXPIRED" whenever the adapter judges the offer expired,
            // regardless of the offer's own status field.
            offerInfoIntent.putExtra("offer_status", adapter.isOfferExpired(distributedOfferResponse)
                    ? "EXPIRED" : distributedOfferResponse.getStatus());
            offerInfoIntent.putExtra("checkin.result.position", adjustedPosition);
                startActivity(offerInfoIntent);

        }
    }

    /**
     * Request code 1024 ties the result back to onActivityResult. The survey ID, title, message ID
     * and status come from the fields set on click, not from the parameters.
     */
    private void openSurveyActivity(SurveyResponse surveyResponse,String shortDescription,String longDescription){
        Intent surveyPageIntent = new Intent(this,SurveyPageActivity.class);
        surveyPageIntent.putExtra("survey_response_data",surveyResponse);
        surveyPageIntent.putExtra("survey_short_description",shortDescription);
        surveyPageIntent.putExtra("survey_long_description",longDescription);
        surveyPageIntent.putExtra("survey_id",selectedSurveyID);
        surveyPageIntent.putExtra("survey_title",selectedMessageTitle);
        surveyPageIntent.putExtra("message_id",selectedMessageId);
        surveyPageIntent.putExtra("message_status",selectedMessageStatus);
        startActivityForResult(surveyPageIntent,1024);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == 1024)){
            // A completed survey that was the only message, with no offers, is treated as the list
            // becoming empty, so the empty-state note is shown.
            if(appContext.getMessageList().size() == 1 && appContext.getOfferList().size() == 0){
                resultView.setVisibility(View.GONE);
                showErrorNotification(getString(R.string.no_offers_result_message));
            }

        }
    }

	/**
	 * Sends a "DELETED" status update for the given distributed offer ID. Offline, it shows the
	 * no-internet alert but still marks the delete in progress, so the alert's retry re-runs it.
	 * With a null service reference, nothing is sent and no flag changes.
	 */
	private void deleteOffer(String distributedOfferId) {

		if (CommonUtils.isConnectionAvailable(this)) {
			DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest = new DistributedOfferStatusUpdateRequest(
                    distributedOfferId,
					"DELETED");

			try {
				if (distributedOfferService != null) {
					distributedOfferService.updateDistributedOfferStatus(distributedOfferStatusUpdateRequest);
					// The dialog is shown after the call returns. The result arrives later through
					// the offer update listener, which closes it.
					showProgressDialog();
					isOfferDeleteInProgress = true;
				}
			} catch (IncentivioException incentivioException) {
				stopProgressDialog();
				Log.v(TAG, "Exception Occurred:: " + incentivioException.getErrorMessage());
				incentivioException.printStackTrace();
				isOfferDeleteInProgress = false;
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
			isOfferDeleteInProgress = true;
		}
	}

	/**
	 * Mirrors deleteOffer for a distributed message: the same offline, null-service and exception
	 * handling, with the result going to the message update listener.
	 */
	private void deleteMessage(String distributedMessageId) {

		if (CommonUtils.isConnectionAvailable(this)) {
			DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(
                    distributedMessageId,
					"DELETED");

            try {
				if (distributedMessageService != null) {
					distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
					showProgressDialog();
					isMessageDeleteInProgress = true;
				}
			} catch (IncentivioException incentivioException) {
				stopProgressDialog();
				Log.v(TAG, "Exception Occurred:: " + incentivioException.getErrorMessage());
				incentivioException.printStackTrace();
				isMessageDeleteInProgress = false;
			}
        } else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
			isMessageDeleteInProgress = true;
		}
	}

	/**
	 * Keeps at most one dialog: while one is referenced, a call does nothing, so the repeated
	 * calls from the survey and delete flows do not stack dialogs.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Clearing the field after dismissing lets the next showProgressDialog create a fresh dialog.
	 */
	private void stopProgressDialog() {
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

    /**
     * The counts are only logged: null lists count as zero here and are passed to the new adapter
     * unchanged.
     */
    private void loadContentList() {
        int messageCount = 0;
        int offersCount = 0;
        List<DistributedMessageResponse> distributedMessageList = appContext.getMessageList();
        List<DistributedOfferResponse> distributedOfferList = appContext.getOfferList();

        if (distributedMessageList != null) {
            messageCount = distributedMessageList.size();
        }

        if (distributedOfferList != null) {
            offersCount = distributedOfferList.size();
        }

        Log.d(TAG, "Messages : [" + messageCount + "] and Offers [" + offersCount + "]  available for your check-in code");

        adapter = new CheckInResultArrayAdaptor(getApplicationContext(),
                distributedMessageList, distributedOfferList);

        adapter.setSwipeToDeleteListener(this);
        resultView.setAdapter(adapter);
        resultView.setOnItemClickListener(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Used for the survey screen, so that launch gets the same screen-up transition.
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void finish() {
        super.finish();

        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
