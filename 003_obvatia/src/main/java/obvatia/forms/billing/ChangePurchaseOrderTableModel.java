/*
 * Table model for reassigning purchase orders: each row is a DTOContractPONumber showing its ID,
 * PO number, invoiced value and the PO number chosen to replace it. Only the new-PO column accepts
 * edits. A combo built by createNewPONumberComboBox passes the selected DTOContractPONumber to
 * setValueAt, which attaches it to the row and pushes the row back through updateObject. The ID
 * column is kept in the data but is hidden and has no header.
 */
package obvatia.forms.billing;

import obvatia.dto.contract.DTOContractPONumber;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSActiveRowTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

public class ChangePurchaseOrderTableModel extends ABSPOTableModel implements
		IABSActiveRowTableModel {
	private static transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("MaintainInvoices_Res");
	public static final int PO_ID_INDEX = 0;
	public static final int PO_NUMBER_INDEX = 1;
	public static final int INVOICED_VALUE_INDEX = 2;
	public static final int NEW_PO_NUMBER_INDEX = 3; 
	 
	public boolean isRowActive(int row) { 
		return true;
	}
	
	public Object getValueAt(int row, int col) {
		DTOContractPONumber cpo = (DTOContractPONumber)getObjectAt(row);
		switch (col) {
		case PO_ID_INDEX:
			return cpo.getID();
		case PO_NUMBER_INDEX:
			return cpo.getPoNumber();
		case INVOICED_VALUE_INDEX:
			return cpo.getInvoicedValue();			
		case NEW_PO_NUMBER_INDEX:
			// Shows the replacement's PO number, or an empty string while no replacement has been
			// chosen.
			return (cpo.getNewPONumber()!=null)?(cpo.getNewPONumber().getPoNumber()):("");
		}
		return null;
	}
	
	public void setValueAt(Object value, int row, int col) {
		DTOContractPONumber cpo = (DTOContractPONumber)getObjectAt(row);
		// A null value is ignored, so clearing the editor never removes an existing choice; any
		// other value must be a DTOContractPONumber or the cast fails.
		if (col == NEW_PO_NUMBER_INDEX && value != null) {
			DTOContractPONumber sel = (DTOContractPONumber)value;
			cpo.setNewPONumber(sel);
			updateObject(row, cpo);
		}
	}
	
	public String getColumnName(int col) {
		switch (col) {
		case PO_NUMBER_INDEX:
			return res.getString("colPONumber");
		case INVOICED_VALUE_INDEX:
			return res.getString("colInvoicedValue");
		case NEW_PO_NUMBER_INDEX:
			return res.getString("colNewPONumber");			
		}
		
		// The ID column gets an empty header, matching its hidden state in isColumnSuposeToShow.
		return "";
	}
	
	public boolean isCellEditable(int row, int col) {
		if (col == NEW_PO_NUMBER_INDEX)
			return true;
		else
			return false;
	}
	
	public boolean isColumnSuposeToShow(int columnIndex) {
		// We don't need to see ID's
		if (columnIndex == PO_ID_INDEX)
			return false;
		
		return true;
	}
 
	public int getColumnCount() {
		return 4;
	}
	
	public Class getColumnClass(int col) {
		switch (col) {
		case PO_ID_INDEX:
			return Long.class;
		case PO_NUMBER_INDEX:
			return String.class;
		case INVOICED_VALUE_INDEX:
			return Double.class;			
			
		}
		
		// The new-PO column reports String because getValueAt returns the chosen PO's number text
		// for it.
		return String.class;
	}
	
	public static JABSComboBox createNewPONumberComboBox(ArrayList<DTOContractPONumber> dataForComboBox){
		NewPONumberComboBoxModel cmbModel = new NewPONumberComboBoxModel();
		cmbModel.setDataArray(dataForComboBox);
		return new JABSComboBox(cmbModel);
	}
	
	/**
	 * One-column model for the replacement combo: each row is a DTOContractPONumber displayed by
	 * its PO number, and a missing row yields null instead of failing.
	 */
	public static final class NewPONumberComboBoxModel extends ABSPOTableModel{
		
		public NewPONumberComboBoxModel(){
			super();
		}
		
		public int getColumnCount() {
			return 1;
		}
		
		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("colNewPONumber");
			}
			
			return null;
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) { 
			DTOContractPONumber obj = (DTOContractPONumber) getObjectAt(rowIndex);
			if (obj == null)
				return null;
			
			if (columnIndex == 0)
				return obj.getPoNumber();
			
			return null;
		} 
	}
}
