package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;

/**
 * Asked before the hosted card page of the Vantiv connector: the user picks the type of the card
 * about to be added and gives its billing postal code. A RESULT_OK result carries the card type
 * under "extra_card_type" and the postal code under "postal_code", which the caller sends with the
 * payment set-up as the billing zip code.
 */
public class CardTypeSelectionActivity extends Activity {

	public static final String EXTRA_CARD_TYPE = "extra_card_type";
	public static final String EXTRA_POSTAL_CODE = "postal_code";

	private RadioGroup cardTypeGroup;
	private EditText postalCodeEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_type_selection);
		initActionBar();

		// Brands that accept only some card types say so above the choice.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowSupportCardTypeWarning()) {
			TextView warningTextView = (TextView) findViewById(R.id.card_type_warning);
			CommonUtils.setTextViewStyle(getApplicationContext(), warningTextView, TextViewUtils.TextViewTypes.LABELS);
			warningTextView.setVisibility(View.VISIBLE);
		}

		cardTypeGroup = (RadioGroup) findViewById(R.id.card_type_group);
		postalCodeEditText = (EditText) findViewById(R.id.card_type_postal_code);
		CommonUtils.setTextViewStyle(getApplicationContext(), postalCodeEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

		Button continueButton = (Button) findViewById(R.id.card_type_continue);
		CommonUtils.setTextViewStyle(getApplicationContext(), continueButton, TextViewUtils.TextViewTypes.BUTTON);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				returnSelection();
			}
		});
	}

	private void initActionBar() {
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		TextView titleTextView = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);
		titleTextView.setText(R.string.card_type_selection_title);
		setTitle(R.string.card_type_selection_title);
		ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Returns the chosen card type and postal code; a missing choice or an unusable postal code
	 * keeps the user here.
	 */
	private void returnSelection() {
		String cardType = getCardType(cardTypeGroup.getCheckedRadioButtonId());
		if (cardType == null) {
			CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
					getString(R.string.card_type_selection_no_type_error));
			return;
		}
		String postalCode = postalCodeEditText.getText().toString().trim();
		if (Validator.isEmpty(postalCode)) {
			postalCodeEditText.setError(getString(R.string.postal_code_empty_error));
			return;
		}
		if (!Validator.isValidPostalCode(postalCode)) {
			postalCodeEditText.setError(getString(R.string.postal_code_invalid_error));
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_CARD_TYPE, cardType);
		data.putExtra(EXTRA_POSTAL_CODE, postalCode);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The card brand names the payment requests use.
	 */
	private String getCardType(int checkedId) {
		if (checkedId == R.id.card_type_visa) {
			return "VISA";
		} else if (checkedId == R.id.card_type_mastercard) {
			return "MASTERCARD";
		} else if (checkedId == R.id.card_type_american_express) {
			return "AMERICAN_EXPRESS";
		} else if (checkedId == R.id.card_type_discover) {
			return "DISCOVER";
		}
		return null;
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
