package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderOffersAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog of the cart that lists the offers applicable to the order and lets the user pick one
 * (with the points or amount to spend for variable offers) or "no offer". Done hands the choice to
 * the ApplyOfferDoneListener, which applies it or removes the applied one; this dialog calls no
 * service itself.
 */
public class ApplyOffersFragment extends DialogFragment {

    private static final String TAG = ApplyOffersFragment.class.getSimpleName();

    public interface ApplyOfferDoneListener {
        /**
         * Invoked when user press Done button. selectedOffer has offer type NOT_NOW when the user
         * chose no offer.
         */
        void onDoneApplyOffer(OrderOffer selectedOffer, int selectedPoints, double selectedAmount);
    }

    private View rootView;
    private OrderOffersResponse offersResponse;
    private String selectedOfferId;
    private int selectedOfferAmount;
    private ApplyOfferDoneListener listener;
    private OrderOffersAdapter adapter;

    public void setOffersResponse(OrderOffersResponse offersResponse) {
        this.offersResponse = offersResponse;
    }

    /**
     * The offer already applied to the order and its amount in thousandths, so the list opens
     * with that offer selected (null when none is applied).
     */
    public void setSelectedOffer(String selectedOfferId, int selectedOfferAmount) {
        this.selectedOfferId = selectedOfferId;
        this.selectedOfferAmount = selectedOfferAmount;
    }

    public void setApplyOfferDoneListener(ApplyOfferDoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_apply_offers, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                    (TextView) rootView.findViewById(R.id.apply_offers_title), TextViewUtils.TextViewTypes.TITLE);

            // The response's own list is left as it is (the cart counts it); the rows shown are a
            // heading, "no offer" and then the offers. The adapter selects row 1 ("no offer")
            // unless one of the offers is the applied one.
            List<OrderOffer> rows = new ArrayList<>();
            rows.add(new OptionRow(OrderOffersAdapter.TEXT, getString(R.string.apply_offers_choose_text)));
            rows.add(new OptionRow(OrderOffersAdapter.NOT_NOW, getString(R.string.apply_offers_no_offer_text)));
            if (offersResponse != null && offersResponse.getApplicableOffers() != null) {
                rows.addAll(offersResponse.getApplicableOffers());
            }
            adapter = new OrderOffersAdapter(getActivity(), rows, selectedOfferId, selectedOfferAmount);

            ListView listView = (ListView) rootView.findViewById(R.id.apply_offers_list_view);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.setSelectedPosition(position);
                }
            });

            rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button doneButton = (Button) rootView.findViewById(R.id.done_button);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderOffer selectedOffer = (OrderOffer) adapter.getItem(adapter.getSelectedPosition());
                    Log.d(TAG, "Offer chosen: " + selectedOffer.getOfferId() + " type " + selectedOffer.getOfferType());
                    CommonUtils.hideSoftKeyboard(getActivity());
                    dismiss();
                    if (listener != null) {
                        listener.onDoneApplyOffer(selectedOffer, adapter.getSelectedPoints(), adapter.getSelectedAmount());
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    /**
     * A row of the list that is not an offer from the server: the heading (TEXT) or "no offer"
     * (NOT_NOW).
     */
    private static class OptionRow extends OrderOffer {

        private final int rowType;
        private final String rowTitle;

        OptionRow(int rowType, String rowTitle) {
            this.rowType = rowType;
            this.rowTitle = rowTitle;
        }

        @Override
        public int getOfferType() {
            return rowType;
        }

        @Override
        public String getTitle() {
            return rowTitle;
        }
    }
}
