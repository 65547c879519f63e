/*
 * Drives the address service through its two listeners against the backend, signing in as a seeded
 * user by storing a token issued by the backend state, together with the account id, in the shared
 * SDK context. Each request is queued, Host.idle() is run, and then the assertions read what the
 * callbacks left in the fields: the list, the success flags or the last error. Most cases are
 * round trips, where what was added or deleted shows up in the next list. Two are refusals: one is
 * thrown at once and one arrives through the error callback.
 */
package com.ce.sdk.services.addresses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.addresses.AddressListResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.RestTemplateFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * AddressesService bound as the app binds it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressesServiceTest {

    private BackendServer backend;
    private AddressesService service;
    private AddressListResponse listResponse;
    /**
     * Every error callback of both listeners writes here, and nothing resets it within a test, so
     * a failure message may show an earlier error.
     */
    private IncentivioException error;
    /**
     * JUnit makes a new instance for each test, so these flags start false every time and only the
     * matching success callback sets them.
     */
    private boolean added;
    private boolean deleted;

    /**
     * The callbacks only store what they receive; the tests read these fields after Host.idle()
     * instead of asserting inside the callback.
     */
    private final AddressesListener addressesListener = new AddressesListener() {
        @Override
        public void onAddressListServiceSuccess(AddressListResponse response) {
            listResponse = response;
        }

        @Override
        public void onAddressListError(IncentivioException exception) {
            error = exception;
        }
    };

    /**
     * Edit success sets no flag because no test here edits an address; every error callback shares
     * the one error field.
     */
    private final AddressActionsListener actionsListener = new AddressActionsListener() {
        public void onAddAddressSuccess() {
            added = true;
        }

        public void onAddAddressError(IncentivioException exception) {
            error = exception;
        }

        public void onEditAddressSuccess() {
        }

        public void onEditAddressError(IncentivioException exception) {
            error = exception;
        }

        public void onDeleteAddressSuccess() {
            deleted = true;
        }

        public void onDeleteAddressError(IncentivioException exception) {
            error = exception;
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        backend = Host.backend();
        // SDKContext.getContextInstance() is a process-wide singleton, so these settings and any
        // token carry across tests; each test adds its own sign-in on top.
        RestTemplateFactory.setContext(app);
        SDKContext.getContextInstance().setBaseUrl("https://mobile.brand.example");
        SDKContext.getContextInstance().setClientId("client-1");
        service = Host.bind(AddressesService.class);
        service.setAddressesListener(addressesListener);
        service.setAddressActionsListener(actionsListener);
    }

    /**
     * Stores a token that the backend state issued for the user, along with the account id, so
     * later requests act as that seeded user.
     */
    private void signIn(String userId) {
        SDKContext.getContextInstance().setAccessToken(backend.state().issueToken(userId));
        SDKContext.getContextInstance().setAccountID(userId);
    }

    private List<String> listAliases() throws IncentivioException {
        // Cleared first so that a list from an earlier call cannot pass the not-null check; if no
        // list came back, the message shows the last error.
        listResponse = null;
        service.getAddressList();
        Host.idle();
        assertNotNull("no list: " + error, listResponse);
        List<String> aliases = new ArrayList<>();
        for (Address address : listResponse.getDeliveryAddressList()) {
            aliases.add(address.getAddressAlias());
        }
        return aliases;
    }

    @Test
    public void listsTheUsersAddresses() throws IncentivioException {
        signIn("user-2");
        List<String> aliases = listAliases();
        assertEquals(1, aliases.size());
        assertEquals("Home", aliases.get(0));
        // user-2 starts with exactly one address, Home in Chatham; listResponse is still the
        // response that listAliases just read.
        assertEquals("Chatham", listResponse.getDeliveryAddressList().get(0).getCity());
    }

    @Test
    public void addedAddressIsListed() throws IncentivioException {
        signIn("user-1");
        Address address = new Address();
        address.setAddressAlias("Gym");
        address.setStreet1("9 Park Lane");
        address.setCity("Springfield");
        address.setState("IL");
        address.setPostalCode("62703");
        address.setLat(39.78);
        address.setLon(-89.63);
        // The add must report success before the list is asked for again, so the second request
        // sees the stored Gym address.
        service.addNewAddress(address);
        Host.idle();
        assertTrue("not added: " + error, added);
        assertTrue(listAliases().contains("Gym"));
    }

    @Test
    public void listAskedWhileAnAddIsPendingAnswersBoth() throws IncentivioException {
        // As the delivery screen does: the list is asked for before the added address is answered.
        signIn("user-2");
        Address address = new Address();
        address.setAddressAlias("Office");
        address.setStreet1("3 Main Street");
        address.setCity("Chatham");
        // Both requests are queued before a single Host.idle(), and both callbacks must have
        // fired; a lost one fails with the last error in the message.
        service.addNewAddress(address);
        service.getAddressList();
        Host.idle();
        assertTrue("not added: " + error, added);
        assertNotNull("no list: " + error, listResponse);
    }

    @Test
    public void deletedAddressIsGone() throws IncentivioException {
        signIn("user-1");
        assertTrue(listAliases().contains("Work"));
        String workId = null;
        // Searches the list that listAliases kept; the contains check just above guarantees that
        // workId is found and not left null.
        for (Address address : listResponse.getDeliveryAddressList()) {
            if ("Work".equals(address.getAddressAlias())) {
                workId = address.getAddressId();
            }
        }
        service.deleteAddress(workId);
        Host.idle();
        assertTrue("not deleted: " + error, deleted);
        assertFalse(listAliases().contains("Work"));
    }

    @Test
    public void noListenerIs1002() {
        // With no list listener, getAddressList throws code 1002 straight away instead of
        // reporting through a callback, so no idle is needed.
        service.setAddressesListener(null);
        try {
            service.getAddressList();
            fail("expected 1002");
        } catch (IncentivioException e) {
            assertEquals(1002, e.getCode());
        }
    }

    @Test
    public void refusedWithoutTokenIs1004() throws IncentivioException {
        // The session is cleared because the singleton may still hold a token from an earlier
        // test; the refusal then arrives through onAddressListError, not as a throw.
        SDKContext.getContextInstance().clearAuthenticationSession();
        SDKContext.getContextInstance().setAccountID("user-1");
        service.getAddressList();
        Host.idle();
        assertNotNull(error);
        assertEquals(1004, error.getCode());
        assertEquals("UNAUTHORIZED", error.getErrorMessage());
        assertEquals("unauthorized", error.getErrorDescription());
    }
}
