/*
 * Binds AddressesService on a bare Activity and adds an address of the test's own to the backend.
 * It then opens AddNewAddressFragment twice: once to rename that address and once to delete it.
 * Every step goes through Host.idle() so the service calls complete. After each step the address
 * list is fetched again and searched by alias. The dismissals counter, raised by the callback
 * handed to the fragment, shows that each save or delete closed the dialog.
 */
package com.ce.android.base.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.EditText;

import com.ce.android.base.app.R;
import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/**
 * My Addresses' dialog renames and deletes a saved address at the backend stand-in, and reports
 * each close so the list reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AddNewAddressFragmentTest {

    /**
     * Set in onServiceConnected. It is null until the binding has been delivered.
     */
    private AddressesService service;
    /**
     * Replaced by each list response, so it always holds the latest list the service returned.
     */
    private List<Address> addresses;
    /**
     * Raised once for each dialog close through the callback given in open().
     */
    private int dismissals;

    /**
     * Host.idle() runs right after bindService so the connection callback has set service before
     * the listener is attached; calling setAddressesListener before that would fail on a null
     * service.
     */
    private void bindService(Activity activity) {
        activity.bindService(new Intent(activity, AddressesService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AddressesService) ((LocalBinder<?>) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.idle();
        service.setAddressesListener(new AddressesListener() {
            @Override
            public void onAddressListServiceSuccess(AddressListResponse response) {
                addresses = response.getDeliveryAddressList();
            }

            @Override
            public void onAddressListError(IncentivioException exception) {
            }
        });
    }

    /** Index of the address with this alias in a fresh list, or -1. */
    private int load(String alias) throws IncentivioException {
        // Cleared first, so the assertNotNull below proves that this call produced a fresh list,
        // not that an older one was left behind.
        addresses = null;
        service.getAddressList();
        Host.idle();
        assertNotNull(addresses);
        for (int i = 0; i < addresses.size(); i++) {
            if (alias.equals(addresses.get(i).getAddressAlias())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The list and position passed in must come from the same load() call, because the fragment
     * edits the entry at that index.
     */
    private AddNewAddressFragment open(Activity activity, int position) {
        AddNewAddressFragment fragment = AddNewAddressFragment.getInstance(activity, addresses, position, true, true,
                () -> dismissals++);
        fragment.show(activity.getFragmentManager(), AddNewAddressFragment.TAG);
        Host.idle();
        return fragment;
    }

    @Test
    public void renamesAndDeletesASavedAddress() throws IncentivioException {
        BackendServer backend = Host.backend();
        // Points the SDK at the test backend and signs the SDK in as user-1 with a token the
        // backend issued. Every address call that follows runs as that account.
        SDKContext.getContextInstance().setBaseUrl("https://mobile.brand.example");
        SDKContext.getContextInstance().setAccessToken(backend.state().issueToken("user-1"));
        SDKContext.getContextInstance().setAccountID("user-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bindService(activity);

        // A fresh address of this test's own, so the seeded ones stay as other tests expect.
        Address studio = new Address();
        studio.setAddressAlias("Studio");
        studio.setStreet1("5");
        studio.setStreet2("Mill Road");
        studio.setCity("Springfield");
        studio.setState("IL");
        studio.setLat(39.79);
        studio.setLon(-89.65);
        // Every callback is empty; the test confirms the add only through the list loaded
        // afterwards.
        service.setAddressActionsListener(new AddressActionsListener() {
            public void onAddAddressSuccess() {
            }

            public void onAddAddressError(IncentivioException exception) {
            }

            public void onEditAddressSuccess() {
            }

            public void onEditAddressError(IncentivioException exception) {
            }

            public void onDeleteAddressSuccess() {
            }

            public void onDeleteAddressError(IncentivioException exception) {
            }
        });
        // Host.idle() after the call lets the add finish before the first load("Studio").
        service.addNewAddress(studio);
        Host.idle();

        // Same address text, new name: saved without geocoding.
        AddNewAddressFragment fragment = open(activity, load("Studio"));
        ((EditText) fragment.getDialog().findViewById(R.id.add_address_alias_edit_text)).setText("Dance Studio");
        fragment.getDialog().findViewById(R.id.add_address_save_button).performClick();
        Host.idle();
        assertTrue(dismissals == 1);
        // Renaming keeps the entry in the list under its new alias, and the old alias is gone.
        int position = load("Dance Studio");
        assertTrue(position >= 0);
        assertTrue(load("Studio") < 0);

        // Uses the position from the fresh list, since the rename may have changed the order.
        fragment = open(activity, position);
        fragment.getDialog().findViewById(R.id.add_address_delete_button).performClick();
        Host.idle();
        assertTrue(dismissals == 2);
        // The delete also counts as a dismissal, and the address no longer appears under either
        // alias.
        assertFalse(load("Dance Studio") >= 0);
    }
}
