/*
 * Exercises app-level helpers through the running application. The first test watches
 * ServiceConnectionsHolder report a stores binding and unbinding to its listener. The second binds
 * AppConfigService directly, stores the retrieved configuration in the application, and then reads
 * the switches through AppConfigs. The third formats a money field as digits are typed. Setup sets
 * the SDK context and idles once, so the bindings the application makes at start are already
 * connected when each test begins.
 */
package com.ce.android.base.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.EditText;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appconfig.AppConfigListener;
import com.ce.sdk.services.appconfig.AppConfigService;
import com.ce.sdk.util.LocalBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's helpers as the application uses them: the shared service bindings, the app
 * configuration switches and the amount field formatting.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    /**
     * The manifest's application class, which Robolectric creates per test; its
     * bindService/unbindService by id and setAppConfigs are used below.
     */
    private IncentivioAplication app;
    /**
     * Collects callbacks and error descriptions in arrival order, so a single list equality checks
     * both content and count.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Starting the backend here sets the "backend.url" property before the application's
        // services run.
        Host.backend();
        app = (IncentivioAplication) RuntimeEnvironment.getApplication();
        // SDKContext is a shared instance, so each test sets the base URL and client id again
        // before any service request.
        SDKContext.getContextInstance().setBaseUrl("https://mobile.brand.example");
        SDKContext.getContextInstance().setClientId("client-1");
        // The services the application binds at start.
        Host.idle();
    }

    @Test
    public void holderHandsTheBoundServiceToItsListener() {
        // The point service and device-register service were bound at application start, while the
        // stores service is bound only on demand.
        ServiceConnectionsHolder holder = ServiceConnectionsHolder.getInstance();
        assertNotNull(holder.getPointService());
        assertNotNull(holder.getGcmDeviceRegisterService());
        assertFalse(holder.isStoresServiceConnected());

        holder.setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
            @Override
            public void onServiceConnected(int serviceId) {
                events.add("connected " + serviceId);
            }

            @Override
            public void onServiceDisconnected(int serviceId) {
                events.add("disconnected " + serviceId);
            }
        });
        // Binding by the app's service id goes through the holder; the connection arrives only
        // when Host.idle runs the main looper.
        app.bindService(Constants.STORES_SERVICE);
        Host.idle();
        // Exactly one connected event carrying the stores id is expected, with no disconnects.
        assertEquals(Arrays.asList("connected 17"), events);
        assertTrue(holder.isStoresServiceConnected());
        assertNotNull(holder.getStoresService());

        // Unbinding must clear both the connected flag and the held service.
        app.unbindService(Constants.STORES_SERVICE);
        Host.idle();
        assertFalse(holder.isStoresServiceConnected());
        assertNull(holder.getStoresService());
    }

    @Test
    public void appConfigsReadTheRetrievedConfiguration() throws IncentivioException {
        // Before any configuration, the brand's own values stand in.
        assertEquals(Arrays.asList("25", "50", "75", "100"), AppConfigs.getGiftCardValues());
        assertFalse(AppConfigs.isGuestCheckoutEnabled());
        assertNull(AppConfigs.getRecaptcha());

        final AppConfigResponse[] received = new AppConfigResponse[1];
        // The listener and the request are set inside onServiceConnected, because the service
        // instance only exists once the binder arrives.
        app.bindService(new Intent(app, AppConfigService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                AppConfigService service = (AppConfigService) ((LocalBinder<?>) binder).getService();
                service.setAppConfigListener(new AppConfigListener() {
                    @Override
                    public void onAppConfigSuccess(AppConfigResponse response) {
                        received[0] = response;
                        // Handing the response to the application is what makes AppConfigs return
                        // the retrieved values from here on.
                        app.setAppConfigs(response);
                    }

                    @Override
                    public void onAppConfigError(IncentivioException exception) {
                        events.add(exception.getErrorDescription());
                    }
                });
                // A synchronous failure is logged to events just like an async error, so the
                // assertion message at the null check shows either cause.
                try {
                    service.getAppConfig();
                } catch (IncentivioException e) {
                    events.add(e.getErrorDescription());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.idle();
        assertNotNull("no configuration: " + events, received[0]);

        // Each value here differs from the brand default or was absent before, which proves the
        // configuration was applied rather than defaulted.
        assertEquals(Arrays.asList("10", "25", "50", "100"), AppConfigs.getGiftCardValues());
        assertTrue(AppConfigs.isGuestCheckoutEnabled());
        assertTrue(AppConfigs.isTipDisplay());
        assertFalse(AppConfigs.hideQtyPicker());
        assertEquals(100, AppConfigs.customizationChars());
        assertTrue(AppConfigs.isRecommendationEnabledForThisClient());
        assertEquals(IBrandProperties.PlaceClientType.GOOGLE_GEO_CODE, AppConfigs.getPlaceClientType());
        assertEquals("site-key-1", AppConfigs.getRecaptcha().getKeyId());
    }

    /**
     * NumberTextWatcher treats typed input as digits that fill the pattern from the right, like a
     * cash register.
     */
    @Test
    public void amountFieldFillsFromTheRight() {
        EditText tip = new EditText(app);
        final List<String> reported = new ArrayList<>();
        NumberTextWatcher watcher = new NumberTextWatcher(tip, "$,##0.00", reported::add);
        tip.addTextChangedListener(watcher);

        // "1.50" shows as $1.50; getRawValue is 1000 times the shown amount here, so 1.50 gives
        // 1500.
        tip.setText("1.50");
        assertEquals("$1.50", tip.getText().toString());
        assertEquals(1500, Math.round(watcher.getRawValue()));

        // Appending 7 makes the digits 1507, which read as $15.07, with a raw value of 15070.
        tip.getText().append("7");
        assertEquals("$15.07", tip.getText().toString());
        assertEquals(15070, Math.round(watcher.getRawValue()));

        // One append of "000" makes 1507000, shown with grouping as $15,070.00.
        tip.getText().append("000");
        assertEquals("$15,070.00", tip.getText().toString());

        // Deleting the last character drops one digit: 150700 becomes $1,507.00.
        tip.getText().delete(tip.length() - 1, tip.length());
        assertEquals("$1,507.00", tip.getText().toString());
        // One report per edit, each the final formatted text, so the watcher's own rewrites add no
        // entries.
        assertEquals(Arrays.asList("$1.50", "$15.07", "$15,070.00", "$1,507.00"), reported);
    }
}
