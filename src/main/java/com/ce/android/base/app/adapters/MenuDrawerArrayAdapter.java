package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MenuDrawerArrayAdapter extends BaseAdapter {

    private Context context;
    private List<DrawerMenuItem> menuItemList = new ArrayList<>();
    private List<DrawerMenuItem> drawerMenuItems;
    private ProgressBar loadingCircle;
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private int inboxNewCount = 0;
    private boolean isShowBadgeCount;

    public MenuDrawerArrayAdapter(Context context, List<String> menuTitles) {
        this.isShowBadgeCount = incentivioAplication.getBrand().enableNewInboxCount();
        this.context = context;

        if (incentivioAplication.getBrand().isDrawerProfileEnabled()) {
            UserDetailsResponse user = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                    .get("user_details_cache");
            DrawerMenuItem profileItem = new DrawerMenuItem(getProfileName(user), 0);
            profileItem.setProfileUrl(getProfileImageUrl(user));
            profileItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
            menuItemList.add(profileItem);
        }
        for (int i = 0; i < menuTitles.size(); i++) {
            DrawerMenuItem drawerMenuItem = new DrawerMenuItem(menuTitles.get(i), 0);
            drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_ITEM);
            menuItemList.add(drawerMenuItem);
        }
    }

    public MenuDrawerArrayAdapter(Context context, List<String> menuTitles, List<DrawerMenuItem> drawerMenuItems) {
        this.context = context;
        this.isShowBadgeCount = incentivioAplication.getBrand().enableNewInboxCount();
        for (int i = 0; i < menuTitles.size(); i++) {
            DrawerMenuItem drawerMenuItem = new DrawerMenuItem(menuTitles.get(i), 0);
            drawerMenuItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_ITEM);
            menuItemList.add(drawerMenuItem);
        }
        this.drawerMenuItems = drawerMenuItems;
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileEnabled()) {
            UserDetailsResponse user = (UserDetailsResponse) incentivioAplication.getSimpleCacheManager()
                    .get("user_details_cache");
            DrawerMenuItem profileItem = new DrawerMenuItem(getProfileName(user), 0);
            profileItem.setProfileUrl(getProfileImageUrl(user));
            profileItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
            this.drawerMenuItems.add(0, profileItem);
        }
    }

    public DrawerMenuItem getMenuObject(int i) {
        if (drawerMenuItems != null) {
            return drawerMenuItems.get(i);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        if (drawerMenuItems != null) {
            return drawerMenuItems.size();
        } else {
            return menuItemList.size();
        }
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public String getItem(int position) {
        if (drawerMenuItems != null) {
            return drawerMenuItems.get(position).getMenuTitle() != null ? drawerMenuItems.get(position).getMenuTitle() : "";
        } else {
            return menuItemList.get(position).getMenuTitle() != null ? menuItemList.get(position).getMenuTitle() : "";
        }
    }

    @Override
    public boolean isEnabled(int position) {
        if(incentivioAplication.getBrand().isDrawerProfileClickable()) {
            return super.isEnabled(position);
        } else {
            if (position == 0 && incentivioAplication.getBrand().isDrawerProfileEnabled()) {
                return false;
            }
            else
                return super.isEnabled(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (drawerMenuItems == null) {
            DrawerMenuItem drawerMenuItem = menuItemList.get(position);

            switch (drawerMenuItem.getItemType()) {

                case TYPE_ITEM:

                    if (view == null || view.findViewById(R.id.menuCaption) == null) {
                        view = View.inflate(context, R.layout.drawer_menu_item, null);
                    }

                    ImageView menuImage = (ImageView) view.findViewById(R.id.menuImage);
                    TextView menuCaption = (TextView) view.findViewById(R.id.menuCaption);
                    TextView tv_drawer_badge_count = (TextView) view.findViewById(R.id.tv_drawer_badge_count);

                    CommonUtils.setTextViewStyle(context, menuCaption, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);

                    setMenuImage(position, menuImage, tv_drawer_badge_count);

                    String itemValue = getItem(position);
                    // Guests on a home-screen-first brand see items that need sign-in as disabled
                    if((incentivioAplication.getBrand().getLoginFlow() == IBrandProperties.LoginFlow.HOME_SCREEN_FIRST)&&(incentivioAplication.getAuthenticationSession() ==null)
                            && (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_home_text)) && (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_locations_text)) &&
                                (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_blog_text))) && (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_catalog_text))) &&
                                (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_catering))) && (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_easy_ordering)))
                                && (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_reservations_text)))
                                &&  (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_private_event_text))) &&  (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_gift_card_text)))
                                &&  (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_pdf_menu_text))) &&  (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_menu_browsing_text)))
                                &&  (!itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_menu_text)))))
                        ){
                            menuCaption.setText(itemValue);
                            menuCaption.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color_disabled));

                            setDisabledIcons(position, menuImage, tv_drawer_badge_count);
                            if (itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_out_text)) || itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_in_text))) {
                                DrawerMenuItem drawerMenuItemSignIn = menuItemList.get(position);
                                drawerMenuItemSignIn.setMenuTitle(context.getString(R.string.navigation_drawer_item_sign_in_text));
                                menuItemList.set(position, drawerMenuItemSignIn);
                                menuCaption.setText(getItem(position));
                                menuCaption.setTextColor(context.getResources().getColor(R.color.drawer_menu_item_text_color));
                                menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_sign_in));
                                menuImage.setColorFilter(ContextCompat.getColor(context, R.color.menu_drawer_image_tint_color), PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        else if (itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_out_text)) || itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_in_text))) {
                            if (itemValue.equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_in_text))) {
                                DrawerMenuItem drawerMenuItemSignOut = menuItemList.get(position);
                                drawerMenuItemSignOut.setMenuTitle(context.getString(R.string.navigation_drawer_item_sign_out_text));
                                menuItemList.set(position, drawerMenuItemSignOut);
                                itemValue = getItem(position);
                                setMenuImage(position, menuImage, tv_drawer_badge_count);
                            }

                            menuCaption.setText(itemValue);
                        }
                        else

                            menuCaption.setText(itemValue);
                    break;

                case TYPE_PROFILE:

                    if (view == null) {
                        view = View.inflate(context, R.layout.drawer_menu_profile_item, null);
                    }

                    LinearLayout profileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
                    if (profileLayout != null)
                        profileLayout.setVisibility(View.VISIBLE);
                    TextView profileName = (TextView) view.findViewById(R.id.profile_name);
                   loadingCircle = (ProgressBar) view.findViewById(R.id.progressBar);

                    if (profileName != null) {
                        if (drawerMenuItem.getMenuTitle() != null) {
                            CommonUtils.setTextViewStyle(context, profileName, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_HEADER);
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileNameUpperCase())
                                profileName.setText(drawerMenuItem.getMenuTitle().toUpperCase());
                            else if (CommonUtils.isLowerCaseTimePickerEnabled())
                                profileName.setText(drawerMenuItem.getMenuTitle().toLowerCase());
                            else
                                profileName.setText(drawerMenuItem.getMenuTitle());
                            profileName.setVisibility(View.VISIBLE);
                        } else
                            profileName.setVisibility(View.GONE);
                    }

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDrawerEnabled()) {
                        RelativeLayout drawerBackgroundLayout = (RelativeLayout) view.findViewById(R.id.drawer_background_image_layout);
                        RelativeLayout profileImageLayout = (RelativeLayout) view.findViewById(R.id.profile_image_layout);
                        profileImageLayout.setVisibility(View.GONE);
                        drawerBackgroundLayout.setVisibility(View.VISIBLE);
                    } else {
                        ImageView profileImage = (ImageView) view.findViewById(R.id.profile_image);
                        if (profileImage != null)
                            profileImage.setContentDescription(context.getString(R.string.accessibility_upload_image));

                        if (profileImage != null && !CommonUtils.isStringEmpty(drawerMenuItem.getProfileUrl())) {
                            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(drawerMenuItem.getProfileUrl()), profileImage, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            });

                        }
                    }
                    break;
                default:
                    // Do Nothing
                    break;
            }

        } else {
            DrawerMenuItem drawerMenuItem = drawerMenuItems.get(position);
            switch (drawerMenuItem.getItemType()) {

                case TYPE_ITEM:

                    if (view == null || view.findViewById(R.id.menuCaption) == null) {
                        view = View.inflate(context, R.layout.drawer_menu_item, null);
                    }

                    ImageView menuImage = (ImageView) view.findViewById(R.id.menuImage);
                    TextView menuCaption = (TextView) view.findViewById(R.id.menuCaption);
                    CommonUtils.setTextViewStyle(context, menuCaption, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);

                    menuCaption.setText(getItem(position));
                    menuImage.setImageDrawable(context.getResources().getDrawable(drawerMenuItem.getImageResourceID()));

                    break;

                case TYPE_HEADER:

                    if (view == null || view.findViewById(R.id.menu_header_caption) == null) {
                        view = View.inflate(context, R.layout.drawer_menu_header_item, null);
                    }

                    TextView headerMenuCaption = (TextView) view.findViewById(R.id.menu_header_caption);
                    CommonUtils.setTextViewStyle(context, headerMenuCaption, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER);

                    headerMenuCaption.setText(getItem(position));
                    break;

                case TYPE_PROFILE:

                    if (view == null) {
                        view = View.inflate(context, R.layout.drawer_menu_profile_item, null);
                    }

                    LinearLayout profileLayout = (LinearLayout) view.findViewById(R.id.profile_layout);
                    if (profileLayout != null)
                        profileLayout.setVisibility(View.VISIBLE);
                    TextView profileName = (TextView) view.findViewById(R.id.profile_name);
                    loadingCircle = (ProgressBar) view.findViewById(R.id.progressBar);

                    if (profileName != null) {
                        if (drawerMenuItem.getMenuTitle() != null) {
                            CommonUtils.setTextViewStyle(context, profileName, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_HEADER);
                            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isDrawerProfileNameUpperCase())
                                profileName.setText(drawerMenuItem.getMenuTitle().toUpperCase());
                            else if (CommonUtils.isLowerCaseTimePickerEnabled())
                                profileName.setText(drawerMenuItem.getMenuTitle().toLowerCase());
                            else
                                profileName.setText(drawerMenuItem.getMenuTitle());
                            profileName.setVisibility(View.VISIBLE);
                        } else
                            profileName.setVisibility(View.GONE);
                    }

                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomDrawerEnabled()) {
                        RelativeLayout drawerBackgroundLayout = (RelativeLayout) view.findViewById(R.id.drawer_background_image_layout);
                        RelativeLayout profileImageLayout = (RelativeLayout) view.findViewById(R.id.profile_image_layout);
                        profileImageLayout.setVisibility(View.GONE);
                        drawerBackgroundLayout.setVisibility(View.VISIBLE);
                    } else {
                        ImageView profileImage = (ImageView) view.findViewById(R.id.profile_image);
                        if (profileImage != null && !CommonUtils.isStringEmpty(drawerMenuItem.getProfileUrl())) {
                            ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(drawerMenuItem.getProfileUrl()), profileImage, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                }
                            });
                        }
                    }
                    break;
            }
        }
        return view;
    }

    public void updateProfileData(boolean showProgress) {

        UserDetailsResponse user = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager()
                .get("user_details_cache");
        if (user != null) {
            DrawerMenuItem profileItem = new DrawerMenuItem(getProfileName(user), 0);
            profileItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);
            profileItem.setProfileUrl(getProfileImageUrl(user));
            profileItem.setItemType(DrawerMenuItem.DrawerMenuItemType.TYPE_PROFILE);

            if (drawerMenuItems != null)
                drawerMenuItems.set(0, profileItem);
            else
                menuItemList.set(0, profileItem);

            if (showProgress && loadingCircle != null) {
                loadingCircle.setVisibility(View.VISIBLE);
                new CountDownTimer(2000, 2000) {
                    public void onTick(long millisUntilFinished) {
                        //Do Nothing
                    }

                    public void onFinish() {
                        loadingCircle.setVisibility(View.GONE);
                    }
                }.start();
            }
        }
    }

    private String getProfileName(UserDetailsResponse user) {
        if (user != null) {
            if (!CommonUtils.isStringEmpty(user.getFirstName()) && !CommonUtils.isStringEmpty(user.getLastName())) {
                return user.getFirstName() + " " + user.getLastName();
            } else if (!CommonUtils.isStringEmpty(user.getFirstName())) {
                return user.getFirstName();
            } else if (!CommonUtils.isStringEmpty(user.getLastName())) {
                return user.getLastName();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private String getProfileImageUrl(UserDetailsResponse user) {
        if (user != null) {
            return user.getUserProfileImageUrl();
        } else {
            return null;
        }
    }

    private void setDisabledIcons(int position, ImageView menuImage, TextView tv_drawer_badge_count) {
        if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_messages_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_messages_disabled));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_points_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_loyalty));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.loyalty_card));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_check_in_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_checkin_disabled));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_settings_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_settings_disabled));
        } else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_past_orders_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_orders_disabled));
        }
        else if(getItem(position).equals(context.getString(R.string.navigation_drawer_item_catering))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_catering));
        }
        else if(getItem(position).equals(context.getString(R.string.navigation_drawer_item_easy_ordering))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_easy_ordering));
        }
        else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_video_chapters_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_videochapters_disabled));
        }
        else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_booklet_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_booklet_disabled));
        }
        else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_member_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_member_card_disabled));
        }


        menuImage.setColorFilter(ContextCompat.getColor(context, R.color.menu_drawer_image_tint_disabled_color), PorterDuff.Mode.SRC_ATOP);
    }

    public void setMenuImage(int position, ImageView menuImage, TextView tv_drawer_badge_count) {
        if (tv_drawer_badge_count != null)
            tv_drawer_badge_count.setVisibility(View.INVISIBLE);
        if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_home_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_home));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_messages_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_messages));
            if (isShowBadgeCount)
                refreshBadgeCount(tv_drawer_badge_count);
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_points_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_loyalty));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_loyalty_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.loyalty_card));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_scan_products_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_scan));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_check_in_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_checkin));
        } else if(getItem(position).equals(context.getString(R.string.navigation_drawer_item_catering))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_catering));
        } else if(getItem(position).equals(context.getString(R.string.navigation_drawer_item_easy_ordering))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_easy_ordering));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_locations_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_locations));
        }  else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_menu_browsing_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_menu_browsing));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_settings_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_settings));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_feedback_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_feedback));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_catalog_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_ourbeers));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_sign_out_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_signout));
        } else if (getItem(position).equalsIgnoreCase(context.getString(R.string.navigation_drawer_item_blog_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_blog));
        } else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_past_orders_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_orders));
        } else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_menu_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_ordering));
        } else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_video_chapters_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_videochapters));
        } else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_booklet_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_booklet));
        } else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_member_text))) {
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_member_card));
        } else if (getItem(position).equals(context.getString(R.string.navigation_drawer_item_pdf_menu_text))){
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_catering));
        }else if(getItem(position).equals(context.getString(R.string.navigation_drawer_item_reservations_text))){
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_reservations));
        }else if(getItem(position).equals(context.getString(R.string.navigation_drawer_item_private_event_text))){
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_private_events));
        }else if(getItem(position).equals(context.getString(R.string.navigation_drawer_item_gift_card_text))){
            menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_giftcard));
        }else {
            AppConfigResponse appConfig = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            if(appConfig!=null&&appConfig.getGiftCard()!=null&&appConfig.getGiftCard().isIsActive()&&
            IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardButtonType().equals(IBrandProperties.GiftCardButtonType.SIDE)){

                List<String>list = appConfig.getGiftCard().getGiftCardTitle();
                int localizationIndex = CommonUtils.getIndexForLocalization(appConfig.getLanguagesSupported(), list.size());
                String giftCardMenuText = list.get(localizationIndex);

                if(getItem(position).equalsIgnoreCase(giftCardMenuText)){
                    menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_giftcard));
                }
            } else menuImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_blog));
        }
        menuImage.setColorFilter(ContextCompat.getColor(context, R.color.menu_drawer_image_tint_color), PorterDuff.Mode.SRC_ATOP);
    }

    public int getInboxNewCount() {
        return inboxNewCount;
    }

    public void setInboxNewCount(int inboxNewCount) {
        this.inboxNewCount = inboxNewCount;
    }

    private void refreshBadgeCount(TextView tv_drawer_badge_count) {
        int  newMessageCount = inboxNewCount;
        String badgeCount = String.valueOf(newMessageCount);
        if (newMessageCount > 0){
            tv_drawer_badge_count.setText(badgeCount);
            if(badgeCount.length()==1) {
                tv_drawer_badge_count.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.badge_circle));
            }else {
                tv_drawer_badge_count.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.badge_circle_updated_new));
            }
            tv_drawer_badge_count.setVisibility(View.VISIBLE);
        }
        else{
            tv_drawer_badge_count.setVisibility(View.INVISIBLE);
        }
    }
}
