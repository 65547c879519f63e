package com.ce.android.base.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.ce.sdk.util.LocalBinder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.UUID;

import backend.BackendServer;

/**
 * Does the host's part that Robolectric leaves out, for whatever the app asks: each bound service
 * is bound to the real service instance (Robolectric's real-binding mode, for the services the
 * manifest declares), each started IntentService runs with its intent on this thread, and the
 * main looper is idled until nothing is left; each JobIntentService job runs too. Also starts the
 * backend stand-in once and points the app at it through the "backend.url" system property.
 * FCM's part: on first use in an application it hands the app's push receiver a token, and
 * {@link #push} hands it a message.
 */
public final class Host {

    private static BackendServer backend;
    private static Application tokenApp;
    private static String pushToken;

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
