package com.ce.android.base.app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

/**
 * LocationUtil class.
 * <p>This class is a utility class which fetch
 * current latitude and longitudes using Location Services.
 */
public class LocationUtil {

    /*constant for parsing in Broadcast receivers using intent */
    public static final String BROADCAST_ACTION_LOCATION_UTIL = "com.ce.android.base.app.util.location_util_broadcast";
    /**
     * Updates come at most once a minute and only after moving 1000 metres, which limits battery
     * use.
     */
    private static final int MINIMUM_TIME_BETWEEN_UPDATES = 60000; //milliseconds
    private static final int MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1000; //mtrs

    private static final String TAG = LocationUtil.class.getSimpleName();

    private Location lastSavedLocation = null;
    private LocationManager locationManager = null;
    private boolean isGPSEnabled = false;
    // flag for network status
    private boolean isNetworkEnabled = false;
    private boolean isLocationUpdateStarted = false;

    /*A reference to singleton instance of the LocationUtil*/
    private static LocationUtil locationUtilInstance = null;

    private Context context = null;

    /**
     * Private Constructor
     */
    private LocationUtil() {
        context = IncentivioAplication.getContext();
    }

    public static LocationUtil getInstance() {
        if(locationUtilInstance == null){
            locationUtilInstance = new LocationUtil();
        }
        // Retry fetching the context if it was not available when the instance was created
        if(locationUtilInstance.context == null)
        {
            locationUtilInstance.context = IncentivioAplication.getContext();
        }
        return locationUtilInstance;
    }

    /**
     * The next getInstance builds a new instance. The old one's listener registration is
     * removed here.
     */
    public static void resetInstance(){
        if(locationUtilInstance != null){
            locationUtilInstance.stopLocationUpdates();
        }
        locationUtilInstance = null;
    }

    public boolean isLocationServicesEnabled(){
        Log.d(TAG, "Trigger isLocationServicesEnabled method. context : " + context);
        if(context != null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        // Needs both GPS and network on. If context is null, the flags from the last check are
        // returned.
        return (isGPSEnabled && isNetworkEnabled);
    }

    /**
     * Returns the newer of the GPS and network fixes. On a tie, or if GPS is missing, the network
     * fix wins. After that it falls back to the saved update, then the app default.
     */
    public Location getCurrentLocation() {
        Log.d(TAG, "Trigger getCurrentLocation method. context : " + context);
        // locationManager is only set by isLocationServicesEnabled or initializeLocationServices.
        // Until one of them runs, only the fallbacks are used.
        if (locationManager != null && context != null) {
            // Either fine or coarse permission is enough; the GPS fix needs fine.
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                Location gpsLocation = isFineLocationGranted() ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // A missing fix counts as time 0, so any real fix is newer.
                long gpsTime = (gpsLocation != null) ? gpsLocation.getTime() : 0;
                long netTime = (networkLocation != null) ? networkLocation.getTime() : 0;
                if (gpsTime - netTime > 0 && gpsLocation != null) {
                    return gpsLocation;
                }
                if(networkLocation != null) {
                    return networkLocation;
                }
            }
        }
        if(lastSavedLocation != null){
            return lastSavedLocation;
        }
        return IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
    }

    /**
     * To get the last known location using the location services. The last known location is carrier on top of the understanding
     * that it was fetched over GPS if available or over Network if the above fails. If both are not available the last saved
     * location, or else the default location, is returned.
     * @return The last most known location available based on the above carried understanding.
     */
    public Location getLastKnownLocation() {
        Log.d(TAG, "Trigger getLastKnownLocation method. context : " + context);
        if (locationManager != null && context != null) {
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // Prefers GPS whenever it has a fix, no matter how old, over network. GPS needs
                // fine permission.
                Location location = isFineLocationGranted() ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
                if (location != null) {
                    return location;
                }
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(location != null) {
                    return location;
                }
            }
        }
        if(lastSavedLocation != null){
             return lastSavedLocation;
        }
        return IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
    }


    /**
     * Initiate location services if enabled and ready to use later on.
     * @param activity from which the method is called
     * @param shouldAlert, boolean to indicate if the releavnt alert should be popped to the user if location is turned off
     * @param showPopupAlways, are we sure of poping up an alert even if the user has denoted not to show a popup
     */
    public void initializeLocationServices(final Activity activity, boolean shouldAlert, boolean showPopupAlways){

        // Uses context with no null check, unlike the other methods.
        if(locationManager==null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Updates start only when both providers are on. Otherwise the user may get an alert
        // instead.
        if (isGPSEnabled && isNetworkEnabled) {

            startLocationUpdates();
        } else {
            if(shouldAlert) {
                AlertUser(activity, showPopupAlways);
            }
        }
    }

    /**
     * Register for location updates.
     * <p>The class will receive callbacks for location changes on the set provider.
     * <p>Providers take time to switch and get locations
     */
    public void startLocationUpdates(){
        Log.d(TAG, "Trigger startLocationUpdates method. context : " + context);
        // The started flag stops listeners from being registered twice. If permission is missing,
        // the flag stays false so a later call can try again.
        if(!isLocationUpdateStarted && (context != null)) {
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                if (isNetworkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MINIMUM_TIME_BETWEEN_UPDATES,
                            MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                }
                if (isGPSEnabled && isFineLocationGranted()) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MINIMUM_TIME_BETWEEN_UPDATES,
                            MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                }
                isLocationUpdateStarted = true;
            }
        }
    }

    /**
     * Whether precise location was granted, which the GPS provider needs; approximate location
     * alone serves the network provider.
     */
    private boolean isFineLocationGranted() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Method to stop receiving location callbacks.
     * This function should be called in onStop/onPause to avoid consuming unnecessary resources.
     */
    public void stopLocationUpdates(){
        Log.d(TAG, "Trigger stopLocationUpdates method. context : " + context);
        if (locationManager != null && (context != null)) {
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                locationManager.removeUpdates(locationListener);
            }
        }
        // Cleared even when removal is skipped, so the next start registers again.
        isLocationUpdateStarted = false;
    }

    /**
     * Listeners for location receivers
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.v(TAG, "Location Changed: Long:[" + location.getLongitude() + "] Lat:[" + location.getLatitude() + "]");
            // Keeps the latest fix as the fallback for both getters.
            lastSavedLocation = location;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.v(TAG, "Provider Disabled: Provider:[" + provider + "]");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.v(TAG, "Provider Enabled: Provider:[" + provider + "]");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.v(TAG, "Status Changed: Provider:[" + provider + "] Status:[" + status + "]");
        }
    };

    /**
     * Show 'Alert User Dialog' to turn on GPS/ Wifi
     */
    private void AlertUser(final Activity activity, boolean showPopupAlways) { //TODO : May be we can use 'cancelable(true)' for 'setCancelable' and add listener to it

        // "showPopupAlways" overrides the user's earlier choice to stop seeing this popup.
        if (!CommonUtils.getBooleanPreference(activity, "dont_show_location_enable_popup") || showPopupAlways) {

            // Create a custom title for dialog
            TextView title = new TextView(activity);
            title.setText(R.string.location_util_alert_title_text);
            title.setGravity(Gravity.CENTER);
            title.setPadding(25,25,25,25);
            title.setTextColor(Color.rgb(52,180,227));
            title.setTextSize(22);

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setCustomTitle(title)
                    .setMessage(R.string.location_util_alert_message_text)
                    .setPositiveButton(R.string.location_util_alert_positive_button_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens system location settings. The broadcast tells
                                    // listeners that the dialog has closed, not that location is
                                    // on now.
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivity(intent);
                                    dialog.dismiss();
                                    sendBroadcast(activity);
                                }
                            }
                    )
                    .setNegativeButton(R.string.location_util_alert_negative_button_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendBroadcast(activity);
                                    // Declining stores the opt-out, so later alerts are hidden
                                    // unless showPopupAlways is set.
                                    CommonUtils.saveBooleanPreference(activity, "dont_show_location_enable_popup", true);

                                }
                            }
                    )
                    .setCancelable(false);


            final AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Utility method to send broadcast
     */
    private void sendBroadcast(Activity activity) {
        //build intent
        final Intent intent = new Intent()
                .setAction(BROADCAST_ACTION_LOCATION_UTIL);
        //send broadcast
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);


    }
}
