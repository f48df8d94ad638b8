/*
 * Lists legal entities for a combo box as two String columns, code and name, labelled from the
 * StockRoom_Res bundle.
 */
package obvatia.models.garment;

import obvatia.bl.billing.LegalEntity;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Combo model of LegalEntity rows: code, name.
 * The empty placeholder row shows as empty in every column.
 */
public class LegalEntityComboModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	public LegalEntityComboModel() {
		super();
	}

	/**
	 * Passes the given list of LegalEntity objects to the base class constructor as the rows.
	 */
	public LegalEntityComboModel(ArrayList objects) {
		super(objects);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCode");
		case 1:
			return res.getString("colName");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null row objects and the nullValue placeholder yield null. Every other row is cast to
		// LegalEntity, so the list may hold nothing else.
		if (getObjectAt(row) == null || getObjectAt(row).equals(nullValue)) {
			return null;
		}
		LegalEntity legalEntity = (LegalEntity) getObjectAt(row);
		switch (col) {
		case 0:
			return legalEntity.getCode();
		case 1:
			return legalEntity.getName();
		default:
			return null;
		}
	}

	/**
	 * The property names code and name follow columns 0 and 1.
	 */
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "code";
		case 1:
			return "name";
		default:
			return null;
		}
	}
}
