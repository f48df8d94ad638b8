/*
 * Shows GenericPrice rows in a ten-column table: start date, price, audit columns, ratification
 * columns and a size billing group description. Cell edits are written back into the row object.
 * The constructor checks the PRICERATIFICATION and CHARGESPECIALSIZE modules for the current plant
 * and loads the current user's profile. Together with the type given at construction, these decide
 * which cells are editable, how a price change is recorded, and which columns isColumnSuposeToShow
 * reports. Every setValueAt ends by marking the row for update and setting isAnythingEdited.
 */
package obvatia.models.customer;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;

public class GenericPriceTableModel extends ABSPOTableModel {
	
	/**
	 * Marked transient, the bundle is left out of default Java serialization.
	 */
	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
	public boolean hasPriceRatification;
	public boolean hasChargeSpecialSize;
	protected SysUserProfile currentUser;
	
	/**
	 * This price type code is read only by isColumnSuposeToShow, and it stays 0 when the
	 * no-argument constructor is used.
	 */
	private int type;

	public GenericPriceTableModel(int type)
	{
		this();
		this.type = type;
	}
	
	public GenericPriceTableModel()
	{
		super();
		// A failed module lookup is only logged, and the flag is forced to false, so
		// isColumnSuposeToShow reports the related columns as not shown. A failed profile load
		// leaves currentUser null, which turns ratification handling off.
		try {
			hasPriceRatification =
					ProxyAppServer
					.getInstance()
					.hasModule(
							ABSSettings.getCurrentBusinessUnit()
							.getPlant().getCode(),
							"PRICERATIFICATION");
		} catch (Exception ex) {
		    ExceptionHandler.handleWithLogOnly(ex, "");
		    hasPriceRatification = false;
		}

		try {
			hasChargeSpecialSize =
					ProxyAppServer
						.getInstance()
						.hasModule(
							ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
							"CHARGESPECIALSIZE");
		}
		catch(Exception e)
		{
		    ExceptionHandler.handleWithLogOnly(e, "Cannot check module CHARGESPECIALSIZE");
		    hasChargeSpecialSize = false;
		}
		
		try {
			currentUser =
					(SysUserProfile) ProxyAppServer
					.getInstance()
					.getApplicationAccessMgr()
					.genericLoad(
							ProxyAppServer.getInstance()
							.getCurrentSysUserID(),
							SysUserProfile.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}		
	}

	protected boolean isRatificationUser() {
		return hasPriceRatification && currentUser != null
				&& currentUser.getRatificationAuthorization() != 0;
	}

	public Object getValueAt(int row, int col) {
		GenericPrice genericprice = (GenericPrice) this.getObjectAt(row);
		switch (col) {

		case 0:
			return genericprice.getStartDate();
		case 1:
			return genericprice.getPrice();
		case 2:
			return ProxyAppServer.getInstance().getSysUserName(
					genericprice.getSystemUserID());
		case 3:
			return genericprice.getTimestamp();

		case 4:
			return ProxyAppServer.getInstance().getSysUserName(
					genericprice.getCreationUserID());
		case 5:
			return genericprice.getCreationTimestamp();

		case 6:
			return genericprice.getRatificationStartDate();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(
					genericprice.getRatificationUserID());
		case 8:
			return genericprice.getRatificationTimestamp();
		case 9:
			// Column 9 is never editable and reports String.class, the default in getColumnClass.
			return getValueForSizeBillingGroup(genericprice); 
		default:
			return null;
		}
	}

	/**
	 * Gives the group description for rent, sales and replacement prices that have a size billing
	 * group. Any other price subtype, or a missing group, gives null.
	 */
	protected String getValueForSizeBillingGroup(GenericPrice genericprice)
	{
		if (genericprice instanceof CustomerRentPrice)
			if (((CustomerRentPrice)genericprice).getSizeBillingGroup() != null)
				return ((CustomerRentPrice)genericprice).getSizeBillingGroup().getDescription();
			else	
				return null;
		else if (genericprice instanceof CustomerSalesPrice)
			if (((CustomerSalesPrice)genericprice).getSizeBillingGroup() != null)
				return ((CustomerSalesPrice)genericprice).getSizeBillingGroup().getDescription();
			else	
				return null;
		else if (genericprice instanceof CustomerReplacementPrice)
			if (((CustomerReplacementPrice)genericprice).getSizeBillingGroup() != null)
				return ((CustomerReplacementPrice)genericprice).getSizeBillingGroup().getDescription();
			else	
				return null;

		return null;
	}
	
	
	public void setValueAt(Object value, int row, int col) {
		GenericPrice genericprice = (GenericPrice) this.getObjectAt(row);
		switch (col) {
		case 0:
			setGenericPriceStartDate(value, genericprice);
			break;
		case 1:
			// A cleared cell leaves the price as it is.
			if (value == null)
				break;
			// The prices are compared as doubles, so a ratification user who enters the same price
			// again does not reset the dates.
			if (isRatificationUser()
					&& (genericprice.getPrice() != ((Double) value).doubleValue())) {				
				setRatificationData(genericprice);
			}
			genericprice.setPrice((Double) value);
			break;
		case 6:
			// A cleared value, or a date that compareSQLDates finds different from the stored
			// ratification start, pushes the start date to the ABS max date before the new
			// ratification start is stored.
			if (isRatificationUser()
					&& (((value != null) && (ABSUtil.compareSQLDates(
							genericprice.getRatificationStartDate(),
							new java.sql.Date(
									((java.util.Date) value).getTime())) != 0)) || (value == null))) {
				genericprice.setStartDate(ABSUtil.getABSMaxDate());
			}
			if (value == null) {
				genericprice.setRatificationStartDate(new java.sql.Date(
						System.currentTimeMillis()));
			} else {

				genericprice.setRatificationStartDate(new java.sql.Date(
						((java.util.Date) value).getTime()));
			}
			break;
		}
		
		// Rows flagged 'I' stay inserts. Others become 'U', even when the column has no case
		// above.
		if (genericprice.getDbFlag() != 'I')
			genericprice.setDbFlag('U');
		isAnythingEdited = true;
	}

	private void setGenericPriceStartDate(Object value, GenericPrice genericprice)
	{
		// A cleared start date becomes today, not null.
		if (value == null) {
			genericprice.setStartDate(new java.sql.Date(System
					.currentTimeMillis()));
		} else {			
			
			genericprice.setStartDate(new java.sql.Date(
					((java.util.Date) value).getTime()));
		}
	}
	
	/**
	 * This runs only for a ratification user whose price changed. The start date moves to the ABS
	 * max date, and an existing ratification start is kept; if there is none, today is used.
	 */
	private void setRatificationData(GenericPrice genericprice)
	{
		genericprice.setStartDate(ABSUtil.getABSMaxDate());
		if (genericprice.getRatificationStartDate() == null)
			genericprice.setRatificationStartDate(new java.sql.Date(System
					.currentTimeMillis()));

	}

	public boolean isCellEditable(int row, int col) {
		if (isRatificationUser()) {
			GenericPrice gp = (GenericPrice) this.getObjectAt(row);
			java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
			// Authorizations 1 and 3 may edit price and ratification date only while
			// compareSQLDates of the start date against today is zero or more. Authorization 2
			// edits nothing. Other values, and users who are not ratification users, may edit
			// start date and price.
			switch (currentUser.getRatificationAuthorization()) {
			case 1:
			case 3:
				if (col == 1 || col == 6)
					return ABSUtil.compareSQLDates(gp.getStartDate(), today) >= 0;
				return false;
			case 2:
				return false;
			default:
				break;
			}
		}
		return (col == 0 || col == 1);
	}

	public int getColumnCount() {
		return 10;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("Start_Date1");
		case 1:
			return res.getString("Price");
		case 2:
			return res.getString("System_User1");
		case 3:
			return res.getString("Timestamp1");
		case 4:
			return res.getString("colCreationUser");
		case 5:
			return res.getString("colCreationTimestamp");
			

		case 6:
			return res.getString("colRatificationDate");
		case 7:
			return res.getString("colRatificationUser");
		case 8:
			return res.getString("colRatificationTimestamp");

		case 9:
			return res.getString("colSizeGroup");

		default:
			return "";
		}
	}

	public Class<?> getColumnClass(int col) {
		switch (col) {
		case 0:
			return Date.class;
		case 1:
			return Double.class;
		case 3:
			return java.sql.Timestamp.class;
		case 5:
			return java.sql.Timestamp.class;
		case 6:
			return Date.class;
		case 8:
			return java.sql.Timestamp.class;

		default:
			return String.class;
		}
	}
	
	
	
	
	/**
	 * Columns 2, 3 and 9 have no property name and return null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "Start_Date";
		case 1:
			return "Price";
		case 4:
			return "creationuser_id";
		case 5:
			return "creationtimestamp";

		case 6:
			return "ratificationstartdate";
		case 7:
			return "ratificationuser_id";
		case 8:
			return "ratificationtimestamp";

		default:
			return null;
		}
	}

	public boolean isColumnSuposeToShow(int columnIndex) {
		if (
				(columnIndex == 6) || 
				(columnIndex == 7) || 
				(columnIndex == 8) ) 
		{
			// The ratification columns need the module and one of the listed type codes. For
			// example, type 6 hides them even when the module is present.
			return hasPriceRatification
					 && (	(type == 2)
							|| (type == 1)
							|| (type == 3) 
							|| (type == 4)
							|| (type == 5)
							|| (type == 104)
							|| (type == 105)
							|| (type == 1000)
						 );
		}
		// The size group column needs the CHARGESPECIALSIZE module and type 2, 3 or 4. With type 0
		// from the no-argument constructor it is reported as not shown.
		if (columnIndex == 9)
		    return (hasChargeSpecialSize && (type == 2
				    						|| type == 3
				    						|| type == 4));
		// Creation User and Creation Timestamp are hidden for these price types
		if (columnIndex == 4 || columnIndex == 5)
			return 	  	type != 8
				  	 && type != 7
				  	 && type != 11;
		
		return true;

	}
}
