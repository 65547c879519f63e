package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.Store;

/**
 * The delivery tab of the order screen when the app configs send delivery to outside partners
 * (deliveryExternalLinksEnabled): no delivery order is built in the app; the tab says so for the
 * selected store and offers to call the store.
 */
public class ExternalDeliveryFragment extends BaseFragment {

    private static final String TAG = ExternalDeliveryFragment.class.getSimpleName();

    private Store store;

    public void setStore(Store store) {
        this.store = store;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_external_delivery, container, false);
        CommonUtils.setupSurface(view.findViewById(R.id.external_delivery_main_layout), getActivity());

        TextView messageTextView = (TextView) view.findViewById(R.id.external_delivery_message);
        Button callButton = (Button) view.findViewById(R.id.external_delivery_call_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), callButton, TextViewUtils.TextViewTypes.BUTTON);

        String storeTitle = store != null && store.getTitle() != null ? store.getTitle() : "";
        messageTextView.setText(getString(R.string.external_delivery_message_text, storeTitle));

        // The dialer opens with the store's number filled in; a store without a number has no
        // button.
        final String phoneNumber = store != null ? store.getPhoneNumber() : null;
        if (CommonUtils.isStringEmpty(phoneNumber)) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Calling store " + phoneNumber);
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
                }
            });
        }
        return view;
    }
}
