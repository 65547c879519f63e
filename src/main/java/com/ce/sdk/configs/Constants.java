/*
 * Holds the SDK's shared constants: numeric service IDs, HTTP header names and values, broadcast
 * action names, extra and query keys, status strings and REST path templates. Each field is an
 * interface field, so each is implicitly public, static and final, and every class that names or
 * implements the interface reads the same values. The path templates mark substitution points with
 * braces, and a set of KEY_ constants near the end carries names that match many of those
 * placeholders, so a template and its key must be changed together. Nothing here holds state or
 * runs code.
 */
package com.ce.sdk.configs;

/**
 * Every String and int field here is a compile-time constant, so Java inlines the value into each
 * class that uses it; after changing a value, dependent classes must be recompiled or they keep
 * the old one.
 */
public interface Constants {

    /*Services IDs*/
    int MESSAGE_SERVICE = 1;
    int POINT_SERVICE = 2;
    int GIF_IMAGE_SERVICE = 3;
    int NEW_OFFERS_SERVICE = 4;
    int SAVED_OFFERS_SERVICE = 5;
    int EXPIRED_OFFERS_SERVICE = 6;
    int APP_CONTENT_SERVICE = 7;
    int DISTRIBUTED_MSG_SERVICE = 8;
    int ACTIVITY_BASED_CONTENT_SERVICE = 9;
    int DISTRIBUTED_OFFER_SERVICE = 10;
    int GCM_DEVICE_REGISTER_SERVICE = 11;
    int GCM_DEVICE_UNREGISTER_SERVICE = 12;
    /**
     * The sequence skips 13, so code that loops over IDs as a contiguous range would meet a value
     * with no constant.
     */
    int APP_COMPATIBILITY_SERVICE = 14;
    int DISTRIBUTED_OFFER_REDEEM_SERVICE = 15;
    int AUTHENTICATION_SERVICE = 16;
    int STORES_SERVICE = 17;
    int GROUP_SERVICE = 18;
    int SURVEY_SERVICE = 19;
    int SURVEY_SUBMIT_SERVICE = 20;
    int COPY_ORDER_SERVICE = 21;
    int BEACON_DETECTOR_SERVICE = 22;

    /*Other Constants*/
    String VALUE_REQUEST_HEADER_ACCEPT_JSON = "application/json";
    String VALUE_REQUEST_HEADER_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";
    String KEY_REQUEST_HEADER_CONTENT_TYPE = "Content-Type";
    String KEY_REQUEST_HEADER_ACCEPT = "Accept";
    String KEY_REQUEST_HEADER_CLIENT_ID = "CLIENTID";
    /**
     * An Authorization header value is the scheme name (Basic or Bearer, below), a single space,
     * then the credentials.
     */
    String KEY_REQUEST_HEADER_AUTHORIZATION = "Authorization";
    String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BASIC = "Basic";
    String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BEARER = "Bearer";
    String PREFS_KEY_USER_COOKIE = "cookie";
    /**
     * HTTP 200 OK; a check using equality against this accepts only 200, not any other 2xx code.
     */
    int SUCCESS_STATUS = 200;
    /**
     * Action names for message operations, separate from the longer BROADCAST_ACTION_ strings
     * below; senders and receivers match actions by exact string.
     */
    String ACTION_MESSAGE_DETAIL = "messages.details";
    String ACTION_NEW_MSG = "messages.new";
    String ACTION_READ_MSG = "messages.read";
    String ACTION_DELETE = "messages.mark.delete";
    String ACTION_MARK_AS_READ = "messages.mark.read";
    String EXTRA_MESSAGE_ID = "message.id";
    String EXTRA_MESSAGES = "messages";
    String EXTRA_USER_ID = "user.id";
    String EXTRA_MERCHANT_ID = "message.merchant.id";
    String MY_PREF = "myPreference";
    int MESSAGE_LOADING_LIMIT = 5;
    /**
     * Broadcast action strings are dotted names; receivers filter on the whole string, so a change
     * here must reach both the sender and the receiver.
     */
    String BROADCAST_ACTION_MESSAGES_STATUS = "com.incentivio.sdk.core.messages.status";
    String BROADCAST_ACTION_NEW_MESSAGES = "com.incentivio.sdk.core.messages.new";
    String BROADCAST_ACTION_READ_MESSAGES = "com.incentivio.sdk.core.messages.read";
    String BROADCAST_ACTION_MESSAGE_DETAIL = "com.incentivio.sdk.core.messages.details";
    String BROADCAST_ACTION_CHECK_IN = "com.incentivio.sdk.services.checkin.broadcast_check_in";
    String EXTRA_CHECK_IN = "checkInRequestObject";
    String EXTRA_DEVICE_REGISTER = "deviceRegisterRequestObject";
    String BROADCAST_ACTION_DEVICE_REGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_register";
    String BROADCAST_ACTION_DEVICE_UNREGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_unregister";
    String BROADCAST_ACTION_CHECK_GROUP = "com.incentivio.sdk.services.mobilelist.broadcast_group";
    String BROADCAST_ACTION_CHECK_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_catalog";
    String BROADCAST_ACTION_CHECK_CACHE_CATALOG = "com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog";

    String BROADCAST_ACTION_ORDER_TOTAL_CALCULATE = "com.incentivio.sdk.services.order.total";
    String BROADCAST_ACTION_ORDER_LOCATION = "com.incentivio.sdk.services.order.location";
    String BROADCAST_ACTION_ORDER_CREATE = "com.incentivio.sdk.services.order.create";
    String BROADCAST_ACTION_ORDER_ADD_ITEM = "com.incentivio.sdk.services.order.add_item";
    String BROADCAST_ACTION_SIGN_IN = "com.incentivio.sdk.core.user.broadcast_sign_in";
    String BROADCAST_ACTION_SIGN_UP = "com.incentivio.sdk.core.user.broadcast_sign_up";
    String BROADCAST_ACTION_ORDER_DELETE = "com.incentivio.sdk.services.order.delete";
    String BROADCAST_ACTION_ORDER_UPDATE = "com.incentivio.sdk.core.order.broadcast_order_update";
    String BROADCAST_ACTION_ORDER_DELETE_ITEM = "com.incentivio.sdk.services.order.delete_item";
    String BROADCAST_ACTION_ORDER_OFFERS = "com.incentivio.sdk.core.order.broadcast_order_offers";
    String BROADCAST_ACTION_ORDER_OFFERS_APPLY = "com.incentivio.sdk.core.order.broadcast_order_offers_apply";
    String BROADCAST_ACTION_ORDER_OFFERS_REMOVE = "com.incentivio.sdk.core.order.broadcast_order_offers_remove";
    String BROADCAST_ACTION_ORDER_ITEMS_UPDATE = "com.incentivio.sdk.services.order.update";
    String BROADCAST_ACTION_ORDER_VIEW = "com.incentivio.sdk.services.order.view";
    String BROADCAST_ACTION_ORDER_AVAILABILITY = "com.incentivio.sdk.services.order.availability";
    String BROADCAST_ACTION_ORDER_HISTORY = "com.incentivio.sdk.services.order.history";
    String BROADCAST_ACTION_ORDER_HISTORY_FOR_HOME = "com.incentivio.sdk.services.order.history.for.home";
    /**
     * Unlike most neighbouring actions this one is under com.ce.sdk rather than
     * com.incentivio.sdk, so a filter that matches on the com.incentivio prefix would not catch
     * it.
     */
    String BROADCAST_ACTION_MARK_IM_HERE = "com.ce.sdk.services.order.imhere";
    String BROADCAST_ACTION_GET_SAVED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_get_saved_offers";
    String BROADCAST_ACTION_GET_USER_ACC_DETAILS = "com.incentivio.sdk.core.offers.broadcast_get_acc_details";
    String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS = "com.incentivio.sdk.core.offers.broadcast_update_acc_details";
    String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS_IMAGE = "com.incentivio.sdk.core.offers.broadcast_update_acc_details_image";
    String BROADCAST_ACTION_NEW_OFFERS = "com.incentivio.sdk.core.offers.broadcast_read_offers";
    String BROADCAST_ACTION_OFFER_STATUS_UPDATE = "com.incentivio.sdk.core.offers.broadcast_offer_status_update";
    String BROADCAST_ACTION_EASY_ORDER = "com.incentivio.sdk.services.order.easy";
    String BROADCAST_ACTION_COPY_ORDER = "com.incentivio.sdk.services.order.copy";
    String BROADCAST_ACTION_WITHIN_DELIVERY_RADIUS = "com.incentivio.sdk.services.order.location.within.radius";
    String BROADCAST_ACTION_EXPIRED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_expired_offers";
    String BROADCAST_ACTION_SEND_PUSH = "com.incentivio.sdk.send.push";
    String BROADCAST_ACTION_SECURE = "SecureStatusBroadcastAction";
    String EXTRA_USER_SIGN_IN = "signInRequestObject";
    String EXTRA_USER_SIGN_UP = "signUpRequestObject";
    String EXTRA_USER_MANAGEMENT = "userManagementRequestObject";
    String EXTRA_BROADCAST_USER_SIGN_IN = "INCSignInResponse";
    String EXTRA_BROADCAST_USER_SIGN_UP = "INCSignUpResponse";
    String EXTRA_OFFERS = "offersRequestObject";
    /**
     * Values for the OAuth grant_type parameter: password for a credential login, refresh_token to
     * exchange a refresh token.
     */
    String OAUTH_GRANT_TYPE_PASSWORD = "password";
    String OAUTH_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    /**
     * Already percent-encoded (a space becomes %20), so it must be placed into a request without
     * encoding it again, or the result would be %2520.
     */
    String OAUTH_SCOPE_READ_AND_WRITE = "read%20write";
    /**
     * Lowercase, while HEADER_DEVICE_VALUE and PLATFORM_NAME_ANDROID below are capitalised;
     * String.equals is case-sensitive, so the values are not interchangeable.
     */
    String DEVICE_TYPE = "android";
    String KEY_LANG_CODE = "lang_code";
    String KEY_GROUP_ID = "group_id";
    String KEY_INCLUDE_CHILD_ELEMENTS = "include_child_elements";
    String KEY_LOCAL_DATE = "local_date";
    String KEY_CLIENT_ID = "clientId";
    String KEY_OFFER_ID = "offerId";
    String POINT_HISTORY_STATUS_EXPIRED = "EXPIRED";
    String EXTRA_OFFERS_TYPE = "offerType";
    String EXTRA_OFFERS_URL = "offersRequestObject";

    /**
     * Relative path with no service prefix, so it has to be joined to a base URL that supplies
     * one; the braced names match KEY_ORDER_ID for the order but have no KEY_ constant for the
     * item.
     */
    String ORDER_ITEM_DELETE_URL = "/orders/{order_id}/orderitems/{item_id}";

    /**
     * Same text as DIST_OFFER_STATUS_DELETED and DIST_MESSAGE_STATUS_DELETED, so a comparison by
     * value cannot tell these constants apart.
     */
    String DELETE_STATUS = "DELETED";

    String HEADER_DEVICE = "inc-device";
    String HEADER_DEVICE_VALUE = "Android";

    String PLATFORM_NAME_ANDROID = "Android";

    /*URLs*/
    String MESSAGE_DETAIL_URL = "/incentivio-connect-api/clients/{clientId}/messages/{messageId}";
    String MESSAGE_STATUS_UPDATE_URL = "/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";
    /**
     * Query strings repeat a parameter to send several values: the read list asks for status READ,
     * the new list asks for UNDELIVERED and DELIVERED together, both sorted by updatedDate
     * descending.
     */
    String READ_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=READ";
    String NEW_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}&page={page}&sortby=updatedDate&sortdirection=DESC&status=UNDELIVERED&status=DELIVERED";
    /**
     * Register and unregister share this exact path template; only the request built around it can
     * tell them apart.
     */
    String DEVICE_REGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
    String DEVICE_UNREGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
    String USER_SIGNIN_URL = "/incentivio-user-api/clients/{clientId}/users/login";
    String USER_SIGN_UP_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts";
    String USER_ACCOUNT_MANAGEMENT_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts/{userId}";
    /**
     * All three offer lists send hasoffercost=false and differ only in status: new takes
     * DISTRIBUTED and READ, saved takes DISTRIBUTED_SAVED and SAVED.
     */
    String NEW_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED&status=READ";
    String SAVED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SAVED&status=SAVED";
    /**
     * Six status values are requested here; the last, SAVED_USER_REDEEMED, equals
     * SAVED_USER_REDEEMED_STATUS below.
     */
    String EXPIRED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SYSTEM_REDEEMED&status=SYSTEM_REDEEMED&status=SAVED_SYSTEM_REDEEMED&status=DISTRIBUTED_EXPIRED&status=SAVED_EXPIRED&status=SAVED_USER_REDEEMED";
    String ORDER_OFFERS_URL = "/incentivio-mobile-api/orderoffers";
    String ORDER_OFFERS_APPLY_URL = "/incentivio-mobile-api/orders/{order_id}/applydiscount";
    String ORDER_OFFERS_REMOVE_URL = "/incentivio-mobile-api/orders/{order_id}/removediscount";
    String UPDATE_OFFER_STATUS_URL = "/incentivio-offers-api/clients/{clientId}/distrubutedoffers/changestatus";
    String CHECK_IN_URL = "/incentivio-offers-api/clients/{clientId}/distributeactivitybasedcontent";
    String DISTRIBUTED_SAVED_STATUS = "DISTRIBUTED_SAVED";
    /**
     * DIST_OFFER_STATUS_NEW and DIST_MESSAGE_STATUS_NEW hold the same text, as do the READ and
     * DELETED pairs, so a status string alone does not say whether it came from an offer or a
     * message.
     */
    String DIST_OFFER_STATUS_NEW = "NEW";
    String DIST_OFFER_STATUS_SAVED = "SAVED";
    String DIST_OFFER_STATUS_READ = "READ";
    String DIST_OFFER_STATUS_DELETED = "DELETED";
    String DIST_OFFER_STATUS_EXPIRED = "EXPIRED";
    String DIST_OFFER_STATUS_USER_REDEEMED = "USER_REDEEMED";
    String DIST_OFFER_STATUS_SYS_REDEEMED = "SYSTEM_REDEEMED";
    String DIST_MESSAGE_STATUS_NEW = "NEW";
    String DIST_MESSAGE_STATUS_READ = "READ";
    String DIST_MESSAGE_STATUS_DELETED = "DELETED";
    String DIST_MESSAGE_TYPE_PRIVATE = "PRIVATE";
    String DIST_MESSAGE_TYPE_REFERRAL = "REFERRAL";
    String DIST_MESSAGE_TYPE_SHAREABLE = "SHAREABLE";
    String SAVED_USER_REDEEMED_STATUS = "SAVED_USER_REDEEMED";

    String BROADCAST_ACTION_EXTERNAL_LINKS = "com.ce.sdk.services.external_links";
    /**
     * Ends with an open locationId= parameter, so the id is appended by concatenation and should
     * be URL-encoded first; GIFT_CARD_URL below works the same way with cardIdentifier.
     */
    String EXTERNAL_LINKS_URL = "/incentivio-mobile-api/externallinks?externalLinkType=DELIVERY&locationId=";
    String BROADCAST_ACTION_GET_GIFT_CARD = "com.ce.sdk.services.giftcard.check_my_card";
    String BROADCAST_ACTION_PURCHASE_GIFT_CARD = "com.ce.sdk.services.giftcard.purchase";
    String GIFT_CARD_ADD_EXISTING_URL = "/incentivio-mobile-api/giftcard/paymentinstruments";
    String GIFT_CARD_ADD_VALUE_URL = "/incentivio-mobile-api/giftcard/add-value";
    String GIFT_CARD_PURCHASE_URL = "/incentivio-mobile-api/purchase/ecard";
    String GIFT_CARD_URL = "/incentivio-mobile-api/mygiftcard?sourceType=MOBILE&cardIdentifier=";
    String URL_SECURE_STATUS = "/incentivio-payrisk-manager/moneris/check3dsenrollstatus";

    /*IN APP*/
    String KEY_LANGUAGE_CODE_MIN_MAX = "inc-user-language";
    String KEY_SURVEY_ID = "surveyID";
    String KEY_ORDERID = "orderID";

    String BROADCAST_ACTION_APP_CONFIG = "com.ce.sdk.services.appconfigs";

    String TEXT_APPLICATION = "application";
    String TEXT_JSON = "json";

    /**
     * Matches the {languageCode} placeholder in ADD_ORDER_ITEM_URL and PRESET_ORDER_URL.
     */
    String KEY_LANGUAGE_CODE = "languageCode";

    /*APP Config KEY*/
    String KEY_SDK_VERSION = "sdkversion";
    String KEY_PLATFORM = "platform";

    /**
     * The four app compatibility results as the server spells them; comparisons against them are
     * exact and case-sensitive.
     */
    String APP_COMPATIBILITY_COMPATIBLE = "COMPATIBLE";
    String APP_COMPATIBILITY_UPGRADE_REQUIRED = "UPGRADE_REQUIRED";
    String APP_COMPATIBILITY_UPGRADE_RECOMMENDED = "UPGRADE_RECOMMENDED";
    String APP_COMPATIBILITY_NONE = "NONE";

    /*ACTIVITY BASED - EVENT*/
    String ACTIVITY_BASED_EVENT_NAME_CHECK_IN = "check-in";
    /**
     * None of the value prefixes here, nor the product prefix further down, is the start of
     * another, so a leading-characters check picks at most one of them.
     */
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_NON_LOYALTY = "OFF";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_LOYALTY = "LOF";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_MSG = "MSG";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_EXTERNAL_ID = "extid";

    /*CATERING*/
    String KEY_IS_CATERING = "isCatering";
    String KEY_IS_MENU_BROWSING = "isMenuBrowsing";

    /*USER IMAGE UPLOAD URL*/
    String UPLOAD_IMAGE = "/incentivio-mobile-api/clients/{clientId}/media?source=s3";
    String BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD = "com.ce.sdk.domain.user.broadcast_profile_image_upload";

    String BROADCAST_ACTION_RETRIEVE_ERROR_MESSAGE = "com.ce.sdk.services.language.broadcast_error_messages";
    String ERROR_MESSAGE_URL = "/incentivio-mobile-api/appdisplaymessage/{clientId}?checksum={checksum}";

    /**
     * Event names join a category and a channel with a colon; the product_share names below reuse
     * the same channel suffixes fb, goog and tw.
     */
    String ACTIVITY_BASED_EVENT_NAME_SM_FB = "socialmedia:fb";
    String ACTIVITY_BASED_EVENT_NAME_SM_GOOGLE_PLUS = "socialmedia:goog";
    String ACTIVITY_BASED_EVENT_NAME_SM_TWITTER = "socialmedia:tw";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_PRODUCT_ID = "PRO";

    String ACTIVITY_BASED_EVENT_NAME_PS_FB = "product_share:fb";
    String ACTIVITY_BASED_EVENT_NAME_PS_GOOGLE_PLUS = "product_share:goog";
    String ACTIVITY_BASED_EVENT_NAME_PS_TWITTER = "product_share:tw";

    String EXTRA_SHARE_MESSAGE_REQUEST = "shareMessageRequest";

    String APP_CONFIG_URL = "/incentivio-mobile-api/clients/{clientId}/webappconfig";

    String GET_RECOMMENDATIONS_URL = "/incentivio-mobile-api/ml/mobile/user/basket";
    String SEND_RECOMMENDATIONS_URL = "/incentivio-mobile-api/ml/mobile/user/update/order";

    /**
     * Placeholder spelling differs between templates: this one uses {client_id} and {store_id};
     * the cached catalog uses {includeChildElements}, which KEY_INCLUDE_CHILD_ELEMENTS does not
     * match, though it does match GROUP_URL.
     */
    String CATALOG_URL ="/catalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeIds={store_id}";
    String CACHE_CATALOG_URL ="/cachedcatalogs/compressed?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeId={store_id}&includeChildElements={includeChildElements}&checksum={checksum}";

    String SEND_PUSH_URL = "/incentivio-mobile-api/sendpushnotification";

    String CREDIT_CARD_URL = "/incentivio-mobile-api/paymentinstruments";
    String CREDIT_CARD_ACTIONS_URL = "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";
    String BROADCAST_ACTION_CARD_ADD = "com.ce.sdk.domain.payment.broadcast_card_add";
    String BROADCAST_ACTION_CARD_DELETE = "com.ce.sdk.domain.payment.broadcast_card_delete";
    String BROADCAST_ACTION_CARD_LIST = "com.ce.sdk.domain.payment.broadcast_card_list";

    /**
     * Order paths from here down have no service prefix and need a base URL;
     * CREATE_ORDER_UPDATE_URL is the exception, carrying its prefix and ending in a slash so an id
     * can be appended directly.
     */
    String CALCULATE_ORDER_TOTAL_URL = "/orders/{order_id}/calculatetotal";
    String CREATE_ORDER_URL = "/orders";
    String CREATE_ORDER_UPDATE_URL = "/incentivio-mobile-api/orders/";
    String ADD_ORDER_ITEM_URL = "/orders/{order_id}/orderitems?languageCode={languageCode}";

    String ORDER_AVAILABILITY_URL = "/locations/{store_id}/orderavailability";
    String ORDER_HISTORY_URL = "/orders-history?*";
    String ORDER_HISTORY_WITH_PAGING_URL = "/orders-history?count={count}&page={page}";

    String VIEW_ORDER_URL = "/orders/{order_id}";

    /**
     * Eleven placeholders; count, page, latitude, longitude and radius match the KEY_ names below
     * exactly, while lang_code, isCatering and isMenuBrowsing have their own keys elsewhere.
     */
    String LOCATION_URL = "/locations?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}&sortby=title&sortdirection=DESC&langCode={lang_code}&iscatering={isCatering}&ismenubrowsing={isMenuBrowsing}";

    /**
     * Each KEY_ string must equal the brace name in a template; a replacement by key leaves the
     * placeholder untouched if the spelling differs by even one character or case.
     */
    String KEY_COUNT = "count";
    String KEY_PAGE = "page";
    String KEY_LATITUDE = "latitude";
    String KEY_LONGITUDE = "longitude";
    String KEY_RADIUS = "radius";
    String KEY_STORE_ID = "store_id";

    String KEY_ORDER_ID = "order_id";
    String PRESET_ORDER_URL = "/presetorder/{code}?languagecode={languageCode}";

    String ORDER_DELETE_URL = "/orders/{order_id}";

    String ORDER_ITEMS_UPDATE_URL = "/orders/{order_id}/updateorderitems";

    /**
     * Uses {lat} and {lon}, not the longer names in KEY_LATITUDE and KEY_LONGITUDE, so those keys
     * do not fill this template.
     */
    String CHECK_WITHIN_DELIVERY_RADIUS_URL = "/locations/{store_id}/withindeliveryradius?lat={lat}&lon={lon}";

    String BROADCAST_ACTION_ORDER_MAKE_PAYMENT = "com.incentivio.sdk.services.order.make_payment";
    String ORDER_PAYMENT_URL = "/orders/{order_id}/makepayment";

    /**
     * All three braced names match KEY_GROUP_ID, KEY_LOCAL_DATE and KEY_INCLUDE_CHILD_ELEMENTS.
     */
    String GROUP_URL = "/groups/{group_id}?localDate={local_date}&includeChildElements={include_child_elements}";

    /**
     * The header name and the extra key are separate strings; the token must be copied from one to
     * the other rather than looked up under a shared name.
     */
    String HEADER_RECAPTCHA_TOKEN = "g-recaptcha-token";
    String EXTRA_RECAPTCHA_TOKEN = "extra_recaptcha_token";

    /**
     * Camel-case keys; KEY_USER_ID and KEY_DEVICE_ID match the {userId} and {deviceId}
     * placeholders in the message and device templates above.
     */
    String KEY_ACCOUNT_ID = "accountId";
    String KEY_ACCESS_CODE = "access_code";
    String KEY_DEVICE_ID = "deviceId";
    String KEY_USER_ID = "userId";
    String KEY_DISTRIBUTED_OFFER_CODE = "distributedOfferCode";
    String KEY_DISTRIBUTED_OFFER_ID = "distributedOfferId";
    String KEY_DISTRIBUTED_MESSAGE_ID = "distributedMessageId";

}
