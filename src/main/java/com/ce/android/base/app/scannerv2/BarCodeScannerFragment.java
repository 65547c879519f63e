package com.ce.android.base.app.scannerv2;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.IResultCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * A camera barcode scanner: while the screen is shown (and the camera permission is granted) the
 * back camera previews into the layout's {@code scanner_preview} surface and its frames are
 * decoded with ZXing, one at a time on a worker thread, until a QR code or barcode is read. The
 * result goes to the callback set with {@link #setmCallBack(IResultCallback)} and scanning
 * stops. Subclasses inflate a layout holding the surface (see CheckInFragment).
 */
public class BarCodeScannerFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = BarCodeScannerFragment.class.getSimpleName();

    private IResultCallback mCallBack;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean isCameraPermitted = false;

    public BarCodeScannerFragment() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.ITF));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Sets the callback told the code read.
     *
     * @param mCallBack The callback.
     */
    public void setmCallBack(IResultCallback mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SurfaceView previewView = (SurfaceView) view.findViewById(R.id.scanner_preview);
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens from cameraPermissionGranted, at once or after the permission answer.
        checkForCameraPermissions();
    }

    @Override
    protected void cameraPermissionGranted(boolean isGranted) {
        isCameraPermitted = isGranted;
        startCamera();
    }

    @Override
    public void onPause() {
        stopCamera();
        isCameraPermitted = false;
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
        surfaceHolder = null;
    }

    /**
     * Opens the back camera into the surface and asks the first frame, once both the permission
     * and the surface are there.
     */
    private void startCamera() {
        if (camera != null || !isCameraPermitted || surfaceHolder == null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId < 0) {
            Log.d(TAG, "No back camera.");
            Toast.makeText(getActivity(), R.string.scanner_camera_unavailable_text, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(getDisplayOrientation(cameraInfo));
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "Camera not available: " + e.getMessage());
            stopCamera();
            Toast.makeText(getActivity(), R.string.scanner_camera_unavailable_text, Toast.LENGTH_LONG).show();
            return;
        }
        decodeThread = new HandlerThread(TAG);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        camera.setOneShotPreviewCallback(this);
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /**
     * The rotation that shows the camera's picture upright on the screen as it is turned now.
     */
    private int getDisplayOrientation(Camera.CameraInfo cameraInfo) {
        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera frameCamera) {
        if (decodeHandler == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(() -> {
            final Result result = decode(data, width, height);
            mainHandler.post(() -> onFrameDecoded(result));
        });
    }

    /**
     * Hands a code read to the callback, or asks the next frame.
     */
    private void onFrameDecoded(Result result) {
        if (camera == null) {
            return;
        }
        if (result == null) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        Log.d(TAG, "Code read: " + result.getBarcodeFormat());
        stopCamera();
        if (mCallBack != null) {
            mCallBack.result(result);
        }
    }

    /**
     * Reads a code from a preview frame (NV21; its luminance comes first). The frame is also
     * tried turned a quarter, since the camera's picture lies across an upright screen and a
     * barcode is read only along its bars.
     */
    private Result decode(byte[] data, int width, int height) {
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
