package com.ce.android.base.app.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.payment.CreditCard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Saved cards of the user. Each row shows the card image, "nickname - last four" and a radio
 * button that is on for the default card; tapping the radio button makes that card the default
 * (editCreditCard(card, false)). The row's button edits a credit card (editCreditCard(card, true))
 * or, for gift cards, opens the card (viewCard).
 */
public class CreditCardsListAdapter extends BaseAdapter {

    /**
     * Actions a row asks its screen to carry out.
     */
    public interface CreditCardActionsListener {
        void viewCard(CreditCard card);

        /**
         * @param isEditRequest true to open the card for editing, false to make it the default card
         */
        void editCreditCard(CreditCard card, boolean isEditRequest);
    }

    private Activity activity;
    private List<CreditCard> cards;
    private CreditCardActionsListener listener;
    private boolean isGiftCards;

    /**
     * @param isGiftCards true when the list holds gift cards (wallet), which are viewed instead of
     *                    edited
     */
    public CreditCardsListAdapter(Activity activity, List<CreditCard> cards, CreditCardActionsListener listener,
                                  boolean isGiftCards) {
        this.activity = activity;
        this.cards = cards;
        this.listener = listener;
        this.isGiftCards = isGiftCards;
    }

    /**
     * Shows the given cards (for example after the default card changed).
     */
    public void updateList(List<CreditCard> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public CreditCard getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.credit_card_list_item, parent, false);
            CommonUtils.setTextViewStyle(activity, (TextView) convertView.findViewById(R.id.credit_card_list_item_name),
                    TextViewUtils.TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(activity, (TextView) convertView.findViewById(R.id.credit_card_list_item_action),
                    TextViewUtils.TextViewTypes.LINKS);
        }
        final CreditCard card = getItem(position);

        ImageView cardImage = (ImageView) convertView.findViewById(R.id.credit_card_list_item_image);
        ImageLoader.getInstance().displayImage(card.getImage(), cardImage);

        TextView name = (TextView) convertView.findViewById(R.id.credit_card_list_item_name);
        name.setText(card.getNickname() + " - " + card.getLastFour());

        RadioButton defaultButton = (RadioButton) convertView.findViewById(R.id.credit_card_list_item_default);
        defaultButton.setChecked(card.getIsDefault());
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.editCreditCard(card, false);
                }
            }
        });

        Button action = (Button) convertView.findViewById(R.id.credit_card_list_item_action);
        action.setText(isGiftCards ? R.string.credit_card_list_item_view : R.string.credit_card_list_item_edit);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (isGiftCards) {
                    listener.viewCard(card);
                } else {
                    listener.editCreditCard(card, true);
                }
            }
        });
        return convertView;
    }
}
