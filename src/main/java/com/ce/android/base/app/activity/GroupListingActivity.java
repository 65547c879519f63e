/*
 * Shows a store's menu as a grid, either of catalogs or of one catalog's groups, and opens
 * GroupItemsActivity for the group the user picks. Intent extras read in onCreate pick the start
 * mode: a catalog passed in or found in the local database opens straight in group mode with no
 * network call. Otherwise catalog mode runs a chain: an out-of-stock lookup through a bound
 * OutOfStockService, then, on success or failure, a catalog fetch through a bound
 * CatalogRetrievalService whose listener stores the catalogs and calls catalogGroupUICreator. The
 * fields showGroups, isOnlyOneCatalog, catalogResponseList and groupGridAdaptor are written while
 * the grid is built and later read by back navigation, onResume and the cancel dialog.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupGridAdaptor;
import com.ce.android.base.app.adapters.GroupGridAdaptor.MenuGridMode;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.stores.OutOfStockResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.stores.OutOfStockListener;
import com.ce.sdk.services.stores.OutOfStockService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the OrderManager and application singletons to hold the chosen catalog id, the item
 * count and the fetched catalogs across screens.
 */
public class GroupListingActivity extends Activity {
	private static final String TAG = GroupListingActivity.class.getSimpleName();
	/**
	 * Null until onServiceConnected fills it; getCatalogResponse binds the service while it is
	 * null and is called again once the binding completes.
	 */
	private CatalogRetrievalService catalogRetrievalService = null;
	private boolean isStoreHasOrderCapability;
	private GridView groupGridView;
	private GroupGridAdaptor groupGridAdaptor;
	private CustomCheckoutLayout customCheckoutLayout;
	private Store       selectedStore;
	private LinearLayout groupListHeaderLinearLayout;
	private TextView groupListTitleTextView;
	private ExpandableTextView groupListDescriptionExpandableTextView;
	/**
	 * Set false when a catalog with at most one group sends the user straight to
	 * GroupItemsActivity; with isOnlyOneCatalog it makes onResume and the cancel dialog act as if
	 * this screen had no grid of its own.
	 */
	private boolean showGroups = true;
	private boolean isReorder = false;
	/**
	 * Set only in catalogGroupUICreator: true when exactly one catalog was fetched and false when
	 * several were.
	 */
	private boolean isOnlyOneCatalog = false;
	/**
	 * In group mode, the catalog from the extras; catalogGroupUICreator replaces it with the
	 * fetched catalog that has the same id.
	 */
	private CatalogResponse selectedCatalogResponse = null;
	/**
	 * Catalogs from the last successful fetch, after the optional brand filter; null until
	 * onSuccess runs.
	 */
	private CatalogResponse[] catalogResponseList = null;
	private boolean isCameFromOrderMethod;
	/**
	 * Start mode chosen in onCreate; the adaptor's own mode is what tells backToHome what the grid
	 * shows now.
	 */
	private MenuGridMode menuGridMode = MenuGridMode.MODE_CATALOGS;
	/**
	 * Passed through to ViewOrderCart unchanged.
	 */
	private int tipValue;
	private SwipeRefreshLayout	swipeRefreshLayout;
	private OutOfStockService 	outOfStockService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_layout);
		// Missing extras fall back to false, 0 or null, so selectedStore may be null and every
		// later use checks it.
		this.isStoreHasOrderCapability = this.getIntent().getBooleanExtra("intent_extra_store_has_order_capability",false);
		this.isCameFromOrderMethod     = this.getIntent().getBooleanExtra("came.from.order.method", false);
		this.isReorder                 = this.getIntent().getBooleanExtra("intent_extra_store_is_reorder", false);
		this.tipValue                  = this.getIntent().getIntExtra("gratuity_key", 0);
		this.selectedStore             = this.getIntent().getParcelableExtra("location.store");
		// A full catalog extra wins over a cached catalog id; either way the screen starts in
		// group mode and the catalog id is recorded in OrderManager before the UI is built.
		if(this.getIntent().hasExtra("intent_extra_catalog_response")) {
			this.selectedCatalogResponse = (CatalogResponse) this.getIntent().getParcelableExtra("intent_extra_catalog_response");
			this.menuGridMode            = MenuGridMode.MODE_GROUPS; 
			OrderManager.getOrderManagerInstance().setCatalogId(this.selectedCatalogResponse.getCatalogId());
		}
		else if(this.getIntent().hasExtra("intent_extra_cache_catalog_id")) {
			String catalogId = this.getIntent().getStringExtra("intent_extra_cache_catalog_id");
			// Reads the catalog from the local database by store id and catalog id, so this path
			// needs the store extra to be present.
			this.selectedCatalogResponse = DatabaseHelper.getDbHelper(getApplicationContext()).getStoreCatalog(this.selectedStore.getStoreId(), catalogId);
			this.menuGridMode            = MenuGridMode.MODE_GROUPS;
			OrderManager.getOrderManagerInstance().setCatalogId(catalogId);
		}
		else
			this.menuGridMode = MenuGridMode.MODE_CATALOGS;
		
		Log.v(TAG, "[onCreate]Received Store:"+this.selectedStore);
		// The mode and catalog must be settled before initUI, because initUI switches on
		// menuGridMode.
		initUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home item and the hardware back key both go through backToHome, so both
		// follow the same confirmation rules.
		switch (item.getItemId()) {
		case android.R.id.home:
			backToHome();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
		backToHome();
	}
	
	/**
	 * Handle back navigation.
	 */
	private void backToHome() {
		// In easy-order mode, unless the user came from the order-method screen, leaving always
		// asks for confirmation, whatever the grid shows.
		if(OrderManager.getOrderManagerInstance().isEasyOrder() && !isCameFromOrderMethod)
			showConfirmationAlert();
		else {
			// Switches on the adaptor's mode rather than menuGridMode, because after a catalog tap
			// the grid shows groups while menuGridMode is still catalog mode.
			switch(groupGridAdaptor.getMenuGridMode()) {
			case MODE_GROUPS:
				// With one catalog or none loaded there is no catalog list to return to, so the
				// screen closes, after a confirmation if the order holds items. With several,
				// catalogGroupUICreator rebuilds the grid, which in catalog mode brings back the
				// catalog list.
				if(isOnlyOneCatalog || catalogResponseList == null || catalogResponseList.length == 0) {
					if(OrderManager.getOrderManagerInstance().getTotalItemCount() > 0)
						showConfirmationAlert();
					else
						finish();
				}
				else 
					catalogGroupUICreator();
				break;
			default:
				// From the catalog list, leaving asks for confirmation only when the order has at
				// least one item.
				if(OrderManager.getOrderManagerInstance().getTotalItemCount() > 0)
					showConfirmationAlert();
				else
					finish();
				break;
			}
		}
	}

	/**
	 * Show order cancel confirmation alert 
	 */
	private void showConfirmationAlert() {
		// Reused for every leave-with-items case; OK finishes this screen, while CANCEL only does
		// something when the one catalog's single group was opened directly.
		CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialogListener() {
			@Override
			public void onCustomAlertDialogClicked(ButtonEvent which, CustomAlertDialogType alertDialogId) {
				// Clicks from any other dialog type are ignored here.
				if(alertDialogId.equals(CustomAlertDialogType.CANCEL_ORDER)) {
					switch (which) {
					case OK:
						finish();
						break;
					case CANCEL:
						// In this state this screen shows no group grid of its own, so cancelling
						// reopens the group screen the user just backed out of.
						if(isOnlyOneCatalog && !showGroups) {
							// Item 0 is that catalog's group, because processCatalogResponse built
							// the adaptor from the only catalog's filtered groups; the null check
							// guards a missing item.
							GroupResponse groupResponse = (GroupResponse) groupGridAdaptor.getItem(0);
							Intent intent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("intent_extra_store_has_order_capability",isStoreHasOrderCapability);
							if(groupResponse != null ) {
								bundle.putString("intent_extra_store_group_id",groupResponse.getGroupId());
								if(groupResponse.getOptionGroups() != null && groupResponse.getOptionGroups().size() > 0)
									bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", (ArrayList<? extends Parcelable>) groupResponse.getOptionGroups());
							}
							bundle.putParcelable("location.store", GroupListingActivity.this.selectedStore);
							intent.putExtras(bundle);
							// isOnlyOneCatalog is set true only while catalogResponseList holds
							// exactly one entry, so index 0 is that catalog.
							IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(catalogResponseList[0].getCatalogId());
							startActivity(intent);
						}
						break;

					default:
						break;
					}
				}

			}
		}, CustomAlertDialogType.CANCEL_ORDER, getResources().getString(R.string.order_cancel_message), false);
	}
	/**
	 * initialize layout and set listeners to views
	 */
	private void initUI() {
		// The system action bar is hidden; the layout's own bar, with a back button and a title,
		// is used instead.
		if(this.getActionBar()!=null)
		this.getActionBar().hide();	
		
		ImageButton actionBarBackButton = (ImageButton)findViewById(R.id.action_bar_back_image_button);
		actionBarBackButton.setContentDescription(getString(R.string.accessibility_action_back));
		actionBarBackButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				backToHome();
			}
		});
		//action bar title text view.
		TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewTypes.ACTION_BAR);
		// The title comes from the store's first display info; it is cleared when the store, the
		// list or its first entry is missing.
		if(this.selectedStore != null && this.selectedStore.getDisplayInfo()!=null && this.selectedStore.getDisplayInfo().size() > 0 && this.selectedStore.getDisplayInfo().get(0)!=null) {
			actionBarTitle.setText(this.selectedStore.getDisplayInfo().get(0).getTitle());
			this.setTitle(this.selectedStore.getDisplayInfo().get(0).getTitle());
			// Casing rules are checked in order: the lower-case flag wins, then brand camel case,
			// else the brand's all-caps flag.
			if(CommonUtils.isGiftCardTitleLowerCaseEnabled()){
				actionBarTitle.setText(actionBarTitle.getText().toString().toLowerCase());
			}else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCamelCaseInActionBarTextEnabled()) {
				actionBarTitle.setText(CommonUtils.convertToCamelCase(this.selectedStore.getDisplayInfo().get(0).getTitle()));
			}else {
				actionBarTitle.setAllCaps( (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameAllCapsInActionBar())?true:false );
			}
		}
		else
			actionBarTitle.setText("");
    
		//Check out button layout
		this.customCheckoutLayout = (CustomCheckoutLayout)findViewById(R.id.check_out_layout);
		// The checkout bar appears only for stores that can take orders; a tap opens the cart only
		// when the order holds at least one item, otherwise it shows a toast.
		if(this.isStoreHasOrderCapability) {
			this.customCheckoutLayout.setVisibility(View.VISIBLE);
			this.customCheckoutLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(OrderManager.getOrderManagerInstance().getTotalItemCount() > 0)
						viewOrderCart();
					else 
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_minimum_one_item), Toast.LENGTH_LONG).show();
				}
			});
		}
		else 
			this.customCheckoutLayout.setVisibility(View.GONE);

		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.group_list_swipe_to_refresh);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		// On a reorder the cart opens at once, before the grid is set up; this screen stays
		// underneath and is what the user returns to.
		if(isReorder) 
			viewOrderCart();
		
		this.groupGridView = (GridView) findViewById(R.id.group_list_grid_view);	
        // On API 21 and above the grid reports one more row than it has, with no selection mode;
        // for example, a grid of three rows is announced as four.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.groupGridView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					AccessibilityNodeInfo.CollectionInfo ci = info.getCollectionInfo();
					AccessibilityNodeInfo.CollectionInfo modifiedInfo = AccessibilityNodeInfo.CollectionInfo.obtain(ci.getRowCount() + 1, ci.getColumnCount(), false, AccessibilityNodeInfo.CollectionInfo.SELECTION_MODE_NONE);
					info.setCollectionInfo(modifiedInfo);
				}
			});
        }
		this.groupListHeaderLinearLayout = (LinearLayout)findViewById(R.id.group_list_header_layout);

		this.groupListTitleTextView = (TextView)findViewById(R.id.group_list_title_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(), this.groupListTitleTextView, TextViewTypes.SECTION_HEADING_TITLE);
		this.groupListTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		this.groupListDescriptionExpandableTextView = (ExpandableTextView)findViewById(R.id.group_list_description_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(), this.groupListDescriptionExpandableTextView, TextViewTypes.SECTION_HEADING_BODY);

		// Catalog mode sets an empty catalog grid and hides the header until catalogs arrive.
		// Group mode shows the given catalog's groups at once, with the header filled from its
		// first display info.
		switch(this.menuGridMode) {
		case MODE_CATALOGS:
			// An empty array still creates groupGridAdaptor, so backToHome can read its mode
			// before the fetch completes.
			setCatalogGridView(new CatalogResponse[]{});
			getOutOfStockItemList();
			this.groupListHeaderLinearLayout.setVisibility(View.GONE);
			break;
			case MODE_GROUPS:
				if(this.selectedCatalogResponse!=null){
					// When the filtered list is null, no grid and no header are set up.
					List<GroupResponse> groupResponseList = CommonUtils.getFilteredGroupList(this.selectedCatalogResponse);
					if(groupResponseList!=null){
						setGroupGridView(groupResponseList);
						this.groupListHeaderLinearLayout.setVisibility(View.VISIBLE);
						if(this.selectedCatalogResponse.getDisplayInfo()!= null && this.selectedCatalogResponse.getDisplayInfo().size() > 0 && this.selectedCatalogResponse.getDisplayInfo().get(0)!=null) {
							DisplayInfo catalogDisplayInfo = this.selectedCatalogResponse.getDisplayInfo().get(0);
							String title = catalogDisplayInfo.getTitle();
							// The brand can force the group-list title to upper case.
							if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps())	{
							   title = catalogDisplayInfo.getTitle().toUpperCase();
							}
							this.groupListTitleTextView.setText(title);
							this.groupListTitleTextView.setVisibility(View.VISIBLE);
							this.groupListTitleTextView.announceForAccessibility(title);
							// The description shows only when it is non-null and not empty;
							// otherwise it is hidden.
							if(catalogDisplayInfo.getLongDescription()!=null && !catalogDisplayInfo.getLongDescription().equals("")) {
								this.groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
								this.groupListDescriptionExpandableTextView.setExpandableText(catalogDisplayInfo.getLongDescription());
							}
							else 
								this.groupListDescriptionExpandableTextView.setVisibility(View.GONE);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Navigate user to view order cart page
	 */
	private void viewOrderCart() {
		// Passes order capability, store and tip to the cart so it can work without this screen's
		// state.
		Intent intent = new Intent(GroupListingActivity.this, ViewOrderCart.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("intent_extra_store_has_order_capability", this.isStoreHasOrderCapability);
		bundle.putParcelable("location.store", this.selectedStore);
		bundle.putInt("gratuity_key", this.tipValue);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Set Grid View Area. 
	 * Initialize adaptor, set the column count, and send to adaptor class the groups list to display
	 * 
	 * @param groupResponseList list of groups 
	 */
	private void setGroupGridView(final List<GroupResponse> groupResponseList) {
		// The adaptor is always replaced, so later getItem calls read this group list. The grid
		// gets it only when showGroups is true; otherwise the grid keeps its previous adapter. The
		// brand's LIST view type gives one column, any other gives two.
		this.groupGridAdaptor = new GroupGridAdaptor(this, groupResponseList);
		if(showGroups) {
			this.groupGridView.setAdapter(this.groupGridAdaptor);
			this.groupGridView.setOnItemClickListener(this.onGroupItemClickListener);
			if( IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGroupViewType() == IBrandProperties.ViewType.LIST )
				this.groupGridView.setNumColumns(1);
			else
				this.groupGridView.setNumColumns(2);
		}
	}
	
	/**
	 * Hides the header and switches the click listener to catalog handling, so taps select a
	 * catalog rather than a group; the column count follows the brand's catalog view type.
	 */
	private void setCatalogGridView(final CatalogResponse[] catalogResponseList) {
		this.groupListHeaderLinearLayout.setVisibility(View.GONE);
		this.groupGridAdaptor = new GroupGridAdaptor(this, catalogResponseList);
		this.groupGridView.setAdapter(this.groupGridAdaptor);
		this.groupGridView.setOnItemClickListener(this.onCatalogItemClickListener);
		if( IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCatalogViewType() == IBrandProperties.ViewType.LIST )
			this.groupGridView.setNumColumns(1);
		else
			this.groupGridView.setNumColumns(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the checkout layout on every resume, including after returning from screens
		// opened here.
		if(this.customCheckoutLayout != null)
			this.customCheckoutLayout.updateLayout();

		// When the only catalog's single group was opened directly, coming back here runs the back
		// logic, which confirms or finishes, so the empty listing is not left on screen.
		if(this.isOnlyOneCatalog && !this.showGroups)
			backToHome();
	}

	/**
	 * Call to the CatalogRetrieveService.
	 * Fetch the catalog list, from the cached catalog service if the brand uses it.
	 */
	private void getCatalogResponse() {
		// Offline, it shows a NO_INTERNET dialog whose retry calls this method again. With no
		// bound service it binds one, and onServiceConnected re-enters here. Otherwise it asks for
		// cached catalogs per store if the brand uses cached services, else catalogs for the
		// store, or all catalogs when no store is known.
		if(CommonUtils.isConnectionAvailable(this)) {
			
			if(this.catalogRetrievalService != null) 
			{
				// The listener is set before each request so results reach
				// catalogRetrievalListener.
				this.catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
				try {
					if(this.selectedStore != null) {
						if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) 
							this.catalogRetrievalService.getCacheCatalogs(this.selectedStore.getStoreId());
						else
							this.catalogRetrievalService.getCatalog(this.selectedStore.getStoreId());
					}
					else 
						this.catalogRetrievalService.getCatalog();
					
					// The spinner turns on only after the request is issued without throwing; both
					// listener callbacks turn it off.
					swipeRefreshLayout.setRefreshing(true);
				} catch (IncentivioException e) {
					Log.v(TAG,"Exception Occurred:"+e.getErrorMessage());
					e.printStackTrace();
					// A failed request shows a generic error whose retry comes back to this
					// method.
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
				}
			}
			else 
				this.bindService(new Intent(getApplicationContext(), CatalogRetrievalService.class), this.catalogRetrievalServiceConnection, BIND_AUTO_CREATE);
		}
		else 
			CommonUtils.displayAlertDialog(getFragmentManager(), this.customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
	}
	
	/**
	 * Custom Alert Dialog listener to get user interaction clicks
	 * 
	 * {@link CustomAlertDialogListener}
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(ButtonEvent which, CustomAlertDialogType dialogType) {
			// CUSTOM_ERROR dialogs are skipped; RETRY on the other dialogs repeats the catalog
			// fetch.
			if(dialogType != CustomAlertDialogType.CUSTOM_ERROR)
				switch (which) {
				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					break;
				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					getCatalogResponse();
					break;
					
				default:
					break;
				}
		}
	};
	
	/**
	 * Handle the group item click, navigate to group activity to show items
	 * {@link OnItemClickListener}
	 */
	private OnItemClickListener onGroupItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Option groups are passed only when the list is non-empty; unlike the catalog paths,
			// this does not set the application's selected catalog id.
			GroupResponse selectedGroup = (GroupResponse)groupGridAdaptor.getItem(position);
			Intent intent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
			Bundle bundle = new Bundle();
			if(selectedGroup.getOptionGroups() != null && selectedGroup.getOptionGroups().size() > 0) 
				bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", (ArrayList<? extends Parcelable>) selectedGroup.getOptionGroups());
			bundle.putBoolean("intent_extra_store_has_order_capability",isStoreHasOrderCapability);
			bundle.putString("intent_extra_store_group_id",selectedGroup.getGroupId());
			bundle.putParcelable("location.store", selectedStore);
			intent.putExtras(bundle);
			startActivity(intent);	
		}
	};
	
	/**
	 * Handle the catalog item click, show its groups or navigate to group activity when it has only one group
	 * {@link OnItemClickListener}
	 */
	private OnItemClickListener onCatalogItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The catalog id is recorded in OrderManager and the application before the group
			// count decides what happens, so it is set even when the catalog turns out to have no
			// groups.
			CatalogResponse selectedCatalog = (CatalogResponse)groupGridAdaptor.getItem(position);
			OrderManager.getOrderManagerInstance().setCatalogId(selectedCatalog.getCatalogId());
			IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(selectedCatalog.getCatalogId());
			
			List<GroupResponse> groupResponseList = CommonUtils.getFilteredGroupList(selectedCatalog);
			if(groupResponseList!=null){
		
				// With no groups, or a null list, the user gets a "catalog not available" error
				// with no listener, and the catalog grid stays.
				if (groupResponseList.size() == 0) {
					CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, GroupListingActivity.this.getResources().getString(R.string.product_catalog_not_available_message));
			
				} else if(groupResponseList.size() > 1) {
					// A missing or empty display info list is treated like a null first entry.
					DisplayInfo catalogDisplayInfo = (selectedCatalog.getDisplayInfo() != null && selectedCatalog.getDisplayInfo().size() > 0) ? selectedCatalog.getDisplayInfo().get(0) : null;
					if(catalogDisplayInfo!=null && catalogDisplayInfo.getTitle()!=null && !catalogDisplayInfo.getTitle().isEmpty()){
						String title = catalogDisplayInfo.getTitle();
						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps())	{
							title = catalogDisplayInfo.getTitle().toUpperCase();
						}
						groupListTitleTextView.setText(title);
						groupListTitleTextView.announceForAccessibility(title);
						groupListTitleTextView.setVisibility(View.VISIBLE);
						groupListHeaderLinearLayout.setVisibility(View.VISIBLE);
					}else{
						groupListTitleTextView.setVisibility(View.GONE);
						groupListHeaderLinearLayout.setVisibility(View.GONE);
					}
					
					if(catalogDisplayInfo!=null && catalogDisplayInfo.getLongDescription()!=null && !catalogDisplayInfo.getLongDescription().equals("")) {
						groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
						groupListDescriptionExpandableTextView.setExpandableText(catalogDisplayInfo.getLongDescription());
					}
					else 
						groupListDescriptionExpandableTextView.setVisibility(View.GONE);

					// With more than one group the groups replace the catalogs in this grid, and
					// the adaptor's group mode makes back return to the catalog list.
					showGroups = true;
					setGroupGridView(groupResponseList);
				
				} else {
					// With exactly one group it opens directly; the catalog grid is left in place.
					// On a reorder nothing opens, and the cart is already on top.
					showGroups = false;
					if(!isReorder) {
						Intent intent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
						Bundle bundle = new Bundle();
						if(groupResponseList.get(0).getOptionGroups() != null && groupResponseList.get(0).getOptionGroups().size() > 0) 
							bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", (ArrayList<? extends Parcelable>) groupResponseList.get(0).getOptionGroups());
						bundle.putBoolean("intent_extra_store_has_order_capability",isStoreHasOrderCapability);
						bundle.putString("intent_extra_store_group_id",groupResponseList.get(0).getGroupId());
						bundle.putParcelable("location.store", selectedStore);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}else{
				CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialogType.CUSTOM_ERROR, GroupListingActivity.this.getResources().getString(R.string.product_catalog_not_available_message));
			}
		}
	};
	
	/**
	 * {@link CatalogRetrievalListener}
	 */
	private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {	
		// Called with a fresh catalog array; it saves and optionally filters it, fills the header
		// for the single-catalog case, then builds the grid.
		@Override
		public void onSuccess(CatalogResponse[] catalogResponse) {	
		
			//Keep all catalogs separately
			IncentivioAplication.getIncentivioAplicationInstance().setAllCatalogs(catalogResponse);
			
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHideBeersCatalogInOrderingFlow()){
					List<CatalogResponse> catalogList = CommonUtils.getFilteredCatalogList(catalogResponse);
					// Copies the filtered list into an array of matching length; for example, five
					// catalogs with three kept give an array of three.
					CatalogResponse[] catalogResponseArray= new CatalogResponse[catalogList.size()];
					for(int i =0 ;i<catalogList.size(); i++){
						catalogResponseArray[i]=catalogList.get(i);
					}
					catalogResponseList = catalogResponseArray;
			}else{
					catalogResponseList = catalogResponse;
			}
			
			// The header is made visible, but its text is set only when exactly one catalog with
			// display info came back; otherwise earlier text stays.
			groupListHeaderLinearLayout.setVisibility(View.VISIBLE);
			if(catalogResponseList != null && catalogResponseList.length == 1 && catalogResponseList[0].getDisplayInfo()!=null && catalogResponseList[0].getDisplayInfo().size() > 0 &&  catalogResponseList[0].getDisplayInfo().get(0)!=null) {
				DisplayInfo catalogDisplayInfo = catalogResponseList[0].getDisplayInfo().get(0);
				if(catalogDisplayInfo != null) {
					if(catalogDisplayInfo.getTitle()!=null && !catalogDisplayInfo.getTitle().isEmpty()) {						
						String title = catalogDisplayInfo.getTitle();
						if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps())	{
							title = catalogDisplayInfo.getTitle().toUpperCase();
						}
						groupListTitleTextView.setText(title);
						groupListTitleTextView.announceForAccessibility(title);
					}
					
					if(catalogDisplayInfo.getLongDescription()!=null && !catalogDisplayInfo.getLongDescription().equals("")){
						groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
						groupListDescriptionExpandableTextView.setExpandableText(catalogDisplayInfo.getLongDescription());
					}else {
						groupListDescriptionExpandableTextView.setVisibility(View.GONE);
					}
				}
			}
			
			// The spinner turns off before the grid is rebuilt.
			swipeRefreshLayout.setRefreshing(false);
			catalogGroupUICreator();
		}

		@Override
		public void onError(IncentivioException exception) {		
			// The spinner turns off and the generic error dialog's retry fetches catalogs again.
			swipeRefreshLayout.setRefreshing(false);
			Log.v(TAG,"Exception Occurred:"+exception.getErrorMessage());
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};
	
	/**
	 * Create group layout and handle user interaction.
	 * Process the catalog response, then
	 *   1> if there is only one catalog show its groups, or open its single group directly
	 *   2> if there is more then one catalog
	 *      a> in catalog mode show the catalog list
	 *      b> otherwise show the groups of the selected catalog, or open its single group directly
	 *         
	 */
	private void catalogGroupUICreator() {
		// processCatalogResponse always runs first and builds the adaptor from the top-ranked
		// catalog's groups; the branches below then keep, replace or open from that grid.
		if(this.catalogResponseList != null && this.catalogResponseList.length > 0) {
			this.processCatalogResponse(this.catalogResponseList);

			// For a single catalog, item 0 of the adaptor built just above is that catalog's first
			// group.
			if(this.catalogResponseList.length == 1 && this.catalogResponseList[0] != null) {
				OrderManager.getOrderManagerInstance().setCatalogId(this.catalogResponseList[0].getCatalogId());
				this.isOnlyOneCatalog = true;
				List<GroupResponse> groupResponseList = CommonUtils.getFilteredGroupList(this.catalogResponseList[0]);	
				
				// getFilteredGroupList is used here without a null check, unlike in initUI and the
				// catalog click listener.
				if(groupResponseList.size() > 1) {
					this.showGroups = true;
					this.setGroupGridView(groupResponseList);
				}
				else {
					this.showGroups = false;
					if(!this.isReorder) {
						GroupResponse groupResponse = (GroupResponse) this.groupGridAdaptor.getItem(0);
						Intent intent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("intent_extra_store_has_order_capability",isStoreHasOrderCapability);
						if(groupResponse != null) {
							bundle.putString("intent_extra_store_group_id",groupResponse.getGroupId());
							if(groupResponse.getOptionGroups() != null && groupResponse.getOptionGroups().size() > 0) 
								bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", (ArrayList<? extends Parcelable>) groupResponse.getOptionGroups());
						}
						bundle.putParcelable("location.store", selectedStore);
						intent.putExtras(bundle);
						IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(this.catalogResponseList[0].getCatalogId());
						startActivity(intent);
					}
				}
			}
			else if(this.catalogResponseList.length > 1) {
				// With several catalogs, catalog mode replaces the group grid just built with the
				// catalog list.
				this.isOnlyOneCatalog = false;
				if(this.menuGridMode == MenuGridMode.MODE_CATALOGS)
					setCatalogGridView(this.catalogResponseList);
				else {
					// Group mode looks up the selected catalog by id in the fresh list and uses
					// that copy. The loop does not stop at a match, and if no id matches, the
					// top-ranked catalog's groups from processCatalogResponse stay on screen.
					for(CatalogResponse catalogResponse : this.catalogResponseList) {
						if(catalogResponse.getCatalogId().equals(this.selectedCatalogResponse.getCatalogId())) {
							this.selectedCatalogResponse = catalogResponse;
							OrderManager.getOrderManagerInstance().setCatalogId(this.selectedCatalogResponse.getCatalogId());
							List<GroupResponse> groupResponseList = CommonUtils.getFilteredGroupList(this.selectedCatalogResponse);	
							
							if(groupResponseList.size() > 1) {
								this.showGroups = true;
								this.setGroupGridView(groupResponseList);
							}
							else {
								this.showGroups = false;
								if(!this.isReorder && !groupResponseList.isEmpty()) {
									// Reads the single group of the matched catalog; a matched
									// catalog with no group opens nothing.
									GroupResponse groupResponse = groupResponseList.get(0);
									Intent intent = new Intent(GroupListingActivity.this, GroupItemsActivity.class);
									Bundle bundle = new Bundle();
									if(groupResponse.getOptionGroups() != null && groupResponse.getOptionGroups().size() > 0)
										bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", (ArrayList<? extends Parcelable>) groupResponse.getOptionGroups());
									bundle.putBoolean("intent_extra_store_has_order_capability",isStoreHasOrderCapability);
									bundle.putString("intent_extra_store_group_id",groupResponse.getGroupId());
									bundle.putParcelable("location.store", selectedStore);
									intent.putExtras(bundle);
									// The app-wide selected catalog id is set from the matched
									// catalog.
									IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(this.selectedCatalogResponse.getCatalogId());
									startActivity(intent);
								}
							}
						}
					}
				}
			}
		}
		else {
			// A null or empty list shows a "catalog not available" error; OK runs onBackPressed,
			// so the usual back rules apply.
			Log.v(TAG,"Received empty response.");
			CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialogListener() {	
				@Override
				public void onCustomAlertDialogClicked(ButtonEvent whichButton, CustomAlertDialogType dialogType) {
					if(whichButton == ButtonEvent.OK)
						onBackPressed();
				}
			}, CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.product_catalog_not_available_message),false);
		}
	}

	/**
	 * processing of catalog response. find by rank the most important catalog and show the group of that catalog.
	 * @param catalogResponseList catalogs to process
	 */
	private void processCatalogResponse(CatalogResponse[] catalogResponseList) {
		// The lowest displayRank wins, and ties keep the earlier entry because of the strict
		// less-than; for ranks 3, 1, 1 the second catalog is chosen. showGroups is set true only
		// for more than one group, so setGroupGridView attaches the grid only then.
		if(catalogResponseList.length > 0) {
			
			int topRank = catalogResponseList[0].getDisplayRank();
			CatalogResponse mostImportantCatalog = catalogResponseList[0];
			
			for(CatalogResponse catalogResponse : catalogResponseList) {
				if(catalogResponse.getDisplayRank() < topRank) {
					topRank = catalogResponse.getDisplayRank();
					mostImportantCatalog = catalogResponse;
				}
			}
			
			List<GroupResponse> groupResponseList = CommonUtils.getFilteredGroupList(mostImportantCatalog);
			this.showGroups = (groupResponseList.size() > 1)?true:false;
			
			//display groups
			this.setGroupGridView(groupResponseList);
		}
	}

	/**
	 * Creating this service connection to get the instance of CatalogRetrieveService
	 * {@link ServiceConnection}
	 */
	private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder localBinder) {
			
			// The binder is cast to LocalBinder to reach the service, and the fetch that triggered
			// the binding is run again.
			catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) localBinder).getService();
	         if(catalogRetrievalService!=null){
		    	 getCatalogResponse();
	    	 }
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes the next getCatalogResponse bind again.
			catalogRetrievalService = null;
		}
	};
	
	@Override
	protected void onDestroy() {
		// Each unbind is wrapped on its own, because unbindService throws IllegalArgumentException
		// for a connection that was never bound; group mode binds neither. A failure on the first
		// still lets the second run.
		try {
			unbindService(catalogRetrievalServiceConnection);
		} catch (Exception e) {
			Log.v(TAG, "Exception Occurred:"+e.getMessage());
			e.printStackTrace();
		}
		
		try {
			unbindService(outOfStockConnection);
		} catch (Exception e) {
			Log.v(TAG, "Exception Occurred:"+e.getMessage());
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Every launch from this screen, including GroupItemsActivity and ViewOrderCart, gets the
		// up transition; finish gets the back transition.
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(GroupListingActivity.this);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(GroupListingActivity.this);
	}
	
	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(GroupListingActivity.this);
	}	
	
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull to refresh fetches catalogs only; it does not repeat the out-of-stock lookup.
			Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
			getCatalogResponse();
		}
	};
	
	private OutOfStockListener outOfStockListener = new OutOfStockListener() {
		@Override
		public void onOutOfStockSuccess(OutOfStockResponse outOfStockResponse) {
			// The result is stored app-wide. Success and error both go on to the catalog fetch, so
			// catalogs load whether or not stock data arrives.
			IncentivioAplication.getIncentivioAplicationInstance().setOutOfStockResponse(outOfStockResponse);
			getCatalogResponse();
		}
		
		@Override
		public void onOutOfStockError(IncentivioException exception) {
			getCatalogResponse();
		}
	};
	
	private ServiceConnection outOfStockConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The listener is set, then getOutOfStockItemList is called again now that the service
			// exists.
			outOfStockService = (OutOfStockService) ((LocalBinder)service).getService();
			if(outOfStockService != null) 
				outOfStockService.setOutOfStockListener(outOfStockListener);
			getOutOfStockItemList();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Losing the service still moves the chain on to the catalog fetch.
			outOfStockService = null;
			getCatalogResponse();
		}
	};
	
	private void getOutOfStockItemList() {
		// Clears any earlier out-of-stock result, so a skipped or failed lookup leaves none
		// stored. The lookup runs only when online with a store that has a non-empty id; otherwise
		// the catalog fetch runs directly and handles the offline case itself.
		IncentivioAplication.getIncentivioAplicationInstance().setOutOfStockResponse(null);
		if(CommonUtils.isConnectionAvailable(this) && this.selectedStore != null && this.selectedStore.getStoreId() != null && !this.selectedStore.getStoreId().isEmpty()) {
			if(outOfStockService != null) {
				try {
					// The spinner turns on before the request; if the request throws, the catalog
					// fetch still runs.
					swipeRefreshLayout.setRefreshing(true);
					outOfStockService.getOutOfStockItems(this.selectedStore.getStoreId());
				} catch (IncentivioException exception) {
					getCatalogResponse();
				}
			}
			else
				this.bindService(new Intent(this, OutOfStockService.class), outOfStockConnection, Context.BIND_AUTO_CREATE);
		} else {
			getCatalogResponse();
		}
	}

}
