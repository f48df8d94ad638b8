/*
 * Year calendar that colours the delivery days and the relevant non-business days of one customer
 * department. Callers set the customer and department, the active, inactive and temporary stop
 * dates, and the delivery weeks and weekdays. updateCalendar, run through actionYearChanged, then
 * fetches the shown year's non-business days, drops those that do not apply, paints the delivered
 * dates and paints the remaining non-business days after them. The painting helpers all move the
 * shared Calendar cal.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSYearDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Year calendar dialog that shows the delivery days and the applicable
 * non-business days of a customer department. <p>
 * Uses the resource bundle <code>NonBusinessDays_Res</code>.
 *
 * @see		JABSYearDialog
 */
public class ShowInCalendarForm extends JABSYearDialog
{
	ABSResourceBundle res;
	
	/**
	 * These indexes select both a colour in STATUS_COLOR and a text in statusText.
	 * showNonBusinessDays maps a close status s to index s-1, so status 1 is red, 2 grey and 3
	 * green.
	 */
	private static final int DELIVERY = 2;
	private static final int NONDELIVERY_AND_NONBUSINESS = 0;
	private static final int NONBUSINESS_AND_DELIVERY = 1;	
private static final Color STATUS_COLOR[] = {
										new Color(255,0,0),
										new Color(100,100,100),
										new Color(0,255,0),										
									   };

private String statusText[];
	
	private long custID = -1;
	private long deptID = -1;
	private Date dateActive;
	private Date dateInactive;
	private Date temporaryStart;
	private Date temporaryStop;
	private ArrayList deliveryWeeks = null;
	private ArrayList deliveryDays = null;
	private Calendar cal;
	
	public ShowInCalendarForm()
	{
		super(0);
		setTitleLabel(res.getString("titleDelivery_Days"));
		setTitle(res.getString("titleDelivery_Days"));
		setAccessLevel(1);

	}

	protected void initCentralPanel(int accessLevel)
	{
		res = ABSResourceBundle.getBundle("NonBusinessDays_Res");
		cal = Calendar.getInstance();

		// Filled by index constant, so each legend text lines up with the colour at the same
		// index.
		statusText = new String[3];
		statusText[DELIVERY] = res.getString("titleDelivery_Day"); 
		statusText[NONDELIVERY_AND_NONBUSINESS] = res.getString("msgNon_Delivery_Day_and");
		statusText[NONBUSINESS_AND_DELIVERY] = res.getString("msgNon_Business_Day_but");
		ABSGridBagPanel panel = new ABSGridBagPanel();
		
		panel.addComponent(lblYear, 1, 1);
		panel.addComponent(spYear, 1, 2);		
		panel.addComponent(new StatusLabelText(statusText[DELIVERY], STATUS_COLOR[DELIVERY]), 1, 3);		
		panel.addComponent(new StatusLabelText(statusText[NONDELIVERY_AND_NONBUSINESS], STATUS_COLOR[NONDELIVERY_AND_NONBUSINESS]), 2, 3);		
		panel.addComponent(new StatusLabelText(statusText[NONBUSINESS_AND_DELIVERY], STATUS_COLOR[NONBUSINESS_AND_DELIVERY]), 3, 3);		

		controlsPanel.setLayout(new BorderLayout());
		controlsPanel.add(panel, BorderLayout.WEST);
	}
	public void setCustDept(long custID, long deptID)
	{
		this.custID = custID;
		this.deptID = deptID;
		// Clears the painted backgrounds so colours of the previous department do not remain.
		jYear.resetDatesBackground();
	}
	
	public void setDates(Date dateActive, Date dateInactive, Date temporaryStart, Date temporaryStop)
	{
		this.dateActive = dateActive;
		this.dateInactive = dateInactive;
		this.temporaryStart = temporaryStart;
		this.temporaryStop = temporaryStop;
	}
	
	public void setDeliveryWeeks(ArrayList deliveryWeeks)
	{
		this.deliveryWeeks = deliveryWeeks;
	}
	
	public void setDeliveryDays(ArrayList deliveryDays)
	{
		this.deliveryDays = deliveryDays;
	}
	
	
	public void updateCalendar()
		throws Exception
	{
		ArrayList nonBUDays =
			(ArrayList) ProxyAppServer.getInstance().getCustomerMgr().
				getAllDepartmentNonBusinessDays(custID, deptID, spYear.getIntValue());
		if (nonBUDays != null && nonBUDays.size() > 0)
		{
			Iterator it = nonBUDays.iterator();
			while (it.hasNext())
			{
				NonBusinessDay nbd = (NonBusinessDay) it.next();
				// A non-business day is kept only if it falls on a delivered weekday, in a
				// delivered week, and inside the active interval outside any temporary stop.
				boolean dayApplicable = isDayDelivered(ABSUtil.getABSDayOfWeek(nbd.getNonBusinessDay())) &&
							isWeekDelivered(ABSUtil.getWeekNumber(nbd.getNonBusinessDay())) &&
							isDateInInterval(nbd.getNonBusinessDay());

				// Entries of level 3 or more skip this check and are never overruled. Example: two
				// entries on the same date with levels 1 and 2 remove the level 1 entry and keep
				// the level 2 one.
				if (dayApplicable && nbd.getLevel() < 3)
				// A non-business day on the same date with a higher level overrules this one.
				{
					boolean overruled = false;
					Iterator otherIt = nonBUDays.iterator();
					
					NonBusinessDay other;
					while (otherIt.hasNext() && !overruled)
					{
						other = (NonBusinessDay) otherIt.next();
						overruled = ABSUtil.compareSQLDates(nbd.getNonBusinessDay(), other.getNonBusinessDay()) == 0 &&
									other.getLevel() > nbd.getLevel();

					}
					dayApplicable = !overruled;
				}
				// Removing through the iterator drops entries while iterating; the filtered list
				// is what gets painted below.
				if (!dayApplicable)
					it.remove();
			}
		}
		// With a temporary stop, delivery is painted only up to temporaryStart and from
		// temporaryStop on, leaving the stop period unpainted.
		if (temporaryStart != null)
		{
			showDeliveryDays(dateActive, temporaryStart);
			showDeliveryDays(temporaryStop, dateInactive);
		}
		else
			showDeliveryDays(dateActive, dateInactive);
		
		showNonBusinessDays(nonBUDays);
	}

	private void showNonBusinessDays(ArrayList nonBUDays)
	{
		if (nonBUDays == null || nonBUDays.size() == 0)
			return;
			
		Iterator it = nonBUDays.iterator();
		while(it.hasNext())
		{
			NonBusinessDay nbd = (NonBusinessDay) it.next();
			jYear.setDateBackground(nbd.getNonBusinessDay(),
				STATUS_COLOR[nbd.getCloseStatus() - 1]);
		}
	}
	
	private void showDeliveryDays(Date fromDate, Date toDate)
	{
		// Clamps the end to 31 December of the shown year, so an inactive date in a later year is
		// cut to the year's last day; the start date is not clamped.
		cal.set(spYear.getIntValue(), Calendar.DECEMBER, 31);
		if (ABSUtil.compareSQLDates(cal.getTime(), toDate) < 0)
			toDate = cal.getTime();

		if (deliveryDays == null || deliveryDays.size() == 0)
			return;
		
		Iterator it = deliveryDays.iterator();
		while (it.hasNext())
		{
			Day day = (Day) it.next();
			showDeliveryDay(ABSUtil.fromABSToJavaDayOfWeek(day.getDayNumber()), fromDate, toDate);
		}
	}
	
	private void showDeliveryDay(int dayNO, Date fromDate, Date toDate)
	{
		// First walks forward up to six days to the first date on the wanted weekday, then steps a
		// week at a time. Example: a Wednesday fromDate and a Friday dayNO take two steps forward.
		cal.setTime(fromDate);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		while (dayOfWeek != dayNO)
		{
			cal.add(Calendar.DATE, 1);
			dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		}
		while (ABSUtil.compareSQLDates(cal.getTime(), toDate) <=
																  0)
		{
			// A date is painted only when its week of the year is in deliveryWeeks.
			if (isWeekDelivered(cal.get(Calendar.WEEK_OF_YEAR)))
			{
				jYear.setDateBackground(new java.sql.Date(cal.getTime().getTime()), STATUS_COLOR[DELIVERY]);
			}
			cal.add(Calendar.DATE, 7);
		}
	}
	
	private boolean isDateInInterval(java.sql.Date date)
	{
		// Returns false before dateActive, after dateInactive, or strictly between temporaryStart
		// and temporaryStop. A null temporaryStop excludes every date after temporaryStart, and
		// the two boundary dates count as inside.
		if (ABSUtil.compareSQLDates(dateActive, date) > 0)
			return false;
		if (ABSUtil.compareSQLDates(dateInactive, date) < 0)
			return false;
		if (temporaryStart != null &&
			ABSUtil.compareSQLDates(temporaryStart, date) < 0 &&
			(temporaryStop == null ||
			ABSUtil.compareSQLDates(temporaryStop, date) > 0))
			return false;
			
		return true;
	}
	
	/**
	 * dayNO uses the same numbering that Day.getDayNumber returns; null entries are skipped.
	 */
	private boolean isDayDelivered(int dayNO)
	{
		if (deliveryDays == null || deliveryDays.size() == 0)
			return false;
		Iterator it = deliveryDays.iterator();
		while( it.hasNext())
		{
			Day day = (Day) it.next();
			if (day != null && day.getDayNumber() == dayNO)
				return true;
		}
		return false;
	}
	
	/**
	 * A null or empty week list means no week is delivered, so nothing is painted and no
	 * non-business day is kept.
	 */
	private boolean isWeekDelivered(int weekNO)
	{
		if (deliveryWeeks == null || deliveryWeeks.size() == 0)
			return false;
		Iterator it = deliveryWeeks.iterator();
		while( it.hasNext())
		{
			Integer week = (Integer) it.next();
			if (week.intValue() == weekNO)
				return true;
		}
		return false;
	}

	public void actionYearChanged() 
	{
	  	try
	  	{
		  	setCursor(new Cursor(Cursor.WAIT_CURSOR));
			updateCalendar();
			  
		}
		catch(Exception e)
		{
	  		// Errors are shown in a dialog, and the finally block still restores the default
	  		// cursor.
	  		ExceptionHandler.handleWithDialog(e,
				res.getString("msgError_getting"));
			return;
		}
	  	finally
	  	{
			  setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	  	}
	}

}
