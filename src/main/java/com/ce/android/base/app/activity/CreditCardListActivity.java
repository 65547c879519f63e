/*
 * Shows the user's saved payment cards, lets them pick a default card, and returns that card to
 * the caller as the activity result. On create it binds to CardListService. Once connected, the
 * listener is registered and the list is requested, with a progress dialog shown until the
 * listener's success or error callback runs. An empty list opens the add-card screen unless a card
 * was just deleted. Back, the layout's back button and Done all put the chosen default card, which
 * may be null, into the launching intent and finish with RESULT_OK.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.CreditCardsListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CardListResponse;
import com.ce.sdk.domain.payment.CreditCard;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.payment.CardListListener;
import com.ce.sdk.services.payment.CardListService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class CreditCardListActivity extends Activity implements CreditCardsListAdapter.CreditCardActionsListener {

	/**
	 * Request code shared by the add-card and edit-card launches; onActivityResult ignores results
	 * with any other code.
	 */
	protected static final int REQUEST_CODE_ADD_CARD = 1231;
	private static final String TAG = CreditCardListActivity.class
			.getSimpleName();
	/**
	 * Extra key under which the chosen default card is handed back to the caller.
	 */
	public static final String EXTRA_GET_DEFAULT_CARD = "get_add_card_default_object";
	private ListView lvCardsList;
	private CreditCardsListAdapter cardsListAdapter;
	private CardListService cardListService;
	private ProgressDialog progressDialog;
	private List<CreditCard> cardList;
	/**
	 * Card returned to the caller; null when no listed card carries the default flag.
	 */
	private CreditCard cardToMakeAsDefault;
	private Button btnDone;
	private Button btnAddNew;
	/**
	 * Set only from an add-card result that reports a deletion and never reset to false
	 * afterwards, so from then on an empty list no longer opens the add-card screen.
	 */
	private boolean isComingFromDelete = false;

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	@Override
	public void viewCard(CreditCard cardViewRequestedFor) {

	}

	@Override
	public void onBackPressed() {

		// Reuses the launching intent, so its original extras go back to the caller together with
		// the chosen card.
		Intent intent = getIntent();
		intent.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Picks the first card whose default flag is set; for example, flags false, true, true select
	 * the second card, and no flags leave the field null.
	 */
	private void setDefaultCard(List<CreditCard> cardList2) {
		cardToMakeAsDefault = null;
		for (int i = 0; i < cardList2.size(); i++) {
			if (cardList2.get(i).getIsDefault()) {
				cardToMakeAsDefault = cardList2.get(i);
				break;
			}
		}
	}

	private CardListListener cardListListener = new CardListListener() {

		@Override
		public void onGetOCardListSuccess(CardListResponse cards) {
			Log.d(TAG, "[onGetOCardListSuccess] Received response:" + cards);
			// Dismissed before branching so that both outcomes leave the dialog hidden.
			stopProgressDialog();
			if (cards != null && cards.getPaymentInstruments() != null
					&& !cards.getPaymentInstruments().isEmpty()) {
				setUpCardList(cards.getPaymentInstruments());
			} else {
				// No saved cards: open the add-card screen unless a card was just deleted
				if (!isComingFromDelete) {
					// Payment key, URL, location and method are copied from the launching intent
					// so the add-card screen gets the same context.
					Intent addCardIntent = new Intent(
							CreditCardListActivity.this,
							AddCreditCardActivity.class);
					addCardIntent
							.putExtra(
									"extra_payment_key",
									getIntent()
											.getStringExtra(
													"extra_payment_key"));
					addCardIntent
							.putExtra(
									"extra_payment_url",
									getIntent()
											.getStringExtra(
													"extra_payment_url"));
					addCardIntent
							.putExtra(
									"extra_location_id",
									getIntent()
											.getStringExtra(
													"extra_location_id"));
					addCardIntent
							.putExtra(
									"extra_payment_method",
									getIntent()
											.getStringExtra(
													"extra_payment_method"));
					startActivityForResult(addCardIntent,
							REQUEST_CODE_ADD_CARD);
				}
				// An empty adapter is still installed so the list view is cleared and cardList is
				// non-null for editCreditCard.
				setUpCardList(new ArrayList<CreditCard>(0));
			}
		}

		@Override
		public void onGetCardListError(IncentivioException exception) {
			Log.d(TAG, "[onGetCardListError]Exception Occurred:" + exception);

			stopProgressDialog();
			// The server's description is shown only when both the message and the description are
			// non-empty; otherwise a generic error is shown.
			if (exception != null && exception.getErrorMessage() != null
					&& !exception.getErrorMessage().equals("")
					&& exception.getErrorDescription() != null
					&& !exception.getErrorDescription().equals("")) {
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
						exception.getErrorDescription());
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen by the brand theme name, compared case-insensitively.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.activity_credit_card_list_card);
		} else {
			setContentView(R.layout.activity_credit_card_list);
		}
		initActionBar();
		lvCardsList = (ListView) findViewById(R.id.lv_cards_list);
		btnDone = (Button) findViewById(R.id.btn_done);
		btnAddNew = (Button) findViewById(R.id.btn_add_new);
		CommonUtils.setTextViewStyle(this, btnDone,
				TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(this, btnAddNew,
				TextViewUtils.TextViewTypes.BUTTON);
		btnAddNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreditCardListActivity.this,
						AddCreditCardActivity.class);
				intent.putExtra("extra_payment_key", getIntent()
						.getStringExtra("extra_payment_key"));
				intent.putExtra("extra_payment_url", getIntent()
						.getStringExtra("extra_payment_url"));
				intent.putExtra("extra_location_id", getIntent()
						.getStringExtra("extra_location_id"));
				intent.putExtra("extra_payment_method",
						getIntent().getStringExtra(
								"extra_payment_method"));
				startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
			}
		});
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot set the result and call finish again.
				btnDone.setEnabled(false);
				Intent intent1 = getIntent();
				intent1.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
				setResult(RESULT_OK, intent1);
				finish();
			}
		});
		// On the first call cardListService is still null, so this binds the service and the
		// connection callback issues the actual request.
		getCardsRequestProcess();
	}

	private void initActionBar() {
		// The platform action bar is hidden because the layout supplies its own title and back
		// button.
		if (getActionBar() != null)
			getActionBar().hide();

		TextView titleActionBar = (TextView) this
				.findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), titleActionBar,
				TextViewUtils.TextViewTypes.ACTION_BAR);
		setTitle(R.string.title_select_payment_method);
		ImageButton backImageButton = (ImageButton) this
				.findViewById(R.id.action_bar_back_image_button);
		backImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra(EXTRA_GET_DEFAULT_CARD, cardToMakeAsDefault);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Shows a no-internet alert when offline, binds the service when it is not yet connected, or
	 * else asks the service for the card list.
	 */
	private void getCardsRequestProcess() {

		if (CommonUtils.isConnectionAvailable(this)) {
			if (cardListService != null) {
				try {
					cardListService.getCardList();
					// Shown only after the request is issued; one of the listener callbacks
					// dismisses it.
					showProgressDialog();
				} catch (IncentivioException e) {
					e.printStackTrace();
					CommonUtils.displayAlertDialog(getFragmentManager(), null,
							CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
				}
			} else {
				// The list is requested again once the service is connected
				bindService(new Intent(this, CardListService.class),
						cardListConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), null,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * A new adapter is built on every load, and the default card is recomputed from the cards'
	 * flags.
	 */
	private void setUpCardList(List<CreditCard> cards) {
		cardList = cards;
		cardsListAdapter = new CreditCardsListAdapter(this, cards, this, false);
		setDefaultCard(cards);
		lvCardsList.setAdapter(cardsListAdapter);
	}

	@Override
	protected void onDestroy() {
		try {
			// Throws if the service was never bound, for example when the device was offline at
			// start; the exception is only logged.
			unbindService(cardListConnection);
		} catch (Exception e) {
			Log.d(TAG, "Exception Occurred:" + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A deletion reloads the list and shows a confirmation, other data is forwarded to the
		// caller, and a result without data just reloads.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADD_CARD) {
			if (data != null) {
				if (data.getBooleanExtra("credit_card_deleted_key",
						false)) {
					isComingFromDelete = data.getBooleanExtra(
							"credit_card_deleted_key", false);
					getCardsRequestProcess();
					CommonUtils
							.displayAlertDialog(
									getFragmentManager(),
									null,
									CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
									getString(R.string.card_delete_success_message));
				} else {
					// Passes the add-card screen's result data straight through to this activity's
					// caller and closes the list.
					setResult(RESULT_OK, data);
					finish();
				}
			} else {
				getCardsRequestProcess();
			}
		}
	}

	@Override
	public void editCreditCard(CreditCard editRequestedFor,
			boolean activityIntentRequired) {

		// When true, the edit screen is opened for the card; when false, the card is only marked
		// as default locally, with no service call.
		if (activityIntentRequired) {
			Intent intent = new Intent(this, AddCreditCardActivity.class);
			intent.putExtra("key_card_to_edit",
					editRequestedFor);
			intent.putExtra("extra_payment_method",
					getIntent().getStringExtra(
							"extra_payment_method"));
			startActivityForResult(intent, REQUEST_CODE_ADD_CARD);
		} else {
			cardToMakeAsDefault = editRequestedFor;
			cardToMakeAsDefault.setIsDefault(true);
			// Exactly the cards whose ids match the chosen card case-insensitively are flagged;
			// for ids A, B and C with B chosen, the flags become false, true, false. Requires the
			// list to have loaded, because cardList and the adapter are set only by setUpCardList.
			for (int i = 0; i < cardList.size(); i++) {
				if (cardToMakeAsDefault.getPaymentInstrumentId()
						.equalsIgnoreCase(
								cardList.get(i).getPaymentInstrumentId())) {
					cardList.get(i).setIsDefault(true);
				} else {
					cardList.get(i).setIsDefault(false);
				}
			}
			cardsListAdapter.updateList(cardList);
		}
	}

	private ServiceConnection cardListConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Assumes the service returns a LocalBinder from onBind.
			cardListService = ((LocalBinder<CardListService>) binder)
					.getService();
			if (cardListService != null)
				cardListService.setCardListListener(cardListListener);
			// With cardListService now set, this call issues the request instead of binding again.
			getCardsRequestProcess();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The next getCardsRequestProcess call binds the service again.
			cardListService = null;
		}
	};

	private void showProgressDialog() {

		// The dialog is reused while it exists; stopProgressDialog clears it after dismissing, so
		// the next load builds a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {

		// Skips the dismiss once the activity is finishing.
		if (isFinishing())
			return;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every launch gets the upward transition, matching the back transition played in finish.
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}
}
