package obvatia.models.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;

/**
 * Logistical scheme of a stock room: a row per business unit served with its logical days per week day; the stock room
 * form reads the rows back by position (ID, code, then the seven days from the sixth value on).
 */
public class StockRoomLogisticalSchemeTableModel extends ABSDefaultTableModel {
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	public StockRoomLogisticalSchemeTableModel() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("Code"), String.class, true, null);
		addColumn("COLUMN_2", res.getString("Name"), String.class, true, null);
		addColumn("COLUMN_3", res.getString("Priority"), Integer.class, true, null);
		addColumn("COLUMN_4", res.getString("System_user"), String.class, true, null);
		for (int day = 1; day <= 7; day++)
			addColumn("COLUMN_" + (day + 4), res.getString("LogicalDaysDay" + day), Integer.class, true, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		StockRoomServicingBU c = (StockRoomServicingBU) obj;
		ArrayList row = new ArrayList();
		row.add(c.getID());
		row.add(c.getBusinessUnit().getCode());
		row.add(c.getBusinessUnit().getDescription());
		row.add(c.getPriority());
		row.add(ProxyAppServer.getInstance().getSysUserName(c.getSystemUserID()));
		row.add(c.getLogicalDaysDay1());
		row.add(c.getLogicalDaysDay2());
		row.add(c.getLogicalDaysDay3());
		row.add(c.getLogicalDaysDay4());
		row.add(c.getLogicalDaysDay5());
		row.add(c.getLogicalDaysDay6());
		row.add(c.getLogicalDaysDay7());
		return row;
	}

	/** The seven day columns are edited in place. */
	@Override
	public boolean isCellEditable(int row, int col) {
		return col >= 4;
	}
}
