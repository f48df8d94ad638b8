/*
 * Lists SurveyType objects in one column that shows each code, with the header from the
 * SurveyType_Res bundle. The constructor that takes a list passes the initial rows to the
 * superclass; the other uses the superclass default.
 */
package obvatia.models.customer;

import obvatia.bl.customer.SurveyType;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of SurveyType rows: code.
 * The empty placeholder row shows as empty in every column.
 */
public class SurveyTypeComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SurveyType_Res");

	public SurveyTypeComboModel() {
		super();
	}

	public SurveyTypeComboModel(ArrayList objects) {
		super(objects);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Every index reports String, including the single real column.
		switch (col) {
		case 0:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and the inherited nullValue placeholder are caught before the cast and show as
		// empty.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		SurveyType surveyType = (SurveyType) getObjectAt(row);
		switch (col) {
		case 0:
			return surveyType.getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		default:
			return null;
		}
	}
}
