package obvatia.forms.customer;

import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.calendar.ABSCalendarModel;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class JABSDateFieldDelivery extends JABSDateField{

	private HashMap departmentNbDays = new HashMap();
	private HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> customerAndDepartmentVisitScheme = new HashMap<Integer, HashMap<Integer, ArrayList<Integer>>>();
	protected long customerID = -1;
	private long prevCustID = -1;
	private Customer actualCustomer = null;
	private long departmentID = -1;
	private long prevDepID = -1;
	private long distributionPointID = -1;
	private long prevDipID = -1;
	private boolean checkStops = false;
	private boolean garmentVisitDaysOnly = false;
	private Date firstDeliveryAndVisitOrMovedInDate = null;
	private long processingBusinessUnitID;
	
	
	
	private int yearsInFutureRenderCalendar = 99; // 99 ~ A very long time...
	private int debug = 0;

	/**
	 * These constants serve both as STATUS_COLOR indexes and as cell values in the week grid,
	 * where they have different meanings. In the grid, MOVED_IN (3) marks a non-business day and
	 * DELIVERY (0) marks an unmarked day.
	 */
	private final static int DELIVERY = 0;
	private final static int NONDELIVERY_AND_NONBUSINESS = 2;
	private final static int NONBUSINESS_AND_DELIVERY = 1;
	private final static int MOVED_IN = 3;
	private final static int NO_ACTIVE_OR_FUTURE_STOP = 4;	

	/**
	 * The color index order must match the DELIVERY, NONBUSINESS_AND_DELIVERY,
	 * NONDELIVERY_AND_NONBUSINESS, MOVED_IN and NO_ACTIVE_OR_FUTURE_STOP constants.
	 * isDeliveryAndVisitDay and isDayWithMoveIn compare colors taken from this array by those
	 * indexes.
	 */
	private static final Color STATUS_COLOR[] = {new Color(0, 195, 0),
			new Color(195, 0, 0), new Color(100, 100, 100),
			ABSStyleProperties.NEW_YELLOW_COLOR, Color.ORANGE};
	
	private SimpleDateFormat dateFormat; 
	
	/** The delivery day for checking. */
	private int deliveryDay = -1;

	private int prevDeliveryDay = -1;

	/** The route for checking if stops exist. */
	private Route route = null;

	/**
	 *  If true, means that we only display delivery and visit days that are
	 * defined at department level.
	 */
	private boolean onlyDepartmentDays = false;

	/**
	 * If true ( only for the moment when checkStops = true ) we check stops
	 * without to consider distribution point
	 */
	private boolean checkStopsWithoutDP = false;

	/** The type of merchandise: -1 means that the field is not used */
	private int typeOfMerchandise = -1;

	public Date getDateFromTextField(){
		try{
			if( dateFormat == null){
				dateFormat = new SimpleDateFormat(getStringFormatForDate());
			}
			// If parsing fails, the error is logged and the field's own SQL date is returned
			// instead.
			return new Date(dateFormat.parse(getTxtDateField().getText()).getTime());
		}catch(Exception e){
			ExceptionHandler.handleWithLogOnly(e, "Error getting date");
		}		
		return getSQLDate();
	} 
	
	/**
	 * The format is built from the calendar model's day, month and year positions, for example
	 * "dd-MM-yyyy" when day=0, month=1, year=2 and the separator is "-". Positions outside 0 to 2
	 * leave parts out.
	 */
	private String getStringFormatForDate(){
		String format = "";
		ABSCalendarModel model = getJCalendar().getModelMonth();
		if( model.getDayPos() == 0 ){
			format += "dd"+ABSCalendarModel.getDateFieldsSeparator();
		}else if( model.getMonthPos() == 0 ){
			format += "MM"+ABSCalendarModel.getDateFieldsSeparator();
		}else if( model.getYearPos() == 0 ){
			format += "yyyy"+ABSCalendarModel.getDateFieldsSeparator();
		}
		if( model.getDayPos() == 1 ){
			format += "dd"+ABSCalendarModel.getDateFieldsSeparator();
		}else if( model.getMonthPos() == 1 ){
			format += "MM"+ABSCalendarModel.getDateFieldsSeparator();
		}else if( model.getYearPos() == 1 ){
			format += "yyyy"+ABSCalendarModel.getDateFieldsSeparator();
		}
		if( model.getDayPos() == 2 ){
			format += "dd";
		}else if( model.getMonthPos() == 2 ){
			format += "MM";
		}else if( model.getYearPos() == 2 ){
			format += "yyyy";
		}
		return format;
	}
	
	/**
	 * Gets the background color of a day in the calendar.
	 * 
	 * @return The backgroundColorForDay value
	 */
	@Override
	public Color getBackgroundColorForDay(java.util.Date date){
		if (date == null)
			return super.getBackgroundColorForDay(null);
		// color
		return getColorBasedOnBusinessDays(new Date(date.getTime()));
	}

	/**
	 * Sets the customerID attribute of the JABSDateFieldDelivery object
	 * 
	 * @param customerID
	 *            The new customerID value
	 */
	public void setCustomerID(long customerID){
		// A changed ID clears the customer, the grid cache and the department, which in turn
		// clears the distribution point.
		this.customerID = customerID;
		if (prevCustID != customerID)
			customerChanged();
		prevCustID = customerID;
		firstDeliveryAndVisitOrMovedInDate = null;
	}

	/**
	 * Gets the customerID attribute of the JABSDateFieldDelivery object
	 * 
	 * @return The customerID value
	 */
	public long getCustomerID(){
		return customerID;
	}

	/**
	 * Sets the departmentID attribute of the JABSDateFieldDelivery object
	 * 
	 * @param departmentID
	 *            The new departmentID value
	 */
	public void setDepartmentID(long departmentID){
		// This compares against the current field rather than prevDepID, so any change cascades to
		// clearing the distribution point.
		boolean sameDepartment =  this.departmentID == departmentID;
		
		this.departmentID = departmentID;
		
		if( !sameDepartment )
			departmentChanged();
		prevDepID = departmentID;
	}

	/**
	 * Gets the departmentID attribute of the JABSDateFieldDelivery object
	 * 
	 * @return The departmentID value
	 */
	public long getDepartmentID(){
		return departmentID;
	}

	/**
	 * Sets the distributionPointID attribute of the JABSDateFieldDelivery object
	 * 
	 * @param distributionPointID
	 *            The new distributionPointID value
	 */
	public void setDistributionPointID(long distributionPointID){
		this.distributionPointID = distributionPointID;
		if (prevDipID != distributionPointID)
			distributionPointChanged();
		prevDipID = distributionPointID;
	}

	/**
	 * Gets the distributionPointID attribute of the JABSDateFieldDelivery object
	 * 
	 * @return The distributionPointID value
	 */
	public long getDistributionPointID(){
		return distributionPointID;
	}

	/**
	 * The previous IDs and the grid cache are not reset. Setting the same ID again afterwards
	 * therefore does not rebuild the grids.
	 */
	public void resetCustomerDepartmentAndDistributionPoint(){
		customerID = -1;
		departmentID = -1;
		distributionPointID = -1;
		clearDepartmentNbDaysHashMap();
	}

	private void customerChanged(){
		actualCustomer = null;
		initializeDeliveryCalendarCache();
		setDepartmentID(-1);
	}

	private void departmentChanged(){
		initializeDeliveryCalendarCache();
		clearDepartmentNbDaysHashMap();
		firstDeliveryAndVisitOrMovedInDate = null;
		setDistributionPointID(-1);
	}

	private void distributionPointChanged(){
		initializeDeliveryCalendarCache();
		firstDeliveryAndVisitOrMovedInDate = null;
	}

	private void clearDepartmentNbDaysHashMap(){
		if (debug == 2)
			System.out.println(" clearDepartmentNbDaysHashMap ");
		departmentNbDays.clear();
		departmentNbDays = new HashMap();
	}

	/**
	 * Gets the color of a day according to the visit scheme.
	 * 
	 * @param date
	 *            The day to color
	 * @return The color of the day
	 */
	private Color getColorBasedOnBusinessDays(Date date){
		// There are 5 possibilities here:
		// 0=A delivery.
		// 1=Non business day but still delivery.
		// 2=Non-business day and non-delivery day.
		// 3=A day a customer moves in or out.
		// 4=If no active or future stop exist
		if (date == null)
			return Color.white;

		Calendar tempCal = Calendar.getInstance();
		tempCal.setTime(date);
		int year = tempCal.get(Calendar.YEAR);

		HashMap hm = getHashMapForVisitScheme(year);
		if (hm != null && hm.size() > 0){
			int absDay = ABSUtil.getABSDayOfWeek(date);
			int week = ABSUtil.getWeekNumber(date);
			// A date in late December that counts as week 1 of the next year is stored as week 54
			// of this year. Its lookup key has to match that.
			if (week == 1 && ABSUtil.getMonthNumber(date) == 12)
				week = 54;
			int dYear = ABSUtil.getYearNumberOfWeek(date);
			// A date in early January that still belongs to the last week of the year before is
			// stored as week 0.
			if (dYear == (year - 1))
				week = 0;
			// The week number is folded the same way as in calculateVisitScheme, so every date
			// from the grid year maps to a key from 0 to 54. The day index is absDay - 1, so
			// absDay must be 1 to 7.
			int dayNature = ((Integer) ((ArrayList) hm.get(week))
					.get(absDay - 1)).intValue();
			// The cell values map onto STATUS_COLOR indexes offset by one. For example, 1 gives
			// the DELIVERY color, 2 gives NONBUSINESS_AND_DELIVERY and 5 gives
			// NO_ACTIVE_OR_FUTURE_STOP. A cell of 0, or any value outside 1 to 5, stays white.
			switch (dayNature){
				case 0:
					return Color.white;
				case 1:
					return STATUS_COLOR[DELIVERY];
				case 2:
					return STATUS_COLOR[NONBUSINESS_AND_DELIVERY];
				case 3:
					return STATUS_COLOR[NONDELIVERY_AND_NONBUSINESS];
				case 4:
					return STATUS_COLOR[MOVED_IN];
				case 5:
					return STATUS_COLOR[NO_ACTIVE_OR_FUTURE_STOP];				
			}
		}
		return Color.white;

	}

	/**
	 * Gets the hashMapForVisitScheme attribute of the JABSDateFieldDelivery
	 * object
	 * 
	 * @return The hashMapForVisitScheme value
	 */
	public HashMap getHashMapForVisitScheme(int year){
		if( debug == 1){
			System.out.println("getHashMapForVisitScheme for year "+year);
		}

		// Each year is computed at most once per cache reset. A failed or null computation is
		// cached as an empty map, which renders as white.
		HashMap h = (HashMap) customerAndDepartmentVisitScheme.get(year);
		// The customer is loaded lazily and only once per customerChanged. An ID of 0 or less
		// leaves it null, giving empty grids.
		if( actualCustomer == null )
			actualCustomer = customerID > 0 ? getCustomerInfo() : null;

		if (h == null){
			h = calculateVisitScheme(year, actualCustomer, customerID, departmentID, 
					distributionPointID, route, deliveryDay, checkStops, departmentNbDays, 
					isOnlyDepartmentDays(), garmentVisitDaysOnly, 
					checkStopsWithoutDP, typeOfMerchandise, processingBusinessUnitID);
		}

		if (h == null)
			h = new HashMap();
		customerAndDepartmentVisitScheme.put(year, h);
		return h;
	}

	/**
	 *  Gets the departmentsNonBusinessDaysPerYear attribute of the JABSDateFieldDelivery object
	 * 
	 * @param departmentID
	 *            The department
	 * @param customerID
	 *            The customer
	 * @param year
	 *            The year
	 * @param departmentNbDays
	 *            The cache of non-business days per year
	 * @return The departmentsNonBusinessDaysPerYear value
	 */
	private static ArrayList getDepartmentsNonBusinessDaysPerYear(long departmentID, long customerID, int year, HashMap departmentNbDays){
		ArrayList days = (ArrayList) departmentNbDays.get(year);
		if (days == null && customerID > 0L && departmentID > 0L && year > 0){
			try
			{
				days = (ArrayList) ProxyAppServer.getInstance().getCustomerMgr().getAllDepartmentNonBusinessDays(customerID, departmentID, year);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				days = null;
			}
		}
		// An empty list is cached on failure or invalid IDs, so the server is not asked again for
		// that year.
		if( days == null )
			days = new  ArrayList(); // prevent from future calls.
		departmentNbDays.put(year, days);
		return days;
	}

	/**
	 * Gets the customer information based on the customerID.
	 * 
	 * @return The customerInfo value
	 */
	protected Customer getCustomerInfo(){
		if( customerID <= 0 )
			return null;
		if( debug == 1){
			System.out.println("Load Customer Info "+customerID);
		}
		Customer c = new Customer(customerID);
		try{
			c = ProxyAppServer.getInstance().getCustomerMgr().getCustomerAndDeliverySchemes(customerID);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
		return c;
	}

	/**
	 * Calculates the delivery and visit days for a given year.
	 * 
	 * @param year
	 *            The year to calculate for.
	 * @param customer
	 *            The customer. If null is provided, null will be returned.
	 * @param customerID
	 *            The customerID. Used for department non business days.
	 * @param departmentID
	 *            The departmentID.
	 * @param distributionPointID
	 *            The distributionPointID.
	 * @param route
	 *            The route the customer's deliveries belong to. Pass null if this is unknown.
	 * @param deliveryDay
	 *            The day customers are delivered at. Pass -1 if any delivery day will do.
	 * @param checkStops
	 *            If true, only days with stops will be passed.
	 * @param departmentNbDays
	 *            A map with the years and their department non-business days.
	 * @return A map with the days colored for every week of the year.
	 */
	public static HashMap<Integer, ArrayList<Integer>> calculateVisitScheme(int year, Customer customer, long customerID, 
			long departmentID, long distributionPointID, Route route, int deliveryDay, 
			boolean checkStops, HashMap departmentNbDays, boolean onlyDepartmentDays, boolean garmentVisitDaysOnly){
		
			return calculateVisitScheme(year, customer, customerID, departmentID, distributionPointID, route, 
					deliveryDay, checkStops, departmentNbDays, onlyDepartmentDays, garmentVisitDaysOnly, false, -1, 0);
	}	
	
	/**
	 * Calculates the delivery and visit days for a given year.
	 * 
	 * @param year
	 *            The year to calculate for.
	 * @param customer
	 *            The customer. If null is provided, null will be returned.
	 * @param customerID
	 *            The customerID. Used for department non business days.
	 * @param departmentID
	 *            The departmentID.
	 * @param distributionPointID
	 *            The distributionPointID.
	 * @param route
	 *            The route the customer's deliveries belong to. Pass null if this is unknown.
	 * @param deliveryDay
	 *            The day customers are delivered at. Pass -1 if any delivery day will do.
	 * @param checkStops
	 *            If true, only days with stops will be passed.
	 * @param departmentNbDays
	 *            A map with the years and their department non-business days.
	 * @return A map with the days colored for every week of the year.
	 */
	public static HashMap<Integer, ArrayList<Integer>> calculateVisitScheme(int year, Customer customer, long customerID, 
			long departmentID, long distributionPointID, Route route, int deliveryDay, 
			boolean checkStops, HashMap departmentNbDays, boolean onlyDepartmentDays, boolean garmentVisitDaysOnly, 
			boolean checkStopsWithoutDeliveryPoint, int typeOfMerchandise, long processingBusinessUnitID){
		if (customer == null)
			return null;

		HashMap<Integer, ArrayList<Integer>> hm = new HashMap<Integer, ArrayList<Integer>>(); // key is week, value is arraylist of days.
		// Weeks 0 to 54 are always pre-filled with seven zeros, so later lookups by week and by
		// day index (0 = first day) never find a missing entry.
		for (int j = 0; j <= 54; ++j){ // We cover [0,54] to include the 0/54 issue. A delivery at week 54 can be scheduled 
			// at week 1 of the next year, if that's its starting week.
			ArrayList<Integer> days = new ArrayList<Integer>();	
			for (int i = 1; i <= 7; ++i)
				days.add(0); // default
			hm.put(j, days);
		}
		
		// Paint the non-business days for the customer. Mark non business days with a special number (MOVED_IN)
		try{
			ArrayList<NonBusinessDay> nbdates = null;
			if( departmentID > 0 ){
				nbdates = getDepartmentsNonBusinessDaysPerYear(departmentID, customerID, year, departmentNbDays); 
			}else{
				nbdates = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerNonBusinessDays(customerID, year);
			}
			
			if (nbdates != null){
				
				for (Iterator<NonBusinessDay> it = nbdates.iterator(); it.hasNext();){
					
					NonBusinessDay nbd = (NonBusinessDay)it.next();
					if( nbd.getCloseStatus() == 3 ) // Days with close status 3 are not marked
						continue;					
					Date date = nbd.getNonBusinessDay();
					int day = ABSUtil.getABSDayOfWeek(date);
					int week = ABSUtil.getWeekNumber(date);
					if (week == 1 && ABSUtil.getMonthNumber(date) == 12)
						week = 54;
					// A week that belongs to the previous year is stored as week 0.
					int dYear = ABSUtil.getYearNumberOfWeek(date);
					if (dYear == (year - 1))
						week = 0;
					// The non-business day is written as MOVED_IN (3). When a delivery later lands
					// on the same cell, it is rewritten to 2, which renders as the
					// non-business-but-delivery color.
					ArrayList<Integer> days = hm.get(week);
					// The remove followed by add at the same index replaces one value and keeps
					// each week list at exactly seven entries.
					days.remove(day-1);
					days.add(day-1, MOVED_IN);
					hm.put(week, days);
				}
			}
		}catch (Exception e){
			ExceptionHandler.handle(e);
		}

		// paint the delivery days.
		/* We clone the collection in case we need to eliminate unwanted delivery schemes */
		ArrayList cdsList = (ArrayList) customer.getAllDeliverySchemes().clone();		   
		
		// Check for the active and inactive delivery schemes					
		for( int j = 0; j < cdsList.size() && (cdsList.get(j) instanceof CustomerDeliveryScheme); j++) {
			CustomerDeliveryScheme cds = (CustomerDeliveryScheme)cdsList.get(j);				
			
			if(!cds.isActive() || ( deliveryDay != -1 && cds.getDay().getDayNumber() != deliveryDay )|| ( route != null && route.getDeliveryScheme().getID() != cds.getID()) ){
				// Removing an element shifts the later ones down, so j is decremented to re-test
				// the element that moved into this slot.
				cdsList.remove(cds);
				// Decrease the index
				j--;
			}
		}
		// The BusinessLogic for delivery schemes also holds for visit schemes.
		long deliveryPointID = -1;
		if( distributionPointID > 0 ){						
			try {
				deliveryPointID = ProxyAppServer.getInstance().getCustomerMgr().getDeliveryPointForDistribPoint(distributionPointID).getID();
			} catch (Exception e) {				
				ExceptionHandler.handle(e);				
			}
		}
		// transformCollection only merges schemes with equal IDs that are next to each other. A
		// list with the same ID scattered through it yields several per-week entries.
		ArrayList<CustomerDeliverySchemePerWeek> deliverySchemes = transformCollection(cdsList);
		if (deliverySchemes != null && !deliverySchemes.isEmpty()){
			CustomerDeliverySchemePerWeek cdsw = null;
			DeliveryScheme ds = null;
			ArrayList<Integer> deliveryweeks = null;
			ArrayList<Day> depDays = null;
			if (onlyDepartmentDays && departmentID > 0){
				try{
					depDays = ProxyAppServer.getInstance()
							.getCustomerMgr().loadDepartmentDeliveryDays(departmentID, typeOfMerchandise);
				}catch (Exception e){
					ExceptionHandler.handle(e);					
				}
			}
			for (Iterator<CustomerDeliverySchemePerWeek> it = deliverySchemes.iterator(); it.hasNext();){
				
				cdsw = (CustomerDeliverySchemePerWeek) it.next();
				ds = (DeliveryScheme) cdsw; 
				deliveryweeks = null;
				try{
					deliveryweeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(ProxyAppServer.getInstance(), year, ds.getFrequency(), ds.getOffsetWeek());
					// If the first delivery week minus the frequency is 0 and the week of 1/1 is in the
					// 12th or 1st month, week 0 is added to the list
					int size = deliveryweeks.size();
					// When the first delivery week minus the frequency is 0, a delivery also falls
					// in the last week of the previous year, so week 0 is added. For example, with
					// frequency 2 and a first week of 2, week 0 is added.
					if( deliveryweeks.get(0).intValue() - ds.getFrequency() == 0 && (ABSUtil.getMonthNumberOfWeek(ABSUtil.getDateFromYearMonthDay(year, 0, 1)) == 12 || ABSUtil.getMonthNumberOfWeek(ABSUtil.getDateFromYearMonthDay(year, 0, 1)) == 1) ){
						deliveryweeks.add(0);
					}
					
					// When the last delivery week plus the frequency equals weeks-in-year + 1, the
					// next delivery falls in week 1 of the next year. Week 54 is added for that
					// case. For example, with 52 weeks, frequency 2 and a last week of 51, the sum
					// is 53, so 54 is added.
					if(  deliveryweeks.get(size - 1).intValue() + ds.getFrequency() == (ABSUtil.getWeeksInYear( year ) + 1) && (ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year + 1, 1, 1)) == 12 || ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year + 1, 1, 1)) == 1) ){
						// If the 0/54 week issue occurs, we add 54 to the list, so we know when we might have ties to next year.
						deliveryweeks.add(54);
					}
					
				}catch (Exception e){					
					// If the week lookup fails after the list has been loaded, deliveryweeks may
					// still be non-null, and the scheme is then painted with the weeks read so
					// far.
					e.printStackTrace();
				}

				if (deliveryweeks == null || cdsw.getAllDays() == null)
					continue;
				ArrayList<Day> deliveryDays = cdsw.getAllDays();
				for (Iterator<Day> it2 = deliveryDays.iterator(); it2.hasNext();){
					Day cdswDay = (Day) it2.next();
					// We check if the scheme is based on the department delivery days
					boolean dayFound = false;
					if (onlyDepartmentDays && depDays != null && !depDays.isEmpty()){						
						Iterator itDepDays = depDays.iterator();
						Day depDay = null;
						for( ; !dayFound && itDepDays.hasNext() ;){
							
							depDay = (Day)itDepDays.next();
							dayFound = depDay.getID() == cdswDay.getID() ? true : false;
						}
					}

					if( onlyDepartmentDays && !dayFound)
						continue;

					// GarmentDeliveryDays
					// We check if the scheme is based on the garment delivery
					// days
					dayFound = false;


					if (garmentVisitDaysOnly && customer.getGarmentDeliveryDays() != null){						
						Iterator itGarmDays = customer.getGarmentDeliveryDays().iterator();
						DeliveryDay garmDay = null;					
						for( ; !dayFound && itGarmDays.hasNext() ;){
							
							garmDay =  (DeliveryDay)itGarmDays.next(); 
							dayFound = garmDay.getID() == cdswDay.getID() ? true : false;
						}
					}

					if( garmentVisitDaysOnly && !dayFound )
						continue;

					for (Iterator<Integer> it3 = deliveryweeks.iterator(); it3.hasNext();){

						int week = it3.next().intValue();

						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(cdswDay.getDayNumber()));
						// Week 54 is resolved to week 1 of the next year and week 0 to the last
						// week of the previous year, matching how the grid keys were assigned.
						if (week == 54){
							cal.set(Calendar.WEEK_OF_YEAR, 1);
							cal.set(Calendar.YEAR, year + 1);
						}else if( week == 0){
							// We must factor the 0/54 bug here: we need to decrement the year,
							// and return the last week of the year before.
							cal.set(Calendar.WEEK_OF_YEAR, ABSUtil.getWeeksInYear(year - 1));
							cal.set(Calendar.YEAR, year - 1);
						}else{
							cal.set(Calendar.WEEK_OF_YEAR, week);
							cal.set(Calendar.YEAR, year);
						}
						// The Calendar keeps the current time of day, so the comparisons below
						// rely on compareSQLDates comparing whole days.
						Date date = new Date(cal.getTime().getTime());
						// Check to see if the scheme hasn't expired.
						if (ABSUtil.compareSQLDates(customer.getDateActive(), date) <= 0 && ABSUtil.compareSQLDates(customer.getDateInactive(), date) >= 0){
							// A non-business day that is also a delivery day.
							if( hm.get(week) != null && (hm.get(week)).get(cdswDay.getDayNumber() - 1).intValue() == MOVED_IN ){
								ArrayList<Integer> days = hm.get(week);
								days.remove(cdswDay.getDayNumber() - 1);
								days.add(cdswDay.getDayNumber() - 1, NONDELIVERY_AND_NONBUSINESS);
								hm.put(week, days);
								continue;
							}
							// Only days not marked yet become delivery days.
							if( hm.get(week) == null || (hm.get(week)).get(cdswDay.getDayNumber() - 1).intValue() != DELIVERY )
								continue;

							ArrayList<Integer> days = hm.get(week);
							ArrayList<RouteStop> dayRouteStops = cdswDay.getRouteStops();
							// Without checkStops, every scheduled day counts as having a valid
							// point and an active stop, so it is painted 1.
							boolean hasValidDeliveryPoint = checkStops ? false : true;
							boolean activeRouteStop = checkStops ? false : true;
							// There are delivery schemes without stops
							// In this case they pass from the checking procedure
							if( dayRouteStops != null && checkStops ){
								Iterator<RouteStop> it1 = dayRouteStops.iterator();
								for( ; it1.hasNext(); ){
									RouteStop rs = (RouteStop)it1.next();
									if( rs.getDeliveryPoint() != null ){
										// A deliveryPointID of -1 (no distribution point, or a
										// failed lookup) accepts stops at any delivery point.
										if( rs.getDeliveryPoint().getID() == deliveryPointID || deliveryPointID == -1 ){
											hasValidDeliveryPoint = true;
											if( ABSUtil.compareSQLDates(rs.getActiveDate(), date) <= 0 && ABSUtil.compareSQLDates(rs.getInactiveDate(), date) >= 0 ){
												activeRouteStop = true;											
												break;
											}
										}	
									} else {
										hasValidDeliveryPoint = true;
										if( ABSUtil.compareSQLDates(rs.getActiveDate(), date) <= 0 && ABSUtil.compareSQLDates(rs.getInactiveDate(), date) >= 0 ){
											activeRouteStop = true;											
											break;
										}
									}
								}
							}							
							// If no stop matches the delivery point, the cell stays 0. If a stop
							// matches but none is active on the date, the cell becomes 5.
							if( hasValidDeliveryPoint ){
								// It is the first time we have a delivery on this day.
								days.remove(cdswDay.getDayNumber() - 1);
								if( activeRouteStop ){
									days.add(cdswDay.getDayNumber() - 1, 1);
								}else{
									// No stop in effect
									days.add(cdswDay.getDayNumber() - 1, 5);
								}
								hm.put(week, days);
							}
						}
					}
				}

			}
		}

		// This second pass rebuilds a separate grid from actual stops for the year and then merges
		// it into hm.
		if( checkStops || checkStopsWithoutDeliveryPoint ){
			HashMap<Integer, ArrayList<Integer>> weeksFromStops = new HashMap<Integer, ArrayList<Integer>>();
			for (int j = 0; j <= 54; ++j){
				ArrayList<Integer> days = new ArrayList<Integer>();
				for (int i = 1; i <= 7; ++i)
					days.add(0);
				weeksFromStops.put(j, days);
			}
			try{
				// We take also all the inserted/modified stops for the current (checking) year
				ArrayList<Stop> stops;
				if( !checkStopsWithoutDeliveryPoint )
					stops = ProxyAppServer.getInstance().getContractMgr().getStatusFromStopsForDateField(distributionPointID, customer.getID(), year, processingBusinessUnitID); 
				else
					stops = ProxyAppServer.getInstance().getContractMgr().getStatusFromStopsForDateField(distributionPointID, customer.getID(), year, checkStopsWithoutDeliveryPoint, processingBusinessUnitID);
				Stop stop = null;
				Iterator<Stop> it = stops.iterator();	
				// We need this for showing only one stop per day (normal)
				ArrayList<Boolean> changedColors = new ArrayList<Boolean>(7);
				for( int i = 0; i < 7; i++){
					changedColors.add(false);
				}
				int prevWeek = -1;
				
				// We need this for cases there two or more stops of this day
				Set<String> drivingDateForNormalStopSet = new HashSet<String>();
				while( it.hasNext() ){
					stop = (Stop)it.next();
					int stopStatus = stop.getStatus();
					
					Date drivingDate = stop.getRouteControl().getDrivingDate();					
					Date originalDate = stop.getRouteControl().getOriginalDrivingDate();
					boolean notRegularStop = stop.getRouteStop() == null ? true : false;
					// Driving date
					int day = ABSUtil.getABSDayOfWeek(drivingDate);
					int week = ABSUtil.getWeekNumber(drivingDate);
					// Here week 52 or 53 in January also folds to 0, matching the year-of-week
					// test used when painting.
					if (week == 1 && ABSUtil.getMonthNumber(drivingDate) == 12)
						week = 54;
					if (week >= 52 && ABSUtil.getMonthNumber(drivingDate) == 1)
						week = 0;
					
					if(week != prevWeek){
						for(int i = 0; i < 7; i++){
							changedColors.set(i, false);
						}
						prevWeek = week;
					}
					// Original driving date					
					int day1 = ABSUtil.getABSDayOfWeek(originalDate);
					int week1 = ABSUtil.getWeekNumber(originalDate);
					if (week1 == 1 && ABSUtil.getMonthNumber(originalDate) == 12)
						week1 = 54;
					if (week1 >= 52 && ABSUtil.getMonthNumber(originalDate) == 1)
						week1 = 0;					
					
					// Statuses 1 and 2 fall to the last branch and mark the day 1. Other statuses
					// of regular stops are handled as moved or normal stops.
					if( stopStatus != 2 && stopStatus != 1 ){
						if (stopStatus != 3 && !notRegularStop){
							// For a moved stop, the original date is marked 1 unless already set,
							// and the driving date is forced to 2.
							if (drivingDate.compareTo(originalDate) != 0){
								// The stop was moved: the original day is freed and the driving day is marked
								ArrayList<Integer> days  = weeksFromStops.get(week1);							
								if( !changedColors.get(day1-1) ){
									days.remove(day1-1);
									days.add(day1-1, 1);	
								}
								weeksFromStops.put(week1, days);
								days  = weeksFromStops.get(week);
								days.remove(day-1);
								days.add(day-1, 2);
								changedColors.set(day-1, true);
								weeksFromStops.put(week, days);
							} else if (checkStopsWithoutDeliveryPoint && stopStatus == 0){
								ArrayList<Integer> days  = weeksFromStops.get(week);
								if( !changedColors.get(day-1) ){
									days.remove(day-1);
									days.add(day-1, 2);
								}
								weeksFromStops.put(week, days);
							}
						} else if ( drivingDateForNormalStopSet.isEmpty() || (!drivingDateForNormalStopSet.isEmpty() && !drivingDateForNormalStopSet.contains(ABSUtil.getYYMMDD(drivingDate)) ) ){
							// There are cases where more than one stop exists
							ArrayList<Integer> days  = weeksFromStops.get(week);
							days.remove(day-1);
							days.add(day-1, 2);
							changedColors.set(day-1, true);
							weeksFromStops.put(week, days);
						}
					} else if ( drivingDateForNormalStopSet.isEmpty() || (!drivingDateForNormalStopSet.isEmpty() && !drivingDateForNormalStopSet.contains(ABSUtil.getYYMMDD(drivingDate)) )  ){
						// We don't have a stop for this specific week and day combination
						// We calculate the rescheduled dates
						ArrayList<Integer> days  = weeksFromStops.get(week);						
						if( !changedColors.get(day-1) ){
							days.remove(day-1);
							days.add(day-1, NONBUSINESS_AND_DELIVERY);
						}
						weeksFromStops.put(week, days);																		
					} 
					
					// We insert only the delivery dates that are marked as normal driving dates
					if( stopStatus == 0 )
						drivingDateForNormalStopSet.add(ABSUtil.getYYMMDD(drivingDate));										
				}

				// Both grids hold keys 0 to 54 with seven entries each, so these gets cannot
				// return null.
				for (int j = 0; j <= 54; ++j){
					ArrayList<Integer> days = (ArrayList<Integer>) hm.get(j);
					ArrayList<Integer> daysFromStops = weeksFromStops.get(j);
					for (int i = 0; i < 7; ++i){
						// In the merged grid, a 1 from stops over a 1 from the schedule resets the
						// cell to 0. Any 2 from stops turns the cell into 4, the moved-in color.
						if ((daysFromStops.get(i)).intValue() == NONBUSINESS_AND_DELIVERY && (days.get(i)).intValue() == NONBUSINESS_AND_DELIVERY){
							days.remove(i);
							days.add(i, DELIVERY);
							hm.put(j, days);
						}						
						if ((daysFromStops.get(i)).intValue() == NONDELIVERY_AND_NONBUSINESS){
							days.remove(i);
							days.add(i, NO_ACTIVE_OR_FUTURE_STOP);
							hm.put(j, days);
						}
					}
				}
			}catch (Exception e){
				ExceptionHandler.handle(e);
			}
		}

		return hm;
	}

	/**
	 * Groups consecutive customer delivery schemes with the same ID into one scheme per week.
	 * If the collection holds other elements, it is returned unchanged.
	 * 
	 * @param data
	 *            The customer delivery schemes
	 * @return The grouped schemes
	 */
	private static ArrayList transformCollection(ArrayList data) {
		if ( data == null)
			return null;

		ArrayList newData = new ArrayList();
		Iterator it = data.iterator();
		CustomerDeliverySchemePerWeek cdsw = null;
		long prev_id = -1;

		while (it.hasNext()) {
			try{
				CustomerDeliveryScheme cds = (CustomerDeliveryScheme) it.next();				
				
				if ( prev_id != cds.getID() ) {
					if (cdsw != null){
						newData.add(cdsw);
					}

					prev_id = cds.getID();
					cdsw = new CustomerDeliverySchemePerWeek();
					cdsw.setID(cds.getID());
					cdsw.setCode(cds.getCode());
					cdsw.setAllDescriptions(cds.getAllDescriptions());
					cdsw.setFrequency(cds.getFrequency());
					cdsw.setOffsetWeek(cds.getOffsetWeek());
				}				
				// Every consecutive row with the same ID adds its day and routes to the same
				// per-week scheme.
				cdsw.addDay(cds.getDay());
				cdsw.addRoutes(cds.getAllRoutes());
			}catch(ClassCastException e){
				return data;
			}
		}

		if (cdsw != null){
			newData.add(cdsw);
		}

		return newData;
	}	

	/**
	 * Checks if the selected date is a delivery and visit day.
	 * 
	 * @return true if it is a delivery and visit day
	 */
	public boolean isDeliveryAndVisitDay(){
		return isDeliveryAndVisitDay(null);
	}

	/**
	 * Checks if a date is a delivery and visit day.
	 * 
	 * @param aDate
	 *            The date to check; if null, the selected date is checked
	 * @return true if it is a delivery and visit day
	 */
	public boolean isDeliveryAndVisitDay(Date aDate){
		// This method can be called with or without a date. If no date is
		// provided, then the
		// current date (most likely the selected date) is checked.
		Date checkOnDate = aDate == null ? getSQLDate(): aDate;
		Color checkOnColor = getColorBasedOnBusinessDays(checkOnDate);
		if ( checkStops ) {
			// With checkStops, only the delivery color counts. Without it, the no-active-stop
			// color is accepted as well.
			return checkOnColor != null && checkOnColor.equals(STATUS_COLOR[0]);
		}	
		else {
			return checkOnColor != null && ( checkOnColor.equals(STATUS_COLOR[NO_ACTIVE_OR_FUTURE_STOP]) || checkOnColor.equals(STATUS_COLOR[0]) );
		}
	}

	/**
	 * Checks if a date is a day with a move in.
	 * 
	 * @return true if it is a day with a move in
	 */
	public boolean isDayWithMoveIn(Date aDate){
		// This method can be called with or without a date. If no date is
		// provided, then the
		// current date (most likely the selected date) is checked.
		Date checkOnDate = aDate == null ? getSQLDate(): aDate;
		Color checkOnColor = getColorBasedOnBusinessDays(checkOnDate);

		if ( checkStops ) {
			return checkOnColor != null && checkOnColor.equals(STATUS_COLOR[MOVED_IN]);
		}	
		else {
			// Only the moved-in color counts here as well.
			return checkOnColor != null && checkOnColor.equals(STATUS_COLOR[MOVED_IN]);
		}
	}

	/**
	 * Gets the previousDeliveryAndVisitDate attribute of the JABSDateFieldDelivery object
	 * 
	 * @param aDate
	 *            The reference date
	 * @return The previousDeliveryAndVisitDate value
	 */
	public Date getPreviousDeliveryAndVisitDate(Date aDate){
		// If the provided value is null, return null as well.
		if (aDate == null || this.customerID<=0 || this.departmentID <= 0 || this.distributionPointID <= 0)
			return null;

		Date yesterday = ABSUtil.getDatePlusDays(aDate, -1);
		// The search goes back at most about three years. If nothing is found, it falls back to
		// the day before aDate.
		Date minDate = ABSUtil.getDatePlusDays(aDate, -3 * 365);
		while (!isDeliveryAndVisitDay(yesterday) && ABSUtil.compareSQLDates(yesterday, minDate) > 0)
			yesterday = ABSUtil.getDatePlusDays(yesterday, -1);
		if (ABSUtil.compareSQLDates(yesterday, minDate) <= 0)
			return ABSUtil.getDatePlusDays(aDate, -1);
		return yesterday;
	}
	
	/**
	 * Get the previous DeliveryOrMovedIn date given an aDate
	 * 
	 * @param aDate
	 * 			The reference date
	 * 
	 * @return
	 * 			The previous DelivereAndVisit date
	 */
	public Date getPreviousDeliveryOrMovedInDate(Date aDate) {
		// If the provided value is null, return null as well.
		if (aDate == null || this.customerID<=0 || this.departmentID <= 0 || !( this.checkStopsWithoutDP || this.distributionPointID > 0) )
			return null;
		
		Date prevDate = ABSUtil.getDatePlusDays(aDate, -1);
		// The search stops after about 100 days
		int noDaysMin = 0;
		// The search goes back at most about 102 days and returns the last date tried even if that
		// date does not match.
		while( !(isDeliveryAndVisitDay(prevDate) || isDayWithMoveIn(prevDate)) && noDaysMin++ <= 100 ) {
			prevDate = ABSUtil.getDatePlusDays(prevDate, -1);
		}
		
		return prevDate;
	}
	

	/**
	 * Get the next DeliveryOrMovedIn date given a specific date
	 * @param aDate
	 * 			The reference date
	 * @return
	 * 			The next DelivereAndVisit date 
	 */
	public Date getNextDeliveryOrMovedInDate(Date aDate) {
		// If the provided value is null, return null as well.
		if (aDate == null || this.customerID<=0 || this.departmentID <= 0 || !(this.checkStopsWithoutDP || this.distributionPointID > 0) )
			return null;

		Date nextDay = ABSUtil.getDatePlusDays(aDate, 1);
		Date maxDate = ABSUtil.getABSMaxDate();
		
		if( this.yearsInFutureRenderCalendar < 99){
			maxDate = ABSUtil.getDatePlusYears(nextDay, this.yearsInFutureRenderCalendar);
		}
		// The search is bounded by the maximum date, or by yearsInFutureRenderCalendar years when
		// that is below 99. Reaching the bound returns the bound itself.
		while (!(isDeliveryAndVisitDay(nextDay) ||  isDayWithMoveIn(nextDay) ) && ABSUtil.compareSQLDates(nextDay, maxDate) < 0)
			nextDay = ABSUtil.getDatePlusDays(nextDay, 1);
		if (ABSUtil.compareSQLDates(nextDay, maxDate) >= 0)
			return maxDate;
		return nextDay;
	}

	/**
	 * Gets the firstDeliveryAndVisitDay attribute of the JABSDateFieldDelivery object
	 * 
	 * @return The firstDeliveryAndVisitDay value
	 */
	public Date getFirstDeliveryAndVisitOrMovedInDate(){
		if( this.firstDeliveryAndVisitOrMovedInDate != null )
			return this.firstDeliveryAndVisitOrMovedInDate; 
		
		if (this.customerID<=0 || this.departmentID <= 0 || !(this.checkStopsWithoutDP || this.distributionPointID > 0) )
			return null;

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));	
		// HOUR is the 12-hour field, so an afternoon time keeps 12 hours. The loop below relies on
		// day-level comparisons.
		cal.set(Calendar.HOUR, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date today = new Date(cal.getTime().getTime());
		Date maxDate = ABSUtil.getABSMaxDate();
		if( this.yearsInFutureRenderCalendar < 99){
			maxDate = ABSUtil.getDatePlusYears(today, this.yearsInFutureRenderCalendar);
		}
		while (!( isDeliveryAndVisitDay(today) || isDayWithMoveIn(today) ) && ABSUtil.compareSQLDates(today, maxDate) < 0){
			today = ABSUtil.getDatePlusDays(today, 1);
		}
		// The result is cached until the customer, the department, the distribution point,
		// the delivery day or setFirstDeliveryAndVisitOrMovedInDate clears it.
		this.firstDeliveryAndVisitOrMovedInDate = today;
		return today;
	}

	/**
	 * Sets the checkStops attribute of the JABSDateFieldDelivery object
	 * 
	 * @param checkStops
	 *            The new checkStops value
	 */
	public void setCheckStops(boolean checkStops){
		this.checkStops = checkStops;
	}

	/**
	 * @param garmentVisitDaysOnly
	 *            The garmentVisitDaysOnly to set.
	 */
	public void setGarmentVisitDaysOnly(boolean garmentVisitDaysOnly){
		this.garmentVisitDaysOnly = garmentVisitDaysOnly;
	}

	/**
	 * Sets the deliveryDay attribute of the JABSDateFieldDelivery object
	 * 
	 * @param deliveryDay
	 *            The new deliveryDay value
	 */
	public void setDeliveryDay(int deliveryDay){
		this.deliveryDay = deliveryDay;
		if (prevDeliveryDay != deliveryDay)
			routeDayChanged();
		prevDeliveryDay = deliveryDay;
		// Clear the cached first date so that it is calculated again.
		firstDeliveryAndVisitOrMovedInDate = null;
	}

	/**
	 * Gets the deliveryDay attribute of the JABSDateFieldDelivery object
	 * 
	 * @return The deliveryDay value
	 */
	public int getDeliveryDay(){
		return deliveryDay;
	}
	
	/**
	 *  Sets the checkStopsWithoutDeliveryPoint attribute of the 
	 *  JABSDateFieldDelivery object.
	 * 
	 * @param checkStopsWithoutDeliveryPoint
	 *            The new checkStopsWithoutDeliveryPoint value
	 */
	public void setCheckStopsWithoutDistributionPoint(boolean checkStopsWithoutDeliveryPoint){
		this.checkStopsWithoutDP = checkStopsWithoutDeliveryPoint;
	}

	private void routeDayChanged() {
		initializeDeliveryCalendarCache();
	}


	/**
	 * Gets the route attribute of the JABSDateFieldDelivery object
	 * 
	 * @return The route value
	 */
	public Route getRoute() {
		return this.route;
	}

	/**
	 * Sets the route attribute of the JABSDateFieldDelivery object
	 * 
	 * @param route
	 *            The new route value
	 */
	public void setRoute(Route route) {
		// The route, check flags, department-only flag and merchandise type do not clear the grid
		// cache. Years already computed keep their old colors until a reset.
		this.route = route;
	}

	/**
	 * Sets the isOnlyDepartmentDays attribute of the JABSDateFieldDelivery object
	 * 
	 * @param onlyDepartmentDays
	 *            The new isOnlyDepartmentDays value
	 */
	public void setOnlyDepartmentDays(boolean onlyDepartmentDays){
		this.onlyDepartmentDays = onlyDepartmentDays;
	}

	/**
	 * Gets the onlyDepartmentDays attribute of the JABSDateFieldDelivery object
	 * 
	 * @return The isOnlyDepartmentDays value
	 */
	public boolean isOnlyDepartmentDays(){
		return this.onlyDepartmentDays;
	}

	/**
	 * Clears the cached visit schemes.
	 */
	public void initializeDeliveryCalendarCache(){
		customerAndDepartmentVisitScheme.clear();
		customerAndDepartmentVisitScheme = new HashMap<Integer, HashMap<Integer, ArrayList<Integer>>>();
	}

	/**
	 * @param yearsInFutureRenderCalendar The yearsInFutureRenderCalendar to set.
	 */
	public void setYearsInFutureRenderCalendar(int yearsInFutureRenderCalendar){
		this.yearsInFutureRenderCalendar = yearsInFutureRenderCalendar;
	}

	/**
	 * @return Returns the typeOfMerchandise.
	 */
	public int getTypeOfMerchandise(){
		return typeOfMerchandise;
	}

	/**
	 * @param typeOfMerchandise The typeOfMerchandise to set.
	 */
	public void setTypeOfMerchandise(int typeOfMerchandise){
		this.typeOfMerchandise = typeOfMerchandise;
	}	
	
	/**
	 *  Sets the cached first delivery and visit or moved in date; null makes it be recalculated.
	 * @param date value
	 */
	public void setFirstDeliveryAndVisitOrMovedInDate(Date date){
		firstDeliveryAndVisitOrMovedInDate = date;
	}

	/**
	 * 
	 * @param processingBusinessUnitID
	 */
	public void setProcessingBusinessUnitID(long processingBusinessUnitID) {
		this.processingBusinessUnitID = processingBusinessUnitID;
	}

}
