/*
 * A dialog that shows, for one customer and one year, which weekdays are delivery days,
 * non-business days or both, as a per-week grid on one tab and a coloured year calendar on
 * another. init builds the frame, year spinner, title and tabs, and initCentralPanel adds the
 * customer field and a colour legend. A call to setCustomer or a year change sets the shared
 * customer and year fields and then runs calculateVisitScheme. That method fills a map from week
 * number to seven status codes, first from non-business days and then from the customer's delivery
 * schemes, and finally pushes each code to both views.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSYearDialog;
import obvatia.swing.JYear;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Weeks 0 and 54 stand for the last week of the previous year and the first week of the next year,
 * so days that cross a year boundary can still be marked.
 */
public class CustomerShowInCalendarForm extends JABSYearDialog {

	transient ABSResourceBundle res;
	/**
	 * These values match the positions in STATUS_COLOR and statusText: 0 is delivery, 1 is
	 * non-business but delivering, and 2 is non-delivery and non-business.
	 */
	private static final int DELIVERY = 0;
	private static final int NONDELIVERY_AND_NONBUSINESS = 2;
	private static final int NONBUSINESS_AND_DELIVERY = 1;
	
	
	/**
	 * Green, red and grey, used for map statuses 1, 2 and 3 respectively in the calendar and in
	 * the legend.
	 */
	private static final Color[] STATUS_COLOR = { new Color(0, 195, 0), new Color(195, 0, 0), new Color(100, 100, 100) };
	private String[] statusText;
	
	JLabel lblCustomer;
	JABSRedisplayField txtCustomer;
	ABSDeliveryScheme jWeek;
	
	/**
	 * Stays null until setCustomer is called, and calculateVisitScheme returns early while it is
	 * null.
	 */
	Customer customer;
	int year;
	
	/**
	 * res is read right after super(0), so the bundle must already have been assigned by init() at
	 * this point.
	 */
	public CustomerShowInCalendarForm() {
		super(0);
		setTitleLabel(res.getString("titleCustomer_Visit_Scheme"));
		setTitle(res.getString("titleCustomer_Visit_Scheme"));
		setAccessLevel(1);
	}

	protected void init() {
		res = ABSResourceBundle.getBundle("Customer_Res");
		
		lblYear = new JLabel();
		lblYear.setText(res.getString("lblYear_Text"));
		spYear = new JABSSpinField();
		// The spinner allows 1950 to 2099 and starts at the current year; the dialog listens for
		// its property changes.
		spYear.setMinMaxValues(1950, 2099);
		spYear.setIntValue(Calendar.getInstance().get(Calendar.YEAR));
		spYear.addPropertyChangeListener(this);

		titleLabel = new JABSFaddingLabel();
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));

		JPanel innerNorthPanel = new JPanel();
		innerNorthPanel.setLayout(new BorderLayout());
		innerNorthPanel.add(titleLabel, BorderLayout.NORTH);
		innerNorthPanel.add(toolBar, BorderLayout.CENTER);

		// create default controls panel
		controlsPanel = new ABSGridBagPanel();

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add(innerNorthPanel, BorderLayout.NORTH);
		northPanel.add(controlsPanel, BorderLayout.CENTER);
		
		jYear = new JYear();
        jYear.setDayClickListener(this);
        jWeek = new ABSDeliveryScheme(true);
        
		JPanel weekPanel = new JPanel(new BorderLayout());
		weekPanel.add(jWeek, BorderLayout.NORTH);
		
		getContentPane().add(northPanel, BorderLayout.NORTH);
		
		JTabbedPane tabbedPanel = new JTabbedPane();
		tabbedPanel.addTab(res.getString("Week_View"), weekPanel);
		tabbedPanel.addTab(res.getString("Calendar_View"), jYear);
		getContentPane().add(tabbedPanel, BorderLayout.CENTER);
		
	    // The window button alone does not close the dialog; closing is left to the adapter
	    // registered on the next line.
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	    addWindowListener(new MyWindowAdapter());
	}
	
	protected void initCentralPanel(int accessLevel) {
		// Index i of statusText is paired with STATUS_COLOR[i] in the legend, even though the
		// entries are assigned in the order 0, 2, 1.
		statusText = new String[3];

	    statusText[0] = res.getString("Delivery_Day");
	    statusText[2] = res.getString("Non_Delivery_Day_and");
	    statusText[1] = res.getString("Non_Business_Day_but");

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		
		ABSGridBagPanel panel = new ABSGridBagPanel();
		
		panel.addComponent(lblCustomer, 1, 1);
		panel.addComponent(txtCustomer, 1, 2);
		panel.addComponent(lblYear, 1, 3);
		panel.addComponent(spYear, 1, 4);
 	   
		for (int i = 0; i < statusText.length; i++) {
			// Adds one legend entry per status, each with its matching colour.
			panel.addComponent(new StatusLabelText(statusText[i], STATUS_COLOR[i]), 1 + i, 5);
		}

		
		controlsPanel.setLayout(new BorderLayout());
		controlsPanel.add(panel, BorderLayout.WEST);
		
	}

	/**
	 * Any failure is shown in a dialog, and the finally block still restores the default cursor.
	 */
	public void actionYearChanged(int newValueYear) {
		year = newValueYear;
		try {
        	// set WaitCursor, because the redisplaying of data can take a while
        	setCursor(new Cursor(Cursor.WAIT_CURSOR));
			
        	// calculate delivery scheme for the customer and for the year 
        	calculateVisitScheme();
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError_getting"));
			return;
		} finally {
        	// restore default Cursor
        	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));  
		}
	}
	
	/**
	 * customer must be non-null because getNumber is called on it at once. The year is taken from
	 * the spinner, and exceptions from the calculation reach the caller, unlike in
	 * actionYearChanged.
	 */
	public void setCustomer(Customer customer) {
		
		this.customer = customer;
		txtCustomer.setText("" + customer.getNumber(), customer.getName());
		
		year = spYear.getIntValue();
		
		calculateVisitScheme();
	
	}
	private void calculateVisitScheme() {
		
		// The locale is restored in the finally block at the end, including on the early return
		// for a null customer.
		Locale preservedCurrentClientLocale = DeliverySchemeProceduresUtil.preserveCurrentClientLocale(ProxyAppServer.getInstance());
			
		try {
		if (customer == null)
			return;
		// HashMap per week number with a list per weekday number and value where 
		// value = 0 ( no delivery day ) 
		// or 1 ( delivery day )
		// or 2 ( non-business day with delivery )
		// or 3 ( non-business day )
		HashMap hm = new HashMap();
		
		// Entries 0 to 54 give 55 weeks, each a list of seven zeros indexed by the day number
		// minus one.
		for (int j = 0; j <= 54; j++) {
			ArrayList days = new ArrayList();
			for (int i = 1; i <= 7; i++) {
				days.add(0);
			}
			hm.put(j, days);
		}
		
		  try {
					
					ArrayList nbdates = null;
					// A positive ID reads the customer's own non-business days. Otherwise, when
					// the customer has a default business unit, the days come from that unit's
					// plant.
					if (customer.getID() > 0)
						nbdates = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerNonBusinessDays(customer.getID(), year);
					else if (customer.getDefaultBU() != null) {
						BusinessUnit bu = (BusinessUnit) ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitInfo(customer.getDefaultBU().getID());
						ArrayList data = ProxyAppServer.getInstance().getCustomerMgr().getAllPlantNonBusinessDays(bu.getPlant().getID(), year);
						if (data != null) {
							nbdates = new ArrayList();
							Iterator it = data.iterator();
							while (it.hasNext()) {
								NonBusinessDay nbd = (NonBusinessDay)it.next();
								// Keeps only plant-wide entries that are tied to no customer or
								// department and whose close status is not 3.
								if (nbd.getCustomer() == null && nbd.getDepartment() == null && nbd.getCloseStatus() != 3)	
										nbdates.add(nbd);
							}
						}	
					}
					if (nbdates != null) {
						Iterator it = nbdates.iterator();
						while (it.hasNext()) {
							NonBusinessDay nbd = (NonBusinessDay)it.next();
							
							// Entries with close status 3 are ignored and do not mark the day.
							if (nbd.getCloseStatus() == 3)
								continue;
							
							java.sql.Date date = nbd.getNonBusinessDay();
							int day = ABSUtil.getABSDayOfWeek(date);
							// For example, a late-December date that falls in week 1 becomes week
							// 54. An early-January date whose week belongs to year - 1 becomes
							// week 0.
							int week = ABSUtil.getWeekNumber(date);
							// if week = 1 but this week belongs to December so we have assigned 54 to this week
							if (week == 1 && ABSUtil.getMonthNumber(date) == 12)
								week = 54;
							int dYear = ABSUtil.getYearNumberOfWeek(date);
							
							// the week belongs to the previous year
							if (dYear == year - 1)
								week = 0;
							
							
							ArrayList days = (ArrayList)hm.get(week);
							// Removing by index and inserting at the same index replaces that
							// weekday's status with 3.
							days.remove(day - 1);
							days.add(day - 1, 3);
							hm.put(week, days);
						}
					}
				
		  }	
	  		catch (Exception ex) {
		    		// Failures here are only passed to the handler, so the delivery days are still
		    		// calculated on top of whatever was marked.
		    		ExceptionHandler.handle(ex);
	  		}
		
		ArrayList deliverySchemes = customer.getAllDeliverySchemes();
		if (deliverySchemes != null) {
			for (Iterator it = deliverySchemes.iterator(); it.hasNext();) {
				CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek)it.next();
				DeliveryScheme ds = cdsw;
				
				ArrayList deliveryweeks = null;
				try {
				// For example, with frequency 2 and a first delivery week of 2, 2 - 2 = 0, so week
				// 0 is appended. In a 52-week year with frequency 3 and a last week of 50, 50 + 3
				// = 53 = 52 + 1, so week 54 is appended.
				deliveryweeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(ProxyAppServer.getInstance(), year, 
						ds.getFrequency(), ds.getOffsetWeek());
				// if the week before the first calculated week is the last week of the previous year, add it as week 0
				
				if (((Integer)deliveryweeks.get(0)).intValue() - ds.getFrequency() == 0 
						&& 	(ABSUtil.getMonthNumberOfWeek(ABSUtil.getDateFromYearMonthDay(year, 0, 1)) == 12 || 
							 ABSUtil.getMonthNumberOfWeek(ABSUtil.getDateFromYearMonthDay(year, 0, 1)) == 1)
						)
						deliveryweeks.add(0);
				// if last calculated week = last week in year + 1 but this week belongs to the next year so we should assign this week 54 
				if (((Integer)deliveryweeks.get(deliveryweeks.size() - 1)).intValue() + ds.getFrequency() == ABSUtil.getWeeksInYear(year) + 1 
						&&
						(ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year + 1, 1, 1)) == 12 || 
						 ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year + 1, 1, 1)) == 1)
					)
					deliveryweeks.add(54);
				} catch (Exception ex) {
					// After a failure deliveryweeks may still be null, and then this scheme marks
					// no days.
					ExceptionHandler.handleWithDialog(ex, res.getString("msgError_getting"));
				}
				
				if (deliveryweeks != null && cdsw.getAllDays() != null) {
					Iterator it1 = cdsw.getAllDays().iterator();
					while(it1.hasNext()) {
						Day day = ( Day )it1.next();
						for (Iterator it2 = deliveryweeks.iterator(); it2.hasNext();) {
							int week = ((Integer)it2.next()).intValue();
							// The calendar starts from the current instant, and then its weekday,
							// week and year are overwritten to give the date of this scheme day.
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.DAY_OF_WEEK,ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber()));
							// if week = 54 but this week belongs to the next year 
							if (week == 54) {
								cal.set( Calendar.WEEK_OF_YEAR, 1);
								cal.set( Calendar.YEAR, year + 1);
							} else {					
								// if week = 0 but this week belongs to previous year 
								if (week == 0) {
									cal.set( Calendar.WEEK_OF_YEAR, ABSUtil.getWeeksInYear(year - 1));
									cal.set( Calendar.YEAR, year - 1);
								} else {
									cal.set( Calendar.WEEK_OF_YEAR, week);
									cal.set( Calendar.YEAR, year );
								}
							}
							// Only dates inside the customer's active window count, with both the
							// active and inactive dates included.
							java.sql.Date date = new java.sql.Date(cal.getTime().getTime());
							// if customer was active on this date
							if (ABSUtil.compareSQLDates(customer.getDateActive(), date) <= 0 &&
									ABSUtil.compareSQLDates(customer.getDateInactive(), date) >= 0) {
								// change status from 'Non-business day' (3) to 'Non-business day with delivery' (2)
								if (((Integer)((ArrayList)hm.get(week)).get(day.getDayNumber() - 1)).intValue() == 3) {
									// A day that becomes 2 here fails the following check for 0,
									// so it is not changed again. Statuses 1 and 2 stay as they
									// are when other schemes hit the same day.
									ArrayList days = (ArrayList)hm.get(week);
									days.remove(day.getDayNumber() - 1);
									days.add(day.getDayNumber() - 1, 2);
									hm.put(week, days);
								} 
								// change status from 0 (no delivery day) to 1 (delivery day)
								if (((Integer)((ArrayList)hm.get(week)).get(day.getDayNumber() - 1)).intValue() == 0) {
									ArrayList days = (ArrayList)hm.get(week);
									days.remove(day.getDayNumber() - 1);
									days.add(day.getDayNumber() - 1, 1);
									hm.put(week, days);
								}
							}
						}
					}
				}
			}
		}
		// Used to blank week 53 in years that have only 52 weeks.
		int weeks = ABSUtil.getWeeksInYear(year);
		for (int i = 0; i <= 54; i++) {
			// skip week 0 if it has no entry
			if (i == 0 && hm.get(i) == null) {
				continue;
			}
			for (int j = 1; j <= 7; j++) {
				// if week = 53 but size of year < 53
				if (i == 53 && weeks < 53) {
					// -1 marks week 53 as absent in the week grid, and the year calendar is not
					// coloured for those days.
					jWeek.setAmountPerWeek(i, -1, j);
					continue;
				}
				
				Calendar cal = Calendar.getInstance();
				cal.set( Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(j));
					// if week = 54 but this week belongs to the next year
					if (i == 54) {
						cal.set( Calendar.WEEK_OF_YEAR, 1);
						cal.set( Calendar.YEAR, year + 1);
					}
					// if week = 0 but this week belongs to previous year 
					else 	if (i == 0) {
						cal.set( Calendar.WEEK_OF_YEAR, ABSUtil.getWeeksInYear(year - 1));
						cal.set( Calendar.YEAR, year - 1);
					}
				else {
					cal.set( Calendar.WEEK_OF_YEAR, i);
					cal.set( Calendar.YEAR, year );
				}
				java.sql.Date date = new java.sql.Date(cal.getTime().getTime());
				
				// Status 0 gives week code 4 and a white background, 1 gives code 1 and green, 2
				// gives code 2 and red, and 3 gives code 3 and grey. Weeks 0 and 54 only colour
				// the year calendar.
				switch ( ((Integer)((ArrayList)hm.get(i)).get(j - 1)).intValue() ) {
						case 0:
							
							if (i != 54 && i != 0)
								jWeek.setAmountPerWeek(i,4, j);
							jYear.setDateBackground(date,Color.white);
							break;
						case 1:
							if (i != 54 && i != 0)
								jWeek.setAmountPerWeek(i,1, j);
							jYear.setDateBackground(date,STATUS_COLOR[0]);
							break;
						case 2:
							if (i != 54 && i != 0)
								jWeek.setAmountPerWeek(i,2, j);
							jYear.setDateBackground(date,STATUS_COLOR[1]);
							break;
						case 3:
							if (i != 54 && i != 0)
								jWeek.setAmountPerWeek(i,3, j);
							jYear.setDateBackground(date,STATUS_COLOR[2]);
							break;
					}
				}
			}
		}
		finally { DeliverySchemeProceduresUtil.restoreCurrentClientLocale(preservedCurrentClientLocale); }
	}
}
