package com.ce.android.base.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.ce.android.base.app.beacon.BeaconDetectorService;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.IntercomManager;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.android.base.app.util.brand.IBrand;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.CustomImageDecoder;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.android.base.app.util.cache.URLConnectionImageDownloader;
import com.ce.android.base.app.util.captcha.CaptchaManager;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.appconfig.Recaptcha;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;
import com.ce.sdk.services.devicemanager.GCMDeviceUnregisterService;
import com.ce.sdk.services.imageutil.RetrieveGIFImageService;
import com.ce.sdk.services.oauth.AuthenticationService;
import com.ce.sdk.services.oauth.AuthenticationServiceListener;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.util.LocalBinder;
import com.ce.sdk.util.RestTemplateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IncentivioAplication extends MultiDexApplication implements IBrand {

    private static final int CACHE_TIME_TO_LIVE = 60 * 60 * 6;
    private static final int CACHE_MAX_LENGTH = 10;

    private AppConfigResponse appConfigResponse;

    private static Context context;

    private static IncentivioAplication instance;
    private boolean loadMessageFragmentAfterSignIn = false;
    private IBrandProperties brandProperties = null;
    private SimpleCacheManager simpleCacheManager = null;
    private List<DistributedMessageResponse> messageList = null;
    private List<DistributedOfferResponse> offerList = null;
    private AlarmManager alarmManager = null;

    private PendingIntent alarmPendingIntent = null;

    private AuthenticationResponse authenticationResponse = null;
    private AuthenticationService authenticationService = null;
    private BroadcastReceiver unAuthReceiver;
    private String selectedCatalogId;
    private boolean isComingFromStoreDetail = false;
    private BroadcastReceiver mLangReceiver = null;
    private CatalogResponse[] allCatalogs = null;
    private boolean isServerAuthSessionCleared = false;

    private RecaptchaHandle recaptchaHandle;

    private LatLng deliveryLatLng;

    private String requestedDate;
    private String requestedTime;

    private OutOfStockResponse outOfStockResponse;
    private List<Item> recommendedCatalogItems;

    private ServiceConnection authenticationServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            authenticationService = (AuthenticationService) ((LocalBinder) service)
                    .getService();

            if (authenticationService != null) {

                authenticationService
                        .setAuthenticationServiceListener(authenticationServiceListener);

                // The refresh token is read from the current session, so the session must not be
                // null when this alarm-driven bind completes.
                final RefreshAuthenticationRequest refreshAuthenticationRequest = new RefreshAuthenticationRequest(
                        getIncentivioAplicationInstance().getAuthenticationSession()
                                .getRefreshToken());

                Recaptcha recaptcha = AppConfigs.getRecaptcha();
                // Captcha is used only when the remote config has it active, has a non-empty key
                // id and enables it for login. Every other combination refreshes without a token.
                if(recaptcha != null && recaptcha.getIsActive() && recaptcha.getKeyId() != null && !recaptcha.getKeyId().isEmpty() && recaptcha.getEnableFor() != null && recaptcha.getEnableFor().isLogin()) {
                    CaptchaManager.initCaptcha(IncentivioAplication.this, recaptcha.getKeyId(), (recaptchaHandle) -> {
                        IncentivioAplication.this.recaptchaHandle = recaptchaHandle;
                        // If captcha initialisation yields no handle, the refresh still proceeds
                        // without a captcha token instead of stalling.
                        if (IncentivioAplication.this.recaptchaHandle != null) {
                            CaptchaManager.getCaptchaToken(IncentivioAplication.this, IncentivioAplication.this.recaptchaHandle, (captchaToken) -> startAuthRequest(refreshAuthenticationRequest, captchaToken));
                        } else  {
                            startAuthRequest(refreshAuthenticationRequest, null);
                        }
                    });
                } else {
                    startAuthRequest(refreshAuthenticationRequest, null);
                }

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            authenticationService = null;

        }
    };
    private BroadcastReceiver refreshAuthBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("IncentivioAplication",
                    "Received Action::" + intent.getAction());
            // The alarm broadcast binds AuthenticationService. The refresh request starts in
            // onServiceConnected, and the listener unbinds when it reports success or error.
            Intent intent2 = new Intent(context, AuthenticationService.class);
            bindService(intent2, authenticationServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    };
    private AuthenticationServiceListener authenticationServiceListener = new AuthenticationServiceListener() {

        @Override
        public void onAuthenticationServiceSuccess(
                AuthenticationResponse authenticationResponse) {
            getIncentivioAplicationInstance().processAuthenticationSuccess(authenticationResponse);

            try {
                // Unbinding after each result allows the next alarm to bind and trigger
                // onServiceConnected again. Exceptions, such as when the connection is already
                // unbound, are only printed.
                unbindService(authenticationServiceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The captcha handle is closed after every refresh outcome, success or error, so it is
            // not held between refreshes.
            if (recaptchaHandle != null) {
                CaptchaManager.closeCaptcha(IncentivioAplication.this, recaptchaHandle);
            }
        }

        @Override
        public void onAuthenticationServiceError(IncentivioException e) {
            Log.v("IncentivioAplication",
                    "Exception Occurred:: " + e.getErrorMessage());

            // A failed refresh drops the local session, stops the alarm and empties the cache, so
            // the user must sign in again.
            getIncentivioAplicationInstance().clearAuthenticationSession();

            try {
                unbindService(authenticationServiceConnection);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (recaptchaHandle != null) {
                CaptchaManager.closeCaptcha(IncentivioAplication.this, recaptchaHandle);
            }
        }
    };

    private List<Store> stores = new ArrayList<Store>();

    private HashMap<String, String> beaconList = new HashMap<String, String>();
    /**
     * Action of the implicit broadcast sent by the refresh alarm. It must match both the
     * PendingIntent intent and the receiver filter.
     */
    private static final String BROADCAST_ACTION_REFRESH_AUTH_EXPIRED = "com.ce.android.base.app.refresh_token_broadcast";

    /**
     * The captcha handle is also closed when the request cannot be sent, because neither listener
     * callback will run in that case.
     */
    private void startAuthRequest(final RefreshAuthenticationRequest refreshAuthenticationRequest, String captchaToken) {
        try {
            authenticationService.refreshAuthenticationToken(refreshAuthenticationRequest, captchaToken);
        } catch (IncentivioException e) {
            e.printStackTrace();
            clearAuthenticationSession();
            try {
                unbindService(authenticationServiceConnection);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (recaptchaHandle != null) {
                CaptchaManager.closeCaptcha(this, recaptchaHandle);
            }
        }
    }


    /**
     * Gets the context of the application.
     *
     * @return The context of the application.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Get the single instance of this class.
     *
     * @return A IncentivioAplication instance
     */
    public static IncentivioAplication getIncentivioAplicationInstance() {
        return instance;
    }

    /**
     * Get beacon id, offer id.
     *
     * @return A Map, beacon id is key, offer id is value
     */
    public HashMap<String, String> getBeaconList() {
        return beaconList;
    }

    /**
     * Set beacon id and offer id.
     *
     * @param beaconList A Map, beacon id is key, offer id is value
     */
    public void setBeaconList(HashMap<String, String> beaconList) {
        this.beaconList = beaconList;
    }

    /**
     * Get list of stores.
     *
     * @return A List of stores.
     * @see Store
     */
    public List<Store> getStores() {
        return stores;
    }

    /**
     * Set list of stores.
     *
     * @param stores A List of Stores.
     * @see Store
     */
    public void setStores(List<Store> stores) {
        this.stores = stores;
    }

    /**
     * Determines whether load message fragment after sign in.
     *
     * @return A boolean represent whether load message fragment after sign in
     */
    public boolean isLoadMessageFragmentAfterSignIn() {
        return loadMessageFragmentAfterSignIn;
    }

    /**
     * Sets boolean indicating whether to initiate loading of the message fragment after sign in.
     *
     * @param loadMessageFragmentAfterSignIn If true, message fragment will be loaded after
     *                                       sign in. If false, will not be loaded.
     */
    public void setLoadMessageFragmentAfterSignIn(
            boolean loadMessageFragmentAfterSignIn) {
        this.loadMessageFragmentAfterSignIn = loadMessageFragmentAfterSignIn;
        Log.d("IncentivioAplication",
                "[setLoadMessageFragmentAfterSignIn] Value changes to:"
                        + this.loadMessageFragmentAfterSignIn);
    }

    /**
     * Gets the default location.
     *
     * @return The default location.
     */
    public Location getDefaultLocation() {

        // Without a brand default location, this returns a point at latitude 0, longitude 0 with
        // an empty provider name.
        if (brandProperties.getDefaultLocation() == null) {
            Location location = new Location("");
            location.setLatitude(0.0d);
            location.setLongitude(0.0d);
            return location;
        }
        return brandProperties.getDefaultLocation();
    }

    /**
     * Get authentication information
     *
     * @return A AuthenticationResponse object
     * @see AuthenticationResponse
     */
    public AuthenticationResponse getAuthenticationSession() {
        return authenticationResponse;
    }

    /**
     * Set authentication information
     *
     * @param authenticationResponse A authentication response object
     * @see AuthenticationResponse
     */
    public void setAuthenticationSession(
            AuthenticationResponse authenticationResponse) {
        this.authenticationResponse = authenticationResponse;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        // This reads brandProperties, which getBrand creates when no brand was set through setBrand
        // before this point; that brand supplies the URLs and ids used here.
        super.onCreate();
        MultiDex.install(this);
        getBrand();
        SDKContext contextInstance = SDKContext.getContextInstance();

        SharedPreferences myPreference = getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        // The environment defaults to "Production". Any other stored value selects the dev base
        // URL and client id.
        String storedEnv = myPreference.getString("app_environment", "Production");
        if (storedEnv != null && brandProperties.getIntercomChatData() != null) {
            IntercomManager.initIntercomChat(storedEnv, this, brandProperties.getIntercomChatData());
        }

        if (storedEnv != null) {
            if (storedEnv.equalsIgnoreCase("Production")) {
                contextInstance.setBaseUrl(brandProperties.getBaseUrlProd());
                contextInstance.setClientId(brandProperties.getClientIdProd());
            } else {
                contextInstance.setBaseUrl(brandProperties.getBaseUrlDev());
                contextInstance.setClientId(brandProperties.getClientIdDev());
            }
        } else {
            contextInstance.setBaseUrl(brandProperties.getBaseUrlProd());
            contextInstance.setClientId(brandProperties.getClientIdProd());
        }
        contextInstance.setClientSecret(brandProperties.getClientSecret());
        //Language
        contextInstance.setMultiLanguageSupport(brandProperties
                .isMultiLanguagesSupport());
        // The language code is set after multi-language support so the SDK context has both values
        // before any request is made.
        contextInstance.setLanguageCode(getLanguageCode());

        // Images are cached on disk only, as RGB_565 at 2 bytes per pixel. The loader adds its own
        // LRU memory cache of 2 * 1024 * 1024 = 2 MB.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnFail(R.drawable.default_image).build();

        // setup the config for ImageLoader
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPoolSize(4)
                .diskCacheExtraOptions(480, 320, null)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new URLConnectionImageDownloader(this))
                .imageDecoder(new CustomImageDecoder(false)).build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);

        // The static context and instance are assigned here. Static getters called before onCreate
        // reaches these lines return null.
        context = getApplicationContext();

        // Service binding happens before instance is set. Callbacks from these bindings arrive
        // later on the main thread, by which time instance is assigned.
        initializeServiceConnections();
        instance = this;

        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RestTemplateFactory.setContext(this);
        setupLangReceiver();


        setUpUnAuthReceiver();
    }


    private void setUpUnAuthReceiver() {
        if (unAuthReceiver == null) {
            unAuthReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the auth-error action is handled, the same action the
                    // LocalBroadcastManager filter registers.
                    if (intent.getAction().equalsIgnoreCase("boradcast_key_auth_error")) {

                        // The dialog appears only when a session existed. The flag records whether
                        // the server error actually cleared one.
                        if (getAuthenticationSession() != null) {
                            clearAuthenticationSession();
                            IncentivioAplication.this.setServerAuthSessionCleared(true);
                            //display Dialog
                            displayAuthErrorAlert();
                        } else {
                            IncentivioAplication.this.setServerAuthSessionCleared(false);
                        }

                    }
                }
            };
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(unAuthReceiver, new IntentFilter("boradcast_key_auth_error"));


        }
    }

    private void displayAuthErrorAlert() {

        // Without a foreground activity no dialog is shown, but the session is still cleared.
        final Activity activity = CommonUtils.getCurrentActivity();
        if (activity != null) {
            CommonUtils.displayAlertDialog(activity.getFragmentManager(),
                    new CustomAlertDialog.CustomAlertDialogListener() {

                        @Override
                        public void onCustomAlertDialogClicked(
                                CustomAlertDialog.ButtonEvent buttonEvent,
                                CustomAlertDialog.CustomAlertDialogType dialogType) {

                            switch (dialogType) {
                                case CUSTOM_ERROR: {
                                    switch (buttonEvent) {
                                        case OK: {
                                            // OK on the error dialog wipes the stored credentials
                                            // and then returns to the starter activity.
                                            CommonUtils
                                                    .clearLoginCredentials(IncentivioAplication.this);
                                            CommonUtils
                                                    .goToStarterActivity(activity);
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                                default:
                                    break;

                            }
                        }
                    }, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    String.format(
                            getResources()
                                    .getString(
                                            R.string.custom_dialog_alert_default_error_message_text),
                            getResources().getString(
                                    R.string.brand_app_support_url)));
        }

    }

    public boolean isServerAuthSessionCleared() {
        return isServerAuthSessionCleared;
    }

    public void setServerAuthSessionCleared(boolean isServerAuthSessionCleared) {
        this.isServerAuthSessionCleared = isServerAuthSessionCleared;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onTerminate()
     */
    @Override
    public void onTerminate() {

        // onTerminate is invoked only in emulated environments, so this cleanup is not relied on
        // for production devices.
        releaseServices();
        LocationUtil.resetInstance();
        if (recaptchaHandle != null) {
            CaptchaManager.closeCaptcha(this, recaptchaHandle);
        }
        super.onTerminate();
    }

    /**
     * Create and get simple cache manager.
     *
     * @return A SimpleCacheManager object
     * @see SimpleCacheManager
     */
    public SimpleCacheManager getSimpleCacheManager() {

        // Created on first use. CACHE_TIME_TO_LIVE is 60 * 60 * 6 = 21600 and CACHE_MAX_LENGTH is
        // 10.
        if (simpleCacheManager == null) {
            simpleCacheManager = new SimpleCacheManager(CACHE_TIME_TO_LIVE,
                    CACHE_MAX_LENGTH);
        }

        return simpleCacheManager;
    }

    /**
     * Get a list of messages.
     *
     * @return A List of messages.
     * @see DistributedMessageResponse
     */
    public List<DistributedMessageResponse> getMessageList() {

        if (messageList == null) {
            messageList = new ArrayList<DistributedMessageResponse>();
        }
        return messageList;
    }

    /**
     * Set a List of messages objects.
     *
     * @param messageList A List of messages objects.
     * @see DistributedMessageResponse
     */
    public void setMessageList(
            List<DistributedMessageResponse> messageList) {
        if (this.messageList == null) {
            this.messageList = new ArrayList<DistributedMessageResponse>();
        }
        // The list allocated above is immediately replaced by the argument, so a null argument
        // leaves the field null until the next getMessageList call.
        this.messageList = messageList;
    }

    /**
     * Get a List of offers.
     *
     * @return A List of offers objects.
     * @see DistributedOfferResponse
     */
    public List<DistributedOfferResponse> getOfferList() {
        if (offerList == null) {
            offerList = new ArrayList<DistributedOfferResponse>();
        }
        return offerList;
    }

    /**
     * Set a List of offers.
     *
     * @param offerList A List of offers objects
     * @see DistributedOfferResponse
     */
    public void setOfferList(List<DistributedOfferResponse> offerList) {
        if (this.offerList == null) {
            this.offerList = new ArrayList<DistributedOfferResponse>();
        }
        // As with messages, the argument replaces the field, and getOfferList recreates an empty
        // list when it is null.
        this.offerList = offerList;
    }

    /**
     * Initialize service connections.
     */
    public void initializeServiceConnections() {
        // Each service is bound under a numeric type key that ServiceConnectionsHolder maps to its
        // connection. releaseServices must use the same numbers.
        performBind(new Intent(this, PointService.class), 2);
        performBind(new Intent(this, RetrieveGIFImageService.class), 3);
        performBind(new Intent(this, GCMDeviceRegisterService.class), 11);
        performBind(new Intent(this, GCMDeviceUnregisterService.class), 12);
        performBind(new Intent(this, BeaconDetectorService.class), 22);

    }

    /**
     * Perform service binding.
     *
     * @param intent      A Intent object
     * @param serviceType A service type.
     */
    public void performBind(Intent intent, int serviceType) {
        bindService(intent, ServiceConnectionsHolder.getInstance()
                .getServiceConnection(serviceType), Context.BIND_AUTO_CREATE);
    }

    /**
     * Setup broadcast receiver for language change.
     */
    protected void setupLangReceiver() {
        // check if already set up
        if (mLangReceiver == null) {
            // set up BroadcastReceiver
            mLangReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // restart the app to enable new language

                    SDKContext contextInstance = SDKContext.getContextInstance();
                    // The SDK language is updated before the restart so the relaunched UI sends
                    // requests with the new locale code.
                    contextInstance.setLanguageCode(getLanguageCode());

                    doRestart();
                }
            };
            // set up IntentFilter
            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_LOCALE_CHANGED);
            // This uses the system (not local) broadcast because ACTION_LOCALE_CHANGED is sent by
            // the platform.
            registerReceiver(mLangReceiver, intentFilter);
        }
    }

    /**
     * Do restart for the application.
     */
    public void doRestart() {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // getLaunchIntentForPackage can return null. The flag is skipped in that case, but
        // startActivity is still called with the intent.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
    }

    /**
     * Release services.
     */
    public void releaseServices() {
        performUnbind(2);
        performUnbind(3);
        performUnbind(11);
        performUnbind(12);
        // Service types 10, 9 and 15 are released through the holder, while 2, 3, 11 and 12 are
        // unbound by connection directly. Type 22, bound in onCreate, is not released here.
        unbindService(10);
        unbindService(9);
        unbindService(15);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unAuthReceiver);


    }

    /**
     * Perform service unbinding.
     *
     * @param serviceType A service type.
     */
    public void performUnbind(int serviceType) {
        unbindService(ServiceConnectionsHolder.getInstance().getServiceConnection(
                serviceType));
    }

    /**
     * bindService with service type.
     *
     * @param serviceType A service type.
     */
    public void bindService(int serviceType) {
        ServiceConnectionsHolder.getInstance().bindService(this, serviceType);
    }

    /**
     * unbindService with service type.
     *
     * @param serviceType A service type.
     */
    public void unbindService(int serviceType) {
        // This uses the static application context instead of this instance. Both refer to the
        // same application.
        ServiceConnectionsHolder.getInstance().unbindService(getContext(),
                serviceType);
    }

    /**
     * Process authentication success.
     *
     * @param authenticationResponse An authentication response object
     * @see AuthenticationResponse
     */
    public void processAuthenticationSuccess(
            AuthenticationResponse authenticationResponse) {

        SDKContext.getContextInstance().setAccessToken(
                authenticationResponse.getAccessToken());
        SDKContext.getContextInstance().setAccountID(
                authenticationResponse.getAccountId());
        setAuthenticationSession(authenticationResponse);
        // The session must be stored before the alarm is scheduled, because the refresh reads the
        // refresh token from getAuthenticationSession.
        startRefreshAlarm(authenticationResponse.getExpiresIn());
    }

    /**
     * Clear authentication session.
     */
    public void clearAuthenticationSession() {
        setAuthenticationSession(null);
        // Clears the SDK's token state along with the local session so no later request carries
        // the old access token.
        SDKContext.getContextInstance().clearAuthenticationSession();
        stopRefreshAlarm();
        //Clear out cache.
        getSimpleCacheManager().cleanupCache();
    }

    /**
     * Start refresh alarm.
     *
     * @param expireTime Refresh alarm expire time.
     */
    private void startRefreshAlarm(int expireTime) {

        // Fires the refresh at 90% of the token lifetime so a new token is requested before the
        // old one expires. For example, an expiresIn of 3600 seconds gives 3240 seconds, which is
        // 3,240,000 ms after now. The cast truncates, so 1 second becomes 0 and the alarm fires at
        // once.
        int timeToSet = (int) (expireTime * 0.9);
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }
        // The PendingIntent is created once and reused, so cancel() in stopRefreshAlarm matches
        // the same intent that was scheduled.
        if (alarmPendingIntent == null) {
            Intent alarmIntent = new Intent().setAction(
                    BROADCAST_ACTION_REFRESH_AUTH_EXPIRED);
            alarmPendingIntent = PendingIntent.getBroadcast(context, 0,
                    alarmIntent, 0);
        }
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the deadline is unaffected by wall-clock
        // changes and still fires while the device sleeps. set() replaces any pending alarm for
        // the same PendingIntent, so only the latest expiry is kept.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + (timeToSet * 1000L),
                alarmPendingIntent);
        // This registers the receiver again on every successful authentication. stopRefreshAlarm
        // unregisters it once per call and logs the exception if it is not registered.
        registerReceiver(refreshAuthBroadcastReceiver, new IntentFilter(
                BROADCAST_ACTION_REFRESH_AUTH_EXPIRED));
    }

    /**
     * Stop refresh alarm.
     */
    private void stopRefreshAlarm() {
        // Both fields stay null until the first startRefreshAlarm, so clearing a session that was
        // never refreshed skips the cancel.
        if (alarmManager != null && alarmPendingIntent != null) {
            alarmManager.cancel(alarmPendingIntent);
        }

        // unregisterReceiver throws when the receiver is not registered, for example on a logout
        // with no prior login. The exception is only logged, so the rest of
        // clearAuthenticationSession still runs.
        try {
            unregisterReceiver(refreshAuthBroadcastReceiver);
        } catch (Exception e) {
            Log.v("IncentivioAplication",
                    "Exception::unregisterReceiver::refreshAuthBroadcastReceiver"
                            + e.getMessage());
        }
    }

    /**
     * Gets the BASE_URL for the application. Depending on the current environment, it returns the
     * corresponding BASE_URL. If no environment preference has been found, it will return the production
     * environment by default.
     *
     * @return The appropriate BASE_URL according to the preference set.
     */
    public String getBaseURL() {
        SharedPreferences myPreference = getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        String storedEnv = myPreference.getString("app_environment", "Production");
        // The environment is read again on every call, so a changed preference affects these
        // getters immediately. onCreate applies it to SDKContext only at startup.
        if (storedEnv.equalsIgnoreCase("Production")) {
            return brandProperties.getBaseUrlProd();
        } else return brandProperties.getBaseUrlDev();

    }

    /**
     * Gets the Client ID for the application. Depending on the current environment, it returns the
     * corresponding Client ID. If no environment preference has been found, it will return the production
     * environment by default.
     *
     * @return The appropriate Client IDs according to the preference set.
     */
    public String getClientID() {
        SharedPreferences myPreference = getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        String storedEnv = myPreference.getString("app_environment", "Production");
        if (storedEnv.equalsIgnoreCase("Production")) {
            return brandProperties.getClientIdProd();
        } else return brandProperties.getClientIdDev();

    }

    /**
     * Determine whether to enable animation for home screen.
     *
     * @return A boolean represent whether enable animation for home screen
     */
    public boolean isEnableHomeScreenAnimation() {
        return brandProperties.isHomeScreenAnimationEnabled();
    }

    /**
     * Gets the language code to be used for the app.
     *
     * @return Depending on the current locale of the device. If we do not provide the
     *         respective translation of a device's locale in our Application, the default language (0 index)
     *         will be returned.
     */
    public String getLanguageCode() {
        String[] deviceLang = brandProperties.getLanguageCode();
        String lang;
        // With more than one configured code, the device language is matched case-insensitively
        // and the configured spelling is returned, otherwise the first code. For example, codes
        // {"en","fr"} on a device set to "FR" return "fr". A single code is always returned as is.
        // An empty array throws.
        if (deviceLang.length > 1) {
            lang = Locale.getDefault().getLanguage();
            for (int i = 0; i < deviceLang.length; i++) {
                if (lang.equalsIgnoreCase(deviceLang[i])) {
                    lang = deviceLang[i];
                    return lang;
                }
            }
            lang = deviceLang[0];
            return lang;

        } else {
            return deviceLang[0];
        }
    }

    /**
     * Gets the default language code set by the brand owner.
     *
     * @return The preferred language indicated.
     */
    public String getDefaultLanguageCode() {
        // Index 0 is the brand's default language, the same fallback getLanguageCode uses.
        return brandProperties.getLanguageCode()[0];
    }

    /**
     * Determine whether to enable blur detail view background.
     *
     * @return A boolean represent whether enable blur detail view background
     */
    public boolean isBlurDetailViewBackground() {
        return brandProperties.isEnableDetailViewBlurBackground();
    }

    /**
     * Determines whether allow the sharing of offers on social media.
     *
     * @return <code>True</code> if the app has enabled sharing of offers in social media. <code>False</code> otherwise
     */
    public boolean isAllowShareOfferOnSocialMedia() {
        return brandProperties.isAllowShareOfferOnSocialMedia();
    }

    /**
     * Gets drawer menu items
     *
     * @return A List of drawer menu items to be displayed.
     */
    public List<DrawerMenuItem> getDrawerMenuItems() {
        return brandProperties.getDrawerMenuItems();
    }

    /**
     * Gets custom action bar resource
     *
     * @return the custom action bar resources to be used
     */
    public CustomActionBarResource getCustomActionBarResource() {
        return brandProperties.getCustomActionBarResource();
    }

    @Override
    public IBrandProperties getBrand() {
        // Creates an empty anonymous BrandProperties subclass on first access, so callers never
        // receive null unless setBrand(null) was called.
        if (brandProperties == null) {
            brandProperties = new BrandProperties() {
            };
        }
        return brandProperties;
    }

    @Override
    public void setBrand(IBrandProperties brandProperties) {
        this.brandProperties = brandProperties;
    }

    /**
     * Get the selected catalog ID by the user.
     *
     * @return The catalog ID selected by the user
     */
    public String getSelectedCatalogId() {
        return selectedCatalogId;
    }

    /**
     * Sets the selected catalog ID by the user.
     *
     * @param selectedCatalogId The catalog ID selected by the user.
     */
    public void setSelectedCatalogId(String selectedCatalogId) {
        this.selectedCatalogId = selectedCatalogId;
    }

    /**
     * Determines whether the user is coming from the store detail activity
     *
     * @return <code>True</code> if the user is coming from the store detail: <code>False</code> if the user simply
     * went to that screen given a list of catalogs.
     */
    public boolean isComingFromStoreDetail() {
        return isComingFromStoreDetail;
    }

    /**
     * Sets whether the user is coming from the store detail activity
     *
     * @param isComingFromStoreDetail <code>True</code> if the user is coming from the store detail: <code>False</code> if the user simply
     *                                went to that screen given a list of catalogs.
     */
    public void setComingFromStoreDetail(boolean isComingFromStoreDetail) {
        this.isComingFromStoreDetail = isComingFromStoreDetail;
    }

    /**
     * Gets the application's configurations. If none are held in memory, the
     * stored configurations are loaded.
     *
     * @return The specific configurations required by the app.
     */
    public AppConfigResponse getAppConfigs() {

        // Loaded from storage once and then held in memory. setAppConfigs updates both the memory
        // copy and the stored copy.
        if(appConfigResponse == null) {
            appConfigResponse = CommonUtils.retrieveAppConfig(getApplicationContext());
        }

        return appConfigResponse;
    }

    /**
     * Sets and stores the configurations required by the app.
     *
     * @param appConfigResponse - The specific configurations required by the app.
     */
    public void setAppConfigs(AppConfigResponse appConfigResponse) {
        this.appConfigResponse = appConfigResponse;
        CommonUtils.saveAppConfig(getApplicationContext(), appConfigResponse);
    }

    public LatLng getDeliveryLatLng() {
        return deliveryLatLng;
    }

    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String deliveryDate) {
        this.requestedDate = deliveryDate;
    }

    public String getRequestedTime() {
        return requestedTime;
    }

    public void setRequestedTime(String deliveryTime) {
        this.requestedTime = deliveryTime;
    }

    /**
     * Gets all catalogs.
     *
     * @return An array of the catalog responses.
     */
    public CatalogResponse[] getAllCatalogs() {
        return allCatalogs;
    }

    /**
     * Sets all catalogs.
     *
     * @param allCatalogs An array collection of the catalog responses.
     */
    public void setAllCatalogs(CatalogResponse[] allCatalogs) {
        this.allCatalogs = allCatalogs;
    }

    /**
     *
     * @return A OutOfStockResponse.
     */
    public OutOfStockResponse getOutOfStockResponse() {
        return outOfStockResponse;
    }

    /**
     * Sets a OutOfStockResponse.
     *
     * @param outOfStockResponse A OutOfStockResponse.
     */
    public void setOutOfStockResponse(OutOfStockResponse outOfStockResponse) {
        this.outOfStockResponse = outOfStockResponse;
    }

    public List<Item> getRecommendedCatalogItems() {
        return recommendedCatalogItems;
    }

    public void setRecommendedCatalogItems(List<Item> recommendedCatalogItems) {
        this.recommendedCatalogItems = recommendedCatalogItems;
    }
}
