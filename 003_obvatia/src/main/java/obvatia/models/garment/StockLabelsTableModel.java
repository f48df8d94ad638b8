package obvatia.models.garment;

import obvatia.bl.garment.StockLabels;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Per dialog, whether a stock room prints its labels automatically for general items, garments,
 * emblems and sales items; the four flags are edited in the grid. The id (of the dialog) is not
 * shown.
 */
public class StockLabelsTableModel extends ABSEditableTableModel {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	public StockLabelsTableModel() {
		addColumn("ID", "ID", Long.class, false, false);
		addColumn("DIALOG", res.getString("colDialog"), String.class, false, true);
		addColumn("GENERAL", res.getString("colGeneral"), Boolean.class, true, true);
		addColumn("GARMENTS", res.getString("colGarments"), Boolean.class, true, true);
		addColumn("EMBLEMS", res.getString("colEmblems"), Boolean.class, true, true);
		addColumn("SALES", res.getString("colSales"), Boolean.class, true, true);
		addColumn("SYSTEMUSER", res.getString("colSystemUser"), String.class, false, true);
		addColumn("TIMESTAMP", res.getString("colTimestamp"), Timestamp.class, false, true);
	}

	protected ArrayList mapObjectToRow(Object obj) {
		StockLabels sl = (StockLabels) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(sl.getID()));
		row.add(sl.getDialogName());
		row.add(Boolean.valueOf(sl.isGeneral()));
		row.add(Boolean.valueOf(sl.isGarments()));
		row.add(Boolean.valueOf(sl.isEmblems()));
		row.add(Boolean.valueOf(sl.isSales()));
		row.add(ProxyAppServer.getInstance().getSysUserName(sl.getSystemUserID()));
		row.add(sl.getTimestamp());
		return row;
	}
}
