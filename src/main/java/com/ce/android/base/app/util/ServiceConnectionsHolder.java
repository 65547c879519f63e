package com.ce.android.base.app.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.services.appcontent.ActivityBasedContentService;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.offers.DistributedOfferRedeemService;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.order.CopyOrderService;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.stores.StoresService;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.util.LocalBinder;

/**
 * The app's shared bindings to the SDK services, one per service id of
 * {@link com.ce.sdk.configs.Constants} (for example 8, the distributed message service). Each id
 * has one ServiceConnection; a connected service is kept until it disconnects or is unbound
 * here, and every connection or disconnection is reported, with its id, to the one listener set
 * last (the screen that asked for the binding).
 */
public class ServiceConnectionsHolder {

    private static final String TAG = ServiceConnectionsHolder.class.getSimpleName();

    private static ServiceConnectionsHolder instance = null;

    /**
     * Told, by service id, when a service held here connects or disconnects.
     */
    public interface ServiceConnectionsHolderListener {

        void onServiceConnected(int serviceId);

        void onServiceDisconnected(int serviceId);
    }

    private final SparseArray<ServiceConnection> serviceConnections = new SparseArray<>();
    private final SparseArray<Service> services = new SparseArray<>();
    /**
     * Ids bound through {@link #bindService(Context, int)} and not unbound since.
     */
    private final SparseArray<Boolean> boundServices = new SparseArray<>();

    private ServiceConnectionsHolderListener serviceConnectionsHolderListener = null;

    private ServiceConnectionsHolder() {
    }

    /**
     * Get the single instance of this class.
     *
     * @return The ServiceConnectionsHolder
     */
    public static synchronized ServiceConnectionsHolder getInstance() {
        if (instance == null) {
            instance = new ServiceConnectionsHolder();
        }
        return instance;
    }

    /**
     * Sets the listener told about connections; it replaces the one set before.
     *
     * @param serviceConnectionsHolderListener The listener, or null for none.
     */
    public void setServiceConnectionsHolderListener(ServiceConnectionsHolderListener serviceConnectionsHolderListener) {
        this.serviceConnectionsHolderListener = serviceConnectionsHolderListener;
    }

    /**
     * Gets the connection for a service id, created on first use. Binding with it keeps the
     * service here and reports it to the listener.
     *
     * @param serviceId A service id of {@link com.ce.sdk.configs.Constants}.
     * @return The ServiceConnection of that id.
     */
    public synchronized ServiceConnection getServiceConnection(final int serviceId) {
        ServiceConnection serviceConnection = serviceConnections.get(serviceId);
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    Log.d(TAG, "Service connected: " + serviceId);
                    services.put(serviceId, ((LocalBinder<?>) binder).getService());
                    if (serviceConnectionsHolderListener != null) {
                        serviceConnectionsHolderListener.onServiceConnected(serviceId);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "Service disconnected: " + serviceId);
                    services.remove(serviceId);
                    if (serviceConnectionsHolderListener != null) {
                        serviceConnectionsHolderListener.onServiceDisconnected(serviceId);
                    }
                }
            };
            serviceConnections.put(serviceId, serviceConnection);
        }
        return serviceConnection;
    }

    /**
     * Binds the service of an id with its connection; the listener hears when it connects.
     *
     * @param context     The context to bind with (the application).
     * @param serviceType A service id of {@link com.ce.sdk.configs.Constants}.
     */
    public void bindService(Context context, int serviceType) {
        Class<? extends Service> serviceClass = getServiceClass(serviceType);
        if (serviceClass == null) {
            Log.d(TAG, "No service for id " + serviceType);
            return;
        }
        boundServices.put(serviceType, Boolean.TRUE);
        context.bindService(new Intent(context, serviceClass), getServiceConnection(serviceType),
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds the service of an id bound through {@link #bindService(Context, int)}; it is no
     * longer held here, so the next use binds it again.
     *
     * @param context     The context it was bound with.
     * @param serviceType A service id of {@link com.ce.sdk.configs.Constants}.
     */
    public void unbindService(Context context, int serviceType) {
        if (boundServices.get(serviceType) != null) {
            boundServices.remove(serviceType);
            services.remove(serviceType);
            context.unbindService(getServiceConnection(serviceType));
        }
    }

    /**
     * The service class bound for each service id the app uses.
     */
    private static Class<? extends Service> getServiceClass(int serviceType) {
        switch (serviceType) {
            case Constants.POINT_SERVICE:
                return PointService.class;
            case Constants.GIF_IMAGE_SERVICE:
                return RetrieveGIFImageService.class;
            case Constants.APP_CONTENT_SERVICE:
                return AppContentService.class;
            case Constants.DISTRIBUTED_MSG_SERVICE:
                return DistributedMessageService.class;
            case Constants.ACTIVITY_BASED_CONTENT_SERVICE:
                return ActivityBasedContentService.class;
            case Constants.DISTRIBUTED_OFFER_SERVICE:
                return DistributedOfferService.class;
            case Constants.GCM_DEVICE_REGISTER_SERVICE:
                return GCMDeviceRegisterService.class;
            case Constants.GCM_DEVICE_UNREGISTER_SERVICE:
                return GCMDeviceUnregisterService.class;
            case Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE:
                return DistributedOfferRedeemService.class;
            case Constants.AUTHENTICATION_SERVICE:
                return AuthenticationService.class;
            case Constants.STORES_SERVICE:
                return StoresService.class;
            case Constants.SURVEY_SERVICE:
                return GetSurveyQuestionService.class;
            case Constants.SURVEY_SUBMIT_SERVICE:
                return SubmitSurveyAnswersService.class;
            case Constants.COPY_ORDER_SERVICE:
                return CopyOrderService.class;
            case Constants.BEACON_DETECTOR_SERVICE:
                return BeaconDetectorService.class;
            default:
                return null;
        }
    }

    private boolean isConnected(int serviceId) {
        return services.get(serviceId) != null;
    }

    public PointService getPointService() {
        return (PointService) services.get(Constants.POINT_SERVICE);
    }

    public RetrieveGIFImageService getRetrieveGIFImageService() {
        return (RetrieveGIFImageService) services.get(Constants.GIF_IMAGE_SERVICE);
    }

    public boolean isAppContentServiceConnected() {
        return isConnected(Constants.APP_CONTENT_SERVICE);
    }

    public AppContentService getAppContentService() {
        return (AppContentService) services.get(Constants.APP_CONTENT_SERVICE);
    }

    public boolean isDistributedMessageServiceConnected() {
        return isConnected(Constants.DISTRIBUTED_MSG_SERVICE);
    }

    public DistributedMessageService getDistributedMessageService() {
        return (DistributedMessageService) services.get(Constants.DISTRIBUTED_MSG_SERVICE);
    }

    public boolean isActivityBasedContentServiceConnected() {
        return isConnected(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
    }

    public ActivityBasedContentService getActivityBasedContentService() {
        return (ActivityBasedContentService) services.get(Constants.ACTIVITY_BASED_CONTENT_SERVICE);
    }

    public boolean isDistributedOfferServiceConnected() {
        return isConnected(Constants.DISTRIBUTED_OFFER_SERVICE);
    }

    public DistributedOfferService getDistributedOfferService() {
        return (DistributedOfferService) services.get(Constants.DISTRIBUTED_OFFER_SERVICE);
    }

    public GCMDeviceRegisterService getGcmDeviceRegisterService() {
        return (GCMDeviceRegisterService) services.get(Constants.GCM_DEVICE_REGISTER_SERVICE);
    }

    public GCMDeviceUnregisterService getGcmDeviceUnregisterService() {
        return (GCMDeviceUnregisterService) services.get(Constants.GCM_DEVICE_UNREGISTER_SERVICE);
    }

    public boolean isDistributedOfferRedeemServiceConnected() {
        return isConnected(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
    }

    public DistributedOfferRedeemService getDistributedOfferRedeemService() {
        return (DistributedOfferRedeemService) services.get(Constants.DISTRIBUTED_OFFER_REDEEM_SERVICE);
    }

    public boolean isAuthenticationServiceConnected() {
        return isConnected(Constants.AUTHENTICATION_SERVICE);
    }

    public AuthenticationService getAuthenticationService() {
        return (AuthenticationService) services.get(Constants.AUTHENTICATION_SERVICE);
    }

    public boolean isStoresServiceConnected() {
        return isConnected(Constants.STORES_SERVICE);
    }

    public StoresService getStoresService() {
        return (StoresService) services.get(Constants.STORES_SERVICE);
    }

    public boolean isGetSurveyQuestionServiceConnected() {
        return isConnected(Constants.SURVEY_SERVICE);
    }

    public GetSurveyQuestionService getSurveyQuestionService() {
        return (GetSurveyQuestionService) services.get(Constants.SURVEY_SERVICE);
    }

    public boolean isSubmitSurveyServiceConnected() {
        return isConnected(Constants.SURVEY_SUBMIT_SERVICE);
    }

    public SubmitSurveyAnswersService getSubmitSurveyAnswersService() {
        return (SubmitSurveyAnswersService) services.get(Constants.SURVEY_SUBMIT_SERVICE);
    }

    public boolean isCopyOrderServiceConnected() {
        return isConnected(Constants.COPY_ORDER_SERVICE);
    }

    public CopyOrderService getCopyOrderService() {
        return (CopyOrderService) services.get(Constants.COPY_ORDER_SERVICE);
    }
}
