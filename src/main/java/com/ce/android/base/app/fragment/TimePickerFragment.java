/*
 * Builds a full-screen dialog where the user picks an order time from day sections, each with an
 * optional as-soon-as-possible entry followed by time slots. The host sets order hours, off days,
 * timing values or a prepared map of available times through the setters before the dialog is
 * created. onCreateDialog inflates the layout and posts initializeTimePickerListView, which takes
 * supplied sections as they are, generates them from weekly order hours, or builds them from the
 * map. The sections feed a TimePickerAdaptor wrapped for the floating-group list. A child click
 * passes the chosen item to the target fragment's listener and dismisses the dialog.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.floating_expandable_list_view.FloatingGroupExpandableListView;
import com.ce.android.base.app.util.floating_expandable_list_view.WrapperExpandableListAdapter;
import com.ce.sdk.domain.stores.OrderHours;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.util.StringUtils;

public class TimePickerFragment extends DialogFragment
{
	private static final String TAG =  "TimePickerFragment";
	
	public static final String TIME_PICKER_FRG_TAG = "time_picker_fragment_tag";
	
	private List<OrderHours> orderHours;
	/**
	 * Minutes added to the opening time on days other than today; the default is 30 and only
	 * positive values replace it.
	 */
	private int processTime = 30;       // in mins
	/**
	 * Minutes between consecutive slots; because the setter keeps this positive, the slot loop
	 * always moves forward and ends.
	 */
	private int availabilityInterval = 30; //in mins
	/**
	 * A "yyyy-MM-dd'T'HH:mm:ss" string; when set, it gives the day generation starts from and the
	 * first slot offered for today.
	 */
	private String firstAvailableTime;
	/**
	 * Marked as selected and used to expand its group when the list is built; a child click
	 * replaces it.
	 */
	private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
	private TimePickerFragmentListener timePickerFragmentListener;
	private TimePickerAdaptor timePickerAdaptor = null;
	/**
	 * Chooses the title and the error message shown when no section exists; defaults to delivery.
	 */
	private OrdersBaseFragment.OrderType orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
	/**
	 * If this is non-null when the list is built, it is shown as it is and no sections are
	 * generated.
	 */
	private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;
	/**
	 * Dates as "yyyy-MM-dd" strings that getOrderHours treats as having no hours.
	 */
	private List<String> offDays;
	
	//Component references
	private FloatingGroupExpandableListView timePickerFloatingGroupExpandableListView;
	private ProgressDialog progressDialog =  null;
	
	/**
	 * Keys are "yyyy-MM-dd" days and values are "HH:mm:ss" times for that day; read only after
	 * setOrderAvailableTimes has run.
	 */
	private Map<String, String[]> orderAvailableTimes;
	/**
	 * True means sections come from orderHours; setOrderAvailableTimes sets it to false so the map
	 * is used.
	 */
	private boolean shouldGenerateAvailableTimes = true;
	/**
	 * When false, each section holds at most the ASAP entry and no time slots.
	 */
	private boolean isShowTimeSlots = true;
    private boolean isAsapSupported = true;
	
	private boolean isEasyOrder = false;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Set here because getDialog returns the window only after onCreateDialog has run.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }
	
	public void setOffDays(List<String> inOffDay)
	{
		offDays = inOffDay;
	}
	
	
	public void setSelectedTimePickerItem(TimePickerAdaptor.TimePickerItem item)
	{
		this.selectedTimePickerItem = item;
	}
	
	public void setEasyOrder(boolean isEasyOrder)
	{
		this.isEasyOrder = isEasyOrder;
	}
	
	/**
	 * This callback is invoked when a time item is selected to convey the same to the calling fragment.
	 */
	public interface TimePickerFragmentListener
	{
		/**
		 * This method is invoked when a time is selected in the time picker fragment
		 * @param item The item that is selected
		 */
		void onTimeSelected(TimePickerAdaptor.TimePickerItem item);
		
		/**
		 * This method is invoked when TimePickerList items are created
		 * @param timePickerHeaderItemList The list that is created
		 */
		void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItemList);
		
		/**
		 * This method is invoked when Back button is pressed
		 */
		void onBackPressed();

	}

	/**
	 * Sets the time before which the order is processed for the resource
	 * @param processTime
	 */
	public void setProcessTime(int processTime)
	{
		// Zero or negative values are ignored, so the previous value stays in place.
		if(processTime > 0)
		{
			this.processTime = processTime;
		}
	}
	
	public void setFirstAvailableTime(String time)
	{
		firstAvailableTime = time;
	}

	/**
	 * Sets the availability interval for the resource
	 * @param availabilityInterval
	 */
	public void setAvailabilityInterval(int availabilityInterval)
	{
		if(availabilityInterval > 0)
		{
			this.availabilityInterval = availabilityInterval;
		}
	}

	/**
	 * Sets the current resource orders
	 * @param orderHours
	 */
	public void setOrderHours(List<OrderHours> orderHours)
	{
		this.orderHours = orderHours;
	}
	
	public void setOrderType(OrdersBaseFragment.OrderType orderType)
	{
		this.orderType = orderType;
	}
	
	public void setIsShowTimeSlots(boolean isShowTimeSlot)
	{
		this.isShowTimeSlots = isShowTimeSlot;
	}

	public void setIsAsapSupported(boolean isAsapSupported)
	{
		this.isAsapSupported = isAsapSupported;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// The target must be set with setTargetFragment and must implement the listener; with
			// no target the cast yields null, and every call site checks for that.
			timePickerFragmentListener = (TimePickerFragmentListener)getTargetFragment();
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException("Calling Fragment must implement " +
					"TimePickerFragmentListener");
		}
	}
	
	
   @Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
	    Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_color)));

		// A theme name equal to "CARD" in any case selects the card layout; both layouts must
		// provide the back button, title and list ids looked up below.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
		    dialog.setContentView(R.layout.select_time_layout_card);
        } else {
		 dialog.setContentView(R.layout.select_time_layout);
        }

		dialog.show();
		
		//Back button handling
		ImageButton backImageButton = (ImageButton)dialog.findViewById(R.id.action_bar_back_image_button);
		backImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back reports to the host and then closes the dialog without a selection.
				if(null != timePickerFragmentListener)
				{
					timePickerFragmentListener.onBackPressed();
				}
				
				TimePickerFragment.this.dismiss();
			}
		});
		

    	//Setting the action bar title text
        String titleText = getString(R.string.orders_time_fragment_delivery_title);
        // Any order type other than delivery or pickup keeps the delivery title set just above.
        if(this.orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)
        {
        	titleText = getString(R.string.orders_time_fragment_delivery_title);
        }
        else if(this.orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP)
        {
        	titleText = getString(R.string.orders_time_fragment_pickup_title);
        }
        
        TextView actionBarTitle = (TextView)dialog.findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), actionBarTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        actionBarTitle.setText(titleText);
        actionBarTitle.announceForAccessibility(titleText);
        
        timePickerFloatingGroupExpandableListView = (FloatingGroupExpandableListView) dialog.findViewById(R.id.select_time_dialog_available_time_list_view);
        
        // The spinner is dismissed after 1250 ms no matter when the list finishes, while the list
        // itself is built after 100 ms.
        showProgressDialog();
        
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				stopProgressDialog();
			}
		}, 1250);
		
		
		// Posting defers list building until onCreateDialog has returned; the views already exist
		// because the content view was set above.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				initializeTimePickerListView();
			}
		}, 100);
        
        
        return dialog;
	}

   	public void setTimePickerHeaderItems(List<TimePickerAdaptor.TimePickerHeaderItem> items)
   	{
   		this.timePickerHeaderItems = items;
   	}

	/**
	 * Passing a map switches the next list build to getTimePickerSections; a list that is already
	 * shown is not rebuilt.
	 */
	public void setOrderAvailableTimes(Map<String, String[]> orderAvailableTimes)
	{
		this.orderAvailableTimes = orderAvailableTimes;
		shouldGenerateAvailableTimes = false;
	}

   	private void initializeTimePickerListView()
	{
		// Sections supplied in advance skip both generation and the onTimePickerListItemCreated
		// callback.
		if(timePickerHeaderItems == null)
		{
			if(shouldGenerateAvailableTimes)
			{
				timePickerHeaderItems = generateTimePickerSections();
			}
			else
			{
				timePickerHeaderItems = getTimePickerSections();
			}

			if(null != timePickerFragmentListener){ timePickerFragmentListener.onTimePickerListItemCreated(timePickerHeaderItems);}
		}
		
		timePickerAdaptor = new TimePickerAdaptor(getActivity().getApplicationContext(), timePickerHeaderItems);
		timePickerAdaptor.setSelectedTimePickerItem(selectedTimePickerItem);
		
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(timePickerAdaptor);
        timePickerFloatingGroupExpandableListView.setAdapter(wrapperAdapter);
        
        
        // A lone section is expanded so its times show without a tap.
        if(wrapperAdapter.getGroupCount() == 1)
        {
        	timePickerFloatingGroupExpandableListView.expandGroup(0);
        }
        
        
        // Expands every group that holds an item equal to the preselection; the break leaves only
        // the inner loop, so later groups are still checked.
        if(selectedTimePickerItem != null)
		{
        	for (int i = 0; i < wrapperAdapter.getGroupCount(); i++)
			{
				TimePickerAdaptor.TimePickerHeaderItem headerItem = (TimePickerAdaptor.TimePickerHeaderItem)wrapperAdapter.getGroup(i);
				if(headerItem != null)
				{
					for (TimePickerAdaptor.TimePickerItem thisTimeItem : headerItem.timePickerItems)
					{
						if (selectedTimePickerItem.equals(thisTimeItem))
						{
							//Expand group
							timePickerFloatingGroupExpandableListView.expandGroup(i);
							break;
						}
					}
				}
			}
        	
		}
		
		
        // Selecting a time notifies the listener and closes the picker
        timePickerFloatingGroupExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id)
			{
				// The item at the clicked position becomes the new selection; returning true marks
				// the click as handled.
				selectedTimePickerItem = timePickerAdaptor.getChild(groupPosition, childPosition);
				
				if(null != timePickerFragmentListener){ timePickerFragmentListener.onTimeSelected(selectedTimePickerItem);}
				
				TimePickerFragment.this.dismiss();
				
				return true;
			}
		});
	}
   	
   	/**
   	 * Builds one section from a list of time strings: ASAP comes first when the day is today and
   	 * ASAP is supported, then one item per string. Each string is appended to the day key after a
   	 * "T" and parsed by getDate, so it must be "HH:mm:ss"; a string that fails to parse gives an
   	 * item for the current moment.
   	 */
   	private List<TimePickerAdaptor.TimePickerItem> getTimePickerItems(Calendar cal, String dateTime, String[] timesList)
    {
    	List<TimePickerAdaptor.TimePickerItem> timePickerItems = new ArrayList<>();

        if(isToday(cal) && isAsapSupported) {
            TimePickerAdaptor.TimePickerItem asapItem = new TimePickerAdaptor.TimePickerItem();
            asapItem.itemDate = null;
            asapItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
            asapItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
            timePickerItems.add(asapItem);
        }

        if(isShowTimeSlots) {
				for (String date : timesList) {
					TimePickerAdaptor.TimePickerItem item = new TimePickerAdaptor.TimePickerItem();
					Calendar itemDate = getDate(dateTime + "T" + date);
					item.itemDate = itemDate;
					if (CommonUtils.isUpperCaseTitlesEnabled()) {
						item.itemTitle = getItemTitle(itemDate).toUpperCase();
					} else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
						item.itemTitle = getItemTitle(itemDate).toLowerCase();
					} else {
						item.itemTitle = getItemTitle(itemDate);
					}
					// displayTitle adds a day label in front of the time, such as "Today, M/dd,
					// h:mm aa".
					item.displayTitle = getItemDisplayTitle(item.itemDate, getActivity());
					timePickerItems.add(item);
				}
        }
		return timePickerItems;
	}

	/**
	 * Makes one section per map key in the map's own key order, so the type of map the caller
	 * passes decides the section order.
	 */
	private List<TimePickerAdaptor.TimePickerHeaderItem> getTimePickerSections() {
		List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = new ArrayList<>();
		boolean today = false;
		for (String dateTime : orderAvailableTimes.keySet()) {
			Calendar day = getDay(dateTime);
			TimePickerAdaptor.TimePickerHeaderItem headerItem = new TimePickerAdaptor.TimePickerHeaderItem();
			// The today title is a fixed string and is never case-converted.
			if (isToday(day)) {
				headerItem.itemTitle = getResources().getString(R.string.time_picker_item_title_today_text);
				today = true;
			} else if (CommonUtils.isUpperCaseTitlesEnabled()) {
				headerItem.itemTitle = formatHeaderTitle(day).toUpperCase();
			} else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
				headerItem.itemTitle = formatHeaderTitle(day).toLowerCase();
			} else {
				headerItem.itemTitle = formatHeaderTitle(day);
			}
			headerItem.timePickerItems = getTimePickerItems(day, dateTime, orderAvailableTimes.get(dateTime));
			timePickerHeaderItems.add(headerItem);
			// With future dates disabled, a section is kept only if it is today; the flag is then
			// reset, so each later key must be today on its own.
			if (!AppConfigs.isFutureDates()) {
				if (!today) {
					timePickerHeaderItems.remove(headerItem);
				} else {
					today = false;
				}
			}
		}
		// With no sections an error alert appears, and its OK goes back through
		// customAlertDialogListener; the empty list is still returned and bound.
		if(timePickerHeaderItems.size() == 0) {
            if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_pickup_not_available_error_message));
            } else {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_delivery_not_available_error_message));
            }
        }


		return timePickerHeaderItems;
	}

	/**
	 * Compares only the date: both calendars have their time fields zeroed before Calendar.equals,
	 * so any time on the current date gives true. The argument is cloned, so the caller's calendar
	 * is left as it was; null gives false.
	 */
	public static boolean isToday(Calendar cal) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		if (cal != null) {
			Calendar thisDay = (Calendar) cal.clone();
			thisDay.set(Calendar.HOUR_OF_DAY, 0);
			thisDay.set(Calendar.MINUTE, 0);
			thisDay.set(Calendar.SECOND, 0);
			thisDay.set(Calendar.MILLISECOND, 0);
			return thisDay.equals(today);
		} else {
			return false;
		}
	}

	/**
	 * Same check as isToday against midnight plus one day; adding to DATE rolls over month and
	 * year ends.
	 */
	public static boolean isTomorrow(Calendar cal) {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);
		tomorrow.set(Calendar.MILLISECOND, 0);
		tomorrow.add(Calendar.DATE, 1);

		if (cal != null) {
			Calendar thisDay = (Calendar) cal.clone();
			thisDay.set(Calendar.HOUR_OF_DAY, 0);
			thisDay.set(Calendar.MINUTE, 0);
			thisDay.set(Calendar.SECOND, 0);
			thisDay.set(Calendar.MILLISECOND, 0);
			return thisDay.equals(tomorrow);
		} else {
			return false;
		}
	}
   	
    /**
     * Produces the tomorrow label or the capitalized long weekday name in the app locale, followed
     * by ", " and "M/dd", where the month is not padded and the day has two digits.
     */
    private String formatHeaderTitle(Calendar cal)
    {
        String result;

        if(isTomorrow(cal))
        {
        	result = getResources().getString(R.string.time_picker_item_title_tomorrow_text);
        }
        else
        {
        	result = StringUtils.capitalize(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, CommonUtils.getLocale()));
        }
        
        SimpleDateFormat format = new SimpleDateFormat("M/dd", Locale.getDefault());
        result = result+", "+format.format(cal.getTime());
        
        return result;
    }
    
    /**
     * Builds the slots for one day from its weekly hours. For a future day the first slot is
     * opening plus processTime. For today it is firstAvailableTime if set, otherwise the opening
     * time, and processTime is not added. Slots follow every availabilityInterval minutes while
     * strictly before closing. Example: hours 09:00:00 to 12:00:00, processTime 30, interval 30 on
     * a future day give 9:30, 10:00, 10:30, 11:00 and 11:30; 12:00 is left out because compareTo
     * must be negative.
     */
    private List<TimePickerAdaptor.TimePickerItem> getTimePickerItems(Calendar cal, OrderHours hours, int processTime, int availabilityInterval, String firstAvailableTime)
    {
    	List<TimePickerAdaptor.TimePickerItem> timePickerItems = new ArrayList<>();
        Calendar start = getDateTime(cal, hours.getStartTime());
        Calendar end = getDateTime(cal, hours.getEndTime());
        Calendar startProcessTime;
        if(null != firstAvailableTime)
		{
			// firstAvailableTime carries its own date and only replaces the start when the day is
			// today.
			startProcessTime = getDate(firstAvailableTime);
		}
		else
		{
			startProcessTime = (Calendar)start.clone();
		}

        if(isToday(cal))
        {
    		start = (Calendar)startProcessTime.clone();
            if(isAsapSupported) {
                TimePickerAdaptor.TimePickerItem asapItem = new TimePickerAdaptor.TimePickerItem();
                asapItem.itemDate = null;
                asapItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                asapItem.displayTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItems.add(asapItem);
            }

        }
		else
        {
			start.add(Calendar.MINUTE, processTime); //Adding the process time to the opening time
        }

        if(isShowTimeSlots) {
            while (start.compareTo(end) < 0)
            {
                TimePickerAdaptor.TimePickerItem item = new TimePickerAdaptor.TimePickerItem();
                // A clone is stored because start keeps advancing; storing start itself would
                // leave every item sharing one changing calendar.
                item.itemDate = (Calendar)start.clone();

                if (CommonUtils.isUpperCaseTitlesEnabled()) {
                    item.itemTitle = getItemTitle(start).toUpperCase();
                } else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
                    item.itemTitle = getItemTitle(start).toLowerCase();
                } else {
                    item.itemTitle = getItemTitle(start);
                }
                item.displayTitle = getItemDisplayTitle(item.itemDate, getActivity());
                timePickerItems.add(item);
                start.add(Calendar.MINUTE, availabilityInterval);
            }
        }

        return timePickerItems;
    }
    
    /**
     * Today and tomorrow get their localized labels only when a context is given; with a null
     * context the weekday name is used even for those days. The time part uses "M/dd, h:mm aa" in
     * the default locale.
     */
    public static String getItemDisplayTitle(Calendar date, Activity context)
	{
		SimpleDateFormat format = new SimpleDateFormat("M/dd, h:mm aa", Locale.getDefault());
		String displayDay =  StringUtils.capitalize(date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, CommonUtils.getLocale()));
		if(isToday(date) && context != null)
		{
			displayDay = context.getResources().getString(R.string.time_picker_item_title_today_text);
			return displayDay+", "+format.format(date.getTime());
		}
		else if(isTomorrow(date) && context != null)
		{
			displayDay = context.getResources().getString(R.string.time_picker_item_title_tomorrow_text);
			return displayDay+", "+format.format(date.getTime());
		}
		
		return displayDay+", "+format.format(date.getTime());
	}
    
    public String getItemTitle(Calendar date)
    {
    	// 12-hour clock with an AM/PM marker, as the default locale writes them.
    	SimpleDateFormat format = new SimpleDateFormat("h:mm aa", Locale.getDefault());
        return format.format(date.getTime());
    }

	public Calendar getDate(String dateTime)
	{
		// Parsed in the device time zone; on ParseException the stack trace is printed and the
		// current moment is returned.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar date = Calendar.getInstance();
		try
		{
			date.setTime(format.parse(dateTime));
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}

		return date;
	}
    
    /**
     * Gets the date time combination by reading the time from the time string and copying the same to the date
     * @param day Date only information
     * @param time Time only information
     * @return The combined date and time
     */
	public Calendar getDateTime(Calendar day, String time)
	{
		
		// Parsing time-only text gives a moment on the epoch day; the year, month and date are
		// then copied from day, while the parsed hour and minute stay. On a parse failure the
		// current moment is returned without the day copied in.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Calendar date = Calendar.getInstance();
		try
		{
			date.setTime(format.parse(time));
			date.set(Calendar.YEAR, day.get(Calendar.YEAR));
			date.set(Calendar.MONTH, day.get(Calendar.MONTH));
			date.set(Calendar.DATE, day.get(Calendar.DATE));
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}

		return date;
	}
    
    /**
     * Based on the date, the order hours for a weekday are retrieved.
     * This method, first checks whether the given day is an off day.
     * If there are no order hours for this day, getOrderHours() returns null
     * @param date The date from which the weekday should be calculated
     * @return The order hours of the weekday, or null
     */
    private OrderHours getOrderHours(Calendar date)
    {
    	// Off days return null before any weekday is matched. The weekday name is the English long
    	// name, as the store hours give it, with case ignored; the first matching entry wins.
    	// orderHours must be set before sections are generated, since it is iterated directly.
    	if(!isOffDay(date))
    	{
    		String weekDay = date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
    		for (OrderHours orderHour : orderHours)
    		{
    			if(orderHour.getDayOfWeek().equalsIgnoreCase(weekDay))
    			{
    				return orderHour;
    			}
    		}
    	}
    	
    	return null;
    }
    
    private boolean isOffDay(Calendar date)
    {
    	// Midnight of the requested date is compared with each off-day string parsed by getDay;
    	// offDays must be set before generation because it is iterated directly.
    	Calendar requestedDate = (Calendar)date.clone();
    	requestedDate.set(Calendar.HOUR_OF_DAY, 0);
    	requestedDate.set(Calendar.MINUTE, 0);
    	requestedDate.set(Calendar.SECOND, 0);
    	requestedDate.set(Calendar.MILLISECOND, 0);
    	
    	for (String offDay : offDays)
		{
    		Calendar thisDate = getDay(offDay);
    		if(thisDate.equals(requestedDate))
    		{
    			return true;
    		}
		}
    	
    	return false;
    }

	private Calendar getDay(String date)
	{
		// An unparseable string leaves the current date, so the result is today at midnight.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar temp = Calendar.getInstance();
		try
		{
			temp.setTime(format.parse(date));
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		
		temp.set(Calendar.HOUR_OF_DAY, 0);
		temp.set(Calendar.MINUTE, 0);
		temp.set(Calendar.SECOND, 0);
		temp.set(Calendar.MILLISECOND, 0);
		
		return temp;
	}
    
    /**
     * Filters only times relevant to the current day
     * @param todayTimesList Input list to be filtered
     */
    private void filterTodayTimesOnly(List<TimePickerAdaptor.TimePickerHeaderItem> todayTimesList)
    {
    	for (TimePickerAdaptor.TimePickerHeaderItem thisHeaderItem : todayTimesList)
		{
			if(thisHeaderItem.itemTitle.equals(getActivity().getResources().getString(R.string.time_picker_item_title_today_text)))
			{
				todayTimesList.clear();
				todayTimesList.add(thisHeaderItem);
				break;
			}
		}
    }
    
    
    protected void showProgressDialog()
	{
		// A spinner is created and shown only when none exists, so repeated calls do not stack
		// dialogs.
		if(progressDialog == null)
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	protected void stopProgressDialog()
	{
		// Skipped while the activity is gone or finishing; clearing the field lets a later call to
		// showProgressDialog create a new one.
		if(getActivity() != null && !getActivity().isFinishing())
		{
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	@Override
	public void onResume()
	{
	    // Stretches the dialog window to fill the screen on every resume, before super.onResume
	    // runs.
	    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
	    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
	    getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	    super.onResume();
	}

    /**
     * Walks forward one day at a time, starting from the date of firstAvailableTime or from now,
     * until seven days with order hours have become sections. Off days and weekdays without hours
     * are passed over without being counted.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> generateTimePickerSections()
    {
    	List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = new ArrayList<>();
    	boolean today = false;
    	Calendar currentDate = Calendar.getInstance();
    	Calendar date;

    	if(firstAvailableTime != null)
		{
			date = getDate(firstAvailableTime);
		}
		else
		{
			date = (Calendar)currentDate.clone();
		}

		// A start day other than today keeps its own time of day; a start of today uses
		// currentDate, so the walk carries the current time of day.
		if(!isToday(date))
        {
            date = (Calendar)date.clone();
        }
         else
        {
        	date = currentDate;
        }

		// Collects seven days that have order hours
		int sectionCount = 0;
    	// The loop stops only after seven matches, so orderHours must cover at least one weekday;
    	// off days are single dates, so a weekday with hours always comes round again.
    	while (sectionCount < 7)
    	{
			OrderHours orderHour = getOrderHours(date);
			if (orderHour != null) {
				TimePickerAdaptor.TimePickerHeaderItem headerItem = new TimePickerAdaptor.TimePickerHeaderItem();
				if (isToday(date)) {
					headerItem.itemTitle = getResources().getString(R.string.time_picker_item_title_today_text);
					today = true;
				} else if (CommonUtils.isUpperCaseTitlesEnabled()) {
					headerItem.itemTitle = formatHeaderTitle(date).toUpperCase();
				} else if (CommonUtils.isLowerCaseTimePickerEnabled()) {
					headerItem.itemTitle = formatHeaderTitle(date).toLowerCase();
				} else {
					headerItem.itemTitle = formatHeaderTitle(date);
				}

				headerItem.timePickerItems = getTimePickerItems(date, orderHour, processTime, availabilityInterval, firstAvailableTime);
				timePickerHeaderItems.add(headerItem);
				// The counter rises before the future-dates filter, so with that filter on the
				// walk still covers seven matching days but keeps only today.
				sectionCount++;
				if (!AppConfigs.isFutureDates()) {
					if (!today) {
						timePickerHeaderItems.remove(headerItem);
					} else {
						today = false;
					}
				}
			}
			// Adding to DATE rolls over month and year ends; the same calendar is reused for the
			// next day.
			date.add(Calendar.DATE, 1);
		}
		if(timePickerHeaderItems.size() == 0) {
			if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_pickup_not_available_error_message));
			} else {
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getActivity().getResources().getString(R.string.orders_delivery_not_available_error_message));
			}
		}

   		return timePickerHeaderItems;
    }

	//OnClickListener of the custom Dialog
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener()
	{
		// OK on the no-times error alert calls the activity's onBackPressed; other buttons and
		// alert types do nothing.
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,	CustomAlertDialog.CustomAlertDialogType alertDialogType)
		{
			if(alertDialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR)
			{
				switch (buttonEvent)
				{
					case OK:
						getActivity().onBackPressed();
						break;

					default:
						break;
				}
			}
		}
	};
}
