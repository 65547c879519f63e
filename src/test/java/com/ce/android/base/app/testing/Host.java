package com.ce.android.base.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.ce.sdk.util.LocalBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.util.UUID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import backend.BackendServer;

/**
 * Does the host's part that Robolectric leaves out, for whatever the app asks: each bound service
 * is bound to the real service instance (Robolectric's real-binding mode, for the services the
 * manifest declares), each started IntentService runs with its intent on this thread, and the
 * main looper is idled until nothing is left. Also starts the backend stand-in once and points
 * the app at it through the "backend.url" system property, and stands in for the device's gallery
 * and camera.
 */
public final class Host {

    private static BackendServer backend;

    /** The instrumentation (each test has its own) the gallery and camera answer in. */
    private static Instrumentation devices;

    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private Host() {
    }

    /** The backend stand-in (started on first use); "backend.url" points at it. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start();
            System.setProperty("backend.url", backend.url());
        }
        return backend;
    }

    /**
     * The Bluetooth radio's part: an iBeacon advertisement (proximity UUID, major, minor) is heard
     * and handed to each Bluetooth LE scan the app runs whose filters it matches, as the platform's
     * scanner does.
     */
    public static void sightBeacon(String uuid, int major, int minor) {
        UUID id = UUID.fromString(uuid);
        byte[] advertisement = ByteBuffer.allocate(30).put(new byte[] {2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
        ScanResult result = new ScanResult(null, ScanRecord.parseFromBytes(advertisement), -60, SystemClock.elapsedRealtimeNanos());
        BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(bluetooth.getAdapter().getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanFilters() == null || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        idle();
    }

    /** Binds the service the way the app does (a LocalBinder) and hands back the instance. */
    public static <T extends Service> T bind(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Service[] bound = new Service[1];
        app.bindService(new Intent(app, serviceClass), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((LocalBinder<?>) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        return serviceClass.cast(bound[0]);
    }

    /**
     * Delivers the main looper's work (service connections, local broadcasts) and runs the
     * IntentServices started meanwhile, until neither has anything left.
     */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        installDevices();
        Intent next;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedService();
            if (next != null) {
                run(next);
            }
        } while (next != null);
    }

    /**
     * The device's gallery and camera: a monitor of the instrumentation answers each image pick
     * with a small picture's file, and each capture with the picture in "data", as the camera's
     * thumbnail comes.
     */
    private static void installDevices() {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        if (instrumentation == devices) {
            return;
        }
        devices = instrumentation;
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFFC87828);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instrumentation.addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (Intent.ACTION_PICK.equals(intent.getAction())) {
                    return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                    return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("data", picture));
                }
                return null;
            }
        });
    }

    /**
     * Runs a started IntentService with its intent. Other intents in the started list (bindings,
     * which Robolectric records there too) are left to the binding.
     */
    @SuppressWarnings("unchecked")
    private static void run(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent)
                        .create().handleIntent().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service class " + intent.getComponent(), e);
        }
    }
}
