/*
 * Shows one menu item's detail screen: title, descriptions, price, an image slider or a fallback
 * header, optional icon rows, a special-info link and the item's option groups. onCreate reads the
 * item and its parent's option groups from the launching Intent, merges them into optionGroups,
 * drops groups whose first titles repeat, and then hands off to setItemDetails. Option groups
 * become CustomizeOrderItem trees split into two cached lists: groups shown inline through an
 * embedded CustomizeOrderFragment, and the rest, which the customize button opens as a dialog
 * fragment. The button's label or visibility depends on how those lists compare with optionGroups.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.fragment.CustomizeOrderFragment;
import com.ce.android.base.app.fragment.SpecialInfoFragment;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItem;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder.CustomizeOrderItemType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ItemDetailActivity extends Activity {

	private TextView itemTitleTextView, itemLongDescriptionTextView,
			itemShortDescriptionTextView, itemPriceTextView;
	private AutofitTextView customizeOrderButton;

	private ImageView defaultImage;
	private ViewPager imageSliderViewPager;
	private RelativeLayout imageSliderLayout, navigationButtonLayout;
	private FrameLayout imageFrame;
	private CirclePageIndicator imageSliderCirclePageIndicator;
	/**
	 * Filled in onCreate with the item's own groups first, then inherited parent groups;
	 * getCustomizeOrderGroups later sorts this same list in place by display rank.
	 */
	private List<SubGroup> optionGroups;
	private ScrollView scrollView;
	/**
	 * Title of the item's first DisplayInfo, handed to the customize dialog; stays null when the
	 * item has no usable display info.
	 */
	private String menuItemName;
	private LinearLayout loadingLinearLayout;
	private LinearLayout itemDetailsLayout;

	/** Option items/Groups which has MIN > 0 or are flagged for the detail screen */
	private List<CustomizeOrderItem> customizeOrderGroupsDetailPage;

	/** Option items/Groups which has MIN == 0 */
	private List<CustomizeOrderItem> customizeOrderGroups;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The CARD theme gets its own layout, whose action bar title is styled here. findViewById
		// returns null for ids absent from the chosen layout, and setItemDetails treats a null
		// defaultImage as a layout without that view.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.view_item_layout_card);
			TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
			CommonUtils.setTextViewStyle(getApplicationContext(),
					actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		} else {
			setContentView(R.layout.view_item_layout);
		}

		// hide ActionBar
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// Either extra may be absent and read as null; the parent groups are only merged in
		// further down when the item itself asks to inherit them.
		Item menuItem = getIntent().getParcelableExtra(
				"intent_extra_store_selected_group_item");
		ArrayList<SubGroup> parentOptions = getIntent()
				.getParcelableArrayListExtra(
						"intent_extra_store_selected_group_item_options");

		itemTitleTextView = (TextView) findViewById(R.id.item_title);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				itemTitleTextView, TextViewUtils.TextViewTypes.TITLE);
		itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		ImageButton backButton = (ImageButton) findViewById(R.id.view_item_dialog_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton closeButton = (ImageButton) findViewById(R.id.view_item_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button leaves the whole item flow and returns to MainActivity, while
				// the back button only closes this screen.
				backToHome();
			}
		});

		itemLongDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				itemLongDescriptionTextView,
				TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

		itemShortDescriptionTextView = (TextView) findViewById(R.id.item_short_description);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				itemShortDescriptionTextView,
				TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

		itemPriceTextView = (TextView) findViewById(R.id.item_price);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isTitleFontUsedForCheckOutPriceFont()) {
			CommonUtils.setTextViewStyle(getApplicationContext(),
					itemPriceTextView, TextViewUtils.TextViewTypes.TITLE);
		} else {
			CommonUtils.setTextViewStyle(getApplicationContext(),
					itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);
		}

		imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
		imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);
		scrollView = (ScrollView) findViewById(R.id.add_order_scroll);
		loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);
		defaultImage = (ImageView) findViewById(R.id.image_default);
		navigationButtonLayout = (RelativeLayout) findViewById(R.id.navigation_buttons_layout);
		imageSliderLayout = (RelativeLayout) findViewById(R.id.item_detail_image_slider_layout);
		imageFrame = (FrameLayout) findViewById(R.id.item_detail_frame_layout);
		itemDetailsLayout = (LinearLayout) findViewById(R.id.item_detail_layout);
		customizeOrderButton = (AutofitTextView) findViewById(R.id.customize_order);
		CommonUtils.setTextViewStyle(getApplicationContext(),
				customizeOrderButton, TextViewUtils.TextViewTypes.BUTTON);

		customizeOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				openCustomizeOptionsFragment();

			}
		});

		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isIncludeFontPaddingEnabled()) {
			itemLongDescriptionTextView.setIncludeFontPadding(true);
		}

		/* Display Special Info Button only for those items that has key */
		String specialInfoKey = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemDetailSpecialInfoAttributeKey();
		// For a non-default language the attribute key gets a lowercase language suffix: with key
		// info and language FR the lookup key becomes info_fr. The default language uses the key
		// unchanged.
		String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
		if (!languageCode.equalsIgnoreCase((IncentivioAplication.getIncentivioAplicationInstance().getDefaultLanguageCode()))) {
			specialInfoKey = specialInfoKey + "_" + languageCode.toLowerCase();
		}

		// The special-info title is only made visible and clickable when the item has an extended
		// attribute under the resolved key; that attribute's value is passed to
		// SpecialInfoFragment as an image URL.
		if ((specialInfoKey != null) && (menuItem != null)
				&& (menuItem.getExtendedAttributes() != null) && (menuItem.getExtendedAttributes().containsKey(specialInfoKey))) {
			TextView special_info_Title = (TextView) findViewById(R.id.special_info_title);
			special_info_Title.setVisibility(View.VISIBLE);
			CommonUtils.setTextViewStyle(getApplicationContext(),
					special_info_Title, TextViewUtils.TextViewTypes.TITLE);
			// Copied into a final local so the click listener can capture it.
			final String key = specialInfoKey;
			special_info_Title
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openSpecialInfoFragment(menuItem.getExtendedAttributes().get(key));
						}
					});
		}

		if (menuItem != null) {
			// optionGroups starts null on a fresh instance, so it is created here; when menuItem
			// is null this block is skipped and it stays null.
			if (optionGroups == null) {
				optionGroups = new ArrayList<SubGroup>();
			}
			if ((menuItem.getOptionGroups() != null)
					&& (menuItem.getOptionGroups().size() > 0)) {
				optionGroups.addAll(menuItem.getOptionGroups());
			}
		}

		// Parent groups are appended after the item's own, so when removeDuplicate meets two
		// groups with the same title it keeps the item's own.
		if ((parentOptions != null) && (parentOptions.size() > 0) && (menuItem != null) && (menuItem.isInheritParentOptions())) {
			optionGroups.addAll(parentOptions);
		}
		
		// Has to run before setItemDetails, because the customize lists built there are cached
		// once and would keep any duplicates.
		removeDuplicate(optionGroups);
        
		// Sets menuItemName from the first DisplayInfo; setItemDetails writes the same title into
		// the view again.
		if ((menuItem != null) && (menuItem.getDisplayInfo() != null) 
				&& (!menuItem.getDisplayInfo().isEmpty()) && (menuItem.getDisplayInfo().get(0) != null)) {
			DisplayInfo displayInfo = menuItem.getDisplayInfo().get(0);
			itemTitleTextView.setText(displayInfo.getTitle());
			menuItemName = displayInfo.getTitle();
		}

		setItemDetails(menuItem);
		LinearLayout surfaceLinearLayout = (LinearLayout) findViewById(R.id.view_item_layout_main);
		CommonUtils.setupSurface(surfaceLinearLayout, this);

	}

	/**
	 * Removes every later group whose first DisplayInfo title equals an earlier one ignoring case,
	 * keeping the first occurrence and the order. After a removal j is decremented so the element
	 * shifted into slot j is compared too: titles Size, Extras, size, SIZE leave Size, Extras.
	 * Each group needs at least one DisplayInfo, and the work grows with the square of the list
	 * size.
	 */
	private void removeDuplicate(List<SubGroup> list) {
		if ((list != null) && (!list.isEmpty())) {
			for (int i = 0; i < list.size(); i++) {
				for (int j = i + 1; j < list.size(); j++) {
					if ((list.get(i).getDisplayInfo().get(0).getTitle())
							.equalsIgnoreCase(list.get(j).getDisplayInfo()
									.get(0).getTitle())) {
						list.remove(j);
						j--;
					}
				}
			}
		}
	}
	
	/**
	 * Shows up to five icon rows, each only when the item has the matching ViewItemIcon1 to
	 * ViewItemIcon5 extended attribute, whose value is loaded as an image URI into that row's
	 * ImageView. Rows for absent keys keep the state the layout gives them.
	 */
	private void setViewIconUI(Item item){
		if ((item != null)
				&& (item.getExtendedAttributes() != null)
				&& (!item.getExtendedAttributes().isEmpty())) {
			if (item.getExtendedAttributes().containsKey("ViewItemIcon1")) {
				findViewById(R.id.ll_view_item_icon_1).setVisibility(View.VISIBLE);
				ImageView imageView1 = (ImageView) findViewById(R.id.iv_view_item_icon_1);
				ImageLoader.getInstance().displayImage(
						item.getExtendedAttributes().get("ViewItemIcon1"), imageView1);
			}
			if (item.getExtendedAttributes().containsKey("ViewItemIcon2")) {
				findViewById(R.id.ll_view_item_icon_2).setVisibility(View.VISIBLE);
				ImageView imageView1 = (ImageView) findViewById(R.id.iv_view_item_icon_2);
				ImageLoader.getInstance().displayImage(
						item.getExtendedAttributes().get("ViewItemIcon2"), imageView1);
			}
			if (item.getExtendedAttributes().containsKey("ViewItemIcon3")) {
				findViewById(R.id.ll_view_item_icon_3).setVisibility(View.VISIBLE);
				ImageView imageView1 = (ImageView) findViewById(R.id.iv_view_item_icon_3);
				ImageLoader.getInstance().displayImage(
						item.getExtendedAttributes().get("ViewItemIcon3"), imageView1);
			}
			if (item.getExtendedAttributes().containsKey("ViewItemIcon4")) {
				findViewById(R.id.ll_view_item_icon_4).setVisibility(View.VISIBLE);
				ImageView imageView1 = (ImageView) findViewById(R.id.iv_view_item_icon_4);
				ImageLoader.getInstance().displayImage(
						item.getExtendedAttributes().get("ViewItemIcon4"), imageView1);
			}
			if (item.getExtendedAttributes().containsKey("ViewItemIcon5")) {
				findViewById(R.id.ll_view_item_icon_5).setVisibility(View.VISIBLE);
				ImageView imageView1 = (ImageView) findViewById(R.id.iv_view_item_icon_5);
				ImageLoader.getInstance().displayImage(
						item.getExtendedAttributes().get("ViewItemIcon5"), imageView1);
			}
		}
	}

	/**
	 * Updates the label of the Customize Options button.
	 */
	private void updateCustomizeButtonText() {

		// Both helpers called in this log line build option lists; isDetailPageOptionsAvailable
		// fills the cached split lists here, before the branch below reads them.
		System.out.println("optionGroups : "+optionGroups+", isCustomizeOptionsAvailable : "+isCustomizeOptionsAvailable()
				+", isDetailPageOptionsAvailable : "+isDetailPageOptionsAvailable());
		
		// Without groups, or with every group flagged for the detail screen, the button is hidden
		// if inline groups exist, otherwise hidden by app config or labelled as no customization.
		// With customizable groups, it is hidden when the inline list holds all of them (3 groups,
		// each needing a selection), labelled more customization when it holds some (1 of 3), and
		// plain customize when it holds none.
		if (optionGroups == null || optionGroups.size() == 0
				|| !isCustomizeOptionsAvailable()) {
			if (isDetailPageOptionsAvailable()) {
				/*
				 * If Detail Page options are the only customize options then
				 * hide the button
				 */
				customizeOrderButton.setVisibility(View.GONE);
			} else {

				// A null appConfigs falls through to the no-customization label rather than hiding
				// the button.
				AppConfigResponse appConfigs= IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
				if(appConfigs !=null && appConfigs.isHideCustomization()) {
					customizeOrderButton.setVisibility(View.GONE);
				} else {
				
					customizeOrderButton
					.setText(R.string.order_customize_btn_text_no);
				}
			}

		} else {
			if (isDetailPageOptionsAvailable()) {
				/*
				 * If there is options which are always displayed in detail page
				 * and if those options are the only customize options then hide
				 * the button.
				 */
				if (optionGroups.size() == customizeOrderGroupsDetailPage
						.size()) {
					customizeOrderButton.setVisibility(View.GONE);
				} else {
					customizeOrderButton
							.setText(R.string.order_more_customize_text);
				}

			} else {
				customizeOrderButton.setText(R.string.order_customize_text);
			}
		}
	}

	/**
	 * Replace the fragment with detail page options fragment.
	 */
	private void replaceCustomizeOptionsView() {
		/* Get Detail Page Options */
		getDetailPageOptions();

		/* Load the fragment */
		if (isDetailPageOptionsAvailable()) {
			// Embedded, non-dialog instance for the inline groups; options_container is only made
			// visible when such groups exist, and replace swaps out any fragment already in the
			// container.
			CustomizeOrderFragment fragment = new CustomizeOrderFragment();
			fragment.setCustomizeOrderFragmentListener(null);
			fragment.setIsEditMode(false);
			fragment.setDialogMode(false);
			fragment.setCustomizeOrderGroups(customizeOrderGroupsDetailPage);
			findViewById(R.id.options_container).setVisibility(View.VISIBLE);
			// commit schedules the transaction, so the fragment is attached after this call
			// returns rather than during it.
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.options_container, fragment,
							"customize_order_fragment_tag").commit();
		}
	}

	/**
	 * Verifies whether detail page options are available to display in
	 * ItemDetailActivity screen.
	 */
	private boolean isDetailPageOptionsAvailable() {

		/* Get Detail Page Options */
		getDetailPageOptions();

		return (customizeOrderGroupsDetailPage != null)
				&& (customizeOrderGroupsDetailPage.size() > 0);
	}

	/**
	 * Verifies all the options available and segregates to separate lists based
	 * on there display condition. 1. Detail Page Options (or) optionGroups
	 * which are always displayed (items found with minItemSelections > 0) 2.
	 * Customize Options (optionGroups whose items have to be explicitly
	 * selected)
	 */
	private void getDetailPageOptions() {
		// Does its work once: after the first call with non-empty optionGroups both lists are
		// cached and later calls return at once, so later changes to optionGroups are not
		// reflected. With null or empty optionGroups nothing is cached and both lists stay null.
		if (customizeOrderGroupsDetailPage == null) {
			if ((optionGroups != null) && (optionGroups.size() > 0)) {
				// May already have been built by openCustomizeOptionsFragment; either way this is
				// the list that loses the inline groups below.
				if (customizeOrderGroups == null) {
					customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
				}

				customizeOrderGroupsDetailPage = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();
				for (CustomizeOrderItem item : customizeOrderGroups) {
					// A group goes inline when it needs at least one selection, or when its
					// display_in_item_detail_screen attribute is true in any letter case.
					if (item.minItemSelections > 0) {
						customizeOrderGroupsDetailPage.add(item);
					} else {
						if ((item.extendedAttributes != null)
								&& (item.extendedAttributes.size() > 0)
								&& item.extendedAttributes
										.containsKey("display_in_item_detail_screen")
								&& (item.extendedAttributes
										.get("display_in_item_detail_screen") != null)
								&& item.extendedAttributes
										.get("display_in_item_detail_screen")
										.equalsIgnoreCase("true")) {
							customizeOrderGroupsDetailPage.add(item);
						} 
					}
				}

				/* Remove detail page options from customizeOrderGroups */
				for (CustomizeOrderItem item : customizeOrderGroupsDetailPage) {
					// Removes the first element equal to each inline group, leaving only the
					// groups meant for the customize dialog.
					customizeOrderGroups.remove(item);
				}
			}
		}
	}

	/**
	 * Displays the Item details in ItemDetailActivity Screen.
	 */
	private void setItemDetails(Item item) {
		// Stays empty when the price is not positive, so the price view is cleared instead of
		// showing a zero amount.
		String price = "";

		if (item != null) {

			/* Displays item name, long/short desc and image */
			if ((item.getDisplayInfo() != null)
					&& (item.getDisplayInfo().size() > 0) && (item.getDisplayInfo().get(0) != null)) {
				DisplayInfo currentItemDisplayInfo = item.getDisplayInfo().get(
						0);
				itemTitleTextView.setText(currentItemDisplayInfo.getTitle());

				/* Displays Short Description */
				if ((currentItemDisplayInfo.getShortDescription() != null)
						&& (!currentItemDisplayInfo.getShortDescription()
								.equals(""))) {
					itemShortDescriptionTextView.setVisibility(View.VISIBLE);
					itemShortDescriptionTextView
							.setText(currentItemDisplayInfo
									.getShortDescription());
				} else {
					itemShortDescriptionTextView.setVisibility(View.GONE);
				}

				/* Displays Long Description */
				boolean showLongDesc = IncentivioAplication
						.getIncentivioAplicationInstance().getBrand()
						.isShowLongDescriptionOnBrowseMenu();
				if (showLongDesc) {
					if ((currentItemDisplayInfo.getLongDescription() != null)
							&& (!currentItemDisplayInfo.getLongDescription()
									.equals(""))) {
						itemLongDescriptionTextView.setVisibility(View.VISIBLE);
						itemLongDescriptionTextView
								.setText(currentItemDisplayInfo
										.getLongDescription());
					} else {
						itemLongDescriptionTextView.setVisibility(View.GONE);
					}

				} else {
					itemLongDescriptionTextView.setVisibility(View.GONE);
				}

				/* Displays image */
				if ((currentItemDisplayInfo.getMediumImage()) != null
						&& (currentItemDisplayInfo.getMediumImage().size() > 0)) {
					// A null defaultImage marks a layout without the default image view; then the
					// navigation buttons are hidden instead of padding the details block.
					if (defaultImage != null) {
						defaultImage.setVisibility(View.GONE);
                           itemDetailsLayout.setPadding(0, (int) getResources().getDimension(R.dimen.item_details_layout_with_img), 0, 0);
					} else {
						navigationButtonLayout.setVisibility(View.GONE);
					}
					imageSliderLayout.setVisibility(View.VISIBLE);
					initializeImageSlider(currentItemDisplayInfo
							.getMediumImage());
				} else {
					// Without images the CARD theme drops the image frame and shows its own action
					// bar with a back button and top padding; other themes show the default image
					// when the brand enables it, or else fall back to the same kind of action-bar
					// header.
					if (IncentivioAplication.getIncentivioAplicationInstance()
							.getBrand().getAppTheme().name()
							.equalsIgnoreCase("CARD")) {
						imageFrame.setVisibility(View.GONE);
						navigationButtonLayout.setVisibility(View.GONE);
						LinearLayout back = (LinearLayout) findViewById(R.id.item_detail_view);
						back.setPadding(0, (int) getResources()
								.getDimension(R.dimen.item_top_padding), 0, 0);
						RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
						actionBar.setVisibility(View.VISIBLE);

						ImageButton backImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
                          itemDetailsLayout.setPadding(0,
                                (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
						backImageButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					} else {
						if (IncentivioAplication
								.getIncentivioAplicationInstance().getBrand()
								.isItemDetailDefaultImageShow()) {
							imageFrame.setVisibility(View.VISIBLE);
							if (defaultImage != null) {
								defaultImage.setVisibility(View.VISIBLE);
							}

							imageSliderLayout.setVisibility(View.GONE);
						} else {
							/* Set Action Bar */
							imageFrame.setVisibility(View.GONE);
							navigationButtonLayout.setVisibility(View.GONE);
							RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.action_bar);
							actionBar.setVisibility(View.VISIBLE);
							TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
							CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
							ImageButton backImageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
                             itemDetailsLayout.setPadding(0,
                                   (int) getResources().getDimension(R.dimen.item_details_layout_without_img), 0, 0);
							backImageButton
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									});
						}
					}
				}
			}

			/* Displays price (if available) */
			if (item.getPrice() > 0) {
				// The stored price is divided by 1000 and shown with two decimals after a dollar
				// sign: 12500 gives $12.50, and 999 rounds to $1.00.
				double priceValue = (double) item.getPrice() / 1000;
				price = "$" + new DecimalFormat("#0.00").format(priceValue);
			}
			
			itemPriceTextView.setText(price);

			// Lets the ScrollView itself take focus ahead of its children.
			scrollView.setFocusableInTouchMode(true);
			scrollView
					.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

			// The first of these calls builds and caches the split option lists, which
			// replaceCustomizeOptionsView then reuses.
			updateCustomizeButtonText();
			replaceCustomizeOptionsView();
			setViewIconUI(item);
		}
	}

	/**
	 * imgurl is the extended attribute value found in onCreate; the fragment is shown as a dialog.
	 */
	private void openSpecialInfoFragment(String imgurl) {
		FragmentManager fm = getFragmentManager();
		SpecialInfoFragment fragment = new SpecialInfoFragment();
		fragment.setSelectedInfoImageUrl(imgurl);
		fragment.show(fm, "special_info_tag");
	}

	/**
	 * Runs from the customize button. Shows an error dialog when every group is flagged for the
	 * detail screen, when there are no groups, or when all groups are already inline; otherwise
	 * opens a dialog-mode CustomizeOrderFragment with the remaining groups and the item name.
	 */
	private void openCustomizeOptionsFragment() {

		if (optionGroups != null && optionGroups.size() > 0
				&& isCustomizeOptionsAvailable()) {
			// If Detail Page options are the only customize options then show
			// error notification.

			if (customizeOrderGroupsDetailPage != null
					&& (customizeOrderGroupsDetailPage.size() == optionGroups
							.size())) {
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources()
								.getString(R.string.optionsGroup_not_available));
			} else {

				// Normally already built by setItemDetails; built here only when still null.
				if (customizeOrderGroups == null) {
					customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
				}

				FragmentManager fm = getFragmentManager();
				CustomizeOrderFragment fragment = new CustomizeOrderFragment();
				fragment.setCustomizeOrderFragmentListener(null);
				fragment.setIsEditMode(false);
				fragment.setDialogMode(true);
				fragment.setCustomizeOrderGroups(customizeOrderGroups);
				fragment.setMenuItemName(menuItemName);
				fragment.show(fm, "customize_order_fragment_tag");
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), null,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources()
							.getString(R.string.optionsGroup_not_available));

		}

	}

	/**
	 * Verifies whether if any customize options are available to order.
	 */
	private boolean isCustomizeOptionsAvailable() {
		// Builds a fresh, uncached group list on each call and returns true at the first top-level
		// group whose display_in_item_detail_screen is not true; groups that need a minimum
		// selection still count. Null or empty optionGroups give false.
		boolean isCustomizeOptionsAvailable = false;

		if ((optionGroups != null) && (optionGroups.size() > 0)) {
			List<CustomizeOrderItem> tempOptionGroups = getCustomizeOrderGroups(optionGroups);

			for (CustomizeOrderItem item : tempOptionGroups) {

				if ((item.extendedAttributes != null)
						&& (item.extendedAttributes.size() > 0)
						&& item.extendedAttributes
								.containsKey("display_in_item_detail_screen")
						&& (item.extendedAttributes
								.get("display_in_item_detail_screen") != null)
						&& item.extendedAttributes
								.get("display_in_item_detail_screen")
								.equalsIgnoreCase("true")) {
					// do nothing
				} else {
					isCustomizeOptionsAvailable = true;
					break;
				}
			}
		}

		return isCustomizeOptionsAvailable;
	}

	/**
	 * Turns SubGroups into a tree: each group becomes a GROUP entry whose sub-items are ITEM
	 * entries, and each item's own option groups are converted recursively into that item's
	 * sub-items. The passed list is sorted in place first, so optionGroups is reordered as a side
	 * effect. A null or empty list yields an empty list, which ends the recursion.
	 */
	private List<CustomizeOrderItem> getCustomizeOrderGroups(
			List<SubGroup> optionGroups) {
		if (optionGroups != null) {
			sortOptionGroups(optionGroups);
		}
		List<CustomizeOrderItem> customizeOrderGroups = new ArrayList<CustomizeOrderItem>();
		if (optionGroups != null && optionGroups.size() > 0) {
			for (SubGroup optionGroup : optionGroups) {
				CustomizeOrderItem group = new CustomizeOrderItem();
				group.itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
				group.displayInfo = optionGroup.getDisplayInfo();
				group.groupId = optionGroup.getGroupId();
				// Group limits come from the group's setting when it does not inherit, otherwise
				// from the group itself.
				group.maxItemSelections = getMaxItemSelections(optionGroup);
				group.minItemSelections = getMinItemSelections(optionGroup);
				group.selectionMandatory = optionGroup.isSelectionMandatory();
				group.extendedAttributes = optionGroup.getExtendedAttributes();
				List<CustomizeOrderItem> optionGroupItemsList = new ArrayList<CustomizeOrderItem>();
				for (Item optionItem : optionGroup.getItems()) {
					CustomizeOrderItem item = new CustomizeOrderItem();
					item.itemType = CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
					item.displayInfo = optionItem.getDisplayInfo();
					// Each item records its parent group's id.
					item.groupId = optionGroup.getGroupId();
					item.itemId = optionItem.getItemId();
					item.price = optionItem.getPrice();
					item.maxItemSelections = optionItem.getMaxItemSelections();
					item.minItemSelections = optionItem.getMinItemSelections();
					item.customizeOrderSubItems = getCustomizeOrderGroups(optionItem
							.getOptionGroups());
					optionGroupItemsList.add(item);
				}
				group.customizeOrderSubItems = optionGroupItemsList;
				customizeOrderGroups.add(group);
			}
		}
		return customizeOrderGroups;
	}

	private void sortOptionGroups(List<SubGroup> optionGroups) {
		// Ascending display rank; Collections.sort is stable, so ranks 2, 1, 2 become 1, 2, 2 with
		// the two rank-2 groups in their earlier order.
		Collections.sort(optionGroups, new Comparator<SubGroup>() {
			public int compare(SubGroup first, SubGroup second) {
				return first.getDisplayRank() < second.getDisplayRank() ? -1 : first
						.getDisplayRank() > second.getDisplayRank() ? 1 : 0;
			}
		});
	}

	/**
	 * With a non-inheriting setting of max 3 on a group whose own max is 1 the result is 3; with
	 * no setting or an inheriting one it is 1. A null group gives 0.
	 */
	private int getMaxItemSelections(SubGroup optionGroup) {
		int maxItemSelections = 0;
		if (optionGroup != null) {
			if (optionGroup.getOptionGroupSetting() != null
					&& !(optionGroup.getOptionGroupSetting()
							.isInheritGroupSettings())) {
				maxItemSelections = optionGroup.getOptionGroupSetting()
						.getMaxItemSelections();
			} else {
				maxItemSelections = optionGroup.getMaxItemSelections();
			}
		}

		return maxItemSelections;
	}

	/**
	 * Same precedence as getMaxItemSelections; a result above 0 puts the group on the detail page.
	 */
	private int getMinItemSelections(SubGroup optionGroup) {
		int minItemSelections = 0;
		if (optionGroup != null) {
			if (optionGroup.getOptionGroupSetting() != null
					&& !(optionGroup.getOptionGroupSetting()
							.isInheritGroupSettings())) {
				minItemSelections = optionGroup.getOptionGroupSetting()
						.getMinItemSelections();
			} else {
				minItemSelections = optionGroup.getMinItemSelections();
			}
		}
		return minItemSelections;
	}

	private void initializeImageSlider(List<String> mediumImagesList) {

		ImageSliderAdapter mImageSliderAdapter = new ImageSliderAdapter(this,
				mediumImagesList);
		imageSliderViewPager.setAdapter(mImageSliderAdapter);
		// The indicator radius is 5 density-independent pixels in pixels, e.g. 10 px at density
		// 2.0.
		float density = getResources().getDisplayMetrics().density;
		imageSliderCirclePageIndicator.setRadius(5 * density);
		// The caller only passes a non-empty list; a single image gets no indicator, and the
		// indicator is bound to the pager only when there are several pages.
		if (mediumImagesList.size() == 1) {
			imageSliderCirclePageIndicator.setVisibility(View.GONE);
		} else {
			imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
			imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
		}

		/* remove loading view */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingLinearLayout.setVisibility(View.GONE);
			}
		}, 2000);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task, closing the
	 * activities above it and delivering the intent to that instance instead of creating a new
	 * one.
	 */
	private void backToHome() {
		Intent mainActivity = new Intent(this, MainActivity.class);
		mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainActivity);
		finish();
	}

	/**
	 * Routes the back key through the overridden finish so it gets the same exit animation as the
	 * buttons.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		// Every close on this screen comes through here, so the back buttons, the back key and
		// backToHome all get the back transition animation.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
