package obvatia.models.garment;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The status quo runs. A row holds, in this order: id, process and invoice business unit ids,
 * type, date, year, week, process business unit code, total quantity, invoice business unit
 * description and code, system user, month, sub type, the id of the log of the run (-1 for none)
 * and the timestamp; the ids, the description, the sub type and the log id are not shown.
 */
public class MaintainStatusQuoTableModel extends ABSDefaultTableModel {

	private final ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainStatusQuo_Res");

	public MaintainStatusQuoTableModel() {
		addColumn(null, "ID", Long.class, false, null);
		addColumn(null, res.getString("colProcessBusinessUnitID"), Long.class, false, null);
		addColumn(null, "INVOICEBUSINESSUNIT_ID", Long.class, false, null);
		addColumn(null, res.getString("colStatusQuoType"), Integer.class, true, null);
		addColumn(null, res.getString("colStatusQuoDate"), Date.class, true, null);
		addColumn(null, res.getString("colYear"), Integer.class, true, null);
		addColumn(null, res.getString("colWeek"), Integer.class, true, null);
		addColumn(null, res.getString("colProcessBusinessUnitCode"), String.class, true, null);
		addColumn(null, res.getString("colTotalQuantity"), Integer.class, true, null);
		addColumn(null, "INVOICEBUSINESSUNIT_DESCRIPTION", String.class, false, null);
		addColumn(null, res.getString("colInvoiceBusinessUnitCode"), String.class, true, null);
		addColumn(null, res.getString("colSystemUser"), String.class, false, null);
		addColumn(null, res.getString("colMonth"), Integer.class, true, null);
		addColumn(null, "SUBTYPE", Integer.class, false, null);
		addColumn(null, "ABSLOGPROCESSJOB_ID", Long.class, false, null);
		addColumn(null, res.getString("colTimestamp"), Timestamp.class, false, null);
	}

	protected ArrayList mapObjectToRow(Object obj) {
		StatusQuoHeader sq = (StatusQuoHeader) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(sq.getID()));
		row.add(Long.valueOf(sq.getProcessBusinessUnit() == null ? sq.getProcessBusinessUnitID() : sq.getProcessBusinessUnit().getID()));
		row.add(Long.valueOf(sq.getInvoiceBusinessUnit() == null ? -1 : sq.getInvoiceBusinessUnit().getID()));
		row.add(Integer.valueOf(sq.getStatusQuoType()));
		row.add(sq.getStatusQuoDate());
		row.add(Integer.valueOf(sq.getYear()));
		row.add(Integer.valueOf(sq.getWeek()));
		row.add(sq.getProcessBusinessUnit() == null ? null : sq.getProcessBusinessUnit().getCode());
		row.add(Integer.valueOf(sq.getTotalQuantity()));
		row.add(sq.getInvoiceBusinessUnit() == null ? null : sq.getInvoiceBusinessUnit().getDescription());
		row.add(sq.getInvoiceBusinessUnit() == null ? null : sq.getInvoiceBusinessUnit().getCode());
		row.add(ProxyAppServer.getInstance().getSysUserName(sq.getSystemUserID()));
		row.add(Integer.valueOf(sq.getMonth()));
		row.add(Integer.valueOf(sq.getSubType()));
		row.add(Long.valueOf(sq.getAbsLogProcessJob() == null ? -1 : sq.getAbsLogProcessJob().getID()));
		row.add(sq.getTimestamp());
		return row;
	}
}
