package com.ce.android.base.app.beacon;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Constants;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.util.LocalBinder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The beacon detector the application binds at start under service id 22
 * ({@link com.ce.sdk.configs.Constants#BEACON_DETECTOR_SERVICE}). For a brand that watches beacon
 * regions ({@link IBrandProperties#isBeaconEnabled()}, off by default) it scans for the listed
 * beacons ({@link IBrandProperties#getBeaconRegions()}) with the platform's Bluetooth LE scanner,
 * one filter per region. The first sighting of a listed beacon is recorded in the application's
 * beacon list (beacon id -> offer id, cleared at sign-out) and posts the beacon notification for
 * its offer, so each beacon notifies once until sign-out.
 */
public class BeaconDetectorService extends Service {

    private static final String TAG = BeaconDetectorService.class.getSimpleName();

    /**
     * The company id under which iBeacon advertisements carry their manufacturer data.
     */
    private static final int IBEACON_MANUFACTURER_ID = 0x004C;

    private LocalBinder<BeaconDetectorService> binder;

    private final Map<ScanFilter, Beacon> regions = new LinkedHashMap<>();

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            for (Map.Entry<ScanFilter, Beacon> region : regions.entrySet()) {
                if (region.getKey().matches(result)) {
                    onBeaconSighted(region.getValue());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
    }

    @Override
    public void onDestroy() {
        if (!regions.isEmpty()) {
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null && adapter.isEnabled()) {
                scanner.stopScan(scanCallback);
            }
            regions.clear();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBrandProperties brand = ((IncentivioAplication) getApplication()).getBrand();
        if (brand.isBeaconEnabled() && brand.getBeaconRegions() != null) {
            startScan(brand.getBeaconRegions());
        } else {
            Log.d(TAG, "Beacon detection is off for this brand.");
        }
        return binder;
    }

    private void startScan(List<Beacon> beacons) {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.d(TAG, "No Bluetooth LE scanner available.");
            return;
        }
        for (Beacon beacon : beacons) {
            regions.put(scanFilter(beacon), beacon);
        }
        scanner.startScan(new ArrayList<>(regions.keySet()), new ScanSettings.Builder().build(), scanCallback);
        Log.d(TAG, "Beacon regions to watch: " + regions.size());
    }

    /**
     * A filter for the beacon's iBeacon advertisement: type 0x02, length 0x15, then proximity UUID,
     * major and minor, big-endian.
     */
    private static ScanFilter scanFilter(Beacon beacon) {
        UUID uuid = UUID.fromString(beacon.getUuid());
        byte[] data = ByteBuffer.allocate(22).put((byte) 0x02).put((byte) 0x15)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) beacon.getMajor()).putShort((short) beacon.getMinor()).array();
        return new ScanFilter.Builder().setManufacturerData(IBEACON_MANUFACTURER_ID, data).build();
    }

    /**
     * Records a beacon seen for the first time since sign-out and notifies its offer.
     */
    private void onBeaconSighted(Beacon beacon) {
        IncentivioAplication application = (IncentivioAplication) getApplication();
        HashMap<String, String> beaconList = application.getBeaconList();
        if (beaconList.containsKey(beacon.getBeaconId())) {
            return;
        }
        beaconList.put(beacon.getBeaconId(), beacon.getOfferId());
        application.setBeaconList(beaconList);
        Log.d(TAG, "Beacon sighted: " + beacon.getBeaconId());

        Bundle data = new Bundle();
        data.putBoolean(Constants.IS_BEACON_NOTIFICATION_DATA_KEY, true);
        data.putString(Constants.OFFER_ID_KEY, beacon.getOfferId());
        CommonUtils.generateNotification(this, getString(R.string.beacon_notification_message), data);
    }
}
