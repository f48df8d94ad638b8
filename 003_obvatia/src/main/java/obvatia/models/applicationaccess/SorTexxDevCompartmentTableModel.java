/*
 * Lists SorTexxDevCompartment objects as three Integer columns, box, rack and compartment number,
 * headed from SortexxDeviceConfiguration_Res. Index i selects the same field in getColumnName,
 * getColumnClass, getValueAt and getColumnProperty, and every column has a property name. An
 * out-of-range index gives an empty header, the String type, a null value and a null property.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of SorTexxDevCompartment rows: box number, rack number, compartment number.
 */
public class SorTexxDevCompartmentTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colBoxNumber");
		case 1:
			return res.getString("colRackNumber");
		case 2:
			return res.getString("colCompartmentNumber");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			// All three columns are declared Integer, matching the number getters used in
			// getValueAt; an index past 2 falls back to String.
			return Integer.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null or foreign rows return null rather than failing the cast.
		if (!(getObjectAt(row) instanceof SorTexxDevCompartment)) {
			return null;
		}
		SorTexxDevCompartment sorTexxDevCompartment = (SorTexxDevCompartment) getObjectAt(row);
		switch (col) {
		case 0:
			return sorTexxDevCompartment.getBoxNumber();
		case 1:
			return sorTexxDevCompartment.getRackNumber();
		case 2:
			return sorTexxDevCompartment.getCompartmentNumber();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "boxNumber";
		case 1:
			return "rackNumber";
		case 2:
			return "compartmentNumber";
		default:
			return null;
		}
	}
}
