/*
 * Binds StoresService through Host, points the SDK context at a base URL and client id, and asks
 * for the stores within 20000 m of one point. The listener writes its answer into the response or
 * error field, and the assertions read them only after Host.idle(). The test then checks three
 * things: each returned store lies within the radius by Location.distanceBetween, the ids come in
 * the expected order, and the paging total is 3.
 */
package com.ce.sdk.services.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.ce.android.base.app.testing.Host;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.RestTemplateFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * StoresService bound as the app binds it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresServiceTest {

    private StoresService service;
    /**
     * Set by onStoreServiceSuccess and left null on failure; the assertion message then prints
     * error to show the cause.
     */
    private StoresResponse response;
    private IncentivioException error;

    @Test
    public void storesNearAPointComeNearestFirstWithinTheRadius() throws IncentivioException {
        Application app = RuntimeEnvironment.getApplication();
        // The context, base URL and client id are all set before Host.bind and before the request
        // is sent.
        Host.backend();
        RestTemplateFactory.setContext(app);
        SDKContext.getContextInstance().setBaseUrl("https://mobile.brand.example");
        SDKContext.getContextInstance().setClientId("client-1");
        service = Host.bind(StoresService.class);
        service.setStoresServiceListener(new StoresListener() {
            @Override
            public void onStoreServiceSuccess(StoresResponse storesResponse) {
                response = storesResponse;
            }

            @Override
            public void onStoreServiceError(IncentivioException exception) {
                error = exception;
            }
        });

        Location point = new Location("test");
        point.setLatitude(39.7990);
        point.setLongitude(-89.6440);
        // Asks for page 0 with room for 10 stores, more than the 3 expected, so every match fits
        // on one page.
        Paging paging = new Paging();
        paging.setCount(10);
        paging.setCurrentPage(0);
        // The 20000 here is the radius in metres, the same limit the loop below checks each store
        // against.
        service.getStores(new StoresRequest(paging, point, 20000, false, false));
        Host.idle();

        assertNotNull("no stores: " + error, response);
        List<String> ids = new ArrayList<>();
        for (Store store : response.getStores()) {
            ids.add(store.getStoreId());
            float[] meters = new float[1];
            // distanceBetween writes the distance in metres into meters[0], which is why a
            // one-element array is passed.
            Location.distanceBetween(39.7990, -89.6440, store.getLatitude(), store.getLongitude(), meters);
            assertTrue(store.getStoreId() + " is outside the radius", meters[0] <= 20000);
        }
        // An exact list comparison checks both that no other store matched and that the three came
        // back in this order.
        assertEquals(List.of("store-1", "store-2", "store-3"), ids);
        // A total of 3 equals the ids seen, so the page held every match.
        assertEquals(3, response.getPaging().getTotal());
    }
}
