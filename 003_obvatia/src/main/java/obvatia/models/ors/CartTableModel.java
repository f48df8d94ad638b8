/*
 * Shows Cart objects as table rows with a fixed set of 13 columns. The constructor declares the
 * columns in order, with headers from the "Cart_Res" bundle. mapObjectToRow flattens one Cart into
 * a list of values in that same order. Whether the category column (index 11) is visible is
 * decided once, in the constructor, by asking the application server whether the current plant has
 * the "CLEANROOM" module.
 */
package obvatia.models.ors;

import obvatia.bl.ors.Cart;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class CartTableModel extends ABSDefaultTableModel{

	private transient ABSResourceBundle res  = ABSResourceBundle.getBundle("Cart_Res");
	/**
	 * Starts as false and stays false if the module lookup below throws, so the category column is
	 * hidden whenever the check fails.
	 */
	private boolean moduleCleanRoom = false;
	
	public CartTableModel() {
		
		try {
			// The check runs only once, when the model is built, so a later change of business
			// unit is not picked up by this instance.
			moduleCleanRoom = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CLEANROOM");
		} catch (Exception e) {
			// The exception is passed on to the handler instead of rethrown, so the model is still
			// built and every column is still added.
			ExceptionHandler.handle(e);
		}
		
		// The order of the addColumn calls sets the column indices, and mapObjectToRow must add
		// its values in exactly this order: index 0 is the ID and index 11 is the category.
		addColumn("COLUMN_0", "ID", Long.class,false,null);
		addColumn("COLUMN_1", res.getString("lblCartNumber"), Integer.class,true,"cartNumber");
		addColumn("COLUMN_2", res.getString("lblPrimaryID"), String.class,true,"cartUniqueID");
		addColumn("COLUMN_3", res.getString("lblCartType"), String.class,true,"carttype");
		
		// The description column takes the cart type's factory description (see mapObjectToRow),
		// not a description of the cart itself.
		addColumn("COLUMN_4", res.getString("lblDescription"), String.class,true, null);
		addColumn("COLUMN_5", res.getString("lblStatusDesc"), String.class,true, null);
		addColumn("COLUMN_6", res.getString("lblLastScandate"), Timestamp.class,true,"lastusedtimestamp");
		addColumn("COLUMN_7", res.getString("lblLastWorkstationCode"), String.class,true,"lastworkstation");
		addColumn("COLUMN_8", res.getString("lblLastWorkstationDesc"), String.class,true,"lastworkstationDesc");
		addColumn("COLUMN_9", res.getString("lblSystem_user"), String.class,true, null);
		addColumn("COLUMN_10", res.getString("lblTimestamp"), Timestamp.class,true, null);
		addColumn("COLUMN_11", res.getString("lblCategory"), String.class,true, null);
		addColumn("COLUMN_12", res.getString("lblCharge"), String.class,true, null);
		
	}

	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		
		// Index 11 is the "lblCategory" column, filled from getCartTypeString. Every other column
		// defers to the base class.
		if (columnIndex ==11) {
			return moduleCleanRoom;
		} else {
			return super.isColumnSuposeToShow(columnIndex);
		}
		
	}
	
	@Override
	protected ArrayList<Object> mapObjectToRow(Object obj) {
		
		Cart c = (Cart) obj;
		// The capacity is only a starting size; the list grows to hold the 13 values added below.
		ArrayList<Object> row = new ArrayList<Object>(11);
		
		row.add(c.getID());
		row.add(c.getCartNumber());
		// Each nested lookup is null-guarded, so a cart without a unique ID, cart type or
		// workstation gives a null cell instead of an exception.
		row.add(c.getCartUniqueID()  != null ? c.getCartUniqueID().getPrimaryID() : null);
		row.add(c.getCartType()	     != null ? c.getCartType().getCode() 			 : null);
		row.add(c.getCartType()	     != null ? c.getCartType().getFactoryDescription()  : null);
		// The status text is in the current language. The cell is null if the status, its
		// description set or the description for that language is missing.
		row.add(c.getStatus()		         != null && c.getStatus().getAllDescriptions()  != null 
				? (c.getStatus().getDescription(ABSSettings.getCurrentLanguage())      != null 
				? c.getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : null) : null );
		row.add(c.getLastUsedTimeStamp());
		row.add(c.getLastWorkstation() != null ? c.getLastWorkstation().getCode()		 : null);
		row.add(c.getLastWorkstation() != null ? c.getLastWorkstation().getDescription() : null);
		// The user name is fetched through the application server proxy, which means one call for
		// every row mapped.
		row.add(ProxyAppServer.getInstance().getSysUserName(c.getSystemUserID()));
		row.add(c.getTimestamp());
		// The category and charge columns use an empty string when the source is missing, while
		// the columns above use null.
		row.add(c.getCartType() != null ? getCartTypeString(c.getCartType().getCategory()) : "");
		row.add(c.getSterilizationRun() != null ? c.getSterilizationRun().getChargeNumber() : "");

		return row;
			
	}
	
	/**
	 * get string representation for cart type category
	 * @param category -integer representation for category
	 * @return -string representation for category
	 */
	private String getCartTypeString (int category) {
		
		// This local bundle, "CartType_Res", hides the field of the same name, so these labels
		// come from a different bundle than the column headers.
		ABSResourceBundle res = ABSResourceBundle.getBundle("CartType_Res");
		
		// For example, category 1 gives the "rbCleanRoomCart" text. Any value other than 0, 1 or 2
		// gives an empty string.
		switch (category) {
			case 2:
				return res.getString("rbBatchCart");
			case 1:
				return res.getString("rbCleanRoomCart");
			case 0:
				return res.getString("rbORCart");
			default:
				return "";
		}
		
	}
	
}
