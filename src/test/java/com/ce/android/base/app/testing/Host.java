package com.ce.android.base.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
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
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.ce.sdk.util.LocalBinder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer;

/**
 * Does the host's part that Robolectric leaves out, for whatever the app asks: each bound service
 * is bound to the real service instance (Robolectric's real-binding mode, for the services the
 * manifest declares), each started IntentService runs with its intent on this thread, and the
 * main looper is idled until nothing is left; each JobIntentService job runs too. Also starts the
 * backend stand-in once and points the app at it through the "backend.url" system property, and
 * stands in for the device's gallery and camera. FCM's part: on first use in an application it
 * hands the app's push receiver a token, and {@link #push} hands it a message.
 */
public final class Host {

    private static BackendServer backend;
    private static Application tokenApp;
    private static String pushToken;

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
     * IntentServices and JobIntentService jobs started meanwhile, until none has anything left.
     * First use in an application hands the app's push receiver its token, as FCM does at start.
     */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        installDevices();
        if (tokenApp != app) {
            tokenApp = app;
            // JobIntentService keeps each service's scheduler in a static map: a new application has its own.
            ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
            pushToken = "fcm-" + UUID.randomUUID();
            receiver().onNewToken(pushToken);
        }
        boolean ran;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                run(next);
            }
            ran = next != null || runJob(app);
        } while (ran);
    }

    /** The token handed to the app's push receiver in this application. */
    public static String pushToken() {
        return pushToken;
    }

    /** Delivers a message with this data to the app's push receiver, as FCM does. */
    public static void push(Map<String, String> data) {
        idle();
        receiver().onMessageReceived(new RemoteMessage.Builder(pushToken).setData(data).build());
        idle();
    }

    /** The app's push receiver: the service the manifest declares for FCM's messaging event. */
    private static FirebaseMessagingService receiver() {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
        try {
            return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No push receiver " + name, e);
        }
    }

    /** Runs one pending JobIntentService job (JobScheduler keeps the job, not its work): false when none. */
    private static boolean runJob(Application app) {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            try {
                Class<?> cls = Class.forName(job.getService().getClassName());
                if (JobIntentService.class.isAssignableFrom(cls)) {
                    scheduler.cancel(job.getId());
                    Service service = Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
                    ReflectionHelpers.callInstanceMethod(service, "onHandleWork",
                            ClassParameter.from(Intent.class, new Intent().setComponent(job.getService())));
                    return true;
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot run job " + job.getService(), e);
            }
        }
        return false;
    }

    /**
     * The device: its Android id, which every device has and Robolectric's settings lack, and its
     * gallery and camera: a monitor of the instrumentation answers each image pick with a small
     * picture's file, and each capture with the picture in "data", as the camera's thumbnail comes.
     */
    private static void installDevices() {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        if (instrumentation == devices) {
            return;
        }
        devices = instrumentation;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(UUID.randomUUID().getMostSignificantBits()));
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
