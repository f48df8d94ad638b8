package obvatia.models.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Search table of CleanroomBatch rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the CleanroomBatch itself, which getObjectAt hands back.
 */
public class CleanroomBatchTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");

	public CleanroomBatchTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colCleanRoomBatchNumber"), Long.class, true, "cleanRoomBatchNumber");
		addColumn("COLUMN_2", res.getString("colBatchStatus"), Integer.class, true, "status");
		addColumn("COLUMN_3", res.getString("colBatchNumber"), Long.class, true, "batchNumber");
		addColumn("COLUMN_4", res.getString("colBatchCardPrintedDate"), Timestamp.class, true, "batchCardPrintedDate");
		addColumn("COLUMN_5", res.getString("colBatchCardPrintedEmployeeName"), String.class, true, "batchCardPrintedEmployee.name");
		addColumn("COLUMN_6", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_7", res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_8", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		CleanroomBatch cleanroomBatch = (CleanroomBatch) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(cleanroomBatch.getID()));
		row.add(cleanroomBatch.getCleanRoomBatchNumber());
		row.add(cleanroomBatch.getBatchStatus());
		row.add(cleanroomBatch.getBatchNumber());
		row.add(cleanroomBatch.getBatchCardPrintedDate());
		row.add(cleanroomBatch.getBatchCardPrintedEmployee() == null
				? null : cleanroomBatch.getBatchCardPrintedEmployee().getName());
		row.add(ProxyAppServer.getInstance().getSysUserName(cleanroomBatch.getSystemUserID()));
		row.add(cleanroomBatch.getTimestamp());
		row.add(cleanroomBatch);
		return row;
	}

	/**
	 * @return the helper that turns a found CleanroomBatch into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the CleanroomBatch of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
