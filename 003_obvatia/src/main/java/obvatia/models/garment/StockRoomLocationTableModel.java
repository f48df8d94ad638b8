/*
 * Lists stock room locations in thirteen columns with headers from StockRoomLocation_Res. The area
 * code column stays hidden unless setUseStockRoomLocationArea has been given 1; the field starts
 * at 0, so column 1 is hidden until that call. Every data column except system user and timestamp
 * maps to a property, and the location type maps through the nested path "locationType.code". The
 * system user column resolves the stored ID through the app server proxy on each read.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Table model of StockRoomLocation rows: location type code, area code, row code, location code,
 * unique id, picking sequence, make empty, volume, cycle count group, date last inv check,
 * overflow location, system user, timestamp.
 */
public class StockRoomLocationTableModel extends ABSPOTableModel {

	/** 1 when the stock room locations are grouped in areas; the area column shows only then */
	private int useStockRoomLocationArea;

	/**
	 * Only isColumnSuposeToShow reads this value, so it must be set before column visibility is
	 * decided.
	 */
	public void setUseStockRoomLocationArea(int useStockRoomLocationArea) {
		this.useStockRoomLocationArea = useStockRoomLocationArea;
	}

	@Override
	public boolean isColumnSuposeToShow(int column) {
		// Every column other than 1 is shown; column 1 only for setting 1, so 0 or 2 hides it.
		return column != 1 || useStockRoomLocationArea == 1;
	}


	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

	@Override
	public int getColumnCount() {
		return 13;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colLocationTypeCode");
		case 1:
			return res.getString("colAreaCode");
		case 2:
			return res.getString("colRowCode");
		case 3:
			return res.getString("colLocationCode");
		case 4:
			return res.getString("colUniqueID");
		case 5:
			return res.getString("colPickingSequence");
		case 6:
			return res.getString("colMakeEmpty");
		case 7:
			return res.getString("colVolume");
		case 8:
			return res.getString("colCycleCountGroup");
		case 9:
			return res.getString("colDateLastInvCheck");
		case 10:
			return res.getString("colOverflowLocation");
		case 11:
			return res.getString("colSystemUser");
		case 12:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Date last inventory check is Date but the audit column is Timestamp; make empty and
		// overflow location are Boolean, picking sequence and volume Integer.
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Integer.class;
		case 6:
			return Boolean.class;
		case 7:
			return Integer.class;
		case 8:
			return String.class;
		case 9:
			return Date.class;
		case 10:
			return Boolean.class;
		case 11:
			return String.class;
		case 12:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Null rows and rows of another type show empty cells.
		if (!(getObjectAt(row) instanceof StockRoomLocation)) {
			return null;
		}
		StockRoomLocation stockRoomLocation = (StockRoomLocation) getObjectAt(row);
		switch (col) {
		case 0:
			// A location without a location type shows an empty cell.
			return stockRoomLocation.getLocationType() == null
					? null : stockRoomLocation.getLocationType().getCode();
		case 1:
			return stockRoomLocation.getAreaCode();
		case 2:
			return stockRoomLocation.getRowCode();
		case 3:
			return stockRoomLocation.getLocationCode();
		case 4:
			return stockRoomLocation.getUniqueID();
		case 5:
			return stockRoomLocation.getPickingSequence();
		case 6:
			return stockRoomLocation.isMakeEmpty();
		case 7:
			return stockRoomLocation.getVolume();
		case 8:
			return stockRoomLocation.getCycleCountGroup();
		case 9:
			return stockRoomLocation.getDateLastInvCheck();
		case 10:
			return stockRoomLocation.isOverflowLocation();
		case 11:
			// The name is resolved through the proxy on every call.
			return ProxyAppServer.getInstance().getSysUserName(stockRoomLocation.getSystemUserID());
		case 12:
			return stockRoomLocation.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Columns 11 and 12, system user and timestamp, have no property name.
		switch (col) {
		case 0:
			return "locationType.code";
		case 1:
			return "areaCode";
		case 2:
			return "rowCode";
		case 3:
			return "locationCode";
		case 4:
			return "uniqueID";
		case 5:
			return "pickingSequence";
		case 6:
			return "makeEmpty";
		case 7:
			return "volume";
		case 8:
			return "cycleCountGroup";
		case 9:
			return "dateLastInvCheck";
		case 10:
			return "overflowLocation";
		default:
			return null;
		}
	}
}
