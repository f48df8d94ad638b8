/*
 * Provides three options, with values 0, 1 and 2, whose labels come from the Customer_Res bundle.
 * createComboBox shows them in a combo with one column holding each option's text. getColumnClass
 * reports Integer for column 0, String for column 1 and null for any other column.
 */
package obvatia.forms.garment;

import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.util.ABSResourceBundle;

public class RepairSpecifOnInvoiceComboModel extends ABSRBBtnGroupModel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	public RepairSpecifOnInvoiceComboModel() {
		optionValues = new int[] { 0, 1, 2 };
		optionText = new String[] { res.getString("lblSummarizedLOGCOG"), res.getString("lblSummarizedRpair"), res.getString("lblDetailedWearer") }; 
	}

	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		default:
			return null;
		}
	}

	@Override
	public JABSOptionsComboBox createComboBox() {
		return new MyComboBox(new MyTableModel(){
			public int getColumnCount() { return 1; }
			public Object getValueAt(int row, int col) {
				MyOption poCodeDescription = (MyOption) getObjectAt(row);
				// Guards against a row with no option, so getText is never called on null.
				if (poCodeDescription == null)
					return null;
				switch (col) {
				case 0:
					return poCodeDescription.getText();
				default:
					return null;
				}
			}
		});
	}
}
