/*
 * Lists saved addresses from a list the caller hands in. getView binds each address alias and a
 * single comma-joined detail line built by getAddressLine. The list reference is stored, not
 * copied, so changes the caller makes show up after the next notify.
 */
package com.ce.android.base.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.AddressesActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;

import java.util.List;

/**
 * The user's saved delivery addresses: each row shows the address alias and, below it, the
 * street, apartment, city, state and postal code that are set, joined by commas.
 */
public class AddressesAdaptor extends BaseAdapter {

    private AddressesActivity activity;
    /**
     * There is no null check here or in getCount, so the caller must pass a non-null list.
     */
    private List<Address> addresses;

    public AddressesAdaptor(AddressesActivity activity, List<Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both text styles are applied only when a row is first inflated; reused rows keep
            // them and only get new text.
            convertView = activity.getLayoutInflater().inflate(R.layout.address_list_item, parent, false);
            CommonUtils.setTextViewStyle(activity, (TextView) convertView.findViewById(R.id.address_list_item_alias),
                    TextViewUtils.TextViewTypes.TITLE);
            CommonUtils.setTextViewStyle(activity, (TextView) convertView.findViewById(R.id.address_list_item_detail),
                    TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        }
        Address address = getItem(position);
        ((TextView) convertView.findViewById(R.id.address_list_item_alias)).setText(address.getAddressAlias());
        ((TextView) convertView.findViewById(R.id.address_list_item_detail)).setText(getAddressLine(address));
        return convertView;
    }

    /**
     * Null or empty parts, per isStringEmpty, are skipped, and ", " goes only between kept parts:
     * "1 Main St", "", "4B", "Springfield", "", "" gives "1 Main St, 4B, Springfield", and all six
     * empty gives "".
     */
    private String getAddressLine(Address address) {
        StringBuilder line = new StringBuilder();
        for (String part : new String[]{address.getStreet1(), address.getStreet2(), address.getAptSuite(),
                address.getCity(), address.getState(), address.getPostalCode()}) {
            if (!CommonUtils.isStringEmpty(part)) {
                if (line.length() > 0) {
                    line.append(", ");
                }
                line.append(part);
            }
        }
        return line.toString();
    }
}
