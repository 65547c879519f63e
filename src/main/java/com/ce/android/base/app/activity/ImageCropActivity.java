/*
 * Lets the user pan and zoom a chosen photo under a fixed crop frame, then uploads the cropped
 * image as the profile picture and records its URL. onCreate decodes the incoming Uri into a
 * downsampled, EXIF-rotated bitmap and loads it into the photo view. The done button saves the
 * crop to a cache Uri and starts a chain: bind the upload service if needed, upload, and, when the
 * cached user details have no profile URL yet, bind the user management service and save the URL.
 * Both chains finish through performDone, which updates the shared user-details cache before
 * returning RESULT_OK; any failure stops the progress dialog and shows an alert.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.ProfileImageUploadListener;
import com.ce.sdk.services.user.ProfileImageUploadService;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView;
import io.togoto.imagezoomcrop.cropoverlay.edge.Edge;
import io.togoto.imagezoomcrop.photoview.IGetImageBounds;
import io.togoto.imagezoomcrop.photoview.PhotoView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>ImageCropActivity</code> class will contain UI for the
 * profile image crop functionality.
 */
public class ImageCropActivity extends Activity implements View.OnClickListener,
        UserManagementListener {
    /**
     * Read in onCreate as a Uri, not a String, despite the name.
     */
    public static final String EXTRA_SELECTED_IMAGE_PATH = "extra_selected_image_path";
    /**
     * Boolean extra, false when absent; true forces EXIF orientation to be read on every API
     * level.
     */
    public static final String EXTRA_SELECTED_FROM_CAMERA = "extra_selection_path_camera";
    public static final String EXTRA_CROPPED_IMAGE_PATH = "extra_cropped_image_path";

    private static final String TAG = ImageCropActivity.class.getSimpleName();
    /**
     * Holds the Uri of the saved cropped image; set on each done click just before the upload
     * starts.
     */
    private Uri selectedImagePath = null;
    private PhotoView cropPhotoView;
    private CropOverlayView cropOverlayView;
    /**
     * Null until the service connection delivers the binder and again after a disconnect;
     * uploadProfileImage binds when it finds it null.
     */
    private ProfileImageUploadService imageUploadService;
    private UserManagementService userManagementService;
    private ProgressDialog progressDialog;
    /**
     * Set by the upload success callback, then used by updateUserDetails and written into the
     * cache by performDone.
     */
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        //Hide the title bar.
        if (getActionBar() != null) {
            getActionBar().hide();
            setTitle(getString(R.string.accessibility_crop_image));
        }

        Button backBtn = (Button) findViewById(R.id.content_image_crop_back_button);
        backBtn.setOnClickListener(this);

        Button doneBtn = (Button) findViewById(R.id.content_image_crop_done_button);
        doneBtn.setOnClickListener(this);

        CommonUtils.setTextViewStyle(getApplicationContext(),
                backBtn, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getApplicationContext(),
                doneBtn, TextViewUtils.TextViewTypes.BUTTON);

        cropPhotoView = (PhotoView) findViewById(R.id.content_image_crop_photo_view);
        cropOverlayView = (CropOverlayView) findViewById(R.id.content_image_crop_overlay_view);
        // The photo view asks the overlay for its current crop rectangle whenever it needs image
        // bounds, so the two views stay linked.
        cropPhotoView.setImageBoundsListener(new IGetImageBounds() {
            @Override
            public Rect getImageBounds() {
                return cropOverlayView.getImageBounds();
            }
        });

        Bundle extraBundle = getIntent().getExtras();
        if (extraBundle != null) {
            if (extraBundle.containsKey(EXTRA_SELECTED_IMAGE_PATH)) {
                Bitmap bitmap = getBitmap(this,
                        (Uri) extraBundle.get(EXTRA_SELECTED_IMAGE_PATH),
                        extraBundle.getBoolean(EXTRA_SELECTED_FROM_CAMERA, false));
                // A null bitmap means the Uri could not be opened or decoded; the return skips the
                // drawable and scale setup that would fail on it.
                if (bitmap == null) {
                    performBack();
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // Scales derive from the fit-to-view scale, e.g. a minimum of 0.5 gives a medium
                // of 1.0 and a maximum of 1.5.
                float minimumScale = cropPhotoView.setMinimumScaleToFit(drawable);
                cropPhotoView.setMaximumScale(minimumScale * 3);
                cropPhotoView.setMediumScale(minimumScale * 2);
                cropPhotoView.setScale(minimumScale);
                cropPhotoView.setImageDrawable(drawable);
            }
        }
        TextView txtView = (TextView) findViewById(R.id.content_image_crop_move_resize_txt);
        CommonUtils.setTextViewStyle(getApplicationContext(), txtView,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtView.getLayoutParams();
        // The hint sits 20 pixels below the crop frame's bottom edge, e.g. an edge at 900.4 rounds
        // to 900 and gives a top margin of 920.
        params.setMargins(0, Math.round(Edge.BOTTOM.getCoordinate()) + 20, 0, 0);
        txtView.setLayoutParams(params);
    }

    /**
     * Runs twice on first use: with no bound service it only binds, and onServiceConnected calls
     * back here to do the actual upload once the listener is attached.
     */
    private void uploadProfileImage() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (imageUploadService != null) {
                try {
                    // The dialog stays up until the listener reports success or error, or the
                    // synchronous exception below is caught.
                    showProgressDialog();
                    imageUploadService.uploadImage(selectedImagePath);
                } catch (IncentivioException exception) {
                    stopProgressDialog();
                    exception.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                            null);
                }
            } else {
                Intent intent = new Intent(this, ProfileImageUploadService.class);
                bindService(intent,
                        imageUploadConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            // No dialog has been shown on this path yet, so nothing needs stopping here, unlike
            // updateUserDetails.
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    private ProfileImageUploadListener imageUploadListener = new ProfileImageUploadListener() {

        @Override
        public void onImageUploadSuccess(String imageUrl) {
            ImageCropActivity.this.imageUrl = imageUrl;
            // The image loader's memory and disk copies for this URL are dropped, so later loads
            // of the same URL fetch the new picture instead of a cached old one.
            MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getDiskCache());
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication
                    .getIncentivioAplicationInstance().getSimpleCacheManager()
                    .get("user_details_cache");
            // An empty cached URL means the account has no saved profile image, so the new URL
            // must be saved through the update API; if the cache has no user details, or a URL is
            // already there, the screen finishes directly.
            if ((userDetailsResponse != null)
                    && (CommonUtils.isStringEmpty(userDetailsResponse.getUserProfileImageUrl()))) {
                //Profile pic uploaded but not saved, call save user details API
                updateUserDetails();
            } else {
                stopProgressDialog();
                performDone();
            }
        }

        @Override
        public void OnImageUploadError() {
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    "Error in uploading profile image.");

        }
    };

    private ServiceConnection imageUploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The listener is attached before the retry call so the upload's callbacks are not
            // missed.
            imageUploadService = (ProfileImageUploadService) ((LocalBinder) service).getService();
            if (imageUploadService != null) {
                imageUploadService.setImageUploadListener(imageUploadListener);
            }
            uploadProfileImage();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            imageUploadService = null;
        }
    };

    //------------------------------------------------------------------------
    // User Management API related function definitions
    //------------------------------------------------------------------------
    private void updateUserDetails() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (userManagementService != null) {
                try {
                    showProgressDialog();
                    userManagementService.updateUserAccountDetailsForImageUrl(imageUrl);
                } catch (IncentivioException exception) {
                    stopProgressDialog();
                    exception.printStackTrace();
                    CommonUtils.displayAlertDialog(getFragmentManager(),
                            null,
                            CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                            null);
                }
            } else {
                Intent intent = new Intent(this, UserManagementService.class);
                bindService(intent,
                        userManagementServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            // Dismisses the dialog still shown from the upload step before alerting.
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    null,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            userManagementService = (UserManagementService) ((LocalBinder) service).getService();
            if (userManagementService != null) {
                // The activity itself is the listener; only the two update callbacks below act.
                userManagementService.setUserManagementListener(ImageCropActivity.this);
            }
            updateUserDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            userManagementService = null;
        }
    };

    @Override
    public void onGetUserDetailsSuccess(UserDetailsResponse userDetailsResponse) {
        //Do nothing
    }

    @Override
    public void onGetUserDetailsError(IncentivioException exception) {
        //Do nothing
    }

    @Override
    public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
        // Finishing here, after the URL is saved on the server, mirrors the direct finish in the
        // upload listener.
        stopProgressDialog();
        performDone();
    }

    @Override
    public void onUpdateUserDetailsError(IncentivioException exception) {
        stopProgressDialog();
        CommonUtils.displayAlertDialog(getFragmentManager(),
                null,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                exception.getErrorDescription());
    }

    /**
     * Each unbind sits in its own try because unbinding a connection that was never bound throws;
     * a failure on the first must not skip the second.
     */
    @Override
    protected void onDestroy() {

        try {
            unbindService(imageUploadConnection);
        } catch (Exception exception) {
            Log.d(TAG, "Exception Occurred:" + exception.getMessage());
        }
        try {
            unbindService(userManagementServiceConnection);
        } catch (Exception exception) {
            Log.d(TAG, "Exception Occurred:" + exception.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Decodes twice: first for bounds only, then at a power-of-two sample size so the longer side
     * lands near 1024 pixels, and finally rotates by the EXIF orientation when that is read.
     */
    public static Bitmap getBitmap(Context context, Uri uri,
                                   boolean selectedFromCamera) {
        int REQUIRED_SIZE = 1024;

        try {
            InputStream inputStream = context.getContentResolver()
                    .openInputStream(uri);

            // Check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            // The bounds-only pass consumes the stream, so a fresh one is opened for the real
            // decode.
            inputStream.close();

            if (options.outHeight > REQUIRED_SIZE
                    || options.outWidth > REQUIRED_SIZE) {
                final double heightRatio = (double) REQUIRED_SIZE
                        / Math.max(options.outHeight, options.outWidth);
                // Sample size is 2 raised to the rounded log base 0.5 of the ratio, e.g. 4000x3000
                // gives ratio 0.256, exponent 1.97 rounded to 2, size 4, decoding to 1000x750;
                // 1500x1000 gives exponent 0.55, size 2.
                REQUIRED_SIZE = (int) Math.pow(
                        2.0,
                        (int) Math.round(Math.log(heightRatio)
                                / Math.log(0.5)));
            } else {
                // Images no larger than 1024 on both sides decode at full size.
                REQUIRED_SIZE = 1;
            }

            // Decode to required dimension bitmap
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = REQUIRED_SIZE;

            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap scaledBitmap = BitmapFactory.decodeStream(inputStream,
                    null, bitmapOptions);
            inputStream.close();

            ExifInterface exifInterface;
            Bitmap bitmap;
            // Stays 0, which matches no rotation case, when no EXIF is read (gallery images on
            // Android N and later), so the default branch keeps the bitmap as decoded.
            int orientation = 0;

            if (selectedFromCamera) {
                exifInterface = new ExifInterface(
                        getRealPathFromUri(context, uri));

                orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                exifInterface = new ExifInterface(
                        getRealPathFromUri(context, uri));

                orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    bitmap = scaledBitmap;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(scaledBitmap, 90);
                    // The rotated copy replaces the decoded bitmap, which is recycled at once to
                    // free its memory; the 180 and 270 cases do the same.
                    scaledBitmap.recycle();
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(scaledBitmap, 180);
                    scaledBitmap.recycle();
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(scaledBitmap, 270);
                    scaledBitmap.recycle();
                    break;

                default:
                    bitmap = scaledBitmap;
                    break;
            }

            // Returns null when the stream cannot be opened or read; onCreate then closes the
            // screen instead of building a drawable.
            return bitmap;
        } catch (FileNotFoundException e) {
            Log.v(TAG, "[getBitmap:FileNotFoundException]" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.v(TAG, "[getBitmap:IOException]" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering is on, so the rotated pixels are smoothed; width and height swap for 90 and
        // 270 degrees.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            // MediaStore uris are resolved through the DATA query; other uris use their path.
            String path = MediaStore.AUTHORITY.equals(contentUri.getAuthority())
                    ? null : contentUri.getPath();
            // Only MediaStore Uris reach the query, since the path was left null for them.
            if (path == null) {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Reads the first row only; if the query gives no cursor or a null value, the
                    // Uri's own path is returned.
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
            }
            return (path == null ? contentUri.getPath() : path);
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws for a missing column.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View clickEventView) {
        final int clickedViewId = clickEventView.getId();
        if (clickedViewId == R.id.content_image_crop_back_button) {
            Log.d(TAG, "Next Button Clicked.");
            performBack();
        } else if (clickedViewId == R.id.content_image_crop_done_button) {
            Log.d(TAG, "Add Photo Button Clicked.");
            // The crop is saved before the upload so the service receives a Uri rather than a
            // bitmap.
            selectedImagePath = getCroppedImagePath();
            uploadProfileImage();
        }
    }

    private void performDone() {
        UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication
                .getIncentivioAplicationInstance().getSimpleCacheManager()
                .get("user_details_cache");
        // Writes the new URL into the shared cached user details and stores the object back, so
        // other screens read the new picture from the cache; the returned Intent carries no data.
        userDetailsResponse.setUserProfileImageUrl(imageUrl);
        IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                .put("user_details_cache", userDetailsResponse);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private Uri getCroppedImagePath() {
        return CommonUtils.saveImageToCache(this, cropPhotoView.getCroppedImage());
    }

    /**
     * Used by the back button and by onCreate when the image cannot be decoded.
     */
    private void performBack() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // finish activity without setting a result
        finish();
    }

    private void showProgressDialog() {
        // The dialog is created once and reused while it exists, so a second show during the
        // upload-then-update chain does not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);

        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so the next showProgressDialog builds a new dialog.
            progressDialog = null;
        }
    }

    /**
     * Every exit path, whether back, done, cancel or decode failure, goes through here, so the
     * back transition animation always runs after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
