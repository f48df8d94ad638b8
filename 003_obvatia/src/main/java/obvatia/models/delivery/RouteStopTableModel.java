package obvatia.models.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.RouteStop;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.IABSTableModelConstraint;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Table model for the stops of a route, kept in ascending stop-number order. Which columns 33, 34,
 * 37 and 38 show depends on plant modules and system settings read once in the constructor.
 */
public class RouteStopTableModel extends POSequenceTableModel
{
	public RouteStopTableModel()
	{
		addTableModelConstraint(new MyTableModelConstraint());

		// Each flag starts false and gets its own try block, so a failed lookup leaves only that
		// feature off and the later lookups still run.
		useSystemSorting = false;
		try
		{
			useSystemSorting = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SORTINGSYSTEM");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		useDVT = false;
		try
		{
			// Any exception here is handled and leaves useDVT false.
			useDVT = ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"SORTINGSYSTEM").equals("DVT");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		useBNL = false;
		try
		{
			useBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		// These three share one try block. If the first call throws, hasROUTESORTING stays false,
		// so columns 37 and 38 stay hidden whatever the two settings would have been.
		try {
				hasROUTESORTING= ProxyAppServer.getInstance().hasModuleForCurrentPlant("ROUTESORTING");
				ssDeliverySortSeqReusage=ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYSORTSEQREUSAGE");
				ssROUTECODECHECK=ProxyAppServer.getInstance().getIntegerSettingValue("ROUTECODECHECK");
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	
	private class MyTableModelConstraint implements IABSTableModelConstraint
	{
		/**
		 * Returns false to reject the pair. The first clause needs equal stop numbers, so two
		 * stops with different stop numbers always pass.
		 */
		public boolean check(Object po1, Object po2)
		{
			RouteStop rsl = (RouteStop)po1;
			RouteStop rs2 = (RouteStop)po2;

			if (	rsl.getStopNumber() == rs2.getStopNumber() &&
				( 	rsl.getStopNumber() != rs2.getStopNumber() ||
					rs2.getStopNumber() != 0 &&
					rsl.getCustomer().getID() == rs2.getCustomer().getID()
				) &&
				( 	rsl.getStopNumber() != rs2.getStopNumber() ||
					rsl.getCustomer().getID() != rs2.getCustomer().getID() ||
					ABSUtil.compareSQLDates(rsl.getActiveDate(),rs2.getActiveDate())>=0 || 
					ABSUtil.compareSQLDates(rsl.getInactiveDate(),rs2.getActiveDate())>=0
				) &&
				( 	ABSUtil.compareSQLDates(rsl.getActiveDate(),rs2.getInactiveDate())<=0 ||
					ABSUtil.compareSQLDates(rsl.getInactiveDate(),rs2.getInactiveDate())<=0
				)
			)
			{
				return false;
			}
			return true;
		}
		
		public String getErrorMessage()
		{
			return res.getString("msgThis_route_stop");
		}
	}
	
	/**
	 * Resource bundle with the route texts.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Route_Res");  

	/**
	 * True if we have a sorting system module that enables container numbers
	 */
	private boolean useSystemSorting;
	
	/**
	 * True if the sorting system module is DVT
	 */
	private boolean useDVT;
	
	/**
	 * True if the database belongs to the BNL customer
	 */
	private boolean useBNL;

	/**
	 * Overriden superclass method.
	 * Called when we swap the stop numbers of two rows.
	 * 
	 * Swap the row data between row1 and row2.
	 * Also makes sure that the stop numbers change,
	 * not just row position.
	 * 
	 * @param row1 the <code>int</code> row number of the first row.
	 * @param row2 the <code>int</code> row number of the second row.
	 */
	public void swapRows(int row1,int row2)
	{
		// If a sorted order is in effect, map the rows back to the
		// indexes they had before that sort.
		if(sortedIndexes!=null)
		{
			// Rows arrive as view positions. While a sort is shown, map them to objectList
			// positions so the swap acts on the rows the user sees.
			row1 = ((Integer)sortedIndexes.get(row1)).intValue();
			row2 = ((Integer)sortedIndexes.get(row2)).intValue();
		}
		RouteStop poRouteStop1 = (RouteStop) getObjectAt(row1);
		RouteStop poRouteStop2 = (RouteStop) getObjectAt(row2);
		// Exchange the stop numbers before the superclass moves the rows, so the numbers follow
		// the new positions.
		int stopNum = poRouteStop2.getStopNumber();
		poRouteStop2.setStopNumber(poRouteStop1.getStopNumber());
		poRouteStop1.setStopNumber(stopNum);
        super.swapRows(row1,row2);
	}

	/**
	 * Overriden superclass method.
	 * Populate the <code>RouteStopTableModel</code> with
	 * <code>RouteStop</code> instances.
	 * First thing to do is to sort the list by stop number.
	 *
	 * @param c the <code>Collection</code> with <code>RouteStop</code> instances.
	 */
	public void populate(Collection c)
	{
		// First sort by stop number.
		ArrayList sortedList = new ArrayList(c);
		Collections.sort(sortedList,new MyStopNumberComparator());
		super.populate((Collection) sortedList);
	}

	/**
	 * This method returns the information for every <code>RouteStop</code> instance.
	 *
	 * @param poChild POChild
	 * @param col int
	 */
	protected Object getValueAtColumn(IPOChild poChild, int col)
	{
		RouteStop routestop = (RouteStop)poChild;

		switch (col)
		{
			case 0:
				return routestop.getStopNumber();

			case 1:
				return routestop.getCustomer() == null ? null : new Long(routestop.getCustomer().getNumber());

			case 2:
				return routestop.getCustomer() == null ? null : routestop.getCustomer().getName();

			case 3:
				return routestop.getDeliveryPoint() == null ? null : routestop.getDeliveryPoint().getCode();

			case 4:
				return routestop.getDeliveryPoint() == null ? null : routestop.getDeliveryPoint().getDescription();

			case 5:
			{
			// A null anywhere in the return route, driving day or description chain is caught here
			// and shown as "??".
			try
				{	return routestop.getReturnRoute().getDrivingDay().getDescription(ABSSettings.getCurrentLanguage()).getDescription();	}
			catch (NullPointerException e)
				{	return "??";	}
			}

			case 6:
				return routestop.getReturnRoute() == null ? null : new Integer(routestop.getReturnRoute().getRouteNumber());
			case 7:
				return routestop.getReturnRoute() == null ? null : routestop.getReturnRoute().getDescription();

			case 8:
				return routestop.getSoilTickets();
			case 9:
				return routestop.getCustomer().isActive();

			case 10:
				return routestop.getContactPerson()==null ? null : new Integer(routestop.getContactPerson().getContactPersonNumber());

			case 11:
				return routestop.getContactPerson() == null ? null : routestop.getContactPerson().getName();

			case 12:
				return routestop.getCustomer().getVisitAddress().getStreet();
			case 13:
				return routestop.getCustomer().getVisitAddress().getZipCode();
			case 14:
				return routestop.getCustomer().getVisitAddress().getCity();

			case 15:
				return ProxyAppServer.getInstance().getSysUserName(routestop.getSystemUserID());

			case 16:
				return routestop.getTimestamp();

			case 17:
				return (routestop.getMaxFreqDeliveryScheme()!=null?routestop.getMaxFreqDeliveryScheme().getDescription(ABSSettings.getCurrentLanguage()):"");
			case 18:
				switch(routestop.getStopType())
				{
					case 1:
					{
						return res.getString("Bring");
					}
					case 2:
					{
						return res.getString("Get");
					}
					case 3:
					{
						return res.getString("Mixed");
					}
					case 4:
					{
						return res.getString("Incidental");
					}
				}
				return routestop.getCustomer().getDateActive();

			case 19:
				return routestop.getCustomer().getDateActive();
			case 20:
				return routestop.getCustomer().getDateInactive();
			case 21:
				return routestop.getTravelMinutes();
			case 22:
				return routestop.getServiceMinutes();
			case 23:
				return routestop.gethasRoutListInstructions();
			case 24:
				return routestop.getInstructionsStartDate();
			case 25:
				return routestop.getInstructionsEndDate();
			case 26:
				return	routestop.getCustomer().getPlantDepartment() != null ?
						routestop.getCustomer().getPlantDepartment().getCode() : "";
			case 27:
			{
				switch(routestop.getDeliveryFee())
				{
					case 0:
					{
						return res.getString("noCharge");
					}
					case 1:
					{
						return res.getString("normalDeliveryCharge");
					}
					case 2:
					{
						return res.getString("specialDeliveryCharge");
					}
				}
			}
			// Unknown delivery fees fall through to the delivery point street.
			case 28:
			{
				if(routestop.getDeliveryPoint() != null)
					return routestop.getDeliveryPoint().getDeliveryAddress().getStreet();
				else
					return null;
			}
			case 29:
			{
				if(routestop.getDeliveryPoint() != null)
					return routestop.getDeliveryPoint().getDeliveryAddress().getZipCode();
				else
					return null;
			}
			case 30:
			{
				if(routestop.getDeliveryPoint() != null)
					return routestop.getDeliveryPoint().getDeliveryAddress().getCity();
				else
					return null;
			}
			case 31:
				return routestop.getActiveDate();
			
			case 32:
				return routestop.getInactiveDate();
			case 33:
			{
				// For BNL without the sorting system, column 33 shows the container number.
				// Otherwise it shows the specific sort batch.
				if(useBNL && !useSystemSorting)
					return routestop.getContainerNumber();
				else
					return routestop.getSpecificSortBatchDefinition() == null ? null : routestop.getSpecificSortBatchDefinition().getDescription();
			}
			case 34:
			{
				// Customers with an inscan-based forecast always show 100 as the expected sort
				// percentage.
				if(useBNL && useSystemSorting && !useDVT)
					return routestop.getContainerNumber();
				else
					if(routestop.getCustomer() != null && routestop.getCustomer().isInscanBasedForecast())
						return 100;
					else
						return routestop.getExpectedSortPercentage();
			}
			case 35:
			{
				return routestop.getContainerNumber();
			}
			case 36:
			{
				return routestop.isHasDeliveryStop();
			}
			case 37:
			{
				return routestop.getSortSequence();
			}
			case 38:
			{
				return routestop.getRouteStopCode();
			}
		}
		return null;
	}

	/**
	 * The value is not stored; an existing row is only marked as updated.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		IPOChild poChild = (IPOChild) getObjectAt(rowIndex);
		// Only unchanged rows ('X') become 'U'. Rows already flagged keep their flag, so a new row
		// stays an insert.
		if (poChild.getDbFlag() == 'X')
		{
			poChild.setDbFlag('U');
			isAnythingEdited = true;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public int getColumnCount() {
		return 39;
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("Number");
			case 1:
				return res.getString("CustomerNo");
			case 2:
				return res.getString("Customer_Name");
			case 3:
				return res.getString("Delivery_Point_Code");
			case 4:
				return res.getString("Delivery_Point");
			case 5:
				return res.getString("Return_Day");
			case 6:
				return res.getString("Return_Route_Number");
			case 7:
				return res.getString("Return_Route");
			case 8:
				return res.getString("Soil_Tickets");
			case 9:
				return res.getString("Active");
			case 10:
				return res.getString("Contact_Person_Number");
			case 11:
				return res.getString("Contact_Person_Name");
			case 12:
				return res.getString("lblCustomerDeliveryAddress1");
			case 13:
				return res.getString("lblCustomerDeliveryAddress2");
			case 14:
				return res.getString("lblCustomerDeliveryAddress3");
			case 15:
				return res.getString("System_User");
			case 16:
				return res.getString("Timestamp");
			case 17:
				return res.getString("Max_frequency");
			case 18:
				return res.getString("lblStopType");
			case 19:
				return res.getString("DateActive");
			case 20:
				return res.getString("DateInactive");
			case 21:
				return res.getString("TravelMinutes");
			case 22:
				return res.getString("ServiceMinutes");
			case 23:
				return res.getString("RoutelistInstruction");
			case 24:
				return res.getString("lblInstructionsStartDate");
			case 25:
				return res.getString("lblInstructionsEndDate");
			case 26:
				return res.getString("lblLine");
			case 27:
				return res.getString("lblDeliveryFee");
			case 28:
				return res.getString("lblDeliveryPointAddress1");
			case 29:
				return res.getString("lblDeliveryPointAddress2");
			case 30:
				return res.getString("lblDeliveryPointAddress3");
			case 31:
				return res.getString("lblRouteStop_DateActive");
			case 32:
				return res.getString("lblRouteStop_DateInactive");
			case 33:
			{
				if(useBNL && !useSystemSorting)
					return res.getString("lblContainerNr_Text");
				else
					return res.getString("cbSpecificSortBatch");
			}
			case 34:
			{
				if(useBNL && useSystemSorting && !useDVT)
					return res.getString("lblContainerNr_Text");
				else
					return res.getString("lblExpectedforSorting");
			}	
			case 35:
			{
				return res.getString("lblContainerNr_Text");
			}
			case 36:
			{
				return res.getString("lblDeliveryStop");
			}
			case 37:
			{
				return res.getString("colSequence");
			}
			case 38:
			{
				return res.getString("colRouteStopCode");
			}
		}
		return "";
	}


	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return Integer.class;
			case 1:
				return Long.class;
			case 2:
				return String.class;
			case 3:
				return String.class;
			case 4:
				return String.class;
			case 5:
				return String.class;
			case 6:
				return Integer.class;
			case 7:
				return String.class;
			case 8:
				return Integer.class;
			case 9:
				return Boolean.class;
            case 10:
                return Integer.class;
			case 11:
				return String.class;
			case 12:
				return String.class;
			case 13:
				return String.class;
			case 14:
				return String.class;
			case 15:
				return String.class;
			case 16:
				return Timestamp.class;
			case 17:
				return String.class;
			case 18:
				return String.class;
			case 19:
			{
				return Date.class;
			}
			case 20:
			{
				return Date.class;
			}
			case 21:
			{
				return Integer.class;
			}
			case 22:
			{
				return Integer.class;
			}
			case 23:
			{
				return Boolean.class;
			}
			case 24:
			{
				return Date.class;
			}
			case 25:
			{
				return Date.class;
			}
			case 29:
			{
				return String.class;	
			}
			case 34:
			{
				if(useBNL && useSystemSorting && !useDVT)
					return String.class;
				else
					return Integer.class;	
			}
			case 31:
			{
				return Date.class;
			}
			case 32:
			{
				return Date.class;
			}
			case 36:
			{
				return Boolean.class;
			}
			case 37:
			{
				return Short.class;
			}
			default:
				return String.class;
		}
	}


	/**
	 * Get the property to show next to the title of
	 * the column in the table header or null.
	 *
	 * @param col the <code>int</code> column index.
	 * @return the <code>String</code> property or <code>null</code>.
	 */
	public String getColumnProperty(int col)
	{
		switch(col)
		{
			case 1:
				return "CUSTOMERNUMBER";
			case 9:
				return "CUSTOMERACTIVE";
			default:
				return null;
		}
	}

	/**
	 * Override super class method.
	 * <code>addObject</code> is used to add a row to the table.
	 * Traverse all the <code>RouteStop</code> instances and find
	 * the position for the new instance
	 * so that all stop number entries are in correct ascending order.
	 * Then add the instance and rebuild the visible indexes.
	 *
	 * @param obj The <code>RouteStop</code> object to add.
	 * @exception TableModelConstraintException
	 */
	public void addObject(Object obj) throws TableModelConstraintException
	{
		IPOChild poChild = (IPOChild)obj;
		checkConstraintsOk(obj,-1);

		poChild.setDbFlag('I');

		// Stop at the first stop whose number is not below the new one, so the new stop goes
		// before any equal numbers. Example: with stops 1,3,3,5, adding stop 3 gives pos 1.
		int pos = 0;
		// Use actual RouteStop collection for sorting.
		while ( pos < objectList.size() && ((RouteStop)poChild).getStopNumber() > ((RouteStop)objectList.get(pos)).getStopNumber() )
		{
			pos++;
		}

		// Now add the element to the full collection.
		objectList.add(pos,poChild);

		// The list changed order but the visible indexes did not,
		// so they must be rebuilt.
		visibleIndexes = new ArrayList();
		// Rebuild the index list from scratch, because every row after pos shifted by one. Rows
		// flagged 'D' stay in objectList but are left out of the view.
		Iterator it = objectList.iterator();
		int index = 0;
		while (it.hasNext())
		{
			poChild = (IPOChild)it.next();
			if (poChild.getDbFlag() != 'D')
			{
				visibleIndexes.add(new Integer(index));
			}
			index++;
		}

		int vIndex = visibleIndexes.indexOf(new Integer(pos));
		fireTableRowsInserted(vIndex,vIndex);
	}

	/**
	 * Override super class method.
	 * Update the <code>RouteStop</code> at position <code>row</code>.
	 * If db flag is <code>'X'</code> set it to <code>'U'</code>.
	 * Resort all <code>RouteStop</code> instances.
	 * Recreate visible indexes after resorting all <code>RouteStop</code> instances.
	 * Updates all rows.
	 *
	 * @param row The visible row to update.
	 * @param obj The <code>RouteStop</code> instance to update.
	 * @exception TableModelConstraintException
	 */
	public void updateObject(int row, Object obj) throws TableModelConstraintException
	{
		IPOChild poChild = (IPOChild)obj;
		checkConstraintsOk(obj,row);

		if (poChild.getDbFlag() == 'X')
		{
			poChild.setDbFlag('U');
		}
		// row is a visible row. Map it to its objectList position before replacing the object.
		int index = ((Integer)visibleIndexes.get(row)).intValue();
		objectList.set(index,poChild);

		// First sort by stop number.
		Collections.sort(objectList,new MyStopNumberComparator());
		// Now recreate visibleIndexes.
		visibleIndexes = new ArrayList();
		// Sorting moves rows within objectList, so the visible indexes must be rebuilt afterwards.
		// Rows flagged 'D' are skipped.
		Iterator it = objectList.iterator();
		int i=0;
		while (it.hasNext())
		{
			poChild = (IPOChild)it.next();

			// Update visible indexes.
			if (poChild.getDbFlag() != 'D')
			{
				visibleIndexes.add(new Integer(i));
			}
			i++;
		}

		fireTableRowsUpdated(0,objectList.size() - 1);
	}

	/**
	 * Recalculate stop numbers.
	 * If the <code>RouteStop</code> at the given row has stop number 0,
	 * traverse all visible <code>RouteStop</code> objects and renumber
	 * those whose stop number is not above the previous one.
	 */
	public void recalculateStopNumbers(int row)
	{
		int lastStopNumber = 0;
		int crtModelRow;
		// row is used directly as an objectList index, not through visibleIndexes.
		RouteStop poStop = (RouteStop) objectList.get(row);
		
		// Renumbering only starts when this stop has stop number 0. Any other number leaves the
		// table untouched.
		if (poStop.getStopNumber() != 0)
		{
			return;
		}

		// Traverse through all visible rows from the start of the table.
		for (int i = 0; i < visibleIndexes.size(); )
		{
			// lastStopNumber only advances when a row is renumbered. Example: visible stops
			// 0,2,2,5 become 1,2,2,5.
			crtModelRow = ((Integer)visibleIndexes.get(i++)).intValue();
			RouteStop crtPoStop = (RouteStop) objectList.get(crtModelRow);
			
			// The stop number is not above the last assigned one.
			if (crtPoStop.getStopNumber() <= lastStopNumber)
			{
				// Increment to get the next stop number.
				lastStopNumber += 1;
				crtPoStop.setStopNumber(lastStopNumber);

				// Rows that are not yet in the database keep 'I', so they are still saved as
				// inserts.
				if (crtPoStop.getDbFlag() != 'I')
				{
					crtPoStop.setDbFlag('U');
				}
			}
		}
		fireTableRowsUpdated(0,visibleIndexes.size() - 1);
	}

	public void removeRow(int row)
	{
		int index = ((Integer)visibleIndexes.get(row)).intValue();
		IPOChild poChild = (IPOChild)objectList.get(index);
		poChild.setDbFlag('I');
		super.removeRow(row);
	}

	/**
	 * Internally used on populate(...) to sort all <code>RouteStop</code> objects
	 * based on stop number.
	 * This is done before doing <code>super.populate(...)</code>.
	 */
	public static class MyStopNumberComparator implements Comparator<RouteStop>
	{
		public int compare(RouteStop po1,RouteStop po2)
		{
			// Explicit comparisons avoid the int overflow a subtraction could cause with extreme
			// stop numbers.
			if(po1.getStopNumber() == po2.getStopNumber())
				return 0;
			else if(po1.getStopNumber() < po2.getStopNumber())
				return -1;
			else
				return 1;
		}
	}

	/**
	 * Set whenever the table is shown in a sorted order.
	 * If swaps are done, the swap is made on the proper objects in the objectList
	 * while this sort order is in effect.
	 */
	private ArrayList sortedIndexes;

	public void updateIndexesForSwap(ArrayList indexes)
	{
		// The list reference is kept as given. Passing null turns off the row mapping in swapRows.
		sortedIndexes=indexes;
	}

	public boolean isColumnSuposeToShow(int columnIndex)
	{
		// Column 37 needs the ROUTESORTING module and a DELIVERYSORTSEQREUSAGE value of 0 or more.
		// Column 38 needs the module and a ROUTECODECHECK value of exactly 2.
		if(columnIndex==37)
		{
			return hasROUTESORTING&&ssDeliverySortSeqReusage>=0;
		}
		if(columnIndex==38)
		{
			return hasROUTESORTING&&ssROUTECODECHECK==2;
		}
		return super.isColumnSuposeToShow(columnIndex);
	}	
	private boolean hasROUTESORTING;
	private int ssDeliverySortSeqReusage;
	private int ssROUTECODECHECK;
}
