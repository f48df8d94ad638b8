/*
 * Gives a table the columns of TreatmentScanCharacteristic rows: characteristic code, and a
 * number, string and date value. Unlike most models here, it has no system user or timestamp
 * column. Every column also names a property, matching by index across the four switches.
 */
package obvatia.models.ors;

import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Date;

/**
 * Table model of TreatmentScanCharacteristic rows: characteristic code, number value, string value, date value.
 */
public class TreatmentScanCharacteristicsTableModel extends ABSPOTableModel {

	/**
	 * Header texts come from TreatmentScanCharacteristic_Res. The field is transient and not part
	 * of any serialized form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentScanCharacteristic_Res");

	@Override
	public int getColumnCount() {
		// Four columns, indexes 0 to 3. Every one of them has a header, a class, a value and a
		// property.
		return 4;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCharacteristicCode");
		case 1:
			return res.getString("colNumberValue");
		case 2:
			return res.getString("colStringValue");
		case 3:
			return res.getString("colDateValue");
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
			// The number value is Double and the date value is java.util.Date, so the table can
			// handle them as numbers and dates.
			return Double.class;
		case 2:
			return String.class;
		case 3:
			return Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or foreign row object blanks every cell.
		if (!(getObjectAt(row) instanceof TreatmentScanCharacteristic)) {
			return null;
		}
		TreatmentScanCharacteristic treatmentScanCharacteristic = (TreatmentScanCharacteristic) getObjectAt(row);
		switch (col) {
		case 0:
			// A characteristic that is not set gives a null code instead of an exception.
			return treatmentScanCharacteristic.getCharacteristic() == null
					? null : treatmentScanCharacteristic.getCharacteristic().getCode();
		case 1:
			// The number is boxed with Double.valueOf, so for a row that passed the type check
			// this cell is never null.
			return Double.valueOf(treatmentScanCharacteristic.getNumberValue());
		case 2:
			return treatmentScanCharacteristic.getStringValue();
		case 3:
			return treatmentScanCharacteristic.getDateValue();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			// The code of the referenced characteristic is named by the dotted path
			// characteristic.code.
			return "characteristic.code";
		case 1:
			return "numberValue";
		case 2:
			return "stringValue";
		case 3:
			return "dateValue";
		default:
			return null;
		}
	}
}
