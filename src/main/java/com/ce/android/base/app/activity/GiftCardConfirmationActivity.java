/*
 * Shows the screen that follows a successful gift card purchase. It picks one of two layouts from
 * the brand's app theme and styles its labels, title and done button. The is-from-wallet flag,
 * read once in onCreate, steers both the done button and finish. In the wallet flow, done only
 * closes the screen and finish reports RESULT_OK so the purchase screen can close too. Otherwise
 * done opens the gift card view marked as the default card. Each start and finish call here also
 * plays the app's screen transition animation.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;

public class GiftCardConfirmationActivity extends Activity {

    private boolean isFromWallet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme name is compared to "CARD" ignoring case and picks the card-style layout; any
        // other theme uses the standard layout.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            setContentView(R.layout.activity_gift_card_confirmation_card);
        }
        else {
            setContentView(R.layout.activity_gift_card_confirmation);
        }
        // Read before initActionBar and before the done listener can fire; it is false when the
        // extra is absent.
        isFromWallet = getIntent().getBooleanExtra(GiftCardPurchaseActivity.EXTRA_KEY_IS_FROM_WALLET, false);
        initActionBar();

        TextView topLabel = (TextView) findViewById(R.id.tv_label_top);
        CommonUtils.setTextViewStyle(getApplicationContext(), topLabel, TextViewTypes.LABELS);
        TextView bottomLabel = (TextView) findViewById(R.id.tv_label_bottom);
        CommonUtils.setTextViewStyle(getApplicationContext(), bottomLabel, TextViewTypes.LABELS);
        Button doneButton = (Button) findViewById(R.id.confirmation_done_button);
        CommonUtils.setTextViewStyle(getApplicationContext(), doneButton, TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the wallet flow the user lands on the gift card view. finish runs in
                // both cases, so this screen never stays on the back stack.
                if(!isFromWallet) {
                    Intent intent = new Intent(GiftCardConfirmationActivity.this, GiftCardViewActivity.class);
                    intent.putExtra(GiftCardPurchaseActivity.EXTRA_KEY_IS_DEFAULT_CARD, true);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /**
     * Gets the component from layout and initialize the same.
     */
    private void initActionBar() {


        // getActionBar may be null for themes without an action bar; the layout supplies its own
        // title bar either way.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle,TextViewTypes.ACTION_BAR);
        actionBarTitle.setText(R.string.gift_card_confirmation_header);
        setTitle(R.string.gift_card_confirmation_header);
        // Upper case takes priority over lower case when both are enabled. setAllCaps only changes
        // how the title is displayed, while the lower-case branch rewrites the text.
        if (CommonUtils.isGiftCardTitleUpperCaseEnabled()) {
            actionBarTitle.setAllCaps(true);
        }else if (CommonUtils.isGiftCardTitleLowerCaseEnabled()) {
            actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
        }

        // Camel case runs last and clears all-caps, so it overrides both earlier casing choices.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
            actionBarTitle.setAllCaps(false);
            actionBarTitle.setText(CommonUtils.convertToCamelCase(actionBarTitle.getText().toString()));
        }


        ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void finish() {
        // In the wallet flow the purchase screen started this one for a result and finishes itself
        // when that result arrives.
        if(isFromWallet) {
            setResult(RESULT_OK);
        }
        super.finish();
        // The back key and the title bar's back button both come through here, so each exit gets
        // the back transition.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }
}
