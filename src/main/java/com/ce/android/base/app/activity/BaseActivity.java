/*
 * Base activity that resets the image refresh timers on every creation and handles the runtime
 * location permission request before starting location services through LocationUtil.
 */
package com.ce.android.base.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;

public abstract class BaseActivity extends Activity {
    
    /**
     * Request code matched in onRequestPermissionsResult to tell this location request apart from
     * others.
     */
    private final static int REQUEST_CODE_LOCATION_PERMISSIONS = 886886;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageRefreshTimeManager.getInstance().reset();
    }

    /**
     * From API 23 on, if either fine or coarse location is missing, both are requested and the
     * outcome arrives in onRequestPermissionsResult. Otherwise, and on older versions where
     * permissions are granted at install time, services start at once with the caller's flag.
     */
    void checkForLocationPermissions(Boolean userClickedOnCurrentLocation) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
            {
                String[] locationPermissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
                ActivityCompat.requestPermissions(BaseActivity.this, locationPermissions, REQUEST_CODE_LOCATION_PERMISSIONS);
            }else{
                LocationUtil.getInstance().initializeLocationServices(this, userClickedOnCurrentLocation, false);
            }
        }else{
            LocationUtil.getInstance().initializeLocationServices(this, userClickedOnCurrentLocation, false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_CODE_LOCATION_PERMISSIONS:
                // The first result must be granted, and so must the second when present. For
                // example, [GRANTED, DENIED] shows the toast, and so does an empty array from a
                // cancelled request. Services then start with the flag fixed at true, because the
                // caller's value is not kept.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults.length == 1 || (grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    LocationUtil.getInstance().initializeLocationServices(this, true, false);
                }else {
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text), Toast.LENGTH_LONG).show();
                }
        }
        // super is called for every request code, handled here or not.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
