/*
 * Single-column model listing sequence-number strings, headed by the lblSequenceNumber text of
 * OutscanDeliveryLotForm_Res.
 */
package obvatia.models.scan;

import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ABSResourceBundle;

public class SequenceNumberComboModel extends ABSCodeDescriptionTableModel{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanDeliveryLotForm_Res");

	/**
	 * Method getColumnCount.
	 */
	public int getColumnCount() {
		return 1; 
	}

	/**
	 * Method getColumnName.
	 */
	public String getColumnName(int col) {
		switch(col){
			case 0:
				return res.getString("lblSequenceNumber");
		}
		return null;
	}

	/**
	 * Method getValueAt.
	 */
	public Object getValueAt(int row, int col) {
		// A row whose object equals the inherited nullValue shows empty. A null row object would
		// throw here, and any other object must be a String for the cast below.
		if(getObjectAt(row).equals(nullValue))return null;
		switch(col){
			case 0:
				return (String)getObjectAt(row);
			default:
				return null;
		}
		
		
	}


}
