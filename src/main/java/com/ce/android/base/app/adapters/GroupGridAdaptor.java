package com.ce.android.base.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class is an implementation of {@link android.widget.BaseAdapter} to show the values
 * of groups or catalogs in a grid view.
 * This adapter can operate in two modes (see {@link com.ce.android.base.app.adapters.GroupGridAdaptor.MenuGridMode}).
 *
 */
public class GroupGridAdaptor extends BaseAdapter {

    /**
     * To: keep the context  (the Application or Activity), to inflate the views.
     * To: keep the catalogResponsesList to show the values on the views.
     * To: keep the layout inflater to inflate the views.
     * To: keep the menuGridMode to choose which data (Groups or Catalogs) the views show.
     * To: keep the shouldShowDescriptionField to indicate that should the adaptor show the description or not.
     * To: keep the titleTextViewList in order to change the lines count of textView
     * in views with invalidateTextViewsMinLines(). See the {@link #invalidateTextViewsMinLines()} method for more information.
     */
    private Context context;
    /**
     * Only one of catalogResponses and groups is ever set, depending on which constructor ran.
     * menuGridMode says which one it is.
     */
    private CatalogResponse[] catalogResponses;
    private List<GroupResponse> groups;
    private LayoutInflater inflater;
    private MenuGridMode menuGridMode;
    private boolean shouldShowDescriptionField;
    /**
     * Every title view bound in getView is appended here and never removed. Recycled views can be
     * added more than once, so the list only grows.
     */
    private ArrayList<TextView> titleTextViewList;

    /**
     * An enum with the indicate of the grid mode
     */
    public enum MenuGridMode {
        MODE_CATALOGS, MODE_GROUPS
    }

    /**
     *
     * The constructor for the implementation of {@link android.widget.BaseAdapter}
     * to show the {@link com.ce.android.base.app.adapters.GroupGridAdaptor.MenuGridMode#MODE_GROUPS}
     *
     * @param context The instance of {@link android.app.Application} or {@link android.app.Activity}
     * @param groups The list of {@link com.ce.sdk.domain.mobilelist.GroupResponse} to use in this adaptor
     */
    public GroupGridAdaptor(Context context, List<GroupResponse> groups) {
        // Groups mode expects a non-null list, because getCount, getItem and
        // shouldShowDescriptionField all dereference it.
        this.context = context;
        this.groups = groups;
        menuGridMode = GroupGridAdaptor.MenuGridMode.MODE_GROUPS;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titleTextViewList = new ArrayList<>();
        // This must run after menuGridMode and the data are set, because it switches on the mode
        // and scans that data.
        shouldShowDescriptionField();
        // The image refresh timing is reset each time an adapter is built.
        ImageRefreshTimeManager.getInstance().reset();
    }

    /**
     *
     * The constructor for the implementation of {@link android.widget.BaseAdapter}
     * to show the {@link com.ce.android.base.app.adapters.GroupGridAdaptor.MenuGridMode#MODE_CATALOGS}
     *
     * @param context The instance of {@link android.app.Application} or {@link android.app.Activity}
     * @param catalogResponses The array of {@link com.ce.sdk.domain.mobilelist.CatalogResponse} to use in this adaptor
     */
    public GroupGridAdaptor(Context context, CatalogResponse[] catalogResponses) {
        // Catalogs mode expects a non-null array, for the same reasons as the groups constructor.
        this.context = context;
        this.catalogResponses = catalogResponses;
        this.menuGridMode = GroupGridAdaptor.MenuGridMode.MODE_CATALOGS;
        this.titleTextViewList = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        shouldShowDescriptionField();
        ImageRefreshTimeManager.getInstance().reset();
    }

    /**
     * This method is used to show the values on each view.
     *
     * If the view is not initialized by inflater, first initialize the view
     * and after that we can show the values on views.
     *
     * @param position Position of view in the grid ad list view
     * @param convertView The inflated {@link android.view.View}, if null initialize and use
     * @param parent The parent {@link android.view.ViewGroup} to inflate views
     * @return The {@link android.view.View} that show the values of each item in view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            // The && binds tighter than ||, so this reads as (catalog list type and catalog mode)
            // or (group list type and group mode). The list layout takes priority over the CARD
            // theme.
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCatalogViewType() == IBrandProperties.ViewType.LIST
                    && menuGridMode == MenuGridMode.MODE_CATALOGS
                    || IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGroupViewType() == IBrandProperties.ViewType.LIST
                    && menuGridMode == MenuGridMode.MODE_GROUPS) {

                convertView = inflater.inflate(R.layout.single_group_block_view_type_list, parent, false);
            } else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                convertView = inflater.inflate(R.layout.single_group_block_card, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.single_group_block, parent, false);
            }
        }

        // The ids looked up below must exist in all three layouts. The image view is used without
        // a null check, while the title is checked.
        final LinearLayout loadingLayout = (LinearLayout) convertView.findViewById(R.id.single_group_block_loading_layout);
        final ImageView groupImageView = (ImageView) convertView.findViewById(R.id.group_square_image);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.group_title);
        if (titleTextView != null) {
            // Recording the title here lets invalidateTextViewsMinLines match line counts across
            // all visible cells.
            titleTextViewList.add(titleTextView);
            titleTextView.setText("");
            CommonUtils.setTextViewStyle(context, titleTextView, TextViewUtils.TextViewTypes.TITLE);
            titleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }

        final TextView descriptionTextView = (TextView) convertView.findViewById(R.id.group_short_description);

        // This is called before the null check on descriptionTextView below, so it is always
        // called, even with a null view.
        CommonUtils.setTextViewStyle(context, descriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        // Since convertView is being reused, we need to reset the image bitmap and the texts
        groupImageView.setImageResource(R.color.transparent);
        if (descriptionTextView != null) {
            descriptionTextView.setText("");
        }

        switch (menuGridMode) {

            case MODE_GROUPS:
                GroupResponse groupResponse = (GroupResponse) getItem(position);
                // An item with no first display info keeps the cleared image and texts set above.
                if (groupResponse != null && groupResponse.getDisplayInfo() != null &&
                        groupResponse.getDisplayInfo().size() > 0 && groupResponse.getDisplayInfo().get(0) != null) {

                    DisplayInfo displayInfo = groupResponse.getDisplayInfo().get(0);

                    if (titleTextView != null) {
                        titleTextView.setText(displayInfo.getTitle());
                    }

                    if (descriptionTextView != null) {
                        if (!CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            descriptionTextView.setText(displayInfo.getShortDescription());
                            descriptionTextView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE keeps the space the description would take, so cells line
                            // up when some other item has a description. GONE collapses the space
                            // when no item has one.
                            if (shouldShowDescriptionField) {
                                descriptionTextView.setVisibility(View.INVISIBLE);
                            } else {
                                descriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                    // An image is loaded only when the first small image entry is non-null and
                    // non-empty. Otherwise the default image is shown at once.
                    if (displayInfo.getSmallImage() != null &&
                            displayInfo.getSmallImage().size() > 0 &&
                            displayInfo.getSmallImage().get(0) != null &&
                            !displayInfo.getSmallImage().get(0).equals("")) {

                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)),
                                groupImageView, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        // The loading layout is cleared on success; a failed
                                        // load shows the default image instead.
                                        loadingLayout.setVisibility(View.GONE);
                                        groupImageView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        super.onLoadingFailed(imageUri, view, failReason);
                                        groupImageView.setImageResource(R.drawable.default_image);
                                        loadingLayout.setVisibility(View.GONE);
                                        groupImageView.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        //Default Image
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                        groupImageView.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after every bind, so once any title wraps, every title seen so far is given
                // two lines.
                invalidateTextViewsMinLines();
                break;

            case MODE_CATALOGS:
                CatalogResponse catalogResponse = (CatalogResponse) getItem(position);
                if (catalogResponse != null && catalogResponse.getDisplayInfo() != null &&
                        catalogResponse.getDisplayInfo().size() > 0 && catalogResponse.getDisplayInfo().get(0) != null) {

                    DisplayInfo displayInfo = catalogResponse.getDisplayInfo().get(0);

                    if (titleTextView != null) {
                        titleTextView.setText(displayInfo.getTitle());
                    }

                    if (descriptionTextView != null) {
                        if (!CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            descriptionTextView.setText(displayInfo.getShortDescription());
                            descriptionTextView.setVisibility(View.VISIBLE);
                        } else {
                            if (shouldShowDescriptionField) {
                                descriptionTextView.setVisibility(View.INVISIBLE);
                            } else {
                                descriptionTextView.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (displayInfo.getSmallImage() != null &&
                            displayInfo.getSmallImage().size() > 0 &&
                            displayInfo.getSmallImage().get(0) != null &&
                            !displayInfo.getSmallImage().get(0).equals("")) {

                        ImageLoader.getInstance().displayImage(CommonUtils.generateImageUri(displayInfo.getSmallImage().get(0)),
                                groupImageView, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        loadingLayout.setVisibility(View.GONE);
                                        groupImageView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        super.onLoadingFailed(imageUri, view, failReason);
                                        groupImageView.setImageResource(R.drawable.default_image);
                                        loadingLayout.setVisibility(View.GONE);
                                        groupImageView.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        //Default Image
                        groupImageView.setImageResource(R.drawable.default_image);
                        loadingLayout.setVisibility(View.GONE);
                        groupImageView.setVisibility(View.VISIBLE);
                    }
                }
                invalidateTextViewsMinLines();
                break;

        }

        return convertView;
    }

    /**
     * This method sets a minimum of two lines on every title text view
     * as soon as any of the titles spans more than one line.
     */
    private void invalidateTextViewsMinLines() {
        for (int i = 0; i < titleTextViewList.size(); i++) {
            // getLineCount returns 0 before layout, so a title bound just now may not count until
            // a later pass.
            if (titleTextViewList.get(i).getLineCount() > 1) {
                for (int j = 0; j < titleTextViewList.size(); j++) {
                    titleTextViewList.get(j).setMinLines(2);
                }
                break;
            }
        }
    }

    /**
     *
     * @return The size of the adaptor mode.
     */
    @Override
    public int getCount() {

        // The count reflects only the data for the current mode.
        switch (menuGridMode) {
            case MODE_GROUPS:
                return groups.size();

            case MODE_CATALOGS:
                return catalogResponses.length;
        }
        return 0;
    }

    /**
     *
     * @param position Position of item array for which item is required
     *                 The first item has position 0, and the second,
     *                 if one exists, has position 1 and so on.
     *
     * @return The data at {@code position} in the adapter
     */
    @Override
    public Object getItem(int position) {

        switch (menuGridMode) {
            case MODE_GROUPS:
                // An empty groups list returns null instead of calling get. A non-empty list still
                // throws for positions out of range.
                if (groups.size() > 0) {
                    return groups.get(position);
                }
                return null;

            case MODE_CATALOGS:
                // Unlike groups mode, there is no size guard here.
                return catalogResponses[position];
        }
        return null;
    }

    /**
     *
     * @param position Position of the item in the adapter
     *
     * @return The id of the item, which is its {@code position}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This method is used to determine that the we must show the short description of
     * the groups or catalogs.
     */
    private void shouldShowDescriptionField() {

        DisplayInfo displayInfo;
        switch (menuGridMode) {
            case MODE_GROUPS:
                for (GroupResponse response : groups) {
                    if (response != null && response.getDisplayInfo() != null &&
                            response.getDisplayInfo().size() > 0 && response.getDisplayInfo().get(0) != null) {

                        displayInfo = response.getDisplayInfo().get(0);
                        if (!CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            shouldShowDescriptionField = true;
                            return;
                        }
                    }
                }
                break;
            case MODE_CATALOGS:
                for (CatalogResponse response : catalogResponses) {
                    if (response != null && response.getDisplayInfo() != null &&
                            response.getDisplayInfo().size() > 0 && response.getDisplayInfo().get(0) != null) {

                        displayInfo = response.getDisplayInfo().get(0);
                        if (!CommonUtils.isStringEmpty(displayInfo.getShortDescription())) {
                            shouldShowDescriptionField = true;
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     *
     * @return The menu grid mode.
     */
    public MenuGridMode getMenuGridMode() {
        return menuGridMode;
    }
}
