package obvatia.models.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.util.Date;
import java.util.ArrayList;

/**
 * Search table of Batch rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the Batch itself, which getObjectAt hands back.
 */
public class BatchTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");

	public BatchTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colBatchCode"), String.class, true, "batchCode");
		addColumn("COLUMN_2", res.getString("colBatchNumber"), Long.class, true, "batchNumber");
		addColumn("COLUMN_3", res.getString("colBatchColorDescription"), String.class, true, "batchColor.description");
		addColumn("COLUMN_4", res.getString("colBatchDate"), Date.class, true, "batchDate");
		addColumn("COLUMN_5", res.getString("colStatus"), Integer.class, true, "status");
		addColumn("COLUMN_6", res.getString("colWeek"), Integer.class, true, "week");
		addColumn("COLUMN_7", res.getString("colYear"), Integer.class, true, "year");
		// JABSBatchSearchField shows the model columns 0 to 8
		addColumn("COLUMN_8", res.getString("colDeliveryDate"), Date.class, true, "deliveryDate");
		addColumn("COLUMN_9", res.getString("colClosingDate"), Date.class, true, "closingDate");
		addColumn("COLUMN_10", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		Batch batch = (Batch) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(batch.getID()));
		row.add(batch.getBatchCode());
		row.add(batch.getBatchNumber());
		row.add(batch.getBatchColor() == null ? null : batch.getBatchColor().getDescription());
		row.add(batch.getBatchDate());
		row.add(batch.getStatus());
		row.add(batch.getWeek());
		row.add(batch.getYear());
		row.add(batch.getDeliveryDate());
		row.add(batch.getClosingDate());
		row.add(batch);
		return row;
	}

	/**
	 * @return the helper that turns a found Batch into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the Batch of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
