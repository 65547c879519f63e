/*
 * Shows an inbox list of messages, surveys and offers that an app-content service returns page by
 * page, and lets the user open, refresh or swipe-delete entries. Each service comes from the
 * ServiceConnectionsHolder singleton. When a service is not yet connected, the fragment asks the
 * application to bind it and finishes the waiting work (loading, deleting or fetching a survey) in
 * onServiceConnected. Each page is converted to MessageArrayAdaptor items, merged into
 * appContentList, sorted and shown by a fresh adapter. The list is then cached with its paging, so
 * a later view creation can reuse it unless a refresh is requested. Reaching the bottom requests
 * the next page, pull-to-refresh and local broadcasts restart from page one, and the isLoading and
 * in-progress flags decide what a retry in the shared alert dialog re-runs.
 */
package com.ce.android.base.app.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MessageDetailActivity;
import com.ce.android.base.app.activity.OfferDetailActivity;
import com.ce.android.base.app.activity.SurveyPageActivity;
import com.ce.android.base.app.adapters.MessageArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.cache.SimpleCacheManager;
import com.ce.android.base.app.util.swipe.interfaces.SwipeToDeleteListener;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferDetailBrief;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.domain.appcontent.AppContentResponse;
import com.ce.sdk.domain.appcontent.AppMessagesResponse;
import com.ce.sdk.domain.appcontent.AppOffersResponse;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageDetailBrief;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.appcontent.AppContentListener;
import com.ce.sdk.services.appcontent.AppContentService;
import com.ce.sdk.services.appcontent.AppOffersListener;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SurveyRetrieveListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own list scroll, refresh, item-click and swipe-delete listener and its own
 * app-content service callback, so every load result comes back to this instance.
 * onAppContentServiceSuccess handles combined message and offer pages, and
 * onAppOffersServiceSuccess handles the offers-only mode.
 */
public class MessagesFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener,
        AppContentListener, AppOffersListener, AdapterView.OnItemClickListener, SwipeToDeleteListener {

    /**
     * Loading footer shown while a further page is requested. It is added, hidden and removed many
     * times, so the code checks getFooterViewsCount before adding it again.
     */
    private View footerView;
    private View loadingView;
    /**
     * Empty-inbox footer, added only when a loaded list is empty and no other footer is attached.
     */
    private View noResultView;
    private ListView listView;
    /**
     * Paging sent with the next request. Null means the next fetch starts at page 1 with a page
     * size of 10. Otherwise the current page moves forward by one before each request and back by
     * one when a request fails.
     */
    private Paging paging = null;
    private MessageArrayAdaptor adaptor;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Backing list given to every new adapter. It is replaced rather than cleared on refresh and
     * on a first page, so each adapter keeps pointing at the list it was built with.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> appContentList = new ArrayList<>();
    /**
     * True from the moment a page request is sent until its success or error callback runs. While
     * true it blocks further requests from scrolling, refreshes and broadcasts.
     */
    private boolean isLoading = false;
    private ProgressDialog progressDialog = null;
    /**
     * Set once a page has been shown from the service or the cache; onResume combines it with
     * refreshMessages so it refreshes only after a first load.
     */
    private boolean isDataLoaded = false;
    /**
     * Forces a service fetch instead of the cache. It comes from the fragment arguments or is set
     * by the detail-view broadcast, and each successful load clears it.
     */
    private boolean refreshMessages = false;
    /**
     * When true, every load goes through getAppOffers and the offers-only callback instead of the
     * combined content request.
     */
    private boolean shouldOnlyLoadLoyalty = false;

    private AppContentService appContentService = null;
    private DistributedMessageService distributedMessageService = null;
    private DistributedOfferService distributedOfferService = null;
    private GetSurveyQuestionService surveyQuestionService = null;

    /**
     * Read by the retry handler. It is true while a content request is outstanding, or after a
     * missing connection blocked one, so a retry restarts the list.
     */
    private boolean isAppContentListInProgress = false;
    /**
     * The delete flags stay true while a delete is pending or after a no-connection dialog, so a
     * RETRY event can re-run the matching delete.
     */
    private boolean isMessageDeleteInProgress = false;
    private boolean isOfferDeleteInProgress = false;

    /**
     * Pending delete targets. They let a delete requested before its service is bound resume in
     * onServiceConnected, and let a retry repeat it; a successful update clears them.
     */
    private String messageIDToBeDeleted = null;
    private String offerIDToBeDeleted = null;
    /**
     * Details of the tapped survey item. The survey is fetched asynchronously, so these values are
     * read only when the result arrives, in openSurveyActivity.
     */
    private String selectedSurveyID = null;
    private String selectedShortDescription = null;
    private String selectedLongDescription = null;
    private String selectedMessageTitle = null;
    private String selectedMessageId = null;
    private String selectedMessageStatus = null;
    private static final String TAG = "MessagesFragment";
    private static final String CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE = "cache_key_message_fragment_response";
    private static final String CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING = "cache_key_message_fragment_paging";
    /**
     * Argument key read in onCreateView; a true value makes the fragment fetch from the service
     * instead of the cache.
     */
    public static final String REFRESH_FRAGMENT_DATA = "refresh_messages_fragment";
    /**
     * Local broadcast actions handled by gcmBroadcastReceiver. The first refreshes a visible list
     * at once; the second marks the list for refresh on the next resume and clears the cache.
     */
    public static final String BROADCAST_ACTION_GCM_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_gcm_refresh";
    public static final String BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA = "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh";

    /**
     * Intent extra keys under which openSurveyActivity passes the survey and the tapped message's
     * details to SurveyPageActivity.
     */
    public static final String SURVEY_RESPONSE_DATA = "survey_response_data";
    public static final String SURVEY_MESSAGE_LONG_DESCRIPTION = "survey_long_description";
    public static final String SURVEY_MESSAGE_SHORT_DESCRIPTION = "survey_short_description";
    public static final String SURVEY_ID = "survey_id";
    public static final String SURVEY_PAGE_TITLE = "survey_title";
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_STATUS = "message_status";

    public MessagesFragment() {
    }

    /**
     * Returns the primary locale using the deprecated Configuration.locale field.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    /**
     * Returns the primary locale using getLocales().
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config){
        // Callers must check the API level first; getLanguageCode uses this only on Android N or
        // later and falls back to getSystemLocaleLegacy otherwise.
        return config.getLocales().get(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The holder reports each binding by an integer service ID. This callback resumes whatever
        // work was waiting for that service, so loading, deleting and survey fetching can all
        // start before their service exists.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
            @Override
            public void onServiceConnected(int serviceID) {
                // ID 7 is the one onCreateView binds when the content service is not connected.
                // This branch repeats the same cache-or-fetch choice that onCreateView makes when
                // the service is already available.
                if (serviceID == 7) {
                    Log.v(TAG, "Starting app content service.");
                    initializeAppContentService();

                    if (refreshMessages) {
                        if (shouldOnlyLoadLoyalty) {
                            getAppOffers();
                        } else {
                            getAppContent();
                        }
                    } else {
                        loadDataFromCache();
                    }

                } else if (serviceID == 8) {
                    // ID 8 is bound by onSwipeToDeleteItemClicked for messages and surveys. A
                    // non-null messageIDToBeDeleted means a delete was requested before the
                    // service connected, so it is sent now.
                    distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                    if (distributedMessageService != null) {
                        distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);

                        if (messageIDToBeDeleted != null) {
                            deleteMessage(messageIDToBeDeleted);
                        }
                    }
                } else if (serviceID == 10) {
                    // ID 10 is the offer counterpart, bound when an offer delete is requested
                    // while the offer service is not connected.
                    distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                    if (distributedOfferService != null) {
                        distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);

                        if (offerIDToBeDeleted != null) {
                            deleteOffer(offerIDToBeDeleted);
                        }
                    }

                } else if (serviceID == 19) {
                    // ID 19 is bound by callSurveyService, and the fetch is sent again for the
                    // survey recorded on the tap. If the service is still missing, the progress
                    // dialog opened by callSurveyService is closed so the screen is not left
                    // blocked.
                    surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
                    if (surveyQuestionService != null) {
                        surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                        callSurveyService(selectedSurveyID);
                    } else {
                        stopProgressDialog();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int serviceID) {
                // Setting the references to null makes later calls see null and skip the service
                // work instead of using a disconnected instance.
                if (serviceID == 7) {
                    appContentService = null;
                }
                else if (serviceID == 8) {
                    distributedMessageService = null;
                }
                else if (serviceID == 10) {
                    distributedOfferService = null;
                } else if (serviceID == 19) {
                    surveyQuestionService = null;
                }
            }
        });

        // One receiver is registered for both actions; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver,
                new IntentFilter(BROADCAST_ACTION_GCM_REFRESH_DATA));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gcmBroadcastReceiver,
                new IntentFilter(BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA));
    }

    @Override
    public void onDestroy() {
        // unbind app content service
        ServiceConnectionsHolder.getInstance().unbindService(IncentivioAplication.getContext(), 7);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gcmBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Creating view");
        View rootView;
        // The brand theme picks a card-style or a plain layout; both must contain the list,
        // loading and swipe-container views looked up below.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            rootView = inflater.inflate(R.layout.fragment_messages_card, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        }

        footerView = View.inflate(getActivity(), R.layout.loading, null);
        listView = (ListView) rootView.findViewById(R.id.appContentList);
        listView.setOnScrollListener(this);
        // The footer is attached before setAdapter and passed as not selectable, so it takes no
        // item clicks.
        listView.addFooterView(footerView, null, false);

        // A new list and adapter are created each time the view is created; cached or fetched data
        // is swapped in later by replacing the adapter.
        appContentList = new ArrayList<>();
        adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
        adaptor.setSwipeToDeleteListener(this);
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(this);

        loadingView = rootView.findViewById(R.id.loading_layout);
        loadingView.setVisibility(View.GONE);

        noResultView = View.inflate(getActivity(), R.layout.no_new_messages, null);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.progress_black, R.color.progress_gray, R.color.progress_black, R.color.progress_gray);

        Bundle data = getArguments();
        // Both flags are read only when the refresh key is present; the loyalty flag defaults to
        // false when it is missing.
        if (data != null && data.containsKey(REFRESH_FRAGMENT_DATA)) {
            refreshMessages = data.getBoolean(REFRESH_FRAGMENT_DATA);
            shouldOnlyLoadLoyalty = data.getBoolean("messages_fragment_loyalty_offer_key");
        }

        // If the content service is already bound, the data is loaded now. Otherwise binding is
        // requested, and onServiceConnected makes the same choice once ID 7 connects.
        if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected()) {
            initializeAppContentService();
            if (refreshMessages) {
                if (shouldOnlyLoadLoyalty) {
                    getAppOffers();
                } else {
                    getAppContent();
                }
            } else {
                loadDataFromCache();
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(7);
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only after a first load has happened and a refresh was requested, for example
        // by the detail-view broadcast. isDataLoaded is reset first so another resume does not
        // refresh again before data arrives.
        if (isDataLoaded && refreshMessages) {
            isDataLoaded = false;
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Swipe to refresh
     */
    @Override
    public void onRefresh() {
        // With paging reset to null, the next request asks for page 1, and the new list and
        // adapter drop the old items at once.
        paging = null;
        appContentList = new ArrayList<>();

        // An earlier load may have removed the footer, so it is added back if missing and kept
        // hidden until a scroll shows it.
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(footerView, null, false);

        footerView.setVisibility(View.GONE);

        adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
        adaptor.setSwipeToDeleteListener(this);
        listView.setAdapter(adaptor);
        adaptor.notifyDataSetChanged();
        // isLoading is cleared so the request below is not blocked by an earlier request whose
        // result has not arrived yet.
        isLoading = false;

        if(shouldOnlyLoadLoyalty) {
            getAppOffers();
        } else {
            // On Android O and later the combined request is skipped while the app is in the
            // background, leaving the list empty after the reset above.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if(!com.ce.sdk.util.CommonUtils.isAppIsInBackground(getContext())) {
                    getAppContent();
                }
            } else {
                getAppContent();
            }
        }      
        // The empty-inbox footer is removed here; the success callback adds it back if the new
        // result is empty.
        listView.removeFooterView(noResultView);
    }

    @Override
    public void onPause() {
        super.onPause();

        /**
         * Need to clear paging data once screen is paused if we refresh messages due to GCM / detail view data refresh.
         */
        if (refreshMessages) {
            // With paging cleared, the next load starts from page 1 instead of continuing after
            // the last page shown.
            paging = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Handles both local broadcasts registered in onCreate. Only the GCM action changes the list
     * at once; the detail action only prepares the next resume.
     */
    private BroadcastReceiver gcmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(MessagesFragment.BROADCAST_ACTION_GCM_REFRESH_DATA)) {

                // The refresh is skipped while the fragment is hidden or a page request is
                // running, so a push message never starts a second request at the same time.
                if (isVisible() && !isLoading) {
                    swipeLayout.setRefreshing(true);
                    onRefresh();
                }
            } else if (intent.getAction().equalsIgnoreCase(MessagesFragment.BROADCAST_ACTION_DETAIL_VIEW_REFRESH_DATA)) {

                // Refresh the list on the next onResume().
                refreshMessages = true;

                /**
                 * This is needed to reset Cache for fresh call of messages when refreshMessages=true.
                 */
                IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().
                        remove(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE);
                IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().
                        remove(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING);

            }
        }
    };

    /**
     * Get data from cache
     */
    private void loadDataFromCache() {
        // Uses the cache only when both the item list and its paging are stored and non-null;
        // otherwise it fetches from the service in the current mode. Restoring paging too means
        // scrolling continues with the page after the cached ones.
        SimpleCacheManager simpleCacheManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
        if (simpleCacheManager.contains(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE) &&
                simpleCacheManager.contains(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING)
                && simpleCacheManager.getList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE) != null
                && simpleCacheManager.get(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING) != null) {
            appContentList = (ArrayList<MessageArrayAdaptor.AppContentArrayItem>) simpleCacheManager.getList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE);
            paging = ((Paging) simpleCacheManager.get(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING));
            adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
            adaptor.setSwipeToDeleteListener(this);
            listView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();
            isDataLoaded = true;
            // The loading footer is ensured, hidden and then removed, so a list restored from the
            // cache has no footers.
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(footerView, null, false);
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            loadingView.setVisibility(View.GONE);
            listView.removeFooterView(noResultView);
            // The scroll listener is set again so that reaching the bottom of the cached list can
            // request the next page.
            listView.setOnScrollListener(this);
        } else {
            if(shouldOnlyLoadLoyalty) {
                getAppOffers();
            } else {
                getAppContent();
            }
        }
    }

    private void initializeAppContentService() {
        // Only stores the reference; each request in getAppContent or getAppOffers attaches its
        // own listeners.
        appContentService = ServiceConnectionsHolder.getInstance().getAppContentService();
    }

    /**
     * Get app content using service
     */
    private void getAppContent() {
        // With no connection, the no-internet dialog is shown and isAppContentListInProgress is
        // set to true, so a RETRY from it can start a refresh.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (!isLoading) {
                    if (appContentService != null) {
                        isLoading = true;
                        // The first request asks for page 1 with 10 items, and each later request
                        // moves one page ahead; for example, after page 2 has loaded the next call
                        // asks for page 3. The request also carries the application language code.
                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        Log.v("Current Page: ", Integer.toString(paging.getCurrentPage()));

                        AppContentRequest request = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);
                        // Only one of the two listeners is set at a time, so the response goes to
                        // onAppContentServiceSuccess and not to the offers-only callback.
                        appContentService.setAppContentListener(MessagesFragment.this);
                        appContentService.setAppOffersListener(null);
                        appContentService.getAppContents(request, shouldOnlyLoadLoyalty);
                        isAppContentListInProgress = true;
                    } else {
                        isLoading = false;
                        isAppContentListInProgress = false;
                    }
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                // If sending fails, the page number moves back, for example from 3 to 2, so the
                // next attempt requests the same page again.
                if (paging != null)
                    paging.setCurrentPage(paging.getCurrentPage() - 1);
                isLoading = false;
                isAppContentListInProgress = false;
                swipeLayout.setRefreshing(false);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
            // Setting this to true while isLoading is false lets a RETRY from the no-internet
            // dialog call onRefresh.
            isAppContentListInProgress = true;
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Get app offers using service
     */
    private void getAppOffers() {
        // Works like getAppContent, but registers the offers-only listener and calls getAppOffers,
        // so results arrive in onAppOffersServiceSuccess. Paging, rollback and no-connection
        // handling are the same.
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            try {
                if (!isLoading) {
                    if (appContentService != null) {
                        isLoading = true;
                        if (paging == null) {
                            paging = new Paging();
                            paging.setCount(10);
                            paging.setCurrentPage(1);
                        } else {
                            paging.setCurrentPage(paging.getCurrentPage() + 1);
                        }

                        Log.v("Current Page: ", Integer.toString(paging.getCurrentPage()));

                        AppContentRequest request = new AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), paging);
                        // The content listener is cleared so an offers result cannot reach the
                        // combined-content callback.
                        appContentService.setAppContentListener(null);
                        appContentService.setAppOffersListener(MessagesFragment.this);
                        appContentService.getAppOffers(request, shouldOnlyLoadLoyalty);
                        isAppContentListInProgress = true;
                    } else {
                        isLoading = false;
                        isAppContentListInProgress = false;
                    }
                }
            } catch (IncentivioException e) {
                e.printStackTrace();
                if (paging != null)
                    paging.setCurrentPage(paging.getCurrentPage() - 1);
                isLoading = false;
                isAppContentListInProgress = false;
                swipeLayout.setRefreshing(false);
            }

        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isLoading = false;
            isAppContentListInProgress = true;
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Scroll state is saved when a next page is requested and read when that page arrives, so the
     * list returns to where the user was after the adapter is replaced.
     */
    private boolean isScrolling = false;
    private int topEdgeDistance = 0;
    private int visibleItemCount = 5;
    /**
     * Distributed ID of the first visible item when the next page was requested; null when that
     * item could not be read.
     */
    private String scrollingPositionItemID = null;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int vi, int ti) {
        // Requests the next page when no request is running, the last row (footer included) is
        // visible and more pages remain. Example: first 5, visible 5, total 10 gives 10 >= 10, so
        // it fires; with paging at page 3 of 3 it does not. Zero visible or total counts, as
        // before layout, are ignored.
        if ((!isLoading) && (firstVisibleItem + vi >= ti) && (vi != 0) && (ti != 0) && (paging == null || (paging.getTotalPages() > paging.getCurrentPage()))) {
            Log.d(TAG, "Loading");

            if(shouldOnlyLoadLoyalty) {
                getAppOffers();
            } else {
                getAppContent();
            }

            Log.d(TAG, "++++++++++++++++++ message service call onScroll");

            // The loading footer is shown only when a connection exists; without one, the request
            // above has already shown the no-internet dialog and removed the footer.
            if (CommonUtils.isConnectionAvailable(getActivity())) {
                if (listView.getFooterViewsCount() == 0)
                    listView.addFooterView(footerView, null, false);
                footerView.setVisibility(View.VISIBLE);
            }

            if (adaptor != null)
                adaptor.notifyDataSetChanged();

            isScrolling = true;

            // Save scrolling position data
            if (listView != null && this.adaptor != null) {
                // The first visible item's ID and top offset are saved instead of its position,
                // because merging and re-sorting can move that item to a different index.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                visibleItemCount = vi;
                scrollingPositionItemID = (adaptor.getItem(firstVisiblePosition) != null) ? adaptor.getItem(firstVisiblePosition).distributedItemID : null;
                View vScrollItem = listView.getChildAt(0);
                topEdgeDistance = (vScrollItem != null) ? vScrollItem.getTop() : 0;

                if (adaptor != null)
                    adaptor.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAppContentServiceSuccess(AppContentResponse appContentResponse) {
        Log.v(TAG, "App Content Received:: " + appContentResponse);

        // A null response leaves the list untouched and moves the page number back, so the same
        // page is requested next time.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (appContentResponse == null) {
            Log.d(TAG, "Empty result");
            isLoading = false;
            isAppContentListInProgress = false;
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
            return;
        }

        // Either part can be missing, so each null case is checked separately below.
        AppMessagesResponse appMessagesResponse = (appContentResponse.getMessageList() != null) ? appContentResponse.getMessageList() : null;
        AppOffersResponse appOffersResponse = (appContentResponse.getOfferList() != null) ? appContentResponse.getOfferList() : null;

        /**
         * When user pulls down to refresh, existing appContentList has to be reset.
         */
        if (appMessagesResponse != null && appOffersResponse != null &&
                ((appMessagesResponse.getPaging() != null && appMessagesResponse.getPaging().getCurrentPage() == 1 && appOffersResponse.getPaging() == null)
                || (appOffersResponse.getPaging() != null && appOffersResponse.getPaging().getCurrentPage() == 1 && appMessagesResponse.getPaging() == null)
                || (appMessagesResponse.getPaging() != null && appMessagesResponse.getPaging().getCurrentPage() == 1 && appOffersResponse.getPaging() != null && appOffersResponse.getPaging().getCurrentPage() == 1))) {

            // The list is reset when the result is a first page: messages on page 1 with no offer
            // paging, offers on page 1 with no message paging, or both on page 1. Only in that
            // case is the whole response sent as a new_messages_offers broadcast for other
            // receivers.
            appContentList = new ArrayList<>();

            Intent intent = new Intent().setAction("new_messages_offers");
            intent.putExtra("extra_key_for_messages_and_offers", appContentResponse);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        // New items are added and the whole list is sorted in reverse natural order, so old and
        // new pages mix by that order rather than by arrival. A fresh adapter then shows the
        // result.
        List<MessageArrayAdaptor.AppContentArrayItem> appContentItems = getAppContentItems(appContentResponse);
        if (appContentItems.size() > 0) {
            appContentList.addAll(appContentItems);
            Log.d(TAG, "New App Content ADDED:: Total Size:" + ((appMessagesResponse != null && appMessagesResponse.getMessages() != null ? appMessagesResponse.getMessages().size() : 0) +
                    (appOffersResponse != null && appOffersResponse.getOffers() != null ? appOffersResponse.getOffers().size() : 0)));
            Collections.sort(appContentList, Collections.reverseOrder());
            adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
            adaptor.setSwipeToDeleteListener(this);
            listView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();
        }

        isDataLoaded = true;

        // The paging with more total pages is kept, so scrolling continues until the longer list
        // runs out. For example, 4 message pages and 2 offer pages keep the message paging, and a
        // tie also keeps it. If neither part has paging, the paging sent with the request stays.
        if (appMessagesResponse != null && appMessagesResponse.getPaging() != null && appOffersResponse != null && appOffersResponse.getPaging() != null) {
            if (appMessagesResponse.getPaging().getTotalPages() >= appOffersResponse.getPaging().getTotalPages())
                paging = appMessagesResponse.getPaging();
            else
                paging = appOffersResponse.getPaging();
        } else if (appMessagesResponse != null && appMessagesResponse.getPaging() != null) {
            paging = appMessagesResponse.getPaging();
        } else if (appOffersResponse != null && appOffersResponse.getPaging() != null) {
            paging = appOffersResponse.getPaging();
        }

        /**
         * This is used to handle scrolling position.
         * If no previous scrolled state, don't set scrollingPositionItemID.
         */
        if (isScrolling) {
            isScrolling = false;
            // Position is restored only for pages after the first and only when an item ID was
            // saved. The saved item is found in the new adapter and placed at its old distance
            // from the top.
            if ((paging.getCurrentPage() > 1) && (scrollingPositionItemID != null)) {
                int nextPageScrollItemPosition = adaptor.getItemPosition(scrollingPositionItemID);
                listView.setSelectionFromTop(nextPageScrollItemPosition, topEdgeDistance);
            }
        }

        // The merged list and paging are cached so that a later view creation without a refresh
        // request can show them through loadDataFromCache.
        SimpleCacheManager simpleCacheManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
        simpleCacheManager.putList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE, appContentList);
        simpleCacheManager.put(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING, paging);

        // Clearing the flag stops onResume from refreshing again and lets the next view creation
        // use the cache.
        refreshMessages = false;

        // When the paging reports a total of 1, loading ends here and the footer is removed. In
        // offers-only mode an empty list shows an error, and its OK button leaves the screen
        // through customAlertDialogListener.
        if (paging != null && paging.getTotal() == 1) {
            isLoading = false;
            isAppContentListInProgress = false;
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
            if (appContentList.isEmpty() && shouldOnlyLoadLoyalty) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
            }
            return;
        } else {
            // Otherwise the loading footer is removed. For an empty list with no other footer, the
            // empty-inbox footer is added.
            footerView.setVisibility(View.VISIBLE);
            listView.removeFooterView(footerView);

            if (appContentList.isEmpty()) {

                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(noResultView, null, false);
                    // The popup is shown only when the brand enables it, and only when the empty
                    // footer was just added, because the outer check requires no footers.
                    boolean noMessagesPopUpEnabled = IncentivioAplication.getIncentivioAplicationInstance().getBrand().isNoMessagesPopUpEnabled();

                    if (noMessagesPopUpEnabled) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                                getResources().getString(R.string.inbox_empty_message));
                    }
                }

            } else {
                listView.removeFooterView(noResultView);
            }
            isLoading = false;
        }

        // Common end of a normal load: the refresh spinner stops and the list request is marked
        // finished.
        swipeLayout.setRefreshing(false);
        footerView.setVisibility(View.GONE);
        isAppContentListInProgress = false;
        adaptor.notifyDataSetChanged();
    }

    @Override
    public void onAppOffersServiceSuccess(AppOffersResponse appOffersResponse) {
        Log.v(TAG, "App Content Offers Received:: " + appOffersResponse);

        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (appOffersResponse == null) {
            Log.d(TAG, "Empty result");
            isLoading = false;
            isAppContentListInProgress = false;
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
            return;
        }
        
        // In offers-only mode a first page replaces the list. The response paging is used
        // directly, since there is only one list to page through.
        if(appOffersResponse.getPaging() != null && appOffersResponse.getPaging().getCurrentPage() == 1) {
            appContentList = new ArrayList<>();
        }

        if (appOffersResponse.getPaging() != null) {
            paging = appOffersResponse.getPaging();
        }

        // Same add, sort, adapter, scroll-restore and caching steps as the combined callback.
        List<MessageArrayAdaptor.AppContentArrayItem> appContentItems = getAppContentItems(appOffersResponse);
        if (appContentItems.size() > 0) {
            appContentList.addAll(appContentItems);
            Collections.sort(appContentList, Collections.reverseOrder());
            adaptor = new MessageArrayAdaptor(getActivity(), appContentList);
            adaptor.setSwipeToDeleteListener(this);
            listView.setAdapter(adaptor);
            adaptor.notifyDataSetChanged();
        }

        isDataLoaded = true;

        /**
         * This is used to handle scrolling position.
         * If no previous scrolled state, don't set scrollingPositionItemID.
         */
        if (isScrolling) {
            isScrolling = false;
            if ((paging.getCurrentPage() > 1) && (scrollingPositionItemID != null)) {
                int nextPageScrollItemPosition = adaptor.getItemPosition(scrollingPositionItemID);
                listView.setSelectionFromTop(nextPageScrollItemPosition, topEdgeDistance);
            }
        }

        SimpleCacheManager simpleCacheManager = IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager();
        simpleCacheManager.putList(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE, appContentList);
        simpleCacheManager.put(CACHE_KEY_MESSAGE_FRAGMENT_RESPONSE_PAGING, paging);

        refreshMessages = false;

        if (paging != null && paging.getTotal() == 1) {
            isLoading = false;
            isAppContentListInProgress = false;
            footerView.setVisibility(View.GONE);
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
            if (appContentList.isEmpty() && shouldOnlyLoadLoyalty) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
            }
            return;
        } else {
            footerView.setVisibility(View.VISIBLE);
            listView.removeFooterView(footerView);

            // An empty list adds the empty-inbox footer whenever no footer is attached. The offers
            // error is shown only in offers-only mode and only while the fragment still has an
            // activity.
            if (appContentList.isEmpty()) {
                if (listView.getFooterViewsCount() == 0)
                    listView.addFooterView(noResultView, null, false);
                if(shouldOnlyLoadLoyalty && getActivity() != null) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getString(R.string.error_no_offers_and_messages));
                }
            } else {
                listView.removeFooterView(noResultView);
            }
            isLoading = false;
        }

        swipeLayout.setRefreshing(false);
        footerView.setVisibility(View.GONE);
        isAppContentListInProgress = false;
        adaptor.notifyDataSetChanged();
    }

    /**
     * Moves the page number back and clears the loading state so a later scroll or refresh can
     * repeat the page. Only invalid_token or unauthorized descriptions show a dialog, with the
     * support URL placed in the default error text.
     */
    @Override
    public void onAppContentServiceError(IncentivioException error) {
        if (paging != null)
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        isAppContentListInProgress = false;
        swipeLayout.setRefreshing(false);

        if (loadingView != null) loadingView.setVisibility(View.GONE);

        if (error != null && error.getErrorDescription() != null && (error.getErrorDescription().equalsIgnoreCase("invalid_token")
                || error.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    String.format(getResources().getString(R.string.custom_dialog_alert_default_error_message_text),
                            getResources().getString(R.string.brand_app_support_url)));
        }
    }

    @Override
    public void onAppOffersServiceError(IncentivioException error) {
        // Same rollback as the content error, but isAppContentListInProgress is left unchanged.
        // Authorisation errors send the user to sign-in through the base fragment listener; any
        // other error shows a generic error dialog.
        paging.setCurrentPage(paging.getCurrentPage() - 1);
        isLoading = false;
        swipeLayout.setRefreshing(false);

        if (loadingView != null) loadingView.setVisibility(View.GONE);

        if ("invalid_token".equalsIgnoreCase(error.getErrorDescription()) || "unauthorized".equalsIgnoreCase(error.getErrorDescription())) {
            CommonUtils.redirectSignIn(baseFragmentStatusListener);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * This method wraps list of messages and offers into a single entity.
     */
    private List<MessageArrayAdaptor.AppContentArrayItem> getAppContentItems(AppContentResponse appContentResponse) {
        // Messages are added first, then offers. The caller sorts the combined result, so this
        // order does not reach the screen.
        List<MessageArrayAdaptor.AppContentArrayItem> tempAppContentArrayList = new ArrayList<>();

        if (appContentResponse.getMessageList() != null && appContentResponse.getMessageList().getMessages() != null && appContentResponse.getMessageList().getMessages().size() > 0) {
            for (MessageDetailBrief message : appContentResponse.getMessageList().getMessages()) {
                MessageArrayAdaptor.AppContentArrayItem appContentItem = new MessageArrayAdaptor.AppContentArrayItem();
                appContentItem.distributedItemID = message.getDistributedMessageId();
                appContentItem.itemID = message.getMessageId();
                appContentItem.itemTitle = message.getTitle();
                appContentItem.shortDescription = message.getShortDescription();
                appContentItem.itemSmallImage = message.getSmallImage();
                appContentItem.itemStatus = message.getStatus();
                // The message type is matched against the enum names, ignoring case. SURVEY items
                // also carry the survey ID and long description needed when tapped; any other type
                // is shown as a plain MESSAGE.
                if (message.getMessageType().equalsIgnoreCase(MessageArrayAdaptor.AppContentItemType.MESSAGE.name()))
                    appContentItem.itemType = MessageArrayAdaptor.AppContentItemType.MESSAGE;
                else if (message.getMessageType().equalsIgnoreCase(MessageArrayAdaptor.AppContentItemType.SURVEY.name())) {
                    appContentItem.itemType = MessageArrayAdaptor.AppContentItemType.SURVEY;
                    appContentItem.surveyID = message.getSurveyId();
                    appContentItem.longDescription = message.getLongDescription();
                } else {
                    appContentItem.itemType = MessageArrayAdaptor.AppContentItemType.MESSAGE;
                }

                // The distributed date is parsed by CommonUtils.getDate and used as the item's
                // updated date.
                appContentItem.itemUpdatedDate = CommonUtils.getDate(message.getDistributedDate());

                tempAppContentArrayList.add(appContentItem);
            }
        }

        if (appContentResponse.getOfferList() != null && appContentResponse.getOfferList().getOffers() != null && appContentResponse.getOfferList().getOffers().size() > 0) {
            for (OfferDetailBrief offer : appContentResponse.getOfferList().getOffers()) {

                /**
                 * Redeemed offers should not be shown in Message Inbox
                 */
                if (!offer.getStatus().equalsIgnoreCase("USER_REDEEMED")
                        && !offer.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED")) {

                    // Offers keep their redemption end date. An offer whose end date is already
                    // past gets the status EXPIRED instead of the server status.
                    MessageArrayAdaptor.AppContentArrayItem appContentItem = new MessageArrayAdaptor.AppContentArrayItem();
                    appContentItem.distributedItemID = offer.getDistributedOfferId();
                    appContentItem.itemID = offer.getOfferId();
                    appContentItem.itemTitle = offer.getTitle();
                    appContentItem.shortDescription = offer.getShortDescription();
                    appContentItem.itemSmallImage = offer.getSmallImage();
                    appContentItem.itemStatus = offer.getStatus();
                    appContentItem.itemType = MessageArrayAdaptor.AppContentItemType.OFFER;
                    appContentItem.itemRedemptionDate = CommonUtils.getDate(offer.getRedemptionEndDate());
                    appContentItem.itemUpdatedDate = CommonUtils.getDate(offer.getDistributedDate());

                    if (isOfferExpired(offer)) {
                        appContentItem.itemStatus = "EXPIRED";
                    }

                    tempAppContentArrayList.add(appContentItem);
                }
            }
        }

        return tempAppContentArrayList;
    }

    private List<MessageArrayAdaptor.AppContentArrayItem> getAppContentItems(AppOffersResponse appOffersResponse) {
        // Offers-only version used by onAppOffersServiceSuccess. It applies the same
        // redeemed-offer filter and expiry rewrite as the offer part of the combined version.
        List<MessageArrayAdaptor.AppContentArrayItem> tempAppContentArrayList = new ArrayList<>();

        if (appOffersResponse.getOffers() != null && appOffersResponse.getOffers()!= null && appOffersResponse.getOffers().size() > 0) {
            for (OfferDetailBrief offer : appOffersResponse.getOffers()) {

                /**
                 * Redeemed offers should not be shown in Message Inbox
                 */
                if (!offer.getStatus().equalsIgnoreCase("USER_REDEEMED")
                        && !offer.getStatus().equalsIgnoreCase("SYSTEM_REDEEMED")) {

                    MessageArrayAdaptor.AppContentArrayItem appContentItem = new MessageArrayAdaptor.AppContentArrayItem();
                    appContentItem.distributedItemID = offer.getDistributedOfferId();
                    appContentItem.itemID = offer.getOfferId();
                    appContentItem.itemTitle = offer.getTitle();
                    appContentItem.shortDescription = offer.getShortDescription();
                    appContentItem.itemSmallImage = offer.getSmallImage();
                    appContentItem.itemStatus = offer.getStatus();
                    appContentItem.itemType = MessageArrayAdaptor.AppContentItemType.OFFER;
                    appContentItem.itemRedemptionDate = CommonUtils.getDate(offer.getRedemptionEndDate());
                    appContentItem.itemUpdatedDate = CommonUtils.getDate(offer.getDistributedDate());

                    if (isOfferExpired(offer)) {
                        appContentItem.itemStatus = "EXPIRED";
                    }

                    tempAppContentArrayList.add(appContentItem);
                }
            }
        }

        return tempAppContentArrayList;
    }

    /**
     * To check if offer is expired
     */
    private boolean isOfferExpired(OfferDetailBrief offerDetail){
        // Compares the parsed redemption end date with the current time. An end date exactly equal
        // to now does not count as expired, because before is strict.
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        if(CommonUtils.getDate(offerDetail.getRedemptionEndDate()).before(currentDate)){
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The item type decides the next step. Messages and offers open their detail activity with
        // the IDs it needs; a survey is fetched first and opened only when the survey service
        // answers.
        MessageArrayAdaptor.AppContentArrayItem selectedItem = adaptor.getItem(position);
        Log.v(TAG, "Selected Position:" + position + "::ItemID:" + selectedItem.itemID + "::ItemTitle:" + selectedItem.itemTitle);

        if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.MESSAGE) {

            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
            intent.putExtra("distributed_message_id", adaptor.getItem(position).distributedItemID);
            intent.putExtra("MessageID", adaptor.getItem(position).itemID);
            getActivity().startActivity(intent);

        } else if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.OFFER) {
            Intent intent = new Intent(getActivity(), OfferDetailActivity.class);
            intent.putExtra("distributed_offer_id", adaptor.getItem(position).distributedItemID);
            intent.putExtra("OfferID", adaptor.getItem(position).itemID);
            intent.putExtra("offer_status", adaptor.getItem(position).itemStatus);

            getActivity().startActivity(intent);
        } else if (adaptor.getItem(position).itemType == MessageArrayAdaptor.AppContentItemType.SURVEY) {
            // Stored in fields because surveyRetrieveListener and openSurveyActivity read them
            // later, after the asynchronous fetch.
            selectedSurveyID = adaptor.getItem(position).surveyID;
            selectedShortDescription = adaptor.getItem(position).shortDescription;
            selectedLongDescription = adaptor.getItem(position).longDescription;
            selectedMessageTitle = adaptor.getItem(position).itemTitle;
            selectedMessageTitle = adaptor.getItem(position).itemTitle;
            selectedMessageId = adaptor.getItem(position).distributedItemID;
            selectedMessageStatus = adaptor.getItem(position).itemStatus;

            callSurveyService(selectedSurveyID);
        }
    }

    private void openMessagesFragment(FragmentManager fragmentManager, SurveyResponse surveyResponse) {
        //Receiving Survey result from Survey Service
        Bundle args = new Bundle();
        args.putParcelable(SURVEY_RESPONSE_DATA, surveyResponse);
        SurveyPageFragment surveyPageFragment = new SurveyPageFragment();
        surveyPageFragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, surveyPageFragment, "Survey").commit();
        getActivity().setTitle(getResources().getString(R.string.fragment_survey_title_text));
    }

    private void openSurveyActivity(SurveyResponse surveyResponse, String shortDescription, String longDescription) {
        // Passes the survey and the tapped item's fields to SurveyPageActivity and waits for a
        // result under request code 1024, which onActivityResult checks.
        Intent intent = new Intent(getActivity(), SurveyPageActivity.class);
        intent.putExtra(SURVEY_RESPONSE_DATA, surveyResponse);
        intent.putExtra(SURVEY_MESSAGE_SHORT_DESCRIPTION, shortDescription);
        intent.putExtra(SURVEY_MESSAGE_LONG_DESCRIPTION, longDescription);
        intent.putExtra(SURVEY_ID, selectedSurveyID);
        intent.putExtra(SURVEY_PAGE_TITLE, selectedMessageTitle);
        intent.putExtra(MESSAGE_ID, selectedMessageId);
        intent.putExtra(MESSAGE_STATUS, selectedMessageStatus);

        startActivityForResult(intent, 1024);
        CommonUtils.makeScreenUpTransitionAnimation(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful survey result reloads the list from page 1, so the item's new status is
        // shown.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            swipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * Receives the survey requested by callSurveyService. Success opens the survey screen with the
     * stored descriptions, and every path closes the progress dialog first.
     */
    SurveyRetrieveListener surveyRetrieveListener = new SurveyRetrieveListener() {

        @Override
        public void onSurveyRequestServiceSuccess(SurveyResponse surveyResponse) {
            stopProgressDialog();
            openSurveyActivity(surveyResponse, selectedShortDescription, selectedLongDescription);
        }

        @Override
        public void onSurveyRequestServiceError(IncentivioException error) {
            stopProgressDialog();
            if ("invalid_token".equalsIgnoreCase(error.getErrorDescription()) || "unauthorized".equalsIgnoreCase(error.getErrorDescription())) {
                // On an authorisation error, unless the server session was already cleared, a
                // local open_sign_in broadcast is sent and the hosting activity is finished.
                if (!IncentivioAplication.getIncentivioAplicationInstance().isServerAuthSessionCleared()) {
                    Intent intent = new Intent().setAction("open_sign_in");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    getActivity().finish();
                }

            } else {
                stopProgressDialog();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

        }
    };

    private void callSurveyService(String surveyID) {
        // The progress dialog is shown before it is known whether the service is bound. If binding
        // is needed, onServiceConnected with ID 19 calls this again, and showProgressDialog does
        // not open a second dialog while one exists.
        showProgressDialog();

        if (ServiceConnectionsHolder.getInstance().isGetSurveyQuestionServiceConnected()) {
            surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();

            if (surveyQuestionService != null && surveyID != null) {
                surveyQuestionService.setRetrieveMessageListener(surveyRetrieveListener);
                surveyQuestionService.retrieveSurvey(surveyID, getLanguageCode());
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(19);
        }
    }

    /**
     * Returns appropriate language code
     */
    private String getLanguageCode() {
        // Takes the device language and keeps it only if the brand lists it. For example, device
        // language fr with brand codes EN and ES gives EN, while es matches ES ignoring case and
        // is returned as es.
        String languageCode = "EN";

        /**
         * Getting current language from device
         */
        Configuration configuration = getActivity().getResources().getConfiguration();
        Locale locale = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = getSystemLocale(configuration);
        }else{
            locale = getSystemLocaleLegacy(configuration);
        }

        // Locale.getLanguage returns only the language part, such as es for a Spanish locale in
        // any country.
        languageCode = locale.getLanguage();

        /**
         * Filter correct language code by the list of supported languages.
         */
        String[] languageCodes = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLanguageCode();
        boolean supportedLanguage = false;
        for (String supportedLanguageCode : languageCodes) {
            if (supportedLanguageCode.equalsIgnoreCase(languageCode)) {
                supportedLanguage = true;
                break;
            }
        }

        if (!supportedLanguage) {
            languageCode = "EN";
        }

        return languageCode;
    }

    @Override
    public void onSwipeToDeleteItemClicked(Object item, int position) {
        // Messages and surveys are deleted through the message service, offers through the offer
        // service. If the service is not yet connected, the item ID is stored and binding is
        // requested, and onServiceConnected sends the delete once the service arrives.
        MessageArrayAdaptor.AppContentArrayItem selectedItem = (MessageArrayAdaptor.AppContentArrayItem) item;
        Log.v(TAG, "Delete Button Clicked at Position: " + position + "::ItemID:" + selectedItem.itemID + "::ItemTitle:" + selectedItem.itemTitle);

        if (selectedItem.itemType == MessageArrayAdaptor.AppContentItemType.MESSAGE || selectedItem.itemType == MessageArrayAdaptor.AppContentItemType.SURVEY) {
            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);

                    messageIDToBeDeleted = selectedItem.distributedItemID;
                    deleteMessage(selectedItem.distributedItemID);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(8);
                messageIDToBeDeleted = selectedItem.distributedItemID;
            }
        } else if (selectedItem.itemType == MessageArrayAdaptor.AppContentItemType.OFFER) {
            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(distributedOfferUpdateStatusListener);

                    offerIDToBeDeleted = selectedItem.distributedItemID;
                    deleteOffer(selectedItem.distributedItemID);
                }
            } else {
                IncentivioAplication.getIncentivioAplicationInstance().bindService(10);
                offerIDToBeDeleted = selectedItem.distributedItemID;
            }
        }
    }

    /**
     * Soft deletes the offer by passing DELETED offer status.
     *
     * @param distributedOfferID
     */
    private void deleteOffer(String distributedOfferID) {
        // Sends a status update of DELETED for the distributed offer. The result arrives in
        // distributedOfferUpdateStatusListener, which refreshes the list.
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest = new DistributedOfferStatusUpdateRequest(distributedOfferID, "DELETED");

            try {
                if (distributedOfferService != null) {
                    distributedOfferService.updateDistributedOfferStatus(distributedOfferStatusUpdateRequest);

                    // The progress dialog and in-progress flag are set only after the request was
                    // accepted; a thrown exception closes the dialog and clears the flag.
                    showProgressDialog();
                    isOfferDeleteInProgress = true;
                }

            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
                isOfferDeleteInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            // Left true with the ID still stored, so a RETRY from the no-internet dialog calls
            // deleteOffer again.
            isOfferDeleteInProgress = true;
        }
    }

    /**
     * Soft deletes the message by passing DELETED message status.
     *
     * @param distributedMessageID
     */
    private void deleteMessage(String distributedMessageID) {
        // Same flow as deleteOffer, for messages and surveys;
        // distributedMessageUpdateStatusListener handles the answer.
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(distributedMessageID, "DELETED");

            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);

                    showProgressDialog();
                    isMessageDeleteInProgress = true;
                }

            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
                isMessageDeleteInProgress = false;
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isMessageDeleteInProgress = true;
        }
    }

    /**
     * The toast appears only for an HTTP 200 status, but every success callback reloads the list
     * from page 1 and clears the pending message ID.
     */
    private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {
        @Override
        public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {
            stopProgressDialog();
            if (messageStatusUpdateResponse != null && HttpURLConnection.HTTP_OK == messageStatusUpdateResponse.getStatusCode()) {
                Log.v(TAG, "Message deleted successfully. MessageID::" + messageIDToBeDeleted);
                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_message_deleted_successfully_message), Toast.LENGTH_SHORT).show();
            }
            swipeLayout.setRefreshing(true);
            onRefresh();

            isMessageDeleteInProgress = false;
            messageIDToBeDeleted = null;
        }

        @Override
        public void onDistributedMessageUpdateStatusError(IncentivioException error) {
            stopProgressDialog();
            Log.v(TAG, "Message Update to DELETE failed. \nException Occurred:: " + error.getErrorMessage());
            // The pending ID and flag are kept, so a RETRY event handled by
            // customAlertDialogListener sends the delete again.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Offer version of the message listener, with the same refresh and retry behaviour.
     */
    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener = new DistributedOfferUpdateStatusListener() {
        @Override
        public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
            stopProgressDialog();
            if (offerStatusUpdateResponse != null && HttpURLConnection.HTTP_OK == offerStatusUpdateResponse.getStatusCode()) {
                Log.v(TAG, "Offer deleted successfully. OfferID::" + offerIDToBeDeleted);
                Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_SHORT).show();
            }
            swipeLayout.setRefreshing(true);
            onRefresh();

            isOfferDeleteInProgress = false;
            offerIDToBeDeleted = null;
        }

        @Override
        public void onDistributedOfferUpdateStatusError(IncentivioException error) {
            stopProgressDialog();
            Log.v(TAG, "Offer Update to DELETE failed. \nException Occurred:: " + error.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    private void showProgressDialog() {
        // A new dialog is created only when none exists, so repeated calls, such as a survey fetch
        // after binding, do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // The field is reset only when the dialog was showing; the next showProgressDialog can
        // then build a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shared by every alert this fragment shows. For non-custom dialogs, RETRY re-runs the first
     * pending action in this order: the list load, then a message delete, then an offer delete.
     * For CUSTOM_ERROR dialogs, OK leaves the screen when the list is empty.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
            if(customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // The isLoading check stops a retry from restarting the list while a
                        // request is still outstanding.
                        if (isAppContentListInProgress && !isLoading) {
                            swipeLayout.setRefreshing(true);
                            onRefresh();
                        } else if (isMessageDeleteInProgress) {
                            if (messageIDToBeDeleted != null) {
                                deleteMessage(messageIDToBeDeleted);
                            }
                        } else if (isOfferDeleteInProgress) {
                            if (offerIDToBeDeleted != null) {
                                deleteOffer(offerIDToBeDeleted);
                            }
                        }
                        break;
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                }
            } else {
                switch (buttonEvent){
                    case OK:
                        if(appContentList.isEmpty()) {
                            getActivity().onBackPressed();
                        }
                        break;
                }
            }
        }
    };
}
