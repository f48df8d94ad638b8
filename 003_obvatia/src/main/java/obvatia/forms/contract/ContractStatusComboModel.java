package obvatia.forms.contract;

import obvatia.bl.delivery.Status;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * <p>Title: ContractStatusComboModel</p>
 * <p>Description: </p>
 *
 */
class ContractStatusComboModel extends ABSPOTableModel{
	
	private transient ABSResourceBundle res;

	/**
	 * Konstruktor
	 */
	public ContractStatusComboModel() {
			res = ABSResourceBundle.getBundle("Contract_Res");
	}
	
	/**
	 * @return int
	 */
	public int getColumnCount() {
		return 1;
	}

	/**
	 * @param col int
	 * @return Class
	 */
	public Class getColumnClass(int col) {
		// Both branches return String, so every column reports the String class.
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}
    
	/**
	 * @param col int
	 * @return String
	 */
	public String getColumnName(int col) {
		return ""; //$NON-NLS-1$
	}

	/**
	 * @param row int
	 * @param col int
	 * @return Object
	 */
	public Object getValueAt(int row, int col) {
		// The row must hold a Status, or the cast fails.
		Status obj = (Status) getObjectAt(row);

		switch (col) {
		case 0:
			// Uses the description in the current language, or the factory description when that
			// one is null.
			return 	obj.getDescription(ABSSettings.getCurrentLanguage()) != null ?
					obj.getDescription(ABSSettings.getCurrentLanguage()) : obj.getFactoryDescription();
		default:
			return null;
		}
	}

}
