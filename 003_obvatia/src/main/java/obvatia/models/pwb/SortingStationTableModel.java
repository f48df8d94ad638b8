/*
 * Renders LTXSortingStation rows from their linked workstation, sorting device and business unit
 * as five text columns, with headers from SortingStation_Res.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.LTXSortingStation;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of LTXSortingStation rows: workstation code and description, sorting device code and description, business
 * unit code.
 */
public class SortingStationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortingStation_Res");

	@Override
	public int getColumnCount() {
		// Matches the five cases 0 to 4 in getColumnName and getValueAt.
		return 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colWorkstationCode");
		case 1:
			return res.getString("colWorkstationDescription");
		case 2:
			return res.getString("colSortingDeviceCode");
		case 3:
			return res.getString("colSortingDeviceDescription");
		case 4:
			return res.getString("colBusinessUnitCode");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Every column, whether code or description, is declared String.
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// A null or non-station row shows null throughout.
		if (!(getObjectAt(row) instanceof LTXSortingStation)) {
			return null;
		}
		LTXSortingStation ltxSortingStation = (LTXSortingStation) getObjectAt(row);
		switch (col) {
		case 0:
			// Each pair of columns reads the same linked object: without a workstation both
			// columns 0 and 1 are null, and likewise columns 2 and 3 without a sorting device.
			return ltxSortingStation.getWorkstation() == null
					? null : ltxSortingStation.getWorkstation().getCode();
		case 1:
			return ltxSortingStation.getWorkstation() == null
					? null : ltxSortingStation.getWorkstation().getDescription();
		case 2:
			return ltxSortingStation.getSortingDevice() == null
					? null : ltxSortingStation.getSortingDevice().getCode();
		case 3:
			return ltxSortingStation.getSortingDevice() == null
					? null : ltxSortingStation.getSortingDevice().getDescription();
		case 4:
			// A missing business unit leaves column 4 null.
			return ltxSortingStation.getBusinessUnit() == null
					? null : ltxSortingStation.getBusinessUnit().getCode();
		default:
			return null;
		}
	}
}
