/*
 * Presents recommended items in a dialog and forwards each row action to a
 * RecommendationActionListener. The list and listener must be set before the view is created,
 * because the adapter receives the list only in the first onCreateView. setMessageData may arrive
 * before or after the view exists. It stores the title and quantity, and showMessage writes them
 * only once messageTextView is bound; onCreateView runs showMessage again, so stored data appears
 * when the view is created.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.RecommendationRecyclerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.Item;

import java.util.List;

/**
 * Dialog shown from the cart before checkout with items recommended for the order. Each item can
 * be added at once (with the row's quantity) or opened in its detail page; the dialog stays open
 * and shows what was added last. Continue closes it and goes on with the order.
 */
public class RecommendationFragment extends DialogFragment {

    private static final String TAG = RecommendationFragment.class.getSimpleName();

    public interface RecommendationActionListener {
        /**
         * Invoked when user press Continue button
         */
        void continueOrdering();

        /**
         * Invoked when user press the add button of an item
         */
        void addItemToOrder(Item item, int quantity);

        /**
         * Invoked when user taps an item
         */
        void viewItemDetailPage(Item item, int quantity);
    }

    private View rootView;
    private TextView messageTextView;
    /**
     * Handed to the adapter when the view is first created; assigning a new list afterwards does
     * not reach the adapter.
     */
    private List<Item> recommendationList;
    /**
     * Optional; each callback checks it for null, so without a listener only Continue does
     * anything, by dismissing the dialog.
     */
    private RecommendationActionListener actionListener;
    /**
     * Stays null until setMessageData is called, and while it is null showMessage leaves the
     * message view untouched.
     */
    private String addedItemTitle;
    private int addedItemQuantity;

    public void setRecommendationList(List<Item> recommendationList) {
        this.recommendationList = recommendationList;
    }

    public void setActionListener(RecommendationActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Shows which item was just added to the order and how many.
     */
    public void setMessageData(String title, int quantity) {
        this.addedItemTitle = title;
        this.addedItemQuantity = quantity;
        // If the view does not exist yet, showMessage does nothing, and onCreateView shows the
        // stored values later.
        showMessage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout, styling, adapter and listeners are set up only on the first call; later calls
        // reuse the view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommendation, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }

            TextView titleTextView = (TextView) rootView.findViewById(R.id.recommendation_title);
            messageTextView = (TextView) rootView.findViewById(R.id.recommendation_message);
            Button continueButton = (Button) rootView.findViewById(R.id.continue_button);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
            CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), continueButton, TextViewUtils.TextViewTypes.BUTTON);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recommendation_recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new RecommendationRecyclerAdaptor(getActivity(), recommendationList,
                    new RecommendationRecyclerAdaptor.RecommendationItemClickListener() {
                        @Override
                        public void onItemClick(Item item, int quantity) {
                            if (actionListener != null) {
                                // Opening the detail page leaves this dialog open, and the row's
                                // current quantity is passed along.
                                actionListener.viewItemDetailPage(item, quantity);
                            }
                        }

                        @Override
                        public void onItemAdd(Item item, int quantity) {
                            Log.d(TAG, "Adding recommended item " + item.getItemId() + " x" + quantity);
                            if (actionListener != null) {
                                // The dialog stays open after adding; the added title and count
                                // appear only if setMessageData is called afterwards.
                                actionListener.addItemToOrder(item, quantity);
                            }
                        }
                    }));

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before continueOrdering is called, so the listener goes on
                    // with it already dismissed.
                    dismiss();
                    if (actionListener != null) {
                        actionListener.continueOrdering();
                    }
                }
            });
        }
        // Runs on every onCreateView call, including calls that reuse the cached view, so data
        // stored while no view existed is applied now.
        showMessage();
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

    private void showMessage() {
        // For example, setMessageData("Latte", 2) fills the added-item string with "Latte" and 2
        // and shows the message. Nothing here hides it again, so it keeps showing the last added
        // item.
        if (messageTextView != null && addedItemTitle != null) {
            messageTextView.setText(getString(R.string.recommendation_item_added_text, addedItemTitle, addedItemQuantity));
            messageTextView.setVisibility(View.VISIBLE);
        }
    }
}
