/*
 * Gathers static helpers that the app's screens and services call directly; the only field that
 * changes is the notification counter. Most helpers read the brand flags, language code, requested
 * date and time, or base URL from the IncentivioAplication singleton, so they must run after that
 * application object exists. Simple settings go through a shared preferences file named
 * "myPreference", while the first-launch flag and the cached app config use separate files. The
 * two generateNotification overloads build a tap intent from push data, send a local refresh
 * broadcast, and post under the shared counter. Menu filtering hides catalogs and groups whose
 * time overrides cover the requested time for the current order type.
 */
package com.ce.android.base.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.activity.SignInActivity;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.BaseOverride;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.TimeOverride;
import com.ce.sdk.domain.stores.DisplayInfo;
import com.ce.sdk.exception.IncentivioException;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Shared, process-wide counter seeded from the clock on every launch, so it does not repeat
     * the ids of an earlier process. It is used both as the
     * notification id and as the PendingIntent request code, so each posted notification keeps its
     * own tap intent and extras instead of overwriting the previous one.
     */
    private static int NOTIFICATION_ID = (int) System.currentTimeMillis();

    /**
     * Turns a media reference into a loadable URL. Spaces and "#" are percent-encoded first, then
     * the string goes through URL and URI parsing; if both accept it, the encoded string is
     * returned as is. Strings that fail parsing fall through to the web-URL pattern check, and
     * anything still not a full URL is appended to the app's base URL. A null argument throws
     * NullPointerException on the first check.
     */
    public static String generateImageUri(String imageUri) {
        // Some links contains the special characters which also needed to be encoded.
        if (imageUri.contains(" ")) {
            // replaceAll takes a regex, but neither " " nor "#" has a special meaning there, so
            // each occurrence is replaced literally.
            imageUri = imageUri.replaceAll(" ", "%20");
        }

        if (imageUri.contains("#")) {
            imageUri = imageUri.replaceAll("#", "%23");
        }

        try {
            // A string with no protocol, such as "/media/x", throws MalformedURLException here,
            // which sends it on to the fallback below.
            URL url = new URL(imageUri);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            url = uri.toURL();
            return imageUri;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d(TAG, "[MalformedURLException] Exception Occurred:" + e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.d(TAG, "[URISyntaxException] Exception Occurred:" + e.getMessage());
        }

        // Reached only when parsing failed; a string that the platform's web URL pattern still
        // accepts as complete is returned unchanged.
        boolean isCompleteImageURL = Patterns.WEB_URL.matcher(imageUri).matches();

        if (isCompleteImageURL) {
            return imageUri;
        }

        StringBuilder stringBuilder = new StringBuilder(IncentivioAplication.getIncentivioAplicationInstance().getBaseURL());

        // Paths that already contain "/media" go under the mobile API prefix, so "/media/x"
        // becomes base + "/incentivio-mobile-api/media/x". Any other value is treated as a media
        // id and wrapped as base + "/incentivio-media/clients/" + client id + "/media/" + id +
        // "/content".
        if (imageUri.contains("/media")) {
            stringBuilder.append("/incentivio-mobile-api");
            stringBuilder.append(imageUri);
        } else {
            stringBuilder.append("/incentivio-media/clients/");
            stringBuilder.append(IncentivioAplication.getIncentivioAplicationInstance().getClientID());
            stringBuilder.append("/media/");
            stringBuilder.append(imageUri);
            stringBuilder.append("/content");
        }
        return stringBuilder.toString();
    }

    public static void centerActionBarTitle(Activity activityInstance) {

        // Uses a right margin of 80 pixels.
        centerActionBarTitle(activityInstance, 80);
    }

    public static void centerActionBarTitle(Activity activityInstance, int scrollBarSize) {
        // Looks up the framework's action bar title by its resource name. When the lookup returns
        // 0, nothing is changed. The title is widened to the full screen width and given
        // scrollBarSize pixels of right margin. The cast below assumes the title's parent is a
        // LinearLayout; any other parent makes it throw ClassCastException.
        int titleId = activityInstance.getResources().getIdentifier("action_bar_title", "id", "android");

        if (titleId > 0) {
            TextView titleTextView = (TextView) activityInstance.findViewById(titleId);

            DisplayMetrics displayMetrics = activityInstance.getResources().getDisplayMetrics();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.width = displayMetrics.widthPixels;
            params.rightMargin = scrollBarSize;

            titleTextView.setLayoutParams(params);

            // Typeface, letter spacing and font features come from setTextViewStyle first; the
            // size and colour from resources are applied after it.
            setTextViewStyle(activityInstance.getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.ACTION_BAR);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    activityInstance.getResources().getInteger(R.integer.action_bar_text_size));
            titleTextView.setTextColor(activityInstance.getResources().getColor(
                    R.color.action_bar_title_color
            ));
            titleTextView.setGravity(Gravity.CENTER);
        }
    }

    public static String getCookie(String cookiesKey) {
        // Reads the same "myPreference" file that the save helpers write, through the application
        // context, and returns "" rather than null when the key is absent.
        SharedPreferences sharedPreferences = IncentivioAplication.getContext().getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );

        return sharedPreferences.getString(cookiesKey, "");
    }

    public static void saveCookie(Context contextChecker, String key, String value) {
        saveStringPreference(contextChecker, key, value);
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns, at the cost of
     * blocking the calling thread.
     */
    public static void saveStringPreference(Context contextChecker, String key, String value) {
        SharedPreferences sharedPreferences = contextChecker.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveBooleanPreference(Context contextChecker, String key, Boolean value) {
        SharedPreferences sharedPreferences = contextChecker.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Unlike the string and boolean savers, this uses apply, which updates memory at once and
     * writes to disk in the background; a read made right after still sees the new value.
     */
    public static void saveIntegerPreference(Context contextChecker, String key, int value) {
        SharedPreferences sharedPreferences = contextChecker.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * overridePendingTransition only takes effect when it is called right after startActivity or
     * finish, so call this immediately after starting the next screen. The LEFT_TO_RIGHT brand
     * type gets the slide-left pair, and every other type gets bounce in and fade out.
     */
    public static void makeScreenUpTransitionAnimation(Activity activity) {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTransitionAnimType()
                .equals(IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT)) {
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            activity.overridePendingTransition(R.anim.activity_bounce, R.anim.activity_fade_out);
        }
    }

    /**
     * Mirror of the forward transition for going back: slide-right for LEFT_TO_RIGHT and fade in
     * and out otherwise. The same rule on call timing applies.
     */
    public static void makeScreenBackTransitionAnimation(Activity activity) {

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTransitionAnimType()
                .equals(IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT)) {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }

    }

    public static boolean isUpperCaseTitlesEnabled() {
        // These flag getters read the brand from the application singleton on every call; nothing
        // is cached here.
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled();
    }

    public static boolean isLowerCaseTimePickerEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLowerCaseTimePickerEnabled();
    }

    public static boolean isGiftCardButtonUpperCaseEnabled() {

        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGiftCardButtonUpperCaseEnabled();
    }

    public static boolean isGiftCardTitleUpperCaseEnabled() {

        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGiftCardTitleUpperCaseEnabled();
    }

    public static boolean isGiftCardTitleLowerCaseEnabled() {

        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGiftCardTitleLowerCaseEnabled();
    }

    public static boolean isCustomDeliveryInstructionsEnabled() {
        return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDeliveryInstructionsEnabled();
    }

    public static String getStringPreference(Context contextChecker, String key) {
        SharedPreferences sharedPreferences = contextChecker.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );
		// Defaults differ by type across these getters: null for strings, -1 for integers and
		// false for booleans. Callers storing integers that can legitimately be -1 cannot tell
		// them from an absent key.
		return sharedPreferences.getString(key, null);
    }

    public static int getIntegerPreference(Context contextChecker, String key) {
        SharedPreferences sharedPreferences = contextChecker.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );
        return sharedPreferences.getInt(key, -1);
    }

    public static boolean getBooleanPreference(Context contextChecker, String key) {
        SharedPreferences sharedPreferences = contextChecker.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean getGCMUserPreference(Context contextChecker) {
        SharedPreferences sharedPreferences = contextChecker.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );
        // Unlike getBooleanPreference, a missing "isGCMEnabled" key reads as true, so the setting
        // counts as on until false is stored.
        return sharedPreferences.getBoolean("isGCMEnabled", true);
    }

    public static ImageButton getImageButton(Context context, int id, int imageResID) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent discards the layout root's own layout params, which is why
        // fresh WRAP_CONTENT params with 7dp side margins are set afterwards. The image is applied
        // as the background, not as the image source.
        ImageButton imageButton = (ImageButton)inflater.inflate(R.layout.button_view, null);
        imageButton.setId(id);
        imageButton.setBackgroundResource(imageResID);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int px = dpToPx(7, context);

        layoutParams.setMargins(px, 0, px, 0);

        imageButton.setLayoutParams(layoutParams);

        return imageButton;
    }

    public static Button getButton(Context context, int id, boolean useSolidBackground, String title) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Button button;
        // Picks the solid or the normal button layout, then, as getImageButton does, replaces the
        // discarded layout params with WRAP_CONTENT and a 15dp top margin only.
        if (useSolidBackground) {
            button = (Button)inflater.inflate(R.layout.app_button_view, null);
        } else {
            button = (Button)inflater.inflate(R.layout.app_button_view_normal, null);
        }
        button.setId(id);
        button.setText(title);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int px = dpToPx(15, context);

        layoutParams.setMargins(0, px, 0, 0);

        button.setLayoutParams(layoutParams);

        return button;
    }

    public static int dpToPx(int dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline and rounds the result. For example, 7dp
        // on a 420 dpi screen is 7 × 2.625 = 18.375, which is returned as 18.
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int dipTpPx(float dip, Context context) {
        // Unlike dpToPx, this truncates instead of rounding: 1.5dip at a density of 2.625 gives
        // 3.9375, which is returned as 3.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dip,
                context.getResources().getDisplayMetrics()
        );
    }

    public static boolean isConnectionAvailable(Context contextChecker) {
	    
        // Any exception, including a missing permission or a null manager, is swallowed and
        // reported as no connection.
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) contextChecker.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            // A null active network means offline; otherwise both the state name and isConnected
            // must agree.
            if (networkInfo != null &&
                    networkInfo.getState().toString().equals("CONNECTED") &&
                    networkInfo.isConnected()) {

                return true;
            }
        } catch (Exception exception) {

        }

        return false;
    }
    
    public static Date getDate(String date) {
        Date tempDate = new Date();

        // Parses server timestamps as UTC, with seconds and no zone suffix. On a parse failure or
        // a null input, the current time set above is returned instead, so a bad string yields the
        // present moment.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            tempDate = simpleDateFormat.parse(date);
        } catch (ParseException exception) {
            Log.v(TAG, "[ParseException:getDate]Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        } catch (Exception exception) {
            Log.v(TAG, "[Exception:getDate]Exception Occurred:" + exception.getMessage());
            exception.printStackTrace();
        }
        return tempDate;
    }

    /**
     * Renders a minute-precision timestamp as "dd-MMM-yyyy" + " at " + "h:mm a". The input is
     * parsed with the device's default locale and time zone. Text after the minutes, such as
     * seconds, is ignored by parse, and an unparseable input comes back unchanged.
     */
    public static String formatterDateTime(String inputDateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        SimpleDateFormat outputTimeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        try {
            // The input is parsed twice, once for each half, and both parses give the same Date.
            String outputString =
                    outputDateFormat.format(inputFormat.parse(inputDateString)) + " at "
                            + outputTimeFormat.format(inputFormat.parse(inputDateString));
            return outputString;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return inputDateString;
    }

    public static String formatterRequestDateTime(String inputDateString) {
        // Keeps only the date part, in yyyy-MM-dd form; an unparseable input is returned
        // unchanged.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            String outputString =
                    outputDateFormat.format(inputFormat.parse(inputDateString));
            return outputString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return inputDateString;
    }

    public static String convertToCamelCase(String txt) {
        // Lowercases the whole string, then uppercases the first letter of each space-separated
        // word and the letter after the word's first "(". For example, "CHICKEN (SPICY)" becomes
        // "Chicken (Spicy)". A null argument throws NullPointerException.
        StringBuilder stringBuilder = new StringBuilder(txt.length());
        txt = txt.toLowerCase();
        for(String s : txt.split(" ")){
            if(s.length() != 0) {
                // replaceFirst swaps the first occurrence of the first character, which is that
                // character itself; Pattern.quote stops characters such as "(" or "." from being
                // read as regex.
                String words = s.replaceFirst(Pattern.quote(String.valueOf(s.charAt(0))),  String.valueOf(Character.toUpperCase(s.charAt(0))));
                int index = words.indexOf("(");
                if(index != -1) {
                    // Only the letter right after the parenthesis is uppercased. A "(" at the very
                    // end of a word makes charAt throw.
                    s = words.substring(0, index + 1) + Character.toUpperCase(words.charAt(index + 1)) + words.substring(index + 2);
                } else {
                    s =  words;
                }
            }
            stringBuilder.append(s);
            // A space follows each word until the built length reaches the lowercased input's
            // length, which leaves no space after the last word. Empty pieces from repeated spaces
            // add nothing but still get a space, so "a  b" becomes "A  B" and keeps its double
            // space.
            if (stringBuilder.length() != txt.length()) {
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    public static String getCurrentDateTime() {
        Calendar calendar = Calendar.getInstance();

        // Formats the current moment in the device's default time zone with no zone suffix;
        // getDate, by contrast, reads the same pattern as UTC.
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        return dateFormat.format(calendar.getTime());
    }

    /**
     * To close soft keyboard if open before starting a new activity.
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Hiding needs a focused view with a window token; when nothing has focus, no call is
        // made.
        if(activity != null) {
            if(activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * To close soft keyboard if open before starting a new activity without using any base fragment
     * or activity.
     */
    public static void setupSurface(View view, final Activity activity) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof Spinner)) {

            // A view holds one touch listener, so this replaces any listener already set.
            // Returning false lets the touch continue to the view's own click and scroll handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }

            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // The recursion covers the whole subtree, so one call on the root layout is enough;
            // views added later get no listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupSurface(innerView, activity);
            }
        }
    }

    public static String getApplicationVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            // Returns null when the package lookup fails.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void openUpdateURL(Activity activity) {
        String appPackageName = activity.getPackageName();
        try {
            // Tries the store app's market: scheme first; if no activity handles it, the same
            // package id is opened as a web page. A failure of that second start is not caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    /**
     * Posts a notification built from a message and a loosely typed push payload map. The tap
     * target is MainActivity when the "receiver" entry is "intercom_sdk"; otherwise the brand's
     * bottom-tab setting chooses FragmentHostActivity or MainActivity. Message and offer payloads
     * copy their id and flags into the intent and also trigger an immediate local refresh
     * broadcast. Any other payload opens the screen with all notification flags false.
     */
    public static void generateNotification(Context context, String message, Map data) {

        NotificationCompat.Builder notificationBuilder;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // API 26 and later require a channel. Creating one with an existing id does not duplicate
        // it; every notification here uses the fixed id "channel_01" and passes the message text
        // as the channel name.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    message,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setTicker(message);
        } else {
            // Before API 26 the builder takes no channel id.
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setTicker(message);
        }

        // The light blinks blue, 500 ms on and 500 ms off. The vibration array alternates off and
        // on durations, starting with a delay: a 500 ms wait, then two 500 ms buzzes separated by
        // 500 ms. On API 26 and later these per-notification settings give way to the channel's
        // own.
        notificationBuilder.setLights(Color.BLUE, 500, 500);
        long[] pattern = {500,500,500,500,500};
        notificationBuilder.setVibrate(pattern);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent resultIntent;
        // Each part of the check guards the next: a missing key or a null value skips the string
        // comparison, and the match ignores case.
        if(data != null && data.containsKey("receiver")  && (data.get("receiver") != null) &&
                (data.get("receiver").toString().equalsIgnoreCase("intercom_sdk"))) {
            resultIntent = new Intent(context, MainActivity.class);

        } else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {

            resultIntent = new Intent(context, FragmentHostActivity.class);

        } else {
            resultIntent = new Intent(context, MainActivity.class);

        }

        Intent localBroadcastIntent = null;

        if (data != null) {
            if (data.containsKey("MessageID")) {
                Log.d(TAG, "MessageID received : " + data.get("MessageID"));
                // The cast unboxes the map value, so a message or offer payload must carry a
                // Boolean under "is_push_notification_data". A missing key throws
                // NullPointerException, and any other type throws ClassCastException.
                resultIntent.putExtra("is_push_notification_data", (boolean) data.get("is_push_notification_data"));
                resultIntent.putExtra("is_beacon_notification_data", false);
                resultIntent.putExtra("MessageID", data.get("MessageID").toString());
                // Message and offer taps add FLAG_ACTIVITY_NEW_TASK on top of clearing back to an
                // existing instance; the fallback branches below do not add it.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The refresh broadcast goes out when the notification is posted, not when it is
                // tapped, and only for message or offer payloads.
                localBroadcastIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");
            } else if (data.containsKey("OfferID")) {
                Log.d(TAG, "OfferID received : " + data.get("OfferID").toString());
                resultIntent.putExtra("is_push_notification_data", (boolean) data.get("is_push_notification_data"));
                resultIntent.putExtra("is_beacon_notification_data", false);
                resultIntent.putExtra("OfferID", data.get("OfferID").toString());
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                localBroadcastIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");

            } else {
                Log.d(TAG, "No MessageID nor OfferID received!! ");
                resultIntent.putExtra("is_push_notification_data", false);
                resultIntent.putExtra("is_beacon_notification_data", false);
                resultIntent.putExtra("is_notification_load_on_message_fragment", false);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            resultIntent.putExtra("is_push_notification_data", false);
            resultIntent.putExtra("is_beacon_notification_data", false);
            resultIntent.putExtra("is_notification_load_on_message_fragment", false);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if(localBroadcastIntent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of any pending intent that already uses this
        // request code.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, NOTIFICATION_ID,
                        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);

        Notification notification = notificationBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_ID, notification);

        // Incrementing after notify gives the next call a fresh id. Past Integer.MAX_VALUE the int
        // wraps to negative values, which are still valid ids and request codes.
        NOTIFICATION_ID++;    // Just Increment the notification id.

    }

    /**
     * Follows the same flow as the Map overload, for a Bundle payload and without the "receiver"
     * check. Bundle getters return false or null for missing keys, so a message or offer payload
     * without the boolean flags yields false instead of throwing. The beacon flag is copied from
     * the payload rather than fixed at false.
     */
    public static void generateNotification(Context context, String message, Bundle data) {

        NotificationCompat.Builder notificationBuilder;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    message,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setTicker(message);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setTicker(message);
        }

        notificationBuilder.setLights(Color.BLUE, 500, 500);
        long[] pattern = {500,500,500,500,500};
        notificationBuilder.setVibrate(pattern);
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent resultIntent;
        // Only the brand's bottom-tab setting picks the target activity here.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {

            resultIntent = new Intent(context, FragmentHostActivity.class);

        } else {
            resultIntent = new Intent(context, MainActivity.class);

        }

        Intent localBroadcastIntent = null;

        if (data != null) {
            if (data.containsKey("MessageID")) {
                Log.d(TAG, "MessageID received : " + data.getString("MessageID"));
                resultIntent.putExtra("is_push_notification_data", data.getBoolean("is_push_notification_data"));
                resultIntent.putExtra("is_beacon_notification_data", data.getBoolean("is_beacon_notification_data"));
                resultIntent.putExtra("MessageID", data.getString("MessageID"));
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                localBroadcastIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");
            } else if (data.containsKey("OfferID")) {
                Log.d(TAG, "OfferID received : " + data.getString("OfferID"));
                resultIntent.putExtra("is_push_notification_data", data.getBoolean("is_push_notification_data"));
                resultIntent.putExtra("is_beacon_notification_data", data.getBoolean("is_beacon_notification_data"));
                resultIntent.putExtra("OfferID", data.getString("OfferID"));
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                localBroadcastIntent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh");

            } else {
                Log.d(TAG, "No MessageID nor OfferID received!! ");
                resultIntent.putExtra("is_push_notification_data", false);
                resultIntent.putExtra("is_beacon_notification_data", false);
                resultIntent.putExtra("is_notification_load_on_message_fragment", false);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else {
            resultIntent.putExtra("is_push_notification_data", false);
            resultIntent.putExtra("is_beacon_notification_data", false);
            resultIntent.putExtra("is_notification_load_on_message_fragment", false);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        if(localBroadcastIntent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(localBroadcastIntent);
        }

        PendingIntent contentIntent =
                PendingIntent.getActivity(context, NOTIFICATION_ID,
                        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(contentIntent);

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_ID, notification);

        NOTIFICATION_ID++;    // Just Increment the notification id.

    }

    public static void displayAlertDialog(FragmentManager fragmentManager,
                                   CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener,
                                   CustomAlertDialog.CustomAlertDialogType customAlertDialogType,
                                   String dialogMessage) {
        // Defaults to a cancelable dialog.
        displayAlertDialog(fragmentManager, customAlertDialogListener, customAlertDialogType, dialogMessage, true);
    }

    public static void displayAlertDialog(FragmentManager fragmentManager,
                                   CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener,
                                   CustomAlertDialog.CustomAlertDialogType customAlertDialogType,
                                   String dialogMessage, boolean isCancelable) {
        // Passes an empty parameter map and false for the three payment flags.
        displayAlertDialog(fragmentManager, customAlertDialogListener, customAlertDialogType, dialogMessage, isCancelable, new HashMap<String, String>(0), false, false, false);
    }

    public static void displayAlertDialog(FragmentManager fragmentManager,
                                   CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener,
                                   CustomAlertDialog.CustomAlertDialogType customAlertDialogType,
                                   String dialogMessage, boolean isCancelable,
                                   boolean isGooglePayEnabled,
                                   boolean isPaymentOptional,
                                   boolean isFromGiftCard) {
        displayAlertDialog(fragmentManager,
                customAlertDialogListener,
                customAlertDialogType,
                dialogMessage,
                isCancelable,
                new HashMap<String, String>(0),
                isGooglePayEnabled, isPaymentOptional, isFromGiftCard);
    }

    public static boolean isExternalStorageWritable() {
        // Only the fully mounted state counts; read-only media returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static Uri saveImageToCache(Context context, Bitmap finalBitmap) {
        File file = null;
        Uri uri = null;
        try {
            String timeStamp = "selected_image_";

            if(isExternalStorageWritable()) {
                file = new File(context.getExternalCacheDir(), timeStamp+ System.currentTimeMillis()
                        + ".jpg");
            }  else {
                file = new File(context.getCacheDir(), timeStamp+ System.currentTimeMillis()
                        + ".jpg");
            }
            // mkdirs creates the cache directory if needed before the stream opens.
            file.getParentFile().mkdirs();
            FileOutputStream out = null;
            out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.close();

            uri = Uri.fromFile(file);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Builds the argument bundle and shows the dialog under the tag "custom_alert_dialog_tag". A
     * new dialog is shown only when no fragment holds that tag or the tagged one is not visible.
     * Otherwise, or when the fragment manager is null, the request is dropped and any visible
     * dialog stays.
     */
    public static void displayAlertDialog(FragmentManager fragmentManager,
                                   CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener,
                                   CustomAlertDialog.CustomAlertDialogType customAlertDialogType ,
                                   String dialogMessage,
                                   boolean isCancelable,
                                   Map<String, String> params,
                                   boolean isGooglePayEnabled,
                                   boolean isPaymentOptional,
                                   boolean isFromGiftCard) {
        Bundle bundle = new Bundle();
        // The type goes in first, so a params entry keyed "custom_alert_dialog_type" would replace
        // it with a string. The message, added after params, likewise wins over a params entry
        // with the message key.
        bundle.putSerializable("custom_alert_dialog_type", customAlertDialogType);

        if(params != null && params.size() > 0) {
            Set<String>keys = params.keySet();
            for(String key : keys) {
                bundle.putString(key, params.get(key));
            }
        }

        if(dialogMessage != null) {
            bundle.putString("custom_alert_dialog_message_text", dialogMessage);
        }

        CustomAlertDialog customAlertDialog = new CustomAlertDialog();
        customAlertDialog.setCustomAlertDialogListener(customAlertDialogListener);
        customAlertDialog.setCancelable(isCancelable);
        customAlertDialog.setArguments(bundle);
        customAlertDialog.setIsGooglePayEnabled(isGooglePayEnabled);
        customAlertDialog.setIsPaymentOptional(isPaymentOptional);
        customAlertDialog.setIsFromGiftCard(isFromGiftCard);

        if(fragmentManager != null && fragmentManager.findFragmentByTag("custom_alert_dialog_tag") == null &&
                !customAlertDialog.isShowing()) {
            customAlertDialog.show(fragmentManager, "custom_alert_dialog_tag");
        } else if(fragmentManager != null && fragmentManager.findFragmentByTag("custom_alert_dialog_tag") != null &&
                !fragmentManager.findFragmentByTag("custom_alert_dialog_tag").isVisible() &&
                !customAlertDialog.isShowing()) {
            customAlertDialog.show(fragmentManager, "custom_alert_dialog_tag");
        }
    }

    public static void forceRemoveCustomDialog(FragmentManager fragmentManager) {
        // The cast assumes the tagged fragment is a CustomAlertDialog. A plain commit throws
        // IllegalStateException if the activity's state has already been saved.
        CustomAlertDialog customAlertDialog = (CustomAlertDialog) fragmentManager.findFragmentByTag("custom_alert_dialog_tag");
        if(customAlertDialog != null) {
            fragmentManager.beginTransaction().remove(customAlertDialog).commit();
        }
    }

    public static Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public downloads directory
        Uri bmpUri = null;
        try {
            File file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Performs the same save as the ImageView overload, starting from a bitmap.
     */
    public static Uri getLocalBitmapUri(Bitmap bm) {
        // Store image in the public downloads directory
        Uri bmpUri = null;
        try {
            File file = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "share_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Returns a UUID string derived from the first non-empty device identifier found. When the
     * chain finds nothing usable, it returns null or an empty string.
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueDeviceID(Context context) {

        String deviceIdentifier = null;

        // Android 6.0 onwards is not giving access to mac address through WifiManager, therefore we are using
        // alternate way to retrieve it.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
                String address = info.getMacAddress();
                address.equals("02:00:00:00:00:00");

                // On M and later the identifier comes from the wlan0 interface through
                // getMacAddress, and an empty result falls through to the chain below.
                deviceIdentifier = getMacAddress();
            }
        } else {
            final TelephonyManager telephonyManager =
                    (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                // getDeviceId throws SecurityException without the phone-state permission, and
                // that exception is not caught here.
                deviceIdentifier = telephonyManager.getDeviceId();
            }
        }

        // Fallback chain: the Wi-Fi MAC on M and later, the telephony id before that, then
        // Build.SERIAL, then ANDROID_ID. ANDROID_ID is tried when SERIAL is null or the unknown
        // placeholder, not when it is empty.
        if (deviceIdentifier == null || deviceIdentifier .equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                deviceIdentifier = Build.SERIAL;
            if((deviceIdentifier == null || deviceIdentifier.equals(Build.UNKNOWN)) && Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                deviceIdentifier =  Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID
                );
            }
        }

        // The identifier is reduced to its 32-bit hashCode, repeated across the UUID's two halves.
        // For example, a hash of 1 gives most bits 1 and least bits (1 << 32) | 1, which prints as
        // 00000000-0000-0001-0000-000100000001. A negative hash sign-extends, so the OR fills the
        // upper 32 bits of the low half with ones, and identifiers with equal hashes give equal
        // UUIDs.
        if (deviceIdentifier != null && !deviceIdentifier.equalsIgnoreCase("")) {
            // To make it smaller String.
            UUID uuid = new UUID((long) deviceIdentifier.hashCode(),
                    ((long) deviceIdentifier.hashCode() << 32) | deviceIdentifier.hashCode());

            deviceIdentifier = uuid.toString();

            return deviceIdentifier;
        }

        return deviceIdentifier;
    }


    /**
     * Scans network interfaces for one named wlan0, ignoring case, and formats its hardware
     * address as colon-separated hex without zero padding, so bytes 0x02 and 0x0A become "2:a".
     * Returns "" when the interface is absent, has no address, or the lookup throws.
     */
    private static String getMacAddress () {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buffer = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        buffer.append(Integer.toHexString(mac[i] & 0xFF) + ":");
                    }
                    // Drops the trailing colon; an empty address array leaves the buffer empty.
                    if (buffer.length() > 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    return buffer.toString();
                }
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static boolean isTelephonyEnabled(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager or PHONE_TYPE_NONE means no telephony.
        return telephonyManager!=null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isStringEmpty(String string) {
        // Also treats the literal text "null", in any case, as empty, which covers values turned
        // into strings from null.
        return (string == null ||
                string.isEmpty() ||
                string.equalsIgnoreCase("null"));
    }

    /**
     * Applies the font manager's typeface for the given text type, in bold italic for the two
     * header types when the brand flag is on. Spacing is looked up before the null check, so the
     * font manager is consulted even for a null view. The spacing value is divided by 1000 and
     * passed as ems, so 50 becomes 0.05; zero or negative values leave spacing untouched.
     */
    public static void setTextViewStyle(Context context, TextView textView, TextViewUtils.TextViewTypes textViewType) {

        float letterSpacing = CustomFontAssetsManager.getInstance().getSpacing(context, textViewType);

        if (textView != null) {

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isFlyPieUIEnabled() &&
                    (textViewType == TextViewUtils.TextViewTypes.ORDER_ITEM_OPTIONS_HEADER ||
                        textViewType == TextViewUtils.TextViewTypes.SPECIAL_INSTRUCTIONS_TITLE)) {
                textView.setTypeface(CustomFontAssetsManager.getInstance().getTypeface(context, textViewType), Typeface.BOLD_ITALIC);
            } else {
                textView.setTypeface(CustomFontAssetsManager.getInstance().getTypeface(context, textViewType));
            }

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLetterSpacingEnabledOnTextViews()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (letterSpacing > 0) {
                        textView.setLetterSpacing(letterSpacing / 1000);
                    }
                }
            }
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLiningNumbersEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The OpenType "lnum" feature requests lining figures; font feature settings
                    // exist from API 21.
                    textView.setFontFeatureSettings("lnum");
                }
            }
        }
    }

    public static void setFirstLaunch(Activity activity) {
        // Writes the flag to its own "AppData" file, not "myPreference", so clearLoginCredentials
        // leaves it in place.
        SharedPreferences appData = activity.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appData.edit();
        editor.putBoolean("isLauncedTime", true);
        editor.commit();
    }

    public static boolean isFirstLaunch(Activity activity) {
        SharedPreferences appData = activity.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        // The stored key means "already launched", so its value is inverted: this returns true
        // until setFirstLaunch has run.
        boolean isFirstLaunch = appData.getBoolean("isLauncedTime", false);

        return !isFirstLaunch;
    }

    /**
     * Matches the server error code exactly and case-sensitively against the listed preparation
     * and availability codes; null, empty or unlisted codes return false.
     */
    public static boolean isOrderPreparationError(IncentivioException orderPostException) {
        if (orderPostException != null) {
            if (orderPostException.getErrorMessage() != null && !orderPostException.getErrorMessage().equals("")) {
                switch (orderPostException.getErrorMessage()) {
                    case "PREP_CANT_MAKE_ORDER_STORE_CLOSING":
                    case "DELIVERY_NOT_AVAILABLE":
                    case "PREP_CANT_MAKE_ORDER_STORE_CLOSED":
                    case "ORDER_DURING_OFF_DAY":
                    case "PICKUP_NOT_AVAILABLE":
                    case "ORDERING_NOT_AVAILABLE":
                    case "ORDER_FULFILL_DATE_SUPPORTED_ONLY_FOR_PRESENT_DAY":
                    case "PREP_NOT_ENOUGH_ORDER_PREP_TIME":
                    case "NOT_ENOUGH_NOTICE_TIME":
                    case "FULFILL_TIME_IN_PAST":
                    case "EMPTY_ORDER_FULFILL_TIME":
                    case "ASAP_CANNOT_FULFILL_TODAY":
                    case "ORDER_TYPE_NOT_SUPPORTED":
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same exact match, against the location's minimum and maximum order-total codes.
     */
    public static boolean isOrderMinMaxError(IncentivioException orderPostException) {
        if (orderPostException != null) {
            if (orderPostException.getErrorMessage() != null && !orderPostException.getErrorMessage().equals("")) {
                switch (orderPostException.getErrorMessage()) {
                    case "ORD_TOTAL_LT_LOCATION_DELIVERY_ORD_MIN_VALUE":
                    case "ORD_TOTAL_LT_LOCATION_PICKUP_ORD_MIN_VALUE":
                    case "ORD_TOTAL_GT_LOCATION_PICKUP_ORD_MAX_VALUE":
                    case "ORD_TOTAL_GT_LOCATION_DELIVERY_ORD_MAX_VALUE":
                        return true;
                }
            }
        }
        return false;
    }

    public static boolean isCreditBalanceError(IncentivioException orderPostException) {
        if (orderPostException != null) {
            if (orderPostException.getErrorMessage() != null && !orderPostException.getErrorMessage().equals("")) {
                // Unlike the two checks above, this comparison ignores case.
                return orderPostException.getErrorMessage().equalsIgnoreCase("INSUFFICIENT_GIFT_CARD_FUNDS");
            }
        }

        return false;
    }

    /**
     * Stores the config as JSON in a file named after the package, separate from "myPreference".
     * Passing null stores null, which removes the key, so retrieveAppConfig then returns null.
     */
    public static void saveAppConfig(Context appContext, AppConfigResponse appConfigResponse) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString("app_config_pref_key", (appConfigResponse != null) ? gson.toJson(appConfigResponse): null);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored or when the stored JSON cannot be parsed into the config
     * type.
     */
    public static AppConfigResponse retrieveAppConfig(Context appContext) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sharedPreferences.getString("app_config_pref_key", null);

        if(json != null) {
            try {
                return gson.fromJson(json, AppConfigResponse.class);
            } catch (Exception exception) {
                Log.e(TAG, "AppConfigResponse invalid json format from server");
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Picks one entry of a comma-separated list by app language: index 0 for "en", 1 for "fr" and
     * 2 for "sp". Index 0 is used for any other code or when the list is too short. For example,
     * "Pickup,Retrait" gives "Retrait" for fr and "Pickup" for sp. Entries are not trimmed, a
     * single entry is returned for any language, and "," alone splits to nothing, which returns
     * "".
     */
    public static String getDisplayPickUpOptionsBasedOnLanguage(String displayPickupOptions) {

        String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();

        if (languageCode == null || languageCode.isEmpty()) {
            languageCode = "en";
        }

        List<String> pickupOptionList = new ArrayList<>(Arrays.asList(displayPickupOptions.split(",")));
        if (!pickupOptionList.isEmpty()) {
            if (pickupOptionList.size() == 1) {
                return pickupOptionList.get(0);
            }
            try {
                if (languageCode.equalsIgnoreCase("en")) {
                    return pickupOptionList.get(0);
                } else if (languageCode.equalsIgnoreCase("fr")) {
                    return pickupOptionList.get(1);
                } else if (languageCode.equalsIgnoreCase("sp")) {
                    return pickupOptionList.get(2);
                }
            } catch (IndexOutOfBoundsException ex) {
                return pickupOptionList.get(0);
            }
            return pickupOptionList.get(0);
        }
        return "";
    }

    /**
     * Looks first for an entry in the requested language, then for one in "en", then falls back to
     * the first entry. An empty list throws IndexOutOfBoundsException, and an entry with a null
     * language code throws NullPointerException.
     */
    public static String getOrderMinMaxDisplayInfoMessage(List<DisplayInfo> displayInfoList, String languageCode, boolean isShortMessage) {
        if (languageCode == null || languageCode.isEmpty()) {
            languageCode = "en";
        }
        for (int i = 0; i < displayInfoList.size(); i++) {
            if (displayInfoList.get(i).getLangCode().equalsIgnoreCase(languageCode)) {
                if (isShortMessage) {
                    return displayInfoList.get(i).getShortMessage();
                } else {
                    return displayInfoList.get(i).getLongMessage();
                }
            }
        }
        for (int i = 0; i < displayInfoList.size(); i++) {
            if (displayInfoList.get(i).getLangCode().equalsIgnoreCase("en")) {
                if (isShortMessage) {
                    return displayInfoList.get(i).getShortMessage();
                } else {
                    return displayInfoList.get(i).getLongMessage();
                }
            }
        }
        if (isShortMessage) {
            return displayInfoList.get(0).getShortMessage();
        } else {
            return displayInfoList.get(0).getLongMessage();
        }
    }

    /**
     * Keeps, in their original order, the catalogs that have no time override covering the
     * requested date and time for the current order type; a null array gives an empty list.
     */
    public static List<CatalogResponse> getFilteredCatalogList(CatalogResponse[] catalogResponseArray) {
        List<CatalogResponse> catalogList = new ArrayList<>(0);

        if (catalogResponseArray != null) {
            for (CatalogResponse catalogResponse : catalogResponseArray) {
                if (!shouldHideCatalog(catalogResponse)) {
                    catalogList.add(catalogResponse);
                }
            }
        }

        return catalogList;
    }

    /**
     * Filters top-level groups by the same rule and, for each group kept, removes hidden subgroups
     * through the list returned by getSubGroups, which must support removal. Returns null for a
     * null catalog.
     */
    public static List<GroupResponse> getFilteredGroupList(CatalogResponse catalogResponse) {
        if(catalogResponse != null) {
            List<GroupResponse> groupList = new ArrayList<>(0);

            for(GroupResponse groupResponse : catalogResponse.getGroups()) {
                if(!shouldHideGroup(groupResponse)) {
                    if(groupResponse.getSubGroups() != null && !groupResponse.getSubGroups().isEmpty()) {
                        Iterator<GroupResponse> subGroupIterator = groupResponse.getSubGroups().iterator();
                        while(subGroupIterator.hasNext()) {
                            GroupResponse subGroupResponse = subGroupIterator.next();
                            if(shouldHideGroup(subGroupResponse)) {
                                subGroupIterator.remove();
                            }
                        }
                    }
                    groupList.add(groupResponse);
                }
            }
            return groupList;
        }
        return null;
    }

    /**
     * A catalog is hidden only when all of these hold: overrides are applied and non-empty, and a
     * requested time is set. An override must also list the current order type and have entries
     * for the requested date, and one of those windows must contain the time. Bounds are
     * inclusive, so a parsed time of 5 falls in windows 3–7 and 5–5. A requested time that is not
     * an integer throws NumberFormatException out of this method.
     */
    private static boolean shouldHideCatalog(CatalogResponse catalogResponse) {
        if(catalogResponse.isCatalogOverrideApplied() && (catalogResponse.getCatalogOverride() != null &&
                !catalogResponse.getCatalogOverride().isEmpty())) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime() != null) {

                int requestedTime = Integer.parseInt(IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime());

                for(BaseOverride baseOverride : catalogResponse.getCatalogOverride()) {
                    // The order type is matched by its toString form against the override's list
                    // of type names.
                    if(baseOverride.getApplicableOrderTypes().contains(OrderManager.getOrderManagerInstance().getOrderType().toString())) {

                        if (baseOverride.getOverride().containsKey(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate())) {
                            for (TimeOverride timeOverride : baseOverride.getOverride().get(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate())) {
                                if (requestedTime >= timeOverride.getStartTime() && requestedTime <= timeOverride.getEndTime()) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same rule as shouldHideCatalog, but any exception, such as a non-numeric time, is
     * printed and the group is shown.
     */
    private static boolean shouldHideGroup(GroupResponse groupResponse) {
        try {
            if (groupResponse.isGroupOverrideApplied() && (groupResponse.getGroupOverride() != null &&
                    !groupResponse.getGroupOverride().isEmpty())) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime() != null) {
                    int requestedTime = Integer.parseInt(IncentivioAplication.getIncentivioAplicationInstance().getRequestedTime());

                    for (BaseOverride baseOverride : groupResponse.getGroupOverride()) {
                        if (baseOverride.getApplicableOrderTypes().contains(OrderManager.getOrderManagerInstance().getOrderType().toString())) {

                            if (baseOverride.getOverride().containsKey(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate())) {
                                for (TimeOverride timeOverride : baseOverride.getOverride().get(IncentivioAplication.getIncentivioAplicationInstance().getRequestedDate())) {
                                    if (requestedTime >= timeOverride.getStartTime() && requestedTime <= timeOverride.getEndTime()) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }


    /**
     * Reaches Spinner's private mPopup field through reflection. If the field is missing or is not
     * a ListPopupWindow, the error is printed and nothing changes. A heightSize of 0 leaves the
     * height alone; negative values, like 1 to 4, take the wrap-content branch.
     */
    public static void limitSpinnerItems(Spinner spinner, int heightSize) {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);

            // Wrap content for up to four items, otherwise cap the height at 500px
            if (heightSize != 0 && heightSize <= 4) {
                popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            } else if (heightSize != 0 && heightSize >= 5) {
                popupWindow.setHeight(500);
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
            e.printStackTrace();
        }
    }


    /**
     * Returns the position of the app language in checkLangCodes, compared ignoring case, but only
     * when that position is below defaultIndex. On no match, a position at or above defaultIndex,
     * or a null list, it returns 0. For example, with codes [en, fr, sp] and language fr,
     * defaultIndex 3 gives 1 while defaultIndex 1 gives 0.
     */
    public static int getIndexForLocalization(List<String> checkLangCodes, int defaultIndex) {
        int returnIndex = 0;
        if (checkLangCodes != null) {
            String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();

            if (languageCode == null || languageCode.isEmpty()) {
                languageCode = "en";
            }
            for (int i = 0; i < checkLangCodes.size(); i++) {
                if (checkLangCodes.get(i).equalsIgnoreCase(languageCode)) {
                    if(defaultIndex > i) {
                        returnIndex = i;
                    }
                    break;
                }
            }
        }
        return returnIndex;
    }

    /**
     * Returns a fresh formatter for the pattern, with US symbols for English-only brands and the
     * device locale otherwise. Pattern "#,##0.00" formats 1234.5 as "1,234.50" in the US locale
     * and with the device's own separators elsewhere.
     */
    public static DecimalFormat getLocale(String pattern) {
        DecimalFormat formatter;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEnglishOnlyApp()) {
            formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        } else {
            formatter = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        }

        formatter.applyPattern(pattern);

        return formatter;
    }

    /**
     * Makes the same locale choice as the formatter above.
     */
    public static Locale getLocale() {
        Locale locale;
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isEnglishOnlyApp()) {
            locale = Locale.US;
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Splits the number into groups of four, each preceded by the separator, so the result starts
     * with it: "1234567890" with "-" gives "-1234-5678-90". The capacity is only a size hint.
     */
    public static String getFormattedCardNo(String cardNo, String dash) {

        StringBuilder sb = new StringBuilder(cardNo.length() + (cardNo.length() * (cardNo.length() / 4)) + 1);
        for(int i = 0; i < cardNo.length(); i+=4) {
            sb.append(dash);
            sb.append(cardNo.substring(i, Math.min(i + 4, cardNo.length())));
        }
        return sb.toString();
    }

    public static boolean isCustomCatalogEnabledFromAppConfig() {

        // True only when a config is loaded and its custom catalog exists and is active.
        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
        return ((appConfigResponse != null) && (appConfigResponse.getCustomCatalog() != null)
                && (appConfigResponse.getCustomCatalog().isIsActive()));
    }

    /**
     * Splits the URL query on "&" and each pair at its first "=", URL-decoding both sides as UTF-8
     * into an insertion-ordered map. For example, "a=1&b=x%20y" gives {a=1, b=x y}. A repeated key
     * keeps its first position with the last value. A URL without a query makes split throw
     * NullPointerException, and a pair without "=" makes substring throw.
     */
    public static Map<String, String> getResponseMap(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }

        return query_pairs;
    }

    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        boolean accessibilityEnabled = accessibilityManager.isEnabled();

        boolean touchExploreEnabled = accessibilityManager.isTouchExplorationEnabled();

        // Reports the screen reader as on only when accessibility and touch exploration are both
        // enabled.
        return accessibilityEnabled && touchExploreEnabled;
    }

    public static void setContentDescriptionWithOutHint(EditText editText, String message, Context context) {
        // With a screen reader on, the hint is cleared so that only the content description is
        // read; with none, the field is left unchanged.
        if(isTalkBackEnabled(context)) {
            editText.setHint(null);
            editText.setContentDescription(message);
        }
    }

    public static void setContentDescriptionWithHint(EditText editText, String message, String hint, Context context) {
        // Does the same, but replaces the hint with the given one instead of clearing it.
        if(isTalkBackEnabled(context)) {
            editText.setHint(hint);
            editText.setContentDescription(message);
        }
    }

    /**
     * Reads ActivityThread's map of activity records by reflection and returns the first record
     * whose paused flag is false, in the map's iteration order. Returns null if the map is
     * missing, every activity is paused, or a reflective lookup fails. A ClassCastException from
     * the casts is not caught.
     */
    public static Activity getCurrentActivity(){
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField =
                    activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if(activities == null) {
                return  null;
            }
            for(Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return  (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Clears the authentication session first, then removes saved credentials and profile choices
     * from "myPreference" while marking the logout. It then empties the beacon map and finally
     * sends a local logout broadcast. Other keys in the file are kept.
     */
    public static void clearLoginCredentials(IncentivioAplication application) {
        application.clearAuthenticationSession();

        SharedPreferences sharedPreferences = application.getSharedPreferences(
                "myPreference",
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The logout marker is written in the same commit as the removals, so both are saved
        // together.
        editor.putBoolean("is_coming_from_logout", true);
        editor.remove("remember_me");
        editor.remove("automatic_sign_in");
        editor.remove("username");
        editor.remove("username_for_config");
        editor.remove("password");
        editor.remove("gcmDeviceId");
        editor.remove("id_rather_not_say_gender_pref_key");
        editor.remove("id_rather_not_say_dob_pref_key");

        editor.commit();

        HashMap<String, String> list = application.getBeaconList();
        list.clear();
        application.setBeaconList(list);

        Intent intercomIntent = new Intent("LogoutIntent");
        // setAction replaces the action given to the constructor, so receivers must register for
        // the action set here, not for "LogoutIntent".
        intercomIntent.setAction("com.insentivio.untappd.CUSTOM_LOGOUT_INTENT");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intercomIntent);
    }

    public static void goToStarterActivity(Activity activityChecker) {
        Intent startViewController =
                new Intent(
                        activityChecker,
                        SignInActivity.class
                );
        // Opens the sign-in screen, clearing any activities above an existing instance of it, then
        // finishes the caller.
        startViewController.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityChecker.startActivity(startViewController);
        activityChecker.finish();
    }

    @Deprecated
    public static void forceSignOut(Activity activity) {
    }

    public static void redirectSignIn(final BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener) {
        // Asks the listener to load the sign-in fragment only while the server session has not
        // been cleared; a null listener means nothing happens.
        if(!IncentivioAplication.getIncentivioAplicationInstance().isServerAuthSessionCleared()) {
            if(baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
            }
        }
    }

    public static Animation getButtonBlinkAnimation() {
        // Fade from half opacity to fully transparent
        Animation animation = new AlphaAnimation(0.5f, 0.0f);

        //Set the duration for half a second
        animation.setDuration(500);

        //Set linear interpolation
        animation.setInterpolator(new LinearInterpolator());

        //Set repeat mode
        animation.setRepeatMode(Animation.REVERSE);

        //Set repeat count
        animation.setRepeatCount(Animation.INFINITE);

        // With reverse mode and infinite repeats, the alpha runs from 0.5 to 0 and back every
        // second until the view's animation is cleared.
        return animation;
    }

    /**
     * This method will fetch the recommendation status for the given Item id from
     * the in-memory data. Since this data is in IncentivioAplication class, its lifetime is similar
     * to that of application.
     * @param itemId id of the item to check
     * @return recommendation status for the given item id.
     * "PRE" - if there are no recommended items.
     * "ACCEPTED" - if the item is one of the recommended items.
     * "POST" - if there are recommended items but the item is not one of them.
     */
    public static String getRecommendationStatus(String itemId){
        List<Item> recommendedItems = IncentivioAplication.getIncentivioAplicationInstance().getRecommendedCatalogItems();
        String recommendationStatus = "POST";
        // Items match ignoring case; with a non-empty list, a null itemId throws
        // NullPointerException.
        if(recommendedItems == null || recommendedItems.isEmpty()){
            return "PRE";
        }
        for(Item item : recommendedItems){
            if(itemId.equalsIgnoreCase(item.getItemId())){
                    recommendationStatus = "ACCEPTED";
                    break;
            }
        }
        return recommendationStatus;
    }

    public static String getDayOfTheWeek(int dayOfTheWeek)
    {
        // Numbers follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; any other
        // value also returns "SUNDAY".
        switch (dayOfTheWeek)
        {
            case 1:
                return "SUNDAY";
            case 2:
                return "MONDAY";
            case 3:
                return "TUESDAY";
            case 4:
                return "WEDNESDAY";
            case 5:
                return "THURSDAY";
            case 6:
                return "FRIDAY";
            case 7:
                return "SATURDAY";
            default:
                return "SUNDAY";
        }
    }

    public static boolean isInRange(double first, double second, double number)
    {
        // Inclusive check that accepts the bounds in either order: isInRange(10, 2, 5) and
        // isInRange(2, 10, 5) are both true, and 10 itself counts as in range.
        return (second > first ? (number >= first && number <= second) : (number >= second && number <= first));
    }

}
