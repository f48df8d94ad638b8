/*
 * Supplies a seven-column table of imported contract purchase-order lines, where each row is a
 * DTOEDI_I_ContractPOLine taken from the base model by row index. Header text comes from a
 * resource bundle, and getColumnClass tells the table which type each column holds.
 * ErrorRBBtnGroup pairs error codes 0, 1 and 2 with their display texts.
 */
package obvatia.forms.contract;

import obvatia.dto.contract.DTOEDI_I_ContractPOLine;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class ContractPOLinesAwaitingImportTableModel extends ABSPOTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");

	public int getColumnCount() {
		// Must match the cases 0 to 6 handled in getColumnName and getValueAt.
		return 7;
	}

	public String getColumnName(int col) {
		switch (col) {
			case 0:
				return res.getString("colUSPSProdCode");
			case 1:
				return res.getString("colABSSoluteProdCode");
			case 2:
				return res.getString("colDescription");
			case 3:
				return res.getString("colServiceType");
			case 4:
				return res.getString("colQuantity");
			case 5:
				return res.getString("colPrice");
			case 6:
				return res.getString("colError");
		}
		// An index outside 0 to 6 gets a blank header.
		return "";
	}
	
	public Class getColumnClass(int col){
		switch (col) {
		// Columns 0 to 2 fall through to String.
		case 3:
			return ServiceTypeRBBtnGroupModel.class;
		case 4:
			return Integer.class;
		case 5:
			return Double.class;
		case 6:
			return ErrorRBBtnGroup.class;
		}
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// Every row object must be a DTOEDI_I_ContractPOLine, or this cast throws.
		DTOEDI_I_ContractPOLine cpoLine = (DTOEDI_I_ContractPOLine) getObjectAt(rowIndex);
		switch (columnIndex) {
			case 0:
				return cpoLine.getUspsProductCode();
			case 1:
				return cpoLine.getAbssoluteProductCode();
			case 2:
				return cpoLine.getAbssoluteProductDesc();
			case 3:
				return cpoLine.getServiceType();
			case 4:
				return cpoLine.getQuantity();
			case 5:
				return cpoLine.getPrice();				
			case 6:
				return cpoLine.getError();
		}
		// Any column outside 0 to 6 yields no value.
		return null;
	}

	public static class ErrorRBBtnGroup extends ABSRBBtnGroupModel {
		public ErrorRBBtnGroup() {

		    ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");

			// Both arrays are parallel, so optionText[i] is the label for optionValues[i].
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res.getString("errorNoProductMatch");
			optionValues[1] = 1;
			optionText[1] = res.getString("errorMultipleProductMatch");
			optionValues[2] = 2;
			optionText[2] = res.getString("errorOnPrice");
		}
	}
}
