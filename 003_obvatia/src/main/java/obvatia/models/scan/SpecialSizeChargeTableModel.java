/*
 * Shows IssueHistoryDTO records as an 18-column, read-only table of special-size charges:
 * circulation date, customer, wearer, item ID, product, reason, quantity, charge status and price,
 * editing user, timestamp, invoiced business unit and amount. getValueAt turns the numeric charge
 * status into a message from the IssueHistory_Res bundle and turns the stored user ID into a name
 * through the application server. getColumnProperty maps some columns to property names, some of
 * them dotted paths.
 */
package obvatia.models.scan;

import obvatia.bl.scan.IssueHistoryDTO;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class SpecialSizeChargeTableModel extends ABSPOTableModel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("IssueHistory_Res");
	/**
	 * Method getValueAt.
	 */
	public Object getValueAt(int row, int col) {
		// Every column reads straight from the DTO except 11 and 13, which translate a status code
		// and a user ID.
		IssueHistoryDTO issuehistory = (IssueHistoryDTO)getObjectAt(row);
		switch (col) {
			case 0:
				return issuehistory.getCircDate();
			case 1:
				return issuehistory.getCustNo();
			case 2:
				return issuehistory.getCustName();
			case 3:
				return issuehistory.getWearerNo();
			case 4:
				return issuehistory.getWearerName();
			case 5:
				return issuehistory.getPrimaryID();
			case 6:
				return issuehistory.getProdCode();
			case 7:
				return issuehistory.getProdDesc();
			case 8:
				return issuehistory.getReasonCode();
			case 9:
				return issuehistory.getReasonDesc();
			case 10:
				return issuehistory.getQty();
			case 11:
				// Status codes 0 to 6 each map to one message. For example, 1 shows
				// msgFreeOfCharge and 4 shows msgInFreePeriod.
				switch ( issuehistory.getSpecialSizeChargeStatus() ){
					case 0:
						return res.getString("msgToBeCharged");
					case 1:
						return res.getString("msgFreeOfCharge");
					case 2:
						return res.getString("msgCancelledCharge");
					case 3:
						return res.getString("msgReasonCodeNotCharged");
					case 4:
						return res.getString("msgInFreePeriod");
					case 5:
						return res.getString("msgNoPrepPriceDefined");
					case 6:
						return res.getString("msgCustSetAsNoCharge");
					default:
						return issuehistory.getSpecialSizeChargePrice();
				}
			case 12:
				// Column 12 shows the price whatever the status in column 11 is.
				return issuehistory.getSpecialSizeChargePrice();
			case 13:
				// Each read of this cell asks the application server for the user name behind the
				// stored ID.
				return ProxyAppServer.getInstance().getSysUserName(issuehistory.getSystemUserID());
			case 14:
				return issuehistory.getTimestamp();
			case 15:
				return issuehistory.getBuCode();
			case 16:
				return issuehistory.getBuDesc();
			case 17:
				return issuehistory.getAmount();
		}
		return null;
	}
	/**
	 * Method setValueAt.
	 */
	public void setValueAt(Object objValue, int row, int col) {
	}
	
	/**
	 * Method isCellEditable.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	/**
	 * Method getColumnCount.
	 */
	public int getColumnCount() {
		// Indexes 0 to 17 must line up across getValueAt, getColumnName and getColumnClass.
		return 18;
	}
	
	/**
	 * Method getColumnName.
	 */
	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("colDate");
			case 1:
				return res.getString("colCustomer_");
			case 2:
				return res.getString("colCustomer_Name");
			case 3:
				return res.getString("colWearer_");
			case 4:
				return res.getString("colWearer_Name");
			case 5:
				return res.getString("colID_Code");
			case 6:
				return res.getString("colProduct");
			case 7:
				return res.getString("colProduct_Description");
			case 8:
				return res.getString("colReason");
			case 9:
				return res.getString("colReason_Description");
			case 10:
				return res.getString("colQuantity");
			case 11:
				return res.getString("colSpecialSizeChargeStatus");
			case 12:
				return res.getString("colSpecialSizeChargePrice");
			case 13:
				return res.getString("colSystem_User_ID");
			case 14:
				return res.getString("colTimestamp");
			case 15:
				return res.getString("colInvoiced_Business");
			case 16:
				return res.getString("colInvoiced_Business1");
			case 17:
				return res.getString("colAmount");
		}
		return "";
	}
	
	/**
	 * Method getColumnClass.
	 */
	public Class<?> getColumnClass(int col) {
		switch (col) {
			case 0:
				return Date.class;
			case 1:
				return Long.class;
			case 2:
				return String.class;
			case 3:
				return Long.class;
			case 4:
				return String.class;
			case 5:
				return String.class;
			case 6:
				return String.class;
			case 7:
				return String.class;
			case 8:
				return String.class;
			case 9:
				return String.class;
			case 10:
				return Integer.class;
			case 11:
				return String.class;
			case 12:
				return Double.class;
			case 13:
				return String.class;
			case 14:
				return Timestamp.class;
			case 15:
				return String.class;
			case 16:
				return String.class;
			case 17:
				return Double.class;
		}
		return String.class;
	}
	
	/**
	 * Method getColumnProperty.
	 */
	public String getColumnProperty(int col) {
		// Property names follow the displayed columns.
		switch (col) {
			case 0:
				return "inCircDate";
			case 1:
				return "customer.customernumber";
			case 2:
				return "customer.name";
			case 5:
				return "uniqueItem.primaryID";
			case 6:
				return "product.code";
			case 7:
				return "product.description";
			case 8:
				return "reasonCode.code";
			// Columns 3, 4, 9 and 12 to 17 have no property name and return null.
			case 10:
				return "quantity";
			case 11:
				return "issueStatus";
			// Columns 3 and 4 are listed separately but give null, the same result as the
			// fall-through return below.
			case 3:
				return null;
			case 4:
				return null;
		}
		return null;
	}
}
