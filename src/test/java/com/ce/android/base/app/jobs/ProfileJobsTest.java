/*
 * Tests the signed-in user's own screens under Robolectric against the backend that Host starts
 * once for the class, using AccountJobsTest's helpers to create and sign in users, open drawer
 * items, type, click and reach the backend's State. Each test acts through the real activities,
 * then checks the views or reads the backend's records directly, such as fields of a State.User or
 * the stored address list. Activities started for a result are built from the captured Intent and
 * answered with receiveResult. After each test the listener on the ServiceConnectionsHolder
 * instance is cleared, because the holder outlives the test and would otherwise still hold the
 * last screen's listener.
 */
package com.ce.android.base.app.jobs;

import static com.ce.android.base.app.jobs.AccountJobsTest.app;
import static com.ce.android.base.app.jobs.AccountJobsTest.click;
import static com.ce.android.base.app.jobs.AccountJobsTest.clickDialog;
import static com.ce.android.base.app.jobs.AccountJobsTest.newUser;
import static com.ce.android.base.app.jobs.AccountJobsTest.next;
import static com.ce.android.base.app.jobs.AccountJobsTest.openFromDrawer;
import static com.ce.android.base.app.jobs.AccountJobsTest.signIn;
import static com.ce.android.base.app.jobs.AccountJobsTest.state;
import static com.ce.android.base.app.jobs.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.AddressesActivity;
import com.ce.android.base.app.activity.AppEnvActivity;
import com.ce.android.base.app.activity.ChangePasswordActivity;
import com.ce.android.base.app.activity.ImageCropActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.RainForestTrustActivity;
import com.ce.android.base.app.adapters.MenuDrawerArrayAdapter;
import com.ce.android.base.app.fragment.SettingsFragment;
import com.ce.android.base.app.testing.Host;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.sdk.exception.IncentivioException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.State;

/**
 * The signed-in user's own screens: profile settings, password, delivery addresses, profile
 * photo, app environment, impact points and the blog, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void backend() {
        Host.backend();
    }

    @After
    public void dropHolderListener() {
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(null);
    }

    @Test
    public void blogOpensTheBrandBlog() throws IncentivioException {
        signIn(newUser());
        MainActivity activity = openFromDrawer("Blog");

        WebView blog = (WebView) activity.findViewById(R.id.fragment_blog_web_view);
        // The blog WebView must load exactly the blog URL of the brand in the app's config.
        assertEquals(app().getBrand().getBlogURL(), shadowOf(blog).getLastLoadedUrl());
    }

    @Test
    public void settingsShowsAndSavesTheProfile() throws IncentivioException {
        State.User user = newUser();
        signIn(user);
        MainActivity activity = openFromDrawer("Settings");
        // The drawer item replaces the fragment in the content frame; the class check shows
        // Settings landed there.
        Fragment settings = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(SettingsFragment.class, settings.getClass());
        // The form shows the first name of the user newUser made.
        assertEquals("Dee", ((EditText) activity.findViewById(R.id.firstName)).getText().toString());
        assertEquals(user.email, ((EditText) activity.findViewById(R.id.email)).getText().toString());

        type(activity, R.id.lastName, "Fox-Hill");
        ((CheckBox) activity.findViewById(R.id.termsAndCondition)).setChecked(true);
        click(activity, R.id.saveButton);

        // The fields are read from State.User, the backend's own record, so they prove the save
        // reached it; the date of birth must survive the save unchanged.
        assertEquals("Fox-Hill", user.lastName);
        assertEquals("1992-03-04", user.dateOfBirth);
    }

    @Test
    public void changePasswordReplacesThePassword() throws IncentivioException {
        State.User user = newUser();
        String old = user.password;
        signIn(user);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        Host.idle();
        type(activity, R.id.activity_change_pwd_edit_text_current_pwd, old);
        type(activity, R.id.activity_change_pwd_edit_text_new_pwd, "newpass1");
        type(activity, R.id.activity_change_pwd_edit_text_confirm_new_pwd, "newpass1");
        click(activity, R.id.activity_change_pwd_save_button);

        // The backend's record must now hold the new password.
        assertEquals("newpass1", user.password);
    }

    /** In the open address dialog, types the address, picks it in the place search and saves. */
    private static void saveAddress(AddressesActivity activity, String typed) {
        TextView field = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.add_address_edit_text);
        field.setText(typed);
        // Clicking the field starts the place search for a result; the place it returns sets the
        // address and coordinates.
        field.performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        AutocompleteActivity place = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        // The search activity's result goes back to the addresses screen before the dialog is
        // saved.
        shadowOf(activity).receiveResult(search.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        clickDialog(R.id.add_address_save_button);
    }

    @Test
    public void myAddressesAddsEditsAndDeletesTypedAddresses() throws IncentivioException {
        State.User user = newUser();
        signIn(user);
        // Makes AsyncTasks run at once on the calling thread, so the screen's background work ends
        // before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity settings = openFromDrawer("Settings");
        click(settings, R.id.my_addresses_button);
        AddressesActivity activity = Robolectric.buildActivity(AddressesActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        Host.idle();
        for (String typed : List.of("12 Oak Street, Springfield", "742 Evergreen Terrace, Springfield 62704")) {
            click(activity, R.id.my_addresses_button);
            saveAddress(activity, typed);
        }
        // The backend keeps the addresses per user id, in the order they were saved.
        List<ObjectNode> saved = state().<Map<String, List<ObjectNode>>>area("addresses", HashMap::new).get(user.userId);
        assertEquals("Oak Street", saved.get(0).path("street2").asText());
        assertEquals(-89.644, saved.get(0).path("lon").asDouble(), 1e-6);
        // The alias joins the street number and the street with a comma.
        assertEquals("742,Evergreen Terrace", saved.get(1).path("addressAlias").asText());
        assertEquals(-89.65515, saved.get(1).path("lon").asDouble(), 1e-6);

        ListView list = (ListView) activity.findViewById(R.id.addresses_list_view);
        // Clicking row 0 opens that address's dialog; saving there replaces it in place, so index
        // 0 then holds the new street number and latitude.
        list.performItemClick(null, 0, 0);
        Host.idle();
        saveAddress(activity, "15 Plummer Boulevard, Chatham");
        assertEquals("15", saved.get(0).path("street1").asText());
        assertEquals(39.675, saved.get(0).path("lat").asDouble(), 1e-6);
        // Row 1 opens the second address, whose dialog deletes it, leaving one.
        list.performItemClick(null, 1, 0);
        Host.idle();
        clickDialog(R.id.add_address_delete_button);
        assertEquals(1, saved.size());

        click(activity, R.id.my_addresses_button);
        // This address is rejected: the dialog shows the order_delivery_address_error text and the
        // stored list stays at one.
        saveAddress(activity, "1 Nowhere Lane, Springfield");
        assertEquals(app().getString(R.string.order_delivery_address_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_text)).getText().toString());
        assertEquals(1, saved.size());
    }

    @Test
    public void switchingTheEnvironmentSignsOutAtTheBackend() throws IncentivioException {
        signIn(newUser());
        // The token is kept so the backend can be asked afterwards whether it still knows it.
        String token = app().getAuthenticationSession().getAccessToken();
        AppEnvActivity activity = Robolectric.buildActivity(AppEnvActivity.class).setup().get();
        Host.idle();
        ((Spinner) activity.findViewById(R.id.app_spinner)).setSelection(1);
        Host.idle();

        assertEquals("Development", app().getSharedPreferences("myPreference", Context.MODE_PRIVATE).getString("app_environment", null));
        assertNull(app().getAuthenticationSession());
        // The backend must no longer map the old token to a user, so the switch signed out there
        // too.
        assertNull(state().userIdForToken(token));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rainforestTrustShowsTheImpactPoints() throws Exception {
        signIn(state().userByEmail("ann@example.com"));
        // Fetches the loyalty summary over HTTP with the session's bearer token to learn the
        // expected points.
        HttpResponse<String> summary = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                        URI.create(Host.backend().url() + "/incentivio-mobile-api/users/user-1/loyalty/summary"))
                .header("Authorization", "Bearer " + app().getAuthenticationSession().getAccessToken()).build(),
                HttpResponse.BodyHandlers.ofString());
        double points = state().json.readTree(summary.body()).path("totalOriginalpoints").asDouble();

        RainForestTrustActivity activity = Robolectric.buildActivity(RainForestTrustActivity.class).setup().get();
        Host.idle();
        // Advances the main looper's clock by 30 seconds so delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // The screen shows the points divided by 1000 to two decimals: 12500 points show as 12.50,
        // in English locale so the separator is a point.
        assertEquals(String.format(Locale.ENGLISH, "%.2f", points / 1000), ((TextView) activity.findViewById(R.id.tv_points)).getText().toString());
    }

    @Test
    public void photoPickedFromTheDrawerProfileIsUploadedAndShown() throws Exception {
        State.User user = newUser();
        signIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer row 0 is the profile entry; it opens a dialog whose first button leads to the
        // crop screen.
        drawer.performItemClick(null, 0, 0);
        Host.idle();
        clickDialog(R.id.custom_dialog_vertical_layout_button_one);
        Intent crop = next(main);
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        Host.idle();
        click(activity, R.id.content_image_crop_done_button);
        // Handing back the crop result is what makes the main screen upload the image.
        shadowOf(main).receiveResult(crop, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        assertNotNull(user.userProfileImageUrl);
        // The drawer must show the uploaded image URL the backend stored.
        assertEquals(user.userProfileImageUrl, ((MenuDrawerArrayAdapter) drawer.getAdapter()).getMenuObject(0).getProfileUrl());
        // The upload must leave the user's other profile fields unchanged.
        assertEquals("Dee", user.firstName);
    }

    @Test
    public void imHereInPastOrdersTellsTheStore() throws Exception {
        // One item, paid through the drop-in flow, so the newest past order is known.
        String orderNumber = PaymentJobsTest.payWithTheDropIn("store-1", "item-6", 1);
        MainActivity main = openFromDrawer("Past Orders");
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandable_order_history);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.order_history_im_here).performClick();
        Host.idle();

        String answer = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_text)).getText().toString();
        // The reply names the order number, so the message is for the order just paid.
        assertTrue(answer, answer.contains("knows you are here for order #" + orderNumber));
    }
}
