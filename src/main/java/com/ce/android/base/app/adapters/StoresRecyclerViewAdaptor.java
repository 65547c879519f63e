/*
 * Binds a list of Store objects to RecyclerView rows, followed by one footer row that shows or
 * hides a loading indicator. The item count is the store count plus one, and getItemViewType marks
 * the last position as the footer, so onCreateViewHolder inflates either a store row or the
 * loading frame. For each store row, initializeStoreItem fills in the title, the address or short
 * description, the phone, the distance from a location fixed in the constructor and the image. It
 * then wires click listeners that report a StoreButtonType and the tagged Store to the registered
 * listener. Brand settings from the application instance choose the layout, text limits and button
 * visibility, and the mode set through setStoreFragmentMode decides whether the menu button logic
 * runs.
 */
package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.StoresTabFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * RecyclerView Adapter of a list of stores depending on the selected stores
 * fragment mode (location or menu mode)
 *
 */
public class StoresRecyclerViewAdaptor extends RecyclerView.Adapter<StoresRecyclerViewAdaptor.ViewHolder> {

    /**
     * Register adaptor listener.
     */
    public interface StoresRecyclerViewAdaptorListener {
	/**
	 * Called from every click listener in initializeStoreItem, with the kind of control tapped and
	 * the Store read from that view's tag.
	 */
	public void onItemClicked(StoreButtonType buttonType, Store item);
    }

    /*
     * Store Button Type
     */
    public enum StoreButtonType {
	/**
	 * BUTTON_DETAIL comes from the store image, BUTTON_DIRECTION from the route layout or
	 * direction button, BUTTON_CALL_PHONE from the call layout and BUTTON_MENU from the menu
	 * button.
	 */
	BUTTON_DETAIL, BUTTON_DIRECTION, BUTTON_CALL_PHONE, BUTTON_MENU
    }

    /**
     * Holds the views of one store row and applies the brand text styles once, at inflation. As an
     * inner class it styles with the context given to the adapter constructor, not the parent
     * view's context.
     */
    class StoreViewHolder extends ViewHolder {

	LinearLayout routeLayout;
	Button directionButton;
	TextView callTextView;
	LinearLayout callButtonLayout;
	Button menuBtn;
	ImageView menuBtnImg;
	TextView storeDistanceTextView;
	TextView storeTitleTextView;
	TextView storeAddressTextView;
	ImageView iconSmall;
	LinearLayout loadingLayout;

	private StoreViewHolder(View view) {
	    super(view);
	    routeLayout = (LinearLayout) view.findViewById(R.id.getRouteLayout);
	    directionButton = (Button) view.findViewById(R.id.getDirectionButton);
	    callTextView = (TextView) view.findViewById(R.id.call_text);
	    callButtonLayout = (LinearLayout) view.findViewById(R.id.call_button_layout);
	    menuBtn = (Button) view.findViewById(R.id.store_menu_btn);
	    menuBtnImg = (ImageView) view.findViewById(R.id.store_menu_btn_img);
	    storeDistanceTextView = (TextView) view.findViewById(R.id.distance);
	    storeTitleTextView = (TextView) view.findViewById(R.id.store_title);
	    storeAddressTextView = (TextView) view.findViewById(R.id.store_address);
	    // When short descriptions are length-limited, the view's own ellipsizing is removed, so
	    // the "..." added by limitTextViewMaxLength is the only truncation mark.
	    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
		storeAddressTextView.setEllipsize(null);
	    }
	    iconSmall = (ImageView) view.findViewById(R.id.store_image);
	    loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
	    CommonUtils.setTextViewStyle(context, menuBtn, TextViewUtils.TextViewTypes.BUTTON);
	    CommonUtils.setTextViewStyle(context, storeTitleTextView, TextViewUtils.TextViewTypes.TITLE);
	    // Titles are upper-cased if the brand asks for uppercase location titles or uppercase
	    // titles are enabled in general.
	    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLocationTitleUppercase() || CommonUtils.isUpperCaseTitlesEnabled()) {
		storeTitleTextView.setAllCaps(true);
	    }
	    CommonUtils.setTextViewStyle(context, storeAddressTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
	    CommonUtils.setTextViewStyle(context, storeDistanceTextView, TextViewUtils.TextViewTypes.LABELS);
	}
    }

    /**
     * Common base for both row kinds, so the adapter can be typed on one holder class; view keeps
     * the row's root view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

	public final View view;

	public ViewHolder(View view) {
	    super(view);
	    this.view = view;
	}
    }

    /**
     * The values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private class ViewTypes {
	private static final int TYPE_FOOTER = 2;
	private static final int TYPE_NORMAL = 1;
    }

    /**
     * Holder for the footer row; onBindViewHolder sets the visibility of its root view from
     * showLoader.
     */
    private class LoadingViewHolder extends ViewHolder {
	private final LinearLayout mainLinearLayout;

	private LoadingViewHolder(View view) {
	    super(view);
	    mainLinearLayout = (LinearLayout) view.findViewById(R.id.loading_frame);
	}
    }

    private Context context;
    private List<Store> stores;
    private StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener;
    private boolean isMenuBrowsing;
    private boolean isComingFromMenuDrawer;
    /**
     * The origin of every distance shown. It is read once in the constructor, so later location
     * changes appear only in a newly built adapter.
     */
    private Location location;
    /**
     * Whether the footer's loading frame is visible; checked both when the footer is inflated and
     * on each bind.
     */
    private boolean showLoader = false;
    /**
     * Defaults to LOCATION, where rows show no menu button; MENU turns on the ordering button
     * logic in initializeStoreItem.
     */
    private StoresTabFragment.StoresFragmentMode storesFragmentMode = StoresTabFragment.StoresFragmentMode.LOCATION;

    public StoresRecyclerViewAdaptor(Context context, List<Store> stores,
	    StoresRecyclerViewAdaptorListener storesRecyclerViewAdaptorListener, boolean isComingFromMenuDrawer, boolean isMenuBrowsing) {
	this.context = context;
	this.stores = stores;
	this.storesRecyclerViewAdaptorListener = storesRecyclerViewAdaptorListener;
	this.isComingFromMenuDrawer = isComingFromMenuDrawer;
	this.isMenuBrowsing = isMenuBrowsing;
	location = LocationUtil.getInstance().getCurrentLocation();
	if (location == null) { // no current location available, fall back to the default location
	    location = IncentivioAplication.getIncentivioAplicationInstance().getDefaultLocation();
	}
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	switch (viewType) {
	case ViewTypes.TYPE_NORMAL:
	    View view = null;
	    // The theme enum's name is compared with CARD, ignoring case, to pick the card-style row
	    // layout; any other theme uses the plain block layout.
	    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_store_block_card, parent, false);
	    }
	    else {
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_store_block, parent, false);
	    }
	    // The store block is made visible only when there is more than one store or the screen was
	    // opened from the menu drawer. This is decided at inflation, so a recycled holder keeps
	    // the visibility it got when it was created.
	    if (stores.size() > 1 || isComingFromMenuDrawer) {
		RelativeLayout storeBlockLayout = (RelativeLayout) view.findViewById(R.id.store_block_layout);
		storeBlockLayout.setVisibility(View.VISIBLE);
	    }
	    return new StoreViewHolder(view);

	case ViewTypes.TYPE_FOOTER:
	    View loadingFrame = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
	    // Visibility is set here as well as in onBindViewHolder, so a newly inflated footer
	    // matches showLoader before its first bind.
	    if (showLoader) {
		loadingFrame.setVisibility(View.VISIBLE);
	    }
	    else {
		loadingFrame.setVisibility(View.GONE);
	    }
	    return new LoadingViewHolder(loadingFrame);
	}
	return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
	// The two instanceof checks send each holder to its own binding; a store holder never matches
	// LoadingViewHolder.
	if (holder instanceof StoreViewHolder) {
	    initializeStoreItem((StoreViewHolder) holder, position);
	}
	if (holder instanceof LoadingViewHolder) {
	    if (showLoader) {
		((LoadingViewHolder) holder).view.setVisibility(View.VISIBLE);
	    }
	    else {
		((LoadingViewHolder) holder).view.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * Fills the fields of a store row from the store at position. position must be below
     * stores.size(), which getItemViewType guarantees by sending the last position to the footer.
     * Most views are set on both branches of their conditions, so a recycled row does not keep
     * text or visibility from the store it showed before.
     */
    private void initializeStoreItem(final StoreViewHolder holder, final int position) {

	// Store Title
	if (getItem(position).getDisplayInfo() != null && !(getItem(position).getDisplayInfo().isEmpty())) {
	    // The first display info entry, when present, supplies the title; the store's own title is
	    // the fallback.
	    holder.storeTitleTextView.setText(getItem(position).getDisplayInfo().get(0).getTitle());
	}
	else {
	    holder.storeTitleTextView.setText(getItem(position).getTitle());
	}

	// Accessibility string
	if (getItem(position).getDisplayInfo() != null && !(getItem(position).getDisplayInfo().isEmpty())) {
	    // The direction button's spoken label is the localized prefix followed by the same title
	    // chosen above.
	    holder.directionButton.setContentDescription(context.getString(R.string.accessibility_store_list_direction) + getItem(position).getDisplayInfo().get(0).getTitle());
	}
	else {
	    holder.directionButton.setContentDescription(context.getString(R.string.accessibility_store_list_direction) + getItem(position).getTitle());
	}

	// Store Address
	String streetAddress2 = getItem(position).getAddress().getStreetAddress2();
	// There are three address modes. With short descriptions enabled, the short description from
	// display info (or from the store) is shown; otherwise the street address lines are joined
	// with a space. In each mode the text goes through limitTextViewMaxLength when the brand
	// limits its size.
	if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showShortDescriptionInLocation()) {
	    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
		if (getItem(position).getDisplayInfo() != null && !(getItem(position).getDisplayInfo().isEmpty())) {
		    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getDisplayInfo().get(0).getShortDescription()));
		}
		else {
		    holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getShortDescription()));
		}
	    }
	    else {
		if (getItem(position).getDisplayInfo() != null && !(getItem(position).getDisplayInfo().isEmpty())) {
		    holder.storeAddressTextView.setText(getItem(position).getDisplayInfo().get(0).getShortDescription());
		}
		else {
		    holder.storeAddressTextView.setText(getItem(position).getShortDescription());
		}
	    }

	}
	else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLimitShortDescriptionTextSize()) {
	    // The second street line is appended only when it is not null; for example, lines A and B
	    // become "A B", and a null B leaves just "A".
	    if (streetAddress2 != null) {
		holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1() + " " + getItem(position).getAddress().getStreetAddress2()));
	    }
	    else {
		holder.storeAddressTextView.setText(limitTextViewMaxLength(getItem(position).getAddress().getStreetAddress1()));
	    }
	}
	else {
	    if (streetAddress2 != null) {
		holder.storeAddressTextView.setText(getItem(position).getAddress().getStreetAddress1() + " " + getItem(position).getAddress().getStreetAddress2());
	    }
	    else {
		holder.storeAddressTextView.setText(getItem(position).getAddress().getStreetAddress1());
	    }
	}
	// Show Call Button
	if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().shouldHideCallButton()) {
	    holder.callButtonLayout.setVisibility(View.GONE);
	}
	else {
	    holder.callButtonLayout.setVisibility(View.VISIBLE);
	    // callTextView is null when the inflated layout has no call_text view, because
	    // findViewById then finds nothing.
	    if (holder.callTextView != null) {
		// When phone numbers are shown, a present number is styled like a price. A missing one is
		// replaced by an empty string, so a recycled row does not keep the previous store's
		// number.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showPhoneNumberInStoresList()) {
		    if (getItem(position).getPhoneNumber() != null) {
			CommonUtils.setTextViewStyle(context, holder.callTextView, TextViewUtils.TextViewTypes.PRICE);
			holder.callTextView.setText(getItem(position).getPhoneNumber());
		    }
		    else {
			holder.callTextView.setText("");
		    }
		}
		else {
		    // When phone numbers are not shown, the layout's own text stays and is only restyled
		    // as a label.
		    CommonUtils.setTextViewStyle(context, holder.callTextView, TextViewUtils.TextViewTypes.LABELS);
		}
	    }
	}

	// Show distance
	String distance;
	// distanceTo returns metres between the start location and a Location built from the store's
	// latitude and longitude.
	Location locDest = new Location("");
	locDest.setLatitude(getItem(position).getLatitude());
	locDest.setLongitude(getItem(position).getLongitude());
	float value = location.distanceTo(locDest);
	if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowKilometers()) {
	    // Metres are divided by 1000 for kilometres or by 1609.34 for miles and formatted with the
	    // #.## pattern, with the number and the unit on separate lines. For example, 2500 m shows
	    // as 2.5 km or 1.55 miles.
	    distance = (CommonUtils.getLocale("#.##")).format(value / 1000.0F) + "\n" + context.getString(R.string.location_list_kilometers);
	}
	else {
	    distance = (CommonUtils.getLocale("#.##")).format(value / 1609.34) + "\n" + context.getString(R.string.location_list_miles);
	}

	holder.storeDistanceTextView.setText(distance);

	// Icon Image
	if (getItem(position).getDisplayInfo() != null && getItem(position).getDisplayInfo().size() > 0 && getItem(position).getDisplayInfo().get(0) != null
		&& getItem(position).getDisplayInfo().get(0).getSmallImage() != null && !(getItem(position).getDisplayInfo().get(0).getSmallImage().equals(""))) {
	    // Loads the first display info entry's small image only when it is a non-null, non-empty
	    // string. The loading layout stays visible until the loader reports completion or failure.
	    ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(getItem(position).getDisplayInfo().get(0).getSmallImage()), holder.iconSmall, new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    // The spinner is hidden on success and on failure.
		    holder.loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    holder.loadingLayout.setVisibility(View.GONE);
		}
	    });

	}
	else {
	    // Without an image the default drawable is shown and the spinner is hidden at once, since
	    // no load callback will arrive.
	    holder.iconSmall.setImageResource(R.drawable.default_image);
	    holder.loadingLayout.setVisibility(View.GONE);
	}

	// Accessibility string
	if (getItem(position).getDisplayInfo() != null && !(getItem(position).getDisplayInfo().isEmpty())) {
	    // The image's spoken label uses the same title choice as the row title.
	    holder.iconSmall.setContentDescription(context.getString(R.string.accessibility_store_list_image) + getItem(position).getDisplayInfo().get(0).getTitle());
	}
	else {
	    holder.iconSmall.setContentDescription(context.getString(R.string.accessibility_store_list_image) + getItem(position).getTitle());
	}

	// Each clickable view carries the bound Store as its tag, and the listeners read it back at
	// click time. A recycled row therefore reports the store it currently shows, not a captured
	// position.
	holder.routeLayout.setTag(getItem(position));
	holder.directionButton.setTag(getItem(position));
	holder.routeLayout.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		Store tagStore = (Store) view.getTag();
		if (storesRecyclerViewAdaptorListener != null) {
		    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DIRECTION, tagStore);
		}
	    }
	});

	holder.directionButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		Store tagStore = (Store) view.getTag();
		// Unlike the route layout listener, this one also skips a null tag.
		if (storesRecyclerViewAdaptorListener != null && tagStore != null) {
		    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DIRECTION, tagStore);
		}
	    }
	});

	holder.callButtonLayout.setTag(getItem(position));
	holder.callButtonLayout.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		Store tagStore = (Store) view.getTag();
		if (storesRecyclerViewAdaptorListener != null) {
		    storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_CALL_PHONE, tagStore);
		}
	    }
	});
	// menuBtn is null when the layout has no menu button, so its tag is set only when it exists.
	if (holder.menuBtn != null) {
	    holder.menuBtn.setTag(getItem(position));
	}
	// The image tag feeds the BUTTON_DETAIL listeners set in both fragment modes below.
	holder.iconSmall.setTag(getItem(position));

	// Handle the stores fragment mode (MENU / LOCATION)
	switch (storesFragmentMode) {
	case MENU:
	    if (holder.menuBtn != null) {
		// Detect if login required for ordering
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoginRequiredForOrdering()) {
		    // Detect if the user logged in
		    if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() == null) {
			// With login required and no authentication session, the menu button and its image are
			// hidden, and the title may take up to three lines.
			holder.menuBtn.setVisibility(View.GONE);
			holder.menuBtnImg.setVisibility(View.GONE);
			holder.storeTitleTextView.setMaxLines(3);
			holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
		    }
		    else {
			// Detect if the user is an employee
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderingOnlyForEmployees()) {
			    // The employee check relies on user details already cached under
			    // user_details_cache; when the cache has no such entry, this branch leaves the
			    // button as it is.
			    if (IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().contains("user_details_cache")) {
				UserDetailsResponse userDetailsResponse = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
					.get("user_details_cache");
				if (userDetailsResponse != null) {
				    // Only an EMPLOYEE extended attribute equal to TRUE, ignoring case, counts as
				    // an employee; for example "true" qualifies and "yes" does not.
				    if (userDetailsResponse.getExtendedAttributes().containsKey("EMPLOYEE")
					    && userDetailsResponse.getExtendedAttributes().get("EMPLOYEE").equalsIgnoreCase("TRUE")) {
					holder.menuBtn.setVisibility(View.VISIBLE);
					if (holder.menuBtnImg != null) {
					    holder.menuBtnImg.setVisibility(View.VISIBLE);
					}
					// Stores that accept delivery or pickup get the menu-and-orders text, and the
					// title is limited to three lines with an end ellipsis.
					if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
					    setOrderButtonText(holder.menuBtn, R.string.store_menu_and_orders_btn_text, position);
					    holder.storeTitleTextView.setMaxLines(3);
					    holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
					}
					else {
					    setOrderButtonText(holder.menuBtn, R.string.store_menu_btn_text, position);
					}
				    }
				    else {
					// Non-employees see the menu-only button when menu browsing is on, and no
					// button otherwise.
					if (!isMenuBrowsing) {
					    holder.menuBtn.setVisibility(View.GONE);
					    if (holder.menuBtnImg != null) {
						holder.menuBtnImg.setVisibility(View.GONE);
					    }
					}
					else {
					    setOrderButtonText(holder.menuBtn, R.string.store_menu_btn_text, position);
					    holder.menuBtn.setVisibility(View.VISIBLE);
					}
					holder.storeTitleTextView.setMaxLines(3);
					holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
				    }
				    holder.menuBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					    Store tagStore = (Store) view.getTag();
					    if (storesRecyclerViewAdaptorListener != null) {
						storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, tagStore);
					    }
					}
				    });
				}
			    }
			}
			else {
			    // When ordering is not restricted to employees, every logged-in user sees the
			    // button, with its text chosen by the store's order types.
			    holder.menuBtn.setVisibility(View.VISIBLE);
			    if (holder.menuBtnImg != null) {
				holder.menuBtnImg.setVisibility(View.VISIBLE);
			    }
			    if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
				setOrderButtonText(holder.menuBtn, R.string.store_menu_and_orders_btn_text, position);
				holder.storeTitleTextView.setMaxLines(3);
				holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
			    }
			    else {
				setOrderButtonText(holder.menuBtn, R.string.store_menu_btn_text, position);
			    }
			    holder.menuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    Store tagStore = (Store) view.getTag();
				    if (storesRecyclerViewAdaptorListener != null) {
					storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, tagStore);
				    }
				}
			    });
			}
		    }
		}
		else { // Login not required for ordering
		    // Without a login requirement, the button shows for stores that accept delivery or
		    // pickup; other stores show the menu-only button when browsing is allowed and no
		    // button otherwise.
		    if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
			holder.menuBtn.setVisibility(View.VISIBLE);
			if (holder.menuBtnImg != null) {
			    holder.menuBtnImg.setVisibility(View.VISIBLE);
			}
			if (getItem(position).isDeliveryOrdersAccepted() || getItem(position).isPickupOrdersAccepted()) {
			    setOrderButtonText(holder.menuBtn, R.string.store_menu_and_orders_btn_text, position);
			    holder.storeTitleTextView.setMaxLines(3);
			    holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
			}
			else {
			    setOrderButtonText(holder.menuBtn, R.string.store_menu_btn_text, position);
			}
		    }
		    else {
			if (!isMenuBrowsing) {
			    holder.menuBtn.setVisibility(View.GONE);
			    if (holder.menuBtnImg != null) {
				holder.menuBtnImg.setVisibility(View.GONE);
			    }
			}
			else {
			    setOrderButtonText(holder.menuBtn, R.string.store_menu_btn_text, position);
			    holder.menuBtn.setVisibility(View.VISIBLE);
			}
			holder.storeTitleTextView.setMaxLines(3);
			holder.storeTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
		    }
		    holder.menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    Store tagStore = (Store) view.getTag();
			    if (storesRecyclerViewAdaptorListener != null) {
				storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_MENU, tagStore);
			    }
			}
		    });
		}
	    }
	    // In MENU mode, as in LOCATION mode, tapping the image reports a detail request.
	    holder.iconSmall.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    Store tagStore = (Store) view.getTag();
		    if (storesRecyclerViewAdaptorListener != null) {
			storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, tagStore);
		    }
		}
	    });
	    break;

	// LOCATION mode hides the menu button and its image, so rows recycled from MENU mode do not
	// keep them.
	case LOCATION:
	    if (holder.menuBtn != null) {
		holder.menuBtn.setVisibility(View.GONE);
		holder.menuBtnImg.setVisibility(View.GONE);
	    }
	    holder.iconSmall.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    Store tagStore = (Store) view.getTag();
		    if (storesRecyclerViewAdaptorListener != null) {
			storesRecyclerViewAdaptorListener.onItemClicked(StoreButtonType.BUTTON_DETAIL, tagStore);
		    }
		}
	    });
	    break;
	}
    }

    /**
     * Sets the button's text and a spoken label made of that text, the accessibility connector
     * string and the store title, preferring the display info title as the other labels do.
     */
    private void setOrderButtonText(Button button, int stringRes, int position) {
	button.setText(stringRes);
	// Accessibility string
	if (getItem(position).getDisplayInfo() != null && !(getItem(position).getDisplayInfo().isEmpty())) {
	    button.setContentDescription(
		    context.getString(stringRes) + context.getString(R.string.accessibility_store_list_button) + getItem(position).getDisplayInfo().get(0).getTitle());
	}
	else {
	    button.setContentDescription(context.getString(stringRes) + context.getString(R.string.accessibility_store_list_button) + getItem(position).getTitle());
	}
    }

    @Override
    public int getItemCount() {
	// One extra slot for the footer: three stores give a count of 4, and an empty list still
	// yields the footer alone.
	return stores.size() + 1;
    }

    /**
     * Indexes straight into stores; only store positions are passed in here, never the footer
     * position.
     */
    public Store getItem(int position) {
	return stores.get(position);
    }

    /**
     * Only stores the mode; rows already on screen change when they are next bound.
     */
    public void setStoreFragmentMode(StoresTabFragment.StoresFragmentMode mode) {
	storesFragmentMode = mode;
    }

    @Override
    public int getItemViewType(int position) {
	// The last position is the footer: with 3 stores, position 3 gives 3 + 1 == 4 and returns
	// TYPE_FOOTER, while positions 0 to 2 give TYPE_NORMAL.
	return position + 1 == getItemCount() ? ViewTypes.TYPE_FOOTER : ViewTypes.TYPE_NORMAL;
    }

    /**
     * Changes only the field; the footer updates when it is next created or bound.
     */
    public void setShowLoader(boolean show) {
	showLoader = show;
    }

    /**
     * Cuts text to the length in the max_length_short_description_location_list_view integer
     * resource and appends "...". With a limit of 10, a 12-character text keeps its first 10
     * characters plus the dots, and text of 10 or fewer characters is returned unchanged. text
     * must not be null, since its length is read first.
     */
    public String limitTextViewMaxLength(String text) {
	if (text.length() <= context.getResources().getInteger(R.integer.max_length_short_description_location_list_view)) {
	    return text;
	}
	else {
	    return text.substring(0, context.getResources().getInteger(R.integer.max_length_short_description_location_list_view)) + "...";
	}
    }

}
