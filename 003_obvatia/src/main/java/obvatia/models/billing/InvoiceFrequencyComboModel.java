/*
 * Lists invoice frequencies in a one-column combo that shows each frequency's description in the
 * current UI language, with the heading from the InvoiceFrequency_Res bundle. getValueAt returns
 * null for a missing row or the placeholder, and otherwise reads the localized description of the
 * InvoiceFrequency. getColumnProperty maps the column to description.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Combo model of InvoiceFrequency rows: description.
 * The empty placeholder row shows as empty in every column.
 */
public class InvoiceFrequencyComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colDescription");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		InvoiceFrequency invoiceFrequency = (InvoiceFrequency) getObjectAt(row);
		switch (col) {
		case 0:
			// Null when the frequency has no description for the current language; otherwise the
			// localized text, looked up twice.
			return invoiceFrequency.getDescription(ABSSettings.getCurrentLanguage()) == null
					? null : invoiceFrequency.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// The property is description, while the cell shows the localized text reached through
			// getDescription(language).
			return "description";
		default:
			return null;
		}
	}
}
