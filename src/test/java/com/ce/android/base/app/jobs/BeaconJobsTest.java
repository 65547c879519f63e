/*
 * Drives the beacon flow on the app's brand from sighting to sign-out. A new user is signed in and
 * the brand's first beacon region is sighted twice, after which the notification manager's shadow
 * must hold exactly one notification. That notification's content intent is opened in
 * MainActivity, which must show the messages fragment. After signing out through the drawer, one
 * more sighting of the same beacon must add a second notification.
 */
package com.ce.android.base.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.testing.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Beacon detection on the app's brand: the radio's sighting of the brand's beacon posts one
 * notification for its offer, whose tap opens the inbox; the beacon notifies again after sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    @Test
    public void aBeaconNotifiesItsOfferOnceUntilSignOut() throws Exception {
        // Makes AsyncTask work run inline on the calling thread, so the background work of each
        // sighting has finished before the next line counts notifications.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        InboxJobsTest.signInNewUser();
        IncentivioAplication app = IncentivioAplication.getIncentivioAplicationInstance();
        Beacon beacon = app.getBrand().getBeaconRegions().get(0);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        Host.sightBeacon(beacon.getUuid(), beacon.getMajor(), beacon.getMinor());
        // A second sighting with the same uuid, major and minor must not post again, so the count
        // checked below stays at 1.
        Host.sightBeacon(beacon.getUuid(), beacon.getMajor(), beacon.getMinor());
        assertEquals(1, notifications.size());

        // The saved intent is the one the notification's PendingIntent would start; it carries the
        // offer's id under "OfferID" and is used as-is to launch MainActivity.
        Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("offer-coffee", tap.getStringExtra("OfferID"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Host.idle();
        assertEquals(MessagesFragment.class, activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());

        AccountJobsTest.openFromDrawer("Sign Out");
        AccountJobsTest.clickDialog(R.id.custom_dialog_button_ok);
        // Signing out ends the state that held back the repeat notification, so this sighting
        // raises the count from 1 to 2.
        Host.sightBeacon(beacon.getUuid(), beacon.getMajor(), beacon.getMinor());
        assertEquals(2, notifications.size());
    }
}
