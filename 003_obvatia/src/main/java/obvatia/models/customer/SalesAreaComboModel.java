/*
 * Lists sales areas as two columns: the code, and the description in the current language.
 */
package obvatia.models.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

public final class SalesAreaComboModel extends ABSCodeDescriptionTableModel {

	public SalesAreaComboModel(ArrayList salesAreas) {
		super(salesAreas);
	}
		
	/**
	 * Columns other than 0 and 1 return null.
	 */
	public Object getValueAt(int row, int col) {
		switch(col) {
			case 0:
				return ((SalesArea) getObjectAt(row)).getCode();
				
			case 1:
				return ((SalesArea) getObjectAt(row)).getDescription( ABSSettings.getCurrentLanguage());
				
		}
		return null;
	}

}
