/*
 * Lists StockRoomLocation rows in six read-only columns, with headers from the
 * StockRoomLocation_Res bundle. Most columns read a getter directly. The location type column is
 * resolved to its description in the language currently set in ABSSettings. The picking sequence
 * is wrapped in an Integer so that it matches its column class.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Read-only table model of the stock room locations kept on trucks: row code, location code,
 * location type, area code, unique id and picking sequence.
 */
public class TruckStockLocationsTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	@Override
	public int getColumnCount() {
		return 6;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colRowCode");
		case 1:
			return res.getString("colLocationCode");
		case 2:
			return res.getString("colLocationTypeCode");
		case 3:
			return res.getString("colAreaCode");
		case 4:
			return res.getString("colUniqueID");
		case 5:
			return res.getString("colPickingSequence");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Column 5 is the only non-text column; every other index, unknown ones included, reports
		// String.
		return col == 5 ? Integer.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int col) {
		StockRoomLocation srl = (StockRoomLocation) getObjectAt(row);
		switch (col) {
		case 0:
			return srl.getRowCode();
		case 1:
			return srl.getLocationCode();
		case 2:
			// A missing location type, or no description for the current language, gives an empty
			// cell. The description is looked up again on the next line, so both calls must see
			// the same language.
			if (srl.getLocationType() == null || srl.getLocationType().getDescription(ABSSettings.getCurrentLanguage()) == null) {
				return null;
			}
			return srl.getLocationType().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
		case 3:
			return srl.getAreaCode();
		case 4:
			return srl.getUniqueID();
		case 5:
			// The picking sequence is wrapped in an Integer to agree with the Integer class given
			// for column 5.
			return Integer.valueOf(srl.getPickingSequence());
		default:
			return null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
