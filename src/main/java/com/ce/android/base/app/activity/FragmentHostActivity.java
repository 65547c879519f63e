/*
 * Hosts one full-screen fragment chosen by the launching intent's extras, inside a layout that has
 * its own title view and back button in place of the platform action bar. onCreate reads the
 * extras into fields and then calls initUI, which wires the title bar; when a mode string was
 * given, the private replaceFragment picks the fragment, its arguments and its title. onResume
 * then checks the application's session: with no session it sends the user to sign-in or starts
 * automatic sign-in, and records notification launches; with a session it routes push or beacon
 * launches to the messages or home fragment. Hosted fragments report back through one shared
 * status listener, and they use the public replaceFragment and setActionBarTitle to change content
 * and title.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.ce.android.base.app.fragment.CheckInCodeFragment;
import com.ce.android.base.app.fragment.CustomLoyaltyPunchFragment;
import com.ce.android.base.app.fragment.HomeFragment;
import com.ce.android.base.app.fragment.LoyaltyCardFragment;
import com.ce.android.base.app.fragment.LoyaltyCardPointsFragment;
import com.ce.android.base.app.fragment.LoyaltyPunchFragment;
import com.ce.android.base.app.fragment.LoyaltyYourImpactFragment;
import com.ce.android.base.app.fragment.MessagesFragment;
import com.ce.android.base.app.fragment.OrdersHistoryFragment;
import com.ce.android.base.app.fragment.PointsFragment;
import com.ce.android.base.app.fragment.SettingsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.oauth.AuthenticationResponse;

/**
 * An empty container activity that is used to host fragments. This Activity
 * should carry instruction in a bundle to tell it which fragment to show.
 */
public class FragmentHostActivity extends Activity {

	/**
	 * Mode string from the bottom_tab_navigation_fragment extra. The private replaceFragment
	 * matches it without regard to case, and a null value means initUI loads no fragment at all.
	 */
	private String fragmentMode = null;

	/**
	 * When true, openMessagesFragment shows loyalty offers: it passes this same key as a true
	 * fragment argument and uses the loyalty title in place of the messages title.
	 */
	private boolean shouldOnlyLoadLoyalty = false;
	private boolean isComingFromCheckoutPage = false;
	private boolean isComingFromMenuDrawer = false;
	private boolean isMenuBrowsing = false;
	/**
	 * Application singleton, read once when the activity is constructed; it supplies the session,
	 * the brand properties and the flag that loads messages after sign-in.
	 */
	private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();

	/**
	 * Used both as an intent extra read in onCreate and as a fragment argument passed to
	 * MessagesFragment.
	 */
	public static final String MESSAGES_FRAGMENT_LOYALTY_OFFER = "messages_fragment_loyalty_offer_key";

	/**
	 * Extra key sent with the value SIGN_IN to AuthenticationActivity, paired with the request
	 * code below, when automatic sign-in runs in onResume.
	 */
	public static final String AUTHENTICATION_KEY = "AUTHENTICATION_KEY";
	public static final int SIGN_IN_REQUEST_CODE = 1;

	/**
	 * Custom title view from the host layout. It stays null until initUI binds it, and initUI only
	 * runs when the intent has extras, so every path that writes to it directly, other than
	 * setActionBarTitle, assumes extras were given.
	 */
	private TextView actionBarTitle;

	/**
	 * Chooses the catering title over the store-list title and is forwarded to the stores
	 * fragment; it reads false when the extra is absent.
	 */
	private boolean isCatering = false;

	/**
	 * Callback given to the settings fragment; the implementation in replaceFragment reveals the
	 * config button only when checkForConfigOption allows it.
	 */
	public interface ConfigSettingEnableListener {
	    void enableConfigButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI looks up the title view and the back button.
        setContentView(R.layout.activity_fragment_host);
        // Extras are read only here. When there are none, no field is set, the title bar is not
        // wired and no fragment is added.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isMenuBrowsing = bundle.getBoolean("is_menu_browse");
            fragmentMode = bundle.getString("bottom_tab_navigation_fragment");
            isComingFromMenuDrawer = bundle.getBoolean("coming_from_menu_drawer");
            isComingFromCheckoutPage = bundle.getBoolean("is_coming_from_checkout");
            shouldOnlyLoadLoyalty = bundle.getBoolean(FragmentHostActivity.MESSAGES_FRAGMENT_LOYALTY_OFFER);
            isCatering = bundle.getBoolean("is_catering", false);

            this.initUI();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// With no session, the result depends on the brand's login flow, and a flow other than the
		// two checked below launches nothing. The notification check after these branches runs in
		// every case.
		if(incentivioAplication.getAuthenticationSession() == null) {

			if (incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.DEFAULT) {
				Intent signInIntent = new Intent(FragmentHostActivity.this, SignInActivity.class);
				this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				// onBackPressed runs before SignInActivity is started, so this host closes and
				// sign-in stays on top; when this is the task root, onBackPressed first
				// relaunches StarterActivity.
				this.onBackPressed();
				this.startActivity(signInIntent);
			} else if(incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST) {
				// In the home-screen-first flow, this host stays open. It starts
				// AuthenticationActivity for a result only when the automatic_sign_in preference
				// is true, which defaults to false when the preference is missing.
				SharedPreferences sharedPref = FragmentHostActivity.this.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
				boolean isAutomaticSignIn = sharedPref.getBoolean("automatic_sign_in", false);
				if (isAutomaticSignIn) {
					Intent intent = new Intent(FragmentHostActivity.this, AuthenticationActivity.class);
					intent.putExtra(FragmentHostActivity.AUTHENTICATION_KEY, "SIGN_IN");
					startActivityForResult(intent, FragmentHostActivity.SIGN_IN_REQUEST_CODE);
				}
			}

			// A launch from a push or beacon notification is recorded on the application, so
			// messages can be loaded once sign-in completes. Each flag counts only when its key is
			// present and set to true.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if ((bundle.containsKey("is_push_notification_data") && bundle.getBoolean("is_push_notification_data")) || (bundle.containsKey("is_beacon_notification_data") && bundle.getBoolean("is_beacon_notification_data"))) {
					incentivioAplication.setLoadMessageFragmentAfterSignIn(true);
				}
			}
        } else {
			// With a session, only push or beacon launches are routed here, and ordinary launches
			// keep whatever initUI loaded. The flag stays true unless the intent carries
			// is_notification_load_on_message_fragment, which then decides: for example, a push
			// launch with that extra set to false shows Home instead of messages.
			boolean shouldLoadMessagesFragment = true;
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if ((bundle.containsKey("is_push_notification_data") && bundle.getBoolean("is_push_notification_data")) || (bundle.containsKey("is_beacon_notification_data") && bundle.getBoolean("is_beacon_notification_data"))) {
					shouldLoadMessagesFragment = (bundle.containsKey("is_notification_load_on_message_fragment"))? bundle.getBoolean("is_notification_load_on_message_fragment") : shouldLoadMessagesFragment;
					FragmentManager fragmentManager = getFragmentManager();

					if (shouldLoadMessagesFragment) {
						// Messages opens only when the intent has a MessageID or OfferID key. The
						// values of these keys are not read here.
						boolean containsOfferId = false;
						boolean containsMessageId = false;

						if(bundle.containsKey("MessageID")) {
							containsMessageId = true;
						}

						if(bundle.containsKey("OfferID")) {
							containsOfferId = true;
						}

						// only open the messages fragment if one is not already shown
						if((containsMessageId || containsOfferId) && fragmentManager.findFragmentByTag("Messages") == null) {
							openMessagesFragment(fragmentManager);
						}

						// Clearing the push and beacon flags on the stored intent stops later
						// onResume calls from treating the same launch as a new notification.
						getIntent().putExtra("is_push_notification_data", false);
						getIntent().putExtra("is_beacon_notification_data", false);
					} else if(fragmentManager.findFragmentByTag("Home") == null) {
						// Home is replaced in only when no fragment tagged Home exists. The push
						// and beacon flags are left set on this path, so each later resume reaches
						// this check again, and the tag lookup is what stops a reload.
						fragmentManager.beginTransaction().replace(R.id.content_frame, new HomeFragment(), "Home").commit();
						setTitle(getString(R.string.title_home));
					}
				}
			}
		}
	}

	/**
	 * Builds a MessagesFragment, always passing refresh_messages_fragment as true, and sets the
	 * title according to shouldOnlyLoadLoyalty. Camel-case conversion is applied only to the plain
	 * messages title. The fragment gets the shared status listener and replaces the content frame
	 * under the tag Messages, which is the tag onResume looks up. The method writes to
	 * actionBarTitle, so it needs initUI to have run first.
	 */
	private void openMessagesFragment(FragmentManager fragmentManager) {
		Bundle arg = new Bundle();
		arg.putBoolean("refresh_messages_fragment", true);
		if (!shouldOnlyLoadLoyalty) {
			actionBarTitle.setText(getString(R.string.fragment_messages_title_text));
			setTitle(getString(R.string.fragment_messages_title_text));
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else {
			arg.putBoolean(FragmentHostActivity.MESSAGES_FRAGMENT_LOYALTY_OFFER, true);
			actionBarTitle.setText(getString(R.string.fragment_messages_loyalty_title_text));
			setTitle(getString(R.string.fragment_messages_loyalty_title_text));
		}

		MessagesFragment messagesFragment = new MessagesFragment();
		messagesFragment.setArguments(arg);
		messagesFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);

		// The transaction is not added to the back stack, so back leaves this host instead of
		// returning to an earlier fragment.
		fragmentManager.beginTransaction().replace(R.id.content_frame, messagesFragment, "Messages").commit();
	}

	/**
	 * Hides the platform action bar and uses the layout's own title view and back button. The back
	 * button goes through onBackPressed, so the task-root and transition handling there also apply
	 * to it. The fragment is loaded last, so actionBarTitle is already bound when the title is
	 * set.
	 */
	private void initUI() {
        if (getActionBar() != null) {
            getActionBar().hide();
        }
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		ImageButton backButton = (ImageButton)findViewById(R.id.action_bar_back_image_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		if (fragmentMode != null) {
			replaceFragment();
		}
	}

	/**
	 * Swaps the content frame to the given fragment, then sets the title. The card-flip animation
	 * takes priority. Without it, the slide animation is used only when the fragment is added to
	 * the back stack and the brand's transition type is LEFT_TO_RIGHT. The tag is also used as the
	 * back-stack entry name, and the four animators are, in order, enter, exit, pop enter and pop
	 * exit.
	 */
	public void replaceFragment(Fragment fragment, String fragmentTag, String actionBarTitle, boolean addToBackStack, boolean makeCardFlipAnimation) {

		if(addToBackStack) {
			if (makeCardFlipAnimation) {
				getFragmentManager().beginTransaction().setCustomAnimations(R.animator.card_flip_right_in,
						R.animator.card_flip_right_out,
						R.animator.card_flip_left_in,
						R.animator.card_flip_left_out).replace(R.id.content_frame, fragment, fragmentTag).addToBackStack(fragmentTag).commit();

			} else {
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getTransitionAnimType().equals(IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT)) {
					getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_right_in,
							R.animator.slide_right_out,
							R.animator.slide_left_in,
							R.animator.slide_left_out).replace(R.id.content_frame, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
				} else {
					getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, fragmentTag).addToBackStack(fragmentTag).commit();
				}
			}
		} else {
			if (makeCardFlipAnimation) {
				getFragmentManager().beginTransaction().setCustomAnimations(R.animator.card_flip_right_in,
						R.animator.card_flip_right_out,
						R.animator.card_flip_left_in,
						R.animator.card_flip_left_out).replace(R.id.content_frame, fragment, fragmentTag).commit();
			} else {
				getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, fragmentTag).commit();
			}
		}

		// The this qualifier is needed because the String parameter has the same name as the
		// TextView field.
		this.actionBarTitle.setText(actionBarTitle);
		setTitle(actionBarTitle);
		// With camel case enabled, all-caps styling is switched off so that the converted text
		// shows as converted. The conversion reads back the text that was just set.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
			this.actionBarTitle.setAllCaps(false);
			String camelCaseTitle = CommonUtils.convertToCamelCase(this.actionBarTitle.getText().toString());
			this.actionBarTitle.setText(camelCaseTitle);
		}
	}

	/**
	 * Maps fragmentMode, without regard to case, to a fragment, its arguments and its title; a
	 * mode with no match adds no fragment and sets no title. None of these transactions uses the
	 * back stack, so back leaves the host activity. Each branch repeats the same camel-case step
	 * as the public replaceFragment.
	 */
	private void replaceFragment() {
		if (fragmentMode.equalsIgnoreCase("CheckInFragment")) {
			Bundle arg = new Bundle();
			arg.putBoolean("is_coming_from_checkout", isComingFromCheckoutPage);
			CheckInCodeFragment checkInCodeFragment = new CheckInCodeFragment();
			checkInCodeFragment.setArguments(arg);
			// The check-in fragment is added without a tag, so it cannot be found later by tag
			// lookup.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, checkInCodeFragment).commit();
			actionBarTitle.setText(getString(R.string.check_in_code_page_header));
			setTitle(getString(R.string.check_in_code_page_header));
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("StoresTabFragment")) {
			Bundle arg = new Bundle();
			// Menu mode is used when the brand can take menu orders, and location mode otherwise.
			arg.putSerializable("store_fragment_mode_type", incentivioAplication.getBrand().isApplicationHasMenuOrderCapability() ? StoresTabFragment.StoresFragmentMode.MENU : StoresTabFragment.StoresFragmentMode.LOCATION);
			arg.putBoolean("show_store_list", true);
			arg.putBoolean("is_menu_browse", isMenuBrowsing);
			arg.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
			arg.putBoolean("is_catering", isCatering);
			StoresTabFragment storeFragment = new StoresTabFragment();
			storeFragment.setArguments(arg);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, storeFragment, "Locations").commit();
			if (isCatering) {
				actionBarTitle.setText(getString(R.string.catering_list));
				setTitle(getString(R.string.catering_list));
			} else {
				actionBarTitle.setText(getString(R.string.store_list));
				setTitle(getString(R.string.store_list));
			}
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("OrdersHistoryFragment")) {
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new OrdersHistoryFragment()).commit();
			actionBarTitle.setText(getString(R.string.past_orders_title));
			setTitle(getString(R.string.past_orders_title));
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("SettingsFragment")) {
			SettingsFragment settingsFragment = new SettingsFragment();
			// The settings fragment calls this back. The config button is made visible and wired
			// to AppEnvActivity only when checkForConfigOption returns true; otherwise the button
			// is not changed.
			settingsFragment.setListener(new ConfigSettingEnableListener() {
				@Override
				public void enableConfigButton() {
					if(checkForConfigOption()) {
						final ImageButton config = (ImageButton) findViewById(R.id.config);
						config.setVisibility(View.VISIBLE);
						config.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(FragmentHostActivity.this, AppEnvActivity.class);
								FragmentHostActivity.this.startActivity(intent);
							}
						});
					}
				}
			});
			getFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
			actionBarTitle.setText(getString(R.string.title_activity_settings));
			setTitle(getString(R.string.title_activity_settings));
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("LoyaltyCardFragment")) {
			// The title is the same for every card mode. A card mode other than the three listed
			// adds no fragment, but the title is still set.
			String title = getString(R.string.title_loyalty_card);
			if(incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID || incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT) {
				LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();
				loyaltyCardFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
				getFragmentManager().beginTransaction().replace(R.id.content_frame, loyaltyCardFragment, "LoyaltyCard").commit();
			} else if(incentivioAplication.getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_POINTS) {
				LoyaltyCardPointsFragment loyaltyCardPointsFragment = new LoyaltyCardPointsFragment();
				loyaltyCardPointsFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
				getFragmentManager().beginTransaction().replace(R.id.content_frame, loyaltyCardPointsFragment, "LoyaltyCardPoints").commit();
			}
			actionBarTitle.setText(title);
			setTitle(title);
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("PointsFragment")) {
			// The generic loyalty title is the default and is kept for point mode; both punch
			// modes switch to the punches title.
			String title = getString(R.string.title_loyalty);

			if(incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_PUNCH) {
				title = getString(R.string.title_loyalty_punches);
				LoyaltyPunchFragment punchFragment = new LoyaltyPunchFragment();
				// The loyalty info popup is requested on the punch fragment, using this activity's
				// fragment manager, before that fragment is added.
				punchFragment.showLoyaltyInfoPopup(getFragmentManager());
				getFragmentManager().beginTransaction().replace(R.id.content_frame, punchFragment, "Loyalty").commit();
			} else if(incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.LOYALTY_MODE_POINT){
				PointsFragment pointsFragment = new PointsFragment();
				pointsFragment.setBaseFragmentStatusListener(baseFragmentStatusListener);
				getFragmentManager().beginTransaction().replace(R.id.content_frame, pointsFragment, "Loyalty").commit();
			} else if (incentivioAplication.getBrand().getLoyaltyMode() == IBrandProperties.LoyaltyMode.CUSTOM_LOYALTY_PUNCH) {
				title = getString(R.string.title_loyalty_punches);
				CustomLoyaltyPunchFragment customLoyaltyPunchFragment = new CustomLoyaltyPunchFragment();
				getFragmentManager().beginTransaction().replace(R.id.content_frame, customLoyaltyPunchFragment, "Custom_Loyalty").commit();
			}

			actionBarTitle.setText(title);
			setTitle(title);
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("LoyaltyYourImpactFragment")) {
			// Uses the same Loyalty tag as the punch and points fragments, so a lookup by that tag
			// finds whichever of them is shown.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new LoyaltyYourImpactFragment(), "Loyalty").commit();
			// The title is set from the resource id, and the camel-case step then reads the
			// resolved text back from the view.
			actionBarTitle.setText(R.string.loyalty_your_impact_title);
			setTitle(R.string.loyalty_your_impact_title);
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("StoresTabFragment")) {
			Bundle arg = new Bundle();
			arg.putSerializable("store_fragment_mode_type", StoresTabFragment.StoresFragmentMode.MENU);
			arg.putBoolean("coming_from_menu_drawer", isComingFromMenuDrawer);
			arg.putBoolean("is_catering", isCatering);
			StoresTabFragment storeFragment = new StoresTabFragment();
			storeFragment.setArguments(arg);
			getFragmentManager().beginTransaction().replace(R.id.content_frame, storeFragment, "Locations").commit();
			if (isCatering) {
				actionBarTitle.setText(getString(R.string.catering_list));
				setTitle(getString(R.string.catering_list));
			} else {
				actionBarTitle.setText(getString(R.string.store_list));
				setTitle(getString(R.string.store_list));
			}
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){
				actionBarTitle.setAllCaps(false);
				String camelCaseTitle = CommonUtils.convertToCamelCase(actionBarTitle.getText().toString());
				actionBarTitle.setText(camelCaseTitle);
			}
		} else if (fragmentMode.equalsIgnoreCase("MessagesFragment")) {
			// Title and camel-case handling for this mode happen inside openMessagesFragment.
			openMessagesFragment(getFragmentManager());
		}
	}

	/**
	 * When this host is the only activity in its task, StarterActivity is started first with
	 * CLEAR_TOP. This happens before the normal handling, which either pops a back-stack fragment
	 * or finishes the host.
	 */
	@Override
	public void onBackPressed() {
		if(this.isTaskRoot()) {
			Intent loadHome = new Intent(this, StarterActivity.class);
			loadHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loadHome);
		}

		super.onBackPressed();
		// The back transition is applied after super.onBackPressed, so it animates the change that
		// call makes.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	/**
	 * Meant for hosted fragments. It does nothing before initUI has bound the title view. Unlike
	 * the other title paths, it converts the given string directly and leaves the all-caps styling
	 * unchanged.
	 */
	public void setActionBarTitle(String title) {
		if (actionBarTitle != null){
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()){

				title = CommonUtils.convertToCamelCase(title);
			}
			actionBarTitle.setText(title);
			setTitle(title);
		}

	}

	/**
	 * Shared by the messages, loyalty-card and points fragments. SIGN_IN sends a local
	 * open_sign_in broadcast, returns RESULT_OK with Authentication set to true to the caller, and
	 * then finishes. LOAD_HOME behaves like a back press. Other link types and all process results
	 * are ignored.
	 */
	private BaseFragment.BaseFragmentStatusListener baseFragmentStatusListener = new BaseFragment.BaseFragmentStatusListener() {
		@Override
		public void requestLoadFragment(BaseFragment.LinkType payload) {
			switch (payload) {
				case SIGN_IN:
					Intent signInBroadcastIntent = new Intent().setAction("open_sign_in");
					LocalBroadcastManager.getInstance(FragmentHostActivity.this).sendBroadcast(signInBroadcastIntent);

					Intent intent = new Intent();
					intent.putExtra("Authentication", true);
					setResult(Activity.RESULT_OK, intent);
					// The result is set before finish so that it is delivered to the activity that
					// started this host.
					finish();
					break;
				case LOAD_HOME:
					onBackPressed();
			}
		}

		@Override
		public void isProcessSuccessful(BaseFragment.ProcessType processType, boolean result, boolean result2) {
		}
	};

	/**
	 * Returns true only when a session exists and the stored username_for_config contains one of
	 * two fixed substrings. A missing preference reads as an empty string, so the result is false.
	 */
	private boolean checkForConfigOption() {
		SharedPreferences sharedPref = FragmentHostActivity.this.getSharedPreferences("myPreference", Context.MODE_PRIVATE);
		boolean result = false;
		if(incentivioAplication.getAuthenticationSession() != null) {
			String userName = sharedPref.getString("username_for_config", "");
			if (userName.contains("vendorone") || userName.contains("vendortwo")) {
				result = true;
			}
		}
		return result;
	}

}
