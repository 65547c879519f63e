package com.ce.android.base.app.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.util.LocalBinder;

/**
 * The beacon detector the application binds at start under service id 22
 * ({@link com.ce.sdk.configs.Constants#BEACON_DETECTOR_SERVICE}). It reports whether the brand
 * watches beacon regions ({@link IBrandProperties#isBeaconEnabled()}, off by default). Ranging the
 * regions needs the device's Bluetooth radio and a beacon scanner, which this build does not
 * carry, so the service only binds.
 */
public class BeaconDetectorService extends Service {

    private static final String TAG = BeaconDetectorService.class.getSimpleName();

    private LocalBinder<BeaconDetectorService> binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBrandProperties brand = ((IncentivioAplication) getApplication()).getBrand();
        if (brand.isBeaconEnabled() && brand.getBeaconRegions() != null) {
            Log.d(TAG, "Beacon regions to watch: " + brand.getBeaconRegions().size());
        } else {
            Log.d(TAG, "Beacon detection is off for this brand.");
        }
        return binder;
    }
}
