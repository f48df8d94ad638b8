package obvatia.models.ors;

import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.util.Date;
import java.util.ArrayList;

/**
 * Search table of cleanroom batch rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the DTOCleanroomBatch itself, which getObjectAt hands back.
 */
public class CleanroomBatchTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("CleanroomBatch_Res");

	public CleanroomBatchTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colCleanRoomBatchNumber"), Long.class, true, "cleanRoomBatchNumber");
		addColumn("COLUMN_2", res.getString("colBatchStatus"), Integer.class, true, "status");
		addColumn("COLUMN_3", res.getString("colCreationDate"), Date.class, true, null);
		addColumn("COLUMN_4", res.getString("colCreationUser"), String.class, true, null);
		addColumn("COLUMN_5", res.getString("colClosedDate"), Date.class, true, null);
		addColumn("COLUMN_6", res.getString("colClosedUser"), String.class, true, null);
		addColumn("COLUMN_7", "OBJECT", Object.class, false, null);
	}

	/** the row of a batch as the server's search hands it: a DTOCleanroomBatch, which the search field takes */
	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		DTOCleanroomBatch cleanroomBatch = (DTOCleanroomBatch) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(cleanroomBatch.getID()));
		row.add(cleanroomBatch.getBatchNumber());
		row.add(cleanroomBatch.getBatchStatus());
		row.add(cleanroomBatch.getCreationDate());
		row.add(cleanroomBatch.getCreationUserName());
		row.add(cleanroomBatch.getClosedDate());
		row.add(cleanroomBatch.getClosedUser());
		row.add(cleanroomBatch);
		return row;
	}

	/**
	 * @return the helper that turns a found DTOCleanroomBatch into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the DTOCleanroomBatch of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
