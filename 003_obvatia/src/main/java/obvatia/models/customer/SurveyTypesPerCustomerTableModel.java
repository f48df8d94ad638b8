/*
 * Shows the CustomerSurveyType entries of a customer in six columns, driven by two parallel
 * arrays. COLUMNS holds the Customer_Res keys of the headers and PROPERTIES holds the property
 * paths, both indexed by column. getValueAt reads each cell from the row object, stepping into the
 * survey type and the contact person when they are present.
 */
package obvatia.models.customer;

import obvatia.bl.customer.CustomerSurveyType;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of a customer's survey types (CustomerSurveyType), the columns of SurveyTypesPerCustomerTable: survey type,
 * interval, next survey date, last survey date, contact person and the contact person's phone.
 */
public class SurveyTypesPerCustomerTableModel extends ABSPOChildTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res");

	/**
	 * Index i here must match index i of PROPERTIES and case i of getValueAt, and the column count
	 * is the length of this array.
	 */
	private static final String[] COLUMNS = { "lblSurveyType", "lblSurveyInterval", "lblNextSurveyDate", "lblLastSurveyDate", "lblContactPerson", "lblPhone" };

	private static final String[] PROPERTIES = { "surveyType.code", "surveyInterval", "nextSurveyDate", "lastSurveyDate", "contactPerson.name",
			"contactPerson.phone" };

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return col < COLUMNS.length ? res.getString(COLUMNS[col]) : "";
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 1 (the interval) is Integer, columns 2 and 3 (the next and last survey dates) are
		// Date, and every other column, out-of-range ones included, is String.
		return col == 1 ? Integer.class : col == 2 || col == 3 ? Date.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof CustomerSurveyType)) {
			return null;
		}
		CustomerSurveyType customerSurveyType = (CustomerSurveyType) getObjectAt(row);
		switch (col) {
		case 0:
			// A missing survey type leaves the code cell empty instead of throwing.
			return customerSurveyType.getSurveyType() == null ? null : customerSurveyType.getSurveyType().getCode();
		case 1:
			return customerSurveyType.getSurveyInterval();
		case 2:
			return customerSurveyType.getNextSurveyDate();
		case 3:
			return customerSurveyType.getLastSurveyDate();
		case 4:
			// A missing contact person leaves both the name column and the phone column empty.
			return customerSurveyType.getContactPerson() == null ? null : customerSurveyType.getContactPerson().getName();
		case 5:
			return customerSurveyType.getContactPerson() == null ? null : customerSurveyType.getContactPerson().getPhone();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		return col < PROPERTIES.length ? PROPERTIES[col] : null;
	}
}
