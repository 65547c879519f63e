/*
 * Handles three request tags: a live catalog fetch, a cached catalog fetch checked against a
 * checksum, and a group lookup that either searches the kept catalogs or asks the backend for that
 * one group. onHandleIntent picks the branch from the tag. It builds URL variables with
 * commonVariables and sends them through exchange, which issues an authenticated GET against the
 * SDK base URL plus API name. getCachedCatalogs is the only method that writes the store's kept
 * copy. The cached group path reads that copy, and falls back to getCachedCatalogs when the store
 * has none yet. Any exception is turned into error extras, so a reply still goes out.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches menu catalogs and groups on the worker thread and answers each request with exactly one
 * local broadcast whose action is the request tag. The cached variants keep a store's whole
 * catalogs (groups, items and options) in the {@link DatabaseHelper} database: the backend is
 * asked with the checksum of the kept copy and answers 304 when it is still current, and groups
 * are read from the kept copy.
 */
public class MobileListIntentService extends IntentService {

    /**
     * Read by all three tags; it fills the store placeholder for catalogs and selects the kept
     * copy for cached lookups.
     */
    public static final String EXTRA_STORE_ID = "store_id";
    public static final String EXTRA_GROUP_ID = "group_id";
    /**
     * Read the group from the store's kept catalogs.
     */
    public static final String EXTRA_CACHED = "cached";
    /**
     * Add the option groups the group inherits from its parent groups to its own.
     */
    public static final String EXTRA_WITH_OPTIONS = "with_options";

    /**
     * Holds an ArrayList of CatalogResponse parcelables; on the live fetch it is left unset when
     * the body is null.
     */
    public static final String CATALOG_RESPONSE_KEY = "catalog_response";
    /**
     * May hold null when no catalog contains the requested group.
     */
    public static final String GROUP_RESPONSE_KEY = "group_response";

    private static final String TAG = MobileListIntentService.class.getSimpleName();

    public MobileListIntentService() {
        super("MobileListIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The tag also becomes the reply action. A tag that matches no branch gets a reply with no
        // data and no error flag.
        String requestTag = intent.getStringExtra("request_tag");
        Log.d(TAG, "Mobile List Intent Service Started : " + requestTag);
        Intent resultIntent = new Intent().setAction(requestTag);
        String storeId = intent.getStringExtra(EXTRA_STORE_ID);
        try {
            if (Constants.BROADCAST_ACTION_CHECK_CATALOG.equals(requestTag)) {
                Map<String, Object> urlVariables = commonVariables();
                urlVariables.put(Constants.KEY_STORE_ID, storeId);
                ResponseEntity<CatalogResponse[]> response = exchange(Constants.CATALOG_URL, CatalogResponse[].class, urlVariables);
                Log.d(TAG, "Catalog response : " + response.getStatusCode());
                // A null body leaves the extra unset, so receivers must treat a missing key as no
                // catalogs rather than an error.
                if (response.getBody() != null) {
                    resultIntent.putParcelableArrayListExtra(CATALOG_RESPONSE_KEY, new ArrayList<>(Arrays.asList(response.getBody())));
                }
            } else if (Constants.BROADCAST_ACTION_CHECK_CACHE_CATALOG.equals(requestTag)) {
                // Copied into an ArrayList because putParcelableArrayListExtra takes an ArrayList,
                // and the list from Arrays.asList is not one.
                resultIntent.putParcelableArrayListExtra(CATALOG_RESPONSE_KEY, new ArrayList<>(getCachedCatalogs(storeId)));
            } else if (Constants.BROADCAST_ACTION_CHECK_GROUP.equals(requestTag)) {
                String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
                GroupResponse group;
                if (intent.getBooleanExtra(EXTRA_CACHED, false)) {
                    DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(this);
                    // A store that already has a kept copy is read without any network call, so
                    // this path does not revalidate its checksum. Only a store with no copy
                    // triggers getCachedCatalogs, which fetches and stores one.
                    List<CatalogResponse> catalogs = databaseHelper.hasStoreCatalog(storeId)
                            ? databaseHelper.getStoreCatalogs(storeId) : getCachedCatalogs(storeId);
                    // Starts as null so that an empty catalog list produces a null group in the
                    // reply.
                    group = null;
                    for (CatalogResponse catalog : catalogs) {
                        // Each catalog is searched from its root with no parent options, so
                        // inheritance never crosses catalogs. The first catalog that holds the id
                        // wins.
                        group = findGroup(catalog.getGroups(), groupId, Collections.<SubGroup>emptyList(),
                                intent.getBooleanExtra(EXTRA_WITH_OPTIONS, false));
                        if (group != null) {
                            break;
                        }
                    }
                } else {
                    Map<String, Object> urlVariables = commonVariables();
                    urlVariables.put(Constants.KEY_GROUP_ID, groupId);
                    // Asks for child elements so the returned group comes with its sub groups.
                    urlVariables.put(Constants.KEY_INCLUDE_CHILD_ELEMENTS, true);
                    group = exchange(Constants.GROUP_URL, GroupResponse.class, urlVariables).getBody();
                }
                Log.d(TAG, "Group response : " + group);
                resultIntent.putExtra(GROUP_RESPONSE_KEY, group);
            }
        } catch (IncentivioRestClientException ex) {
            Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", ex.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.getMessage());
            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", ex.getMessage());
        }
        // Sits after the try so that successful and failed requests alike are answered.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    /**
     * The store's catalogs with all their groups, items and options, fetched again only when the
     * backend's copy differs from the kept one, and kept.
     */
    private List<CatalogResponse> getCachedCatalogs(String storeId) throws Exception {
        DatabaseHelper databaseHelper = DatabaseHelper.getDbHelper(this);
        Map<String, Object> urlVariables = commonVariables();
        urlVariables.put(Constants.KEY_STORE_ID, storeId);
        // The full tree is requested so that later group lookups can be answered from the kept
        // copy alone.
        urlVariables.put("includeChildElements", true);
        String checksum = databaseHelper.getStoreCatalogChecksum(storeId);
        // A missing checksum is sent as an empty value rather than null, so the placeholder always
        // has a value.
        urlVariables.put("checksum", checksum == null ? "" : checksum);
        ResponseEntity<CatalogResponse[]> response = exchange(Constants.CACHE_CATALOG_URL, CatalogResponse[].class, urlVariables);
        Log.d(TAG, "Cached catalog response : " + response.getStatusCode());
        // A 304 means the kept copy is still current, so it is read back and nothing is saved.
        if (response.getStatusCode() == HttpStatus.NOT_MODIFIED) {
            return databaseHelper.getStoreCatalogs(storeId);
        }
        List<CatalogResponse> catalogs = response.getBody() == null
                ? new ArrayList<CatalogResponse>() : Arrays.asList(response.getBody());
        // The first catalog's checksum stands for the whole set. An empty reply saves a null
        // checksum with an empty list, so the next call sends an empty checksum again.
        databaseHelper.saveStoreCatalogs(storeId, catalogs.isEmpty() ? null : catalogs.get(0).getChecksum(), catalogs);
        return catalogs;
    }

    /**
     * The group with the id among the groups and their sub groups. With inheritance, a group that
     * inherits parent options gets the option groups of its parents after its own.
     */
    private static GroupResponse findGroup(List<GroupResponse> groups, String groupId, List<SubGroup> parentOptions,
                                           boolean withOptions) {
        // Null sub group lists end the recursion.
        if (groups == null) {
            return null;
        }
        for (GroupResponse group : groups) {
            // Builds a fresh list for each group: its own option groups first, then the parent's
            // accumulated list if it inherits. For example, root R has [a], its inheriting child C
            // has [b] and becomes [b, a], and C's inheriting child with no options of its own
            // becomes [b, a]. A non-inheriting group passes only its own options down.
            List<SubGroup> options = new ArrayList<>();
            if (group.getOptionGroups() != null) {
                options.addAll(group.getOptionGroups());
            }
            if (group.isInheritParentOptions()) {
                options.addAll(parentOptions);
            }
            // Groups with a null id never match, but their sub groups are still searched; the
            // search is depth-first, so the first pre-order match is returned.
            if (group.getGroupId() != null && group.getGroupId().equals(groupId)) {
                if (withOptions) {
                    // Replaces the option list on the returned group object itself. Without
                    // withOptions, the group keeps only its own option groups.
                    group.setOptionGroups(options);
                }
                return group;
            }
            GroupResponse found = findGroup(group.getSubGroups(), groupId, options, withOptions);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns a new map on every call, so callers can add their own variables without affecting
     * other requests.
     */
    private static Map<String, Object> commonVariables() {
        SDKContext sdkContext = SDKContext.getContextInstance();
        Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put(Constants.KEY_LANG_CODE, sdkContext.getLanguageCode());
        // Today's date in the device's default time zone. The US locale keeps the digits ASCII
        // whatever the device language is.
        urlVariables.put(Constants.KEY_LOCAL_DATE, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        urlVariables.put("client_id", sdkContext.getClientId());
        return urlVariables;
    }

    /**
     * Always sends a GET with no body. RestTemplate fills the placeholders in the path by name
     * from the map and ignores variables the path does not use, so the shared map can carry
     * extras.
     */
    private static <T> ResponseEntity<T> exchange(String path, Class<T> responseType, Map<String, Object> urlVariables) {
        SDKContext sdkContext = SDKContext.getContextInstance();
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        // The client id goes both in this header and in the client_id URL variable from
        // commonVariables.
        httpHeaders.add(Constants.KEY_REQUEST_HEADER_CLIENT_ID, sdkContext.getClientId());
        return restTemplate.exchange(sdkContext.getBaseUrl() + sdkContext.getBaseApiName() + path, HttpMethod.GET,
                new HttpEntity<>(null, httpHeaders), responseType, urlVariables);
    }
}
