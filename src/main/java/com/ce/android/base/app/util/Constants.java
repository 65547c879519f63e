package com.ce.android.base.app.util;

/**
 * Constants declared in an interface are implicitly public static final, so the modifiers written
 * here add nothing. The values act as preference keys, intent extra keys and server status codes,
 * and changing one breaks anything that stored or sent the old value.
 */
public interface Constants {
	
	// Shared preference constants
	final String FCM_TOKEN_KEY = "fcm.token";
	
	/**
	 * This flag's key is its own name in camelCase, unlike the dotted or snake_case keys around
	 * it. Readers must use the exact string.
	 */
	final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	
	final String USERNAME_KEY = "username"; 

	final String USERNAME_KEY_FOR_CONFIG = "username_for_config";
	
	final String PASSWORD_KEY = "password";
	
	final String FROM_CHECKIN_RESULT = "from_checkin_result";

	final String POSITION = "checkin.result.position";
	
	final String CHECKING_RESULT = "checkingResult";

	final String MESSAGE_CHECKING_RESULT = "messageCheckingResult";
	
	final String IS_NOTIFICATION_LOAD_ON_MESSAGE_FRG = "is_notification_load_on_message_fragment";
	
	final String IS_REMEMBER_ME_KEY = "remember_me";
	
	final String IS_AUTOMATIC_SIGN_IN_KEY = "automatic_sign_in";
	
	final String IS_AUTO_SIGN_IN_SKIP_KEY = "is_auto_sign_in_skip";
	
	final String IS_SAVED_OFFER_KEY = "is_saved_offer";
	
	final String IS_EXPIRED_OFFER_KEY = "is_expired_offer";
	
	final String COMING_FROM_MENU_DRAWER_KEY = "coming_from_menu_drawer";
	
	final String REQUEST_TO_LOAD_HOME_FRAGMENT = "request_to_load_home_fragment";
	
	final String IS_COMING_FROM_CHECKOUT_PAGE = "is_coming_from_checkout";
	
	final String PREFS_KEY_GCM_ENABLE_USER_PREFERENCE = "isGCMEnabled";
	
	final String PRODUCT_KEY = "product";
	
	final String CREDIT_CARD_DELETED_KEY = "credit_card_deleted_key";
	
	final String TITLE_KEY = "title";
	
	final String DISTRIBUTED_OFFER_ID_KEY = "distributed_offer_id";
	
	final String OFFER_CODE_KEY = "offer_code";
	
	final String OFFER_STATUS_KEY = "offer_status";
	
	final String MERCHANT_ID_KEY = "merchant_id";
	
	final String STORE_KEY = "location.store";
	
	final String IS_PUSH_NOTIFICATION_DATA_KEY = "is_push_notification_data";
	
	final String IS_BEACON_NOTIFICATION_DATA_KEY = "is_beacon_notification_data";
	
	final String IS_CATERING_KEY = "is_catering";
	
	final String CAME_FROM_VIEW = "cameFrom";
	
	final String  SOCIAL_MEDIA_NAME = "socialMediaName";
	
	final String  SOCIAL_MEDIA_FACEBOOK = "Facebook";
	
	/*
	 * Location Latitude and Longitude
	 */
	final String LOCATION_LAT_KEY = "store.location.latitude";
	
	final String LOCATION_LNG_KEY = "store.location.longitude";
	
	final String LOCATION_TITLE_KEY = "store.location.name";
	
	final String DISTRIBUTED_MESSAGE_ID_KEY = "distributed_message_id";
	
	/**
	 * Keys like this one are uppercase error codes compared against server responses. The string
	 * must match the server's text exactly.
	 */
	final String PREP_NOT_ENOUGH_ORDER_PREP_TIME = "PREP_NOT_ENOUGH_ORDER_PREP_TIME";
	
	final String EMPTY_ORDER_FULFILL_TIME = "EMPTY_ORDER_FULFILL_TIME";
	
	final String INSUFFICIENT_GIFT_CARD_FUNDS = "INSUFFICIENT_GIFT_CARD_FUNDS";
	
	final String GRATUITY_KEY = "gratuity_key";
	
	final String IS_MENU_BROWSING_KEY = "is_menu_browsing";


	// CONFIG CONSTANTS
	final String APP_CONFIG_PREF_KEY = "app_config_pref_key";

	final String APP_ENVIRONMENT = "app_environment";

	final String POST_ID = "postId";

	
	// message and offer keys
	final String MESSAGE_KEY = "message";
	final String OFFER_KEY = "offer";
	
	final String FULFILL_TIME_IN_PAST = "FULFILL_TIME_IN_PAST";
	
	final String NOT_ENOUGH_NOTICE_TIME = "NOT_ENOUGH_NOTICE_TIME";
	
	final String ASAP_CANNOT_FULFILL_TODAY = "ASAP_CANNOT_FULFILL_TODAY";
	
	final String ORDER_FULFILL_DATE_SUPPORTED_ONLY_FOR_PRESENT_DAY = "ORDER_FULFILL_DATE_SUPPORTED_ONLY_FOR_PRESENT_DAY";
	
	final String ORDER_DURING_OFF_DAY = "ORDER_DURING_OFF_DAY";
	
	final String PREP_CANT_MAKE_ORDER_STORE_CLOSED = "PREP_CANT_MAKE_ORDER_STORE_CLOSED";
	
	final String PREP_CANT_MAKE_ORDER_STORE_CLOSING = "PREP_CANT_MAKE_ORDER_STORE_CLOSING";

	final String ORD_TOTAL_GT_LOCATION_PICKUP_ORD_MAX_VALUE = "ORD_TOTAL_GT_LOCATION_PICKUP_ORD_MAX_VALUE";

	final String ORD_TOTAL_LT_LOCATION_PICKUP_ORD_MIN_VALUE = "ORD_TOTAL_LT_LOCATION_PICKUP_ORD_MIN_VALUE";

	final String ORD_TOTAL_GT_LOCATION_DELIVERY_ORD_MAX_VALUE = "ORD_TOTAL_GT_LOCATION_DELIVERY_ORD_MAX_VALUE";

	final String ORD_TOTAL_LT_LOCATION_DELIVERY_ORD_MIN_VALUE = "ORD_TOTAL_LT_LOCATION_DELIVERY_ORD_MIN_VALUE";

	final String ORDER_TYPE_NOT_SUPPORTED = "ORDER_TYPE_NOT_SUPPORTED";
	
	final String ORDERING_NOT_AVAILABLE = "ORDERING_NOT_AVAILABLE";
	
	/**
	 * The constant's name and its string value differ. Code that compares against responses uses
	 * the value "PRESETORDER_CONFIG_MISMATCH".
	 */
	final String EASY_ORDER_CONFIG_ERROR = "PRESETORDER_CONFIG_MISMATCH";
	
	/**
	 * The format mask is bracketed digit groups: 3 area digits, 3 digits and 4 digits, for 10
	 * digits in all.
	 */
	final String PHONE_NUMBER_FORMAT = "([000]) [000]-[0000]";
	
	final String PICKUP_NOT_AVAILABLE = "PICKUP_NOT_AVAILABLE";

	final String DELIVERY_NOT_AVAILABLE = "DELIVERY_NOT_AVAILABLE";
	
	/**
	 * This is a plain int with no unit in its name. Callers decide whether it means pixels or dp.
	 */
	final int TITLE_RIGHT_PADDING = 80;
	
	final String INCENTIVIO_URL = "http://www.loyalty-app.example";
	
	//UNIQUE DEVICE ID
	final String DEVICE_UNIQUE_ID_KEY = "deviceUniqueId";
	
	final String MESSAGE_ID_KEY = "MessageID";
	final String OFFER_ID_KEY = "OfferID";
	final String CHEK_IN_CODE_KEY = "checkInCode";
	final String MESSAGE_TITLE_KEY = "message_title";
	final String MESSAGE_CONTENT_KEY = "message_detail";
	final String MESSAGE_DURATION_KEY = "message_duration";
	final String MESSAGE_IMAGE_KEY = "message_image";
	
	// constants for intent extras
	final String INTENT_EXTRA_CATALOG_RESPONSE = "intent_extra_catalog_response";
	final String INTENT_EXTRA_ORDER_PREP_ERRORS = "intent_extra_order_prep_error";
	final String INTENT_EXTRA_CHANGE_PICKUP_TIME = "intent_extra_change_pickup_time";
	final String INTENT_EXTRA_QUANTITY = "intent_extra_order_item_quantity";
	final String INTENT_EXTRA_CACHE_CATALOG_ID = "intent_extra_cache_catalog_id";
	
	// constants for Store Activity Extras
	//controls whether catalog loaded is item options page (!isTypeMenu) or not
	final String INTENT_EXTRA_STORE_FRAGMENT_IS_TYPE_MENU  = "intent_extra_store_fragment_is_type_menu";  
	//new group id (item options page)
	final String INTENT_EXTRA_STORE_GROUP_ID= "intent_extra_store_group_id";
	//selected group id (item options page)
	final String INTENT_EXTRA_STORE_SELECTED_GROUP_ID= "intent_extra_store_selected_group_id";  
	//selected group item id (item options page)
	final String INTENT_EXTRA_STORE_SELECTED_ITEM_ID = "intent_extra_store_selected_item_id"; 
	//store availability of menu options button (item options page)
	final String INTENT_EXTRA_STORE_MENU_BUTTON_AVAILABLE = "intent_extra_store_menu_button_available";
	//category id (menu page)
	final String INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM = "intent_extra_store_selected_group_item";
	//indicates orders capability (menu page)
	final String INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY = "intent_extra_store_has_order_capability";
	//store max item selections of a group (groups page)
	final String INTENT_EXTRA_STORE_SELECTED_GROUP_MAX_ITEM_SELECTIONS = "intent_extra_store_selected_group_max_item_selections";
	//store the group in the catalog that is selected to get the list of its items (groups page)
	final String INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS= "intent_extra_store_selected_group_item_options";
	//store the catalog object type passed through the intent from other activities for reorder (groups page)
	final String INTENT_EXTRA_STORE_REORDER_ITEM= "intent_extra_store_reorder_item";
	//store the catalog object type passed through the intent from other activities for editing cart order items (groups page)
	final String INTENT_EXTRA_STORE_EDIT_ORDER_ITEM = "intent_extra_store_edit_order_item";	
	//indicates whether an order is being reordered or not (menu page)
	final String INTENT_EXTRA_STORE_IS_REORDER = "intent_extra_store_is_reorder";
	//indicates whether the re order flag is for a new order (new orders) or for editing an old order (old orders)
	final String INTENT_EXTRA_STORE_IS_REORDER_WITH_NEW_ORDER = "intent_extra_store_is_reorder_with_new_order";
	//Easy Order delivery address
	final String INTENT_EXTRA_EASY_ORDER_DELIVERY_ADDRESS = "intent_extra_easy_order_address";
	//Key for employee attribute in user details response
	final String KEY_EMPLOYEE_ATTRIBUTE = "EMPLOYEE";
	
	final String KEY_USER_DETAILS_CACHE = "user_details_cache";
	
	// Intent actions
	final String INTENT_ACTION_OPEN_ORDERS_TAB_ACTIVITY = "com.ce.android.base.app.activity.OrdersTab";
	/**
	 * This action string and the one above follow the activity package naming. Manifest intent
	 * filters must use the same text.
	 */
	final String INTENT_ACTION_OPEN_GROUP_LISTING_ACTIVITY = "com.ce.android.base.app.activity.GroupListing";
	
	final String ID_RATHER_NOT_SAY_DOB_PREF_KEY = "id_rather_not_say_dob_pref_key";
	
	final String ID_RATHER_NOT_SAY_GENDER_PREF_KEY = "id_rather_not_say_gender_pref_key";
	
	final String PREF_KEY_DONT_SHOW_LOCATION_ENABLE_POPUP = "dont_show_location_enable_popup";
	
	final String IS_AUTHENTICATION_ALERT_DIALOG_SHOWN = "authentication_alert_shown";
	
	final String FEMALE_TEXT = "FEMALE";
	
	final String MALE_TEXT = "MALE";
	
	/**
	 * The broadcast action's package prefix differs from the app's own package. Senders and
	 * receivers must use this exact string.
	 */
	final String BROADCAST_ACTION_UNTAPPD_LOGOUT = "com.insentivio.untappd.CUSTOM_LOGOUT_INTENT";
	
	//Preferences for Device Id Storage
	final String DEVIDE_ID_PREFS_NAME = "DeviceIdStore";

	final String PREFS_KEY_USER_COOKIE = "cookie";
	//Preferences for user defined GCM
	final String PREFS_KEY_USER_GCM_DEVICEID = "gcmDeviceId";
	
	final String CARD_VIEW_KEY = "CARD";
	
	final String DEVICE_ID_KEY = "deviceId";
	
	//Gcm registered state
	final String GCM_REGISTERED_WITH_SERVER = "gcmRegisteredWithServer";
	
	final String MY_PREF = "myPreference";
	
	final String CODE_FORMAT_KEY = "code_format";
	
	/**
	 * These two values are the allowed values stored under CODE_FORMAT_KEY.
	 */
	final String CODE_FORMAT_QR = "QRCODE";
	
	final String CODE_FORMAT_BARCODE = "BARCODE";
	
	final String CAME_FROM_ORDER_METHOD = "came.from.order.method";

}
