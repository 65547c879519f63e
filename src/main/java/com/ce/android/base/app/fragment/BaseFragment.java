/*
 * Base fragment that holds a listener and a mode for subclasses, tints the host activity's action
 * bar and resets the image refresh timer on each view creation, and wraps the runtime permission
 * flow for location and camera. A subclass calls checkForLocationPermissions or
 * checkForCameraPermissions. If the permission is already held, or the device is below Android
 * 6.0, the work starts at once. Otherwise requestPermissions is called and
 * onRequestPermissionsResult finishes the flow later. Location work goes to the LocationUtil
 * singleton, and camera work goes to the overridable cameraPermissionGranted hook.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;

public class BaseFragment extends Fragment {
    /**
     * Targets a host can be asked to show through BaseFragmentStatusListener.requestLoadFragment.
     */
    public enum LinkType {
        SIGN_IN, SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE, SIGN_UP, SIGN_UP_SCR_LINK_FORGOT_PWD, SIGN_IN_SCR_LINK_FORGOT_PWD, LOAD_HOME,LOAD_LOCATION, GUEST
    }

    /**
     * DEFAULT is the starting value of fragmentMode, and only setFragmentMode changes it.
     */
    public enum FragmentMode {
        ORDER_AUTHENTICATION, DEFAULT
    }

    /**
     * Names the flow whose outcome is reported through
     * BaseFragmentStatusListener.isProcessSuccessful.
     */
    public static enum ProcessType {
        SIGN_IN, SIGN_UP
    }

    /**
     * Stays null until setBaseFragmentStatusListener is called.
     */
    protected BaseFragmentStatusListener baseFragmentStatusListener = null;
    protected FragmentMode fragmentMode = FragmentMode.DEFAULT;

    /**
     * These request codes let onRequestPermissionsResult tell the location reply from the camera
     * reply, so the two must differ.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 886886;
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 886996;
    /**
     * Holds the playServicesOnly argument of the last location check that had to ask the user, so
     * the grant callback can reuse it. It defaults to true.
     */
    private boolean pendingPlayServicesOnly = true;

    public interface BaseFragmentStatusListener {
        public void requestLoadFragment(LinkType linkType);

        public void isProcessSuccessful(ProcessType processType, boolean isSuccessFull, boolean isFromFacebookSignInFlow);
    }

    public void setBaseFragmentStatusListener(BaseFragmentStatusListener listener) {
        baseFragmentStatusListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both checks are needed because getActivity() and getActionBar() can each return null.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            // API 21 added the Resources.getDrawable overload that takes a theme, so older devices
            // go through ContextCompat instead.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color, null));
            } else {
                getActivity().getActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.action_bar_background_color));
            }
        }

        // Reset the image refresh timer.
        ImageRefreshTimeManager.getInstance().reset();

        // The android.app.Fragment default returns null, so a subclass that shows a layout must
        // supply its own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Starts location services only when both fine and coarse location are granted. If either is
     * missing, it stores the flag and asks for both, leaving onRequestPermissionsResult to start
     * the services. Below API 23 permissions are granted at install, so services start at once.
     */
    protected void checkForLocationPermissions(boolean playServicesOnly) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheckStatus1 = ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

            int permissionCheckStatus2 = ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

            // Both must be granted. For example, coarse granted with fine denied still triggers a
            // request.
            if (permissionCheckStatus1 == PackageManager.PERMISSION_GRANTED && permissionCheckStatus2 == PackageManager.PERMISSION_GRANTED) {

                LocationUtil.getInstance().initializeLocationServices(this.getActivity(), playServicesOnly, false);
            }
            else {

                // The flag is saved before the request because the result arrives in a later
                // callback that cannot see this argument.
                pendingPlayServicesOnly = playServicesOnly;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        }
        else {

            LocationUtil.getInstance().initializeLocationServices(this.getActivity(), playServicesOnly, false);
        }

    }

    /**
     * Follows the same pattern as the location check, but success is reported by calling
     * cameraPermissionGranted(true), which a subclass overrides to open the camera.
     */
    protected void checkForCameraPermissions() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheckStatus1 = ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.CAMERA);

            if (permissionCheckStatus1 == PackageManager.PERMISSION_GRANTED) {

                cameraPermissionGranted(true);
            }
            else {

                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSIONS);
            }
        }
        else {
            cameraPermissionGranted(true);
        }

    }


    /*
        Indicates if the camera permission is granted and now camera can be opened.
     */
    protected void cameraPermissionGranted(boolean isGranted) {

    }

    /**
     * Routes the permission reply by request code. Any other code falls straight through to the
     * super call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {

            // Fewer than two results, including an empty array, counts as denied. Index 0 is fine
            // location and index 1 is coarse location, matching the order of the request.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                // After a grant, playServicesOnly is the value the original
                // checkForLocationPermissions call passed.
                LocationUtil.getInstance().initializeLocationServices(this.getActivity(), pendingPlayServicesOnly, false);
            }
            else {

                Toast.makeText(this.getActivity(), getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }

        }
        else if (requestCode == REQUEST_CODE_CAMERA_PERMISSIONS) {

            // A denial only shows a toast, and this class never calls cameraPermissionGranted with
            // false.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                cameraPermissionGranted(true);
            }
            else {

                Toast.makeText(this.getActivity(), getResources().getString(R.string.custom_dialog_alert_camera_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets the fragmentMode field that subclasses read.
     */
    public void setFragmentMode(FragmentMode mode) {
        fragmentMode = mode;
    }

}
