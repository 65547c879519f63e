/*
 * Stand-in for Google Pay (com.google.android.gms:play-services-wallet): no registry reachable
 * here serves it. Google Pay and Play services are hosts: this stand-in lets the app's own payment
 * code run to its end. Wallet.API lets a GoogleApiClient be built and connected without Play
 * services; getPaymentsClient gives the stand-in PaymentsClient.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

/**
 * Entry point of the Wallet (Google Pay) API.
 */
public final class Wallet {

    private static final Api.ClientKey<WalletClient> CLIENT_KEY = new Api.ClientKey<>();

    /** The Wallet API, for GoogleApiClient.Builder.addApi. */
    public static final Api<WalletOptions> API = new Api<>("Wallet.API",
            new Api.AbstractClientBuilder<WalletClient, WalletOptions>() {
                @Override
                public WalletClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                WalletOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                                                GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new WalletClient(looper, callbacks);
                }
            }, CLIENT_KEY);

    private Wallet() {
    }

    /**
     * Returns a payments client for the activity.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        // The activity argument is ignored here, and the client gets only the environment, unlike
        // Google Pay, whose client works through Play services for that activity.
        return new PaymentsClient(options.environment);
    }

    /**
     * Options of the Wallet API: the environment (WalletConstants.ENVIRONMENT_*).
     */
    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {

            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    /**
     * The connection of a GoogleApiClient to the Wallet API: it needs no Play services. It
     * reports its service bound and, once asked for the remote service, connected, each on
     * the client's looper.
     */
    private static final class WalletClient implements Api.Client {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private boolean connected;

        WalletClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            // Reports a successful binding at once without binding any service, where the real
            // Wallet client binds to Google Play services and can fail when they are missing.
            handler.post(() -> callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS)));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            // Marks the client connected and calls onConnected with a null Bundle on the looper,
            // with no remote call behind it.
            handler.post(() -> {
                connected = true;
                connectionCallbacks.onConnected(null);
            });
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
