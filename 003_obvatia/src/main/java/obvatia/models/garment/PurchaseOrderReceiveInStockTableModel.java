/*
 * Read-only table of receive-in-stock history rows, each read as ReceiveInStockHistory.
 * getValueAt, getColumnName and getColumnClass share nine column indices, and columns 0 and 4 both
 * show the receive date under different headers.
 */
package obvatia.models.garment;

import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class PurchaseOrderReceiveInStockTableModel extends ABSPOTableModel {
	/**
	 * Being transient, the bundle is not serialized; getColumnName reloads it when it is null.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
	
	/**
	 * Must match the nine cases 0 to 8 in the three switch methods.
	 */
	int NO_OF_COLUMNS = 9;
	
	@Override
	public int getColumnCount() {
		return NO_OF_COLUMNS;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		ReceiveInStockHistory history = (ReceiveInStockHistory)this.getObjectAt(row);
				
		// A null pointer anywhere in a cell read, including a null row, yields an empty cell
		// instead of an error.
		try {
			switch(col) {
				case 0 : return history.getReceiveDate(); 
				case 1 : return history.getQuantity();
				case 2 : return history.getPrimaryId();
				// Row and location are joined as "row / location", e.g. "A / 12"; a null part
				// prints as "null" and does not throw.
				case 3 : return String.valueOf(history.getRowCode() + " / " + history.getLocationCode());
				case 4 : return history.getReceiveDate();
				case 5 : return history.getReceiptNumber();
				case 6 : return history.getLotNumber();
				// The user name is fetched from the app server for each read of this cell.
				case 7 : return ProxyAppServer.getInstance().getSysUserName(history.getSystemUserID());
				case 8 : return history.getTimestamp();
				default : return null;
			}
		} catch (NullPointerException npe) {			
			return null;
		}	
	}	
		
	@Override
	public String getColumnName(int col) {
		if(res==null)
			res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		switch(col){
			case 0 : return res.getString("ReceptionDateTime");
			case 1 : return res.getString("OriginalQuantity");
			case 2 : return res.getString("IDCode");
			case 3 : return res.getString("RowLocation");
			case 4 : return res.getString("ReceptionDate");
			case 5 : return res.getString("ReceiptNumber");
			case 6 : return res.getString("LotNumber");
			case 7 : return res.getString("System_User1");
			case 8 : return res.getString("Timestamp1");
		}
		return "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch(col){
			case 0: return Timestamp.class;
			// Columns 1 and 5 are declared Long; the cell values come straight from the history
			// getters.
			case 1: return Long.class;
			case 2: return String.class;
			case 3: return String.class;
			case 4: return Timestamp.class;
			case 5: return Long.class;
			case 6: return String.class;
			case 7: return String.class;
			case 8: return Timestamp.class;
		}
		return String.class;
	}
	

	
}
