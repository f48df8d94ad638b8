/*
 * Shows, read-only, the garment items linked to a wearer employment and its garment dispenser in
 * 20 columns. getValueAt casts each row to UniqueItem and UniqueItemNonPool, then reads the
 * employment, the dispenser and the last wearer-employment link. Before choosing a column, it
 * works out the wearer number, name and search name either from the current wearer or from that
 * last link. getColumnName and getColumnClass follow the same index order, and setValueAt does
 * nothing.
 */
package obvatia.models.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class DispenserGarmentsAtCustomerTableModel extends ABSPOTableModel {

	/**
	 * Supplies the column header texts.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("DispenserGarmentsAtCustomer_Res");
	
	public Object getValueAt(int row, int col) {
		UniqueItem uniqueItem = (UniqueItem) getObjectAt(row);
		// Every row must be a UniqueItemNonPool whose wearer employment and garment dispenser are
		// set; another type fails the cast.
		WearerEmployment wearerEmployment = ((UniqueItemNonPool) uniqueItem).getWearerEmployment();
		GarmentDispenser gd = wearerEmployment.getGarmentDispenser();
		WearerEmploymentLink lastWearerEmploymentLink = ((UniqueItemNonPool) uniqueItem).getLastWearerEmploymentLink();
		
		// These defaults, 0 and null, are shown when neither the current wearer nor a last link
		// applies.
		long wearerNo = 0;
		String wearerName = null;
		String wearerSearchName = null;
		
		// The current wearer is used only for stay numbers 23 or 25 and a wearer that is not a
		// pool dummy. For example, stay 23 with a dummy wearer falls to the last link, and with no
		// link the cells show 0 and null.
		if( (uniqueItem.getStay().getStayNr() == 23 || uniqueItem.getStay().getStayNr() == 25)
			&& !wearerEmployment.getWearer().isDummyForPool() ){
			wearerNo	    = wearerEmployment.getWearer().getWearerNumber();
			wearerName	  	= wearerEmployment.getWearer().getFullName();
			wearerSearchName = wearerEmployment.getWearer().getSearchName();
		}else{
			if( lastWearerEmploymentLink != null ){
				wearerNo 		 = lastWearerEmploymentLink.getWearerNumber();
				wearerName 		 = lastWearerEmploymentLink.getWearerName();
				wearerSearchName = lastWearerEmploymentLink.getWearerSearchName();
			}
		}
		
		// The wearer values are worked out on every call, even for columns that do not use them.
		switch(col) {
			case 0 : return gd.getDispenserNumber();
			case 1 : return uniqueItem.getProduct().getCode();
			// A product, stay, size or previous stay with no description for the current language
			// shows an empty string rather than null.
			case 2 : return uniqueItem.getProduct().getDescription(ABSSettings.getCurrentLanguage()) != null ?
					uniqueItem.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "";
			case 3 : return uniqueItem.getSizeDefinition().getCode();
			case 4 : return uniqueItem.getStay().getDescription(ABSSettings.getCurrentLanguage()) != null ?
					uniqueItem.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "";
			// Column 5 is true when the item's wearer is the pool dummy.
			case 5 : return wearerEmployment.getWearer().isDummyForPool();
			case 6 : return wearerNo;
			case 7 : return wearerName;
			case 8 : return uniqueItem.getPrimaryID();
			case 9 : return uniqueItem.getLastScanDate();

			case 10 : return gd.getCode();
			case 11 : return gd.getDescription();

			case 12 : return uniqueItem.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()) != null ?
					uniqueItem.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "";
			case 13 : return wearerSearchName;
			case 14 : return uniqueItem.getSecondaryID();
			case 15 : return uniqueItem.getLastInScanDate();
			case 16 : return uniqueItem.getStayChangeDate();
			// The previous stay is used without a null check, so every item shown is expected to
			// have one.
			case 17 : return uniqueItem.getPrevStay().getDescription(ABSSettings.getCurrentLanguage()) != null ?
					uniqueItem.getPrevStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription() : "";
			// Each time this cell is read, the user ID is resolved to a name through the
			// application server.
			case 18 : return ProxyAppServer.getInstance().getSysUserName(uniqueItem.getSystemUserID());
			case 19 : return uniqueItem.getTimestamp();
		}
		return null;
	}
	
	/**
	 * Edits are dropped, which fits isCellEditable always returning false.
	 */
	public void setValueAt(Object value, int row, int col) {}
	
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public int getColumnCount() {
		// This count must match the cases 0 to 19 in getValueAt, getColumnName and getColumnClass.
		return 20;
	}
	
	public String getColumnName(int col) {
		
		switch(col) {
			case 0 : return res.getString("lblDispenser");
			case 1 : return res.getString("lblProduct");
			case 2 : return res.getString("lblProductDesc");
			case 3 : return res.getString("lblSize");
			case 4 : return res.getString("lblStay");
			case 5 : return res.getString("lblPoolYN");
			case 6 : return res.getString("lblWearerNumber");
			case 7 : return res.getString("lblWearerName");
			case 8 : return res.getString("lblPrimaryID");
			case 9 : return res.getString("lblLastScanDate");
			case 10 : return res.getString("lblDispenserCode");
			case 11 : return res.getString("lblDispenserDescr");
			case 12 : return res.getString("lblSizeDesc");
			case 13 : return res.getString("lblWearerSearchName");
			case 14 : return res.getString("lblSecondaryID");
			case 15 : return res.getString("lblLastInscanDate");
			case 16 : return res.getString("lblStayChangeDate");
			case 17 : return res.getString("lblPrevStay");
			case 18 : return res.getString("lblSystem_User_ID");
			case 19 : return res.getString("lblTimestamp");
		}
		return "";
	}
	
	public Class getColumnClass(int col) {
		
		switch(col) {
			// The dispenser number column is declared as Integer, unlike the Long wearer number
			// column.
			case 0 : return Integer.class;
			case 1 : return String.class;
			case 2 : return String.class;
			case 3 : return String.class;
			case 4 : return String.class;
			case 5 : return Boolean.class;
			case 6 : return Long.class;
			case 7 : return String.class;
			case 8 : return String.class;
			case 9 : return Date.class;
			case 10 : return String.class;
			case 11 : return String.class;
			case 12 : return String.class;
			case 13 : return String.class;
			case 14 : return String.class;
			case 15 : return Date.class;
			case 16 : return Date.class;
			case 17 : return String.class;
			case 18 : return String.class;
			case 19 : return Timestamp.class;
		}
		return String.class;
	}
	
	/**
	 * Every column reports a null property.
	 */
	public String getColumnProperty (int colNr) { return null; }
}
