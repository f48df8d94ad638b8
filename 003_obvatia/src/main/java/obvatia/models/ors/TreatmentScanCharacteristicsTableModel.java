package obvatia.models.ors;

import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of TreatmentScanCharacteristic rows: characteristic code.
 */
public class TreatmentScanCharacteristicsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentScanCharacteristic_Res");

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCharacteristicCode");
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
		if (!(getObjectAt(row) instanceof TreatmentScanCharacteristic)) {
			return null;
		}
		TreatmentScanCharacteristic treatmentScanCharacteristic = (TreatmentScanCharacteristic) getObjectAt(row);
		switch (col) {
		case 0:
			return treatmentScanCharacteristic.getCharacteristic() == null
					? null : treatmentScanCharacteristic.getCharacteristic().getCode();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "characteristic.code";
		default:
			return null;
		}
	}
}
