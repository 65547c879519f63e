/*
 * Android bound service through which clients list, add, edit and delete addresses. Each public
 * call checks that its listener is set, marks a request as pending, and starts
 * AddressesIntentService with a request tag naming the operation plus any payload. Replies come
 * back as local broadcasts whose action equals that tag, and one shared receiver turns each into a
 * success or error callback. pendingRequests is shared by listen and the receiver and decides when
 * the receiver is registered. Clients reach this instance through the binder returned by onBind
 * and must set the listener before the matching call, or the call throws code 1002.
 */
package com.ce.sdk.services.addresses;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.addresses.AddressesIntentService;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddEditAddressRequest;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class AddressesService extends Service {

    /**
     * Created in onCreate with this instance and returned from onBind to every client that binds.
     */
    private LocalBinder<? extends Service> binder;

    /**
     * Gets only the list-fetch results; getAddressList throws code 1002 when this is null.
     */
    private AddressesListener addressesListener;

    /**
     * Shared by add, edit and delete, so all three report to the same object; each of those calls
     * throws code 1002 when it is null.
     */
    private AddressActionsListener addressActionsListener;

    /**
     * Count of requests started and not yet answered; listen raises it, each received broadcast
     * lowers it, and onDestroy resets it. The receiver is registered while it is above zero.
     */
    private int pendingRequests;

    public AddressesService() {

    }

    /**
     * One receiver serves all four request types. It is registered for all four actions while a
     * request is pending, and the reply is routed by the broadcast action below.
     */
    private BroadcastReceiver addressesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras can be null; every case below then reports code 1003 with "Server response is
            // empty.".
            Bundle bundle = intent.getExtras();
            // A broadcast with no action matches no case but still counts as a reply below.
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Checks run in a fixed order: a non-null list response wins; otherwise a true
                    // is_error gives code 1004 with the server's code and message if
                    // incentivio_code is present, or 1003 if it is not; anything else gives 1003
                    // "Empty Response".
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list":
                        if (bundle != null) {
                            AddressListResponse addressListResponse = (AddressListResponse) bundle.get("address_list_response");
                            if (addressListResponse != null) {
                                // The listener field is read when the reply arrives, not when the
                                // request was made, so replacing the listener while a request is
                                // pending sends the reply to the new one.
                                addressesListener.onAddressListServiceSuccess(addressListResponse);
                            } else if (bundle.containsKey("is_error")
                                    && bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    // If incentivio_message is absent, getString returns null and
                                    // the exception carries a null message.
                                    addressesListener.onAddressListError(new IncentivioException(1004
                                            , bundle.getString("incentivio_code")
                                            , bundle.getString("incentivio_message")));
                                } else {
                                    addressesListener.onAddressListError(new IncentivioException(1003
                                            , "No Address Response"
                                            , "Address Response is not available."));
                                }
                            } else {
                                addressesListener.onAddressListError(new IncentivioException(1003
                                        , "Empty Response"
                                        , "Address response is empty."));
                            }

                        } else {
                            addressesListener.onAddressListError(new IncentivioException(1003
                                    , "Empty Response"
                                    , "Server response is empty."));
                        }
                        break;
                    // Add, edit and delete check the same way: a boolean success flag under an
                    // operation-specific key comes first, then is_error, then a generic 1003.
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address":
                        if (bundle != null) {
                            // Defaults to false, so a bundle without the flag falls through to the
                            // error checks instead of counting as success.
                            if (bundle.getBoolean("address_response_add", false)) {
                                addressActionsListener.onAddAddressSuccess();
                            } else if (bundle.containsKey("is_error")
                                    && bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    addressActionsListener.onAddAddressError(new IncentivioException(1004
                                            , bundle.getString("incentivio_code")
                                            , bundle.getString("incentivio_message")));
                                } else {
                                    addressActionsListener.onAddAddressError(new IncentivioException(1003
                                            , "No add Address Response"
                                            , "Add Address Response is not available."));
                                }
                            } else {
                                addressActionsListener.onAddAddressError(new IncentivioException(1003
                                        , "Empty Response"
                                        , "Server response is empty."));
                            }

                        } else {
                            addressActionsListener.onAddAddressError(new IncentivioException(1003
                                    , "Empty Response"
                                    , "Server response is empty."));
                        }
                        break;
                    // Same order of checks as the add case, using address_response_edit and the
                    // edit callbacks.
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address":
                        if (bundle != null) {
                            if (bundle.getBoolean("address_response_edit", false)) {
                                addressActionsListener.onEditAddressSuccess();
                            } else if (bundle.containsKey("is_error")
                                    && bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    addressActionsListener.onEditAddressError(new IncentivioException(1004
                                            , bundle.getString("incentivio_code")
                                            , bundle.getString("incentivio_message")));
                                } else {
                                    addressActionsListener.onEditAddressError(new IncentivioException(1003
                                            , "No edit Address Response"
                                            , "Add Address Response is not available."));
                                }
                            } else {
                                addressActionsListener.onEditAddressError(new IncentivioException(1003
                                        , "Empty Response"
                                        , "Server response is empty."));
                            }

                        } else {
                            addressActionsListener.onEditAddressError(new IncentivioException(1003
                                    , "Empty Response"
                                    , "Server response is empty."));
                        }
                        break;
                    // Same order of checks as the add case, using address_response_delete and the
                    // delete callbacks.
                    case "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address":
                        if (bundle != null) {
                            if (bundle.getBoolean("address_response_delete", false)) {
                                addressActionsListener.onDeleteAddressSuccess();
                            } else if (bundle.containsKey("is_error")
                                    && bundle.getBoolean("is_error")) {
                                if (bundle.containsKey("incentivio_code")) {
                                    addressActionsListener.onDeleteAddressError(new IncentivioException(1004
                                            , bundle.getString("incentivio_code")
                                            , bundle.getString("incentivio_message")));
                                } else {
                                    addressActionsListener.onDeleteAddressError(new IncentivioException(1003
                                            , "No delete Address Response"
                                            , "Add Address Response is not available."));
                                }
                            } else {
                                addressActionsListener.onDeleteAddressError(new IncentivioException(1003
                                        , "Empty Response"
                                        , "Server response is empty."));
                            }

                        } else {
                            addressActionsListener.onDeleteAddressError(new IncentivioException(1003
                                    , "Empty Response"
                                    , "Server response is empty."));
                        }
                        break;
                }
            }
            // Runs after every broadcast, whatever its action or outcome. The single shared
            // receiver stops listening once every pending request has its reply, so a call must be
            // made again to get another result.
            if (pendingRequests > 0 && --pendingRequests == 0) {
                // For example, two calls in a row leave the count at 2; the first reply lowers it
                // to 1 and keeps the receiver, and the second lowers it to 0 and reaches this
                // line.
                LocalBroadcastManager.getInstance(AddressesService.this).unregisterReceiver(addressesBroadcastReceiver);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before any client can bind, because onBind returns this field.
        binder = new LocalBinder<>(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters even when replies are still pending, so no later broadcast reaches a
        // destroyed instance; zeroing the count keeps it in line with the receiver no longer being
        // registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addressesBroadcastReceiver);
        pendingRequests = 0;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the receiver when the first request becomes pending; it stays registered until
     * every pending request has its reply.
     */
    private void listen() {
        // Post-increment compares the old value, so only the step from 0 to 1 registers the
        // receiver; from 1 the count simply becomes 2 and the existing registration is reused
        // rather than added again.
        if (pendingRequests++ == 0) {
            // All four actions go into one filter because a single receiver handles replies for
            // every request type.
            IntentFilter filter = new IntentFilter("com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list");
            filter.addAction("com.ce.sdk.core.services.addresses.AddressesIntentService.new_address");
            filter.addAction("com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address");
            filter.addAction("com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address");
            LocalBroadcastManager.getInstance(this).registerReceiver(addressesBroadcastReceiver, filter);
        }
    }

    /**
     * Can be set or replaced at any time, including while a list request is pending.
     */
    public void setAddressesListener(AddressesListener addressesListener) {
        this.addressesListener = addressesListener;
    }

    public void setAddressActionsListener(AddressActionsListener addressActionsListener) {
        this.addressActionsListener = addressActionsListener;
    }

    /**
     * The listener check runs before listen, so a throw here leaves the pending count unchanged.
     */
    public void getAddressList() throws IncentivioException {
        if (addressesListener == null) {
            throw new IncentivioException(1002, "AddressesListener is null", "addressesListener is not set.");
        }
        listen();
        Intent intent = new Intent(this, AddressesIntentService.class);
        // The tag value is the same string as the broadcast action the receiver filters on, so the
        // reply is routed to the list case.
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.get_address_list");
        startService(intent);
    }

    /**
     * Wraps the single address in a one-element list, because the request type is built from a
     * client id and a list of addresses.
     */
    public void addNewAddress(Address address) throws IncentivioException {
        if (addressActionsListener == null) {
            throw new IncentivioException(1002, "AddressesActionListener is null", "AddressesActionListener is not set.");
        }
        List<Address> addresses = new ArrayList<>();
        addresses.add(address);
        // The request is built before listen, so if building it throws, the pending count has not
        // been raised.
        AddEditAddressRequest addEditAddressRequest = new AddEditAddressRequest(SDKContext.getContextInstance().getClientId(), addresses);
        listen();
        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.new_address");
        intent.putExtra("address_request", addEditAddressRequest);
        startService(intent);
    }

    /**
     * Sends the given list as it is, so one call can carry several addresses; the reply goes to
     * the edit case.
     */
    public void editAddress(List<Address> addresses) throws IncentivioException {
        if (addressActionsListener == null) {
            throw new IncentivioException(1002, "AddressesActionListener is null", "AddressesActionListener is not set.");
        }
        AddEditAddressRequest addEditAddressRequest = new AddEditAddressRequest(SDKContext.getContextInstance().getClientId(), addresses);
        listen();
        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.edit_address");
        intent.putExtra("address_request", addEditAddressRequest);
        startService(intent);
    }


    /**
     * Sends only the address id under address_id; unlike add and edit, no client id from
     * SDKContext is attached.
     */
    public void deleteAddress(String clientAddressId) throws IncentivioException {
        if (addressActionsListener == null) {
            throw new IncentivioException(1002, "AddressesActionListener is null", "AddressesActionListener is not set.");
        }
        listen();
        Intent intent = new Intent(this, AddressesIntentService.class);
        intent.putExtra("request_tag", "com.ce.sdk.core.services.addresses.AddressesIntentService.delete_address");
        intent.putExtra("address_id", clientAddressId);
        startService(intent);
    }


}
