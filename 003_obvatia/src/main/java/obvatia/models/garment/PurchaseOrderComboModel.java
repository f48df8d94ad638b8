/*
 * Single-column model of purchase order numbers; a row equal to the inherited nullValue shows as
 * an empty entry instead of being cast to PurchaseOrderHeader.
 */
package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.swing.table.ABSPOTableModel;

public class PurchaseOrderComboModel extends ABSPOTableModel{

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch(col){
		case 0: return "Order Number";
		}
		return null;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (getObjectAt(row).equals(nullValue))
			return null;
		switch(col){
		case 0: return ((PurchaseOrderHeader)getObjectAt(row)).getPurchaseOrderNumber();
		}
		return null;
	}

}
