package obvatia.models.garment;

import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.ArrayList;

/**
 * Search table of WorkOrder rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the WorkOrder itself, which getObjectAt hands back.
 */
public class WorkOrderTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

	public WorkOrderTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colWorkOrderNumber"), Long.class, true, "workOrderNumber");
		addColumn("COLUMN_2", res.getString("colActivateReplacementFlag"), Integer.class, true, "activateReplacementFlag");
		addColumn("COLUMN_3", res.getString("colActivePickListNumbers"), String.class, true, "activePickListNumbers");
		addColumn("COLUMN_4", res.getString("colAddedToItemPickingPool"), Integer.class, true, "addedToItemPickingPool");
		addColumn("COLUMN_5", res.getString("colApprovalTimestamp"), Date.class, true, "approvalTimestamp");
		addColumn("COLUMN_6", res.getString("colApprovalUserName"), String.class, true, "approvalUser.name");
		addColumn("COLUMN_7", res.getString("colAvailability"), Integer.class, true, "availability");
		addColumn("COLUMN_8", res.getString("colAxaptaVKONr"), String.class, true, "axaptaVKONr");
		addColumn("COLUMN_9", res.getString("colBusinessUnitCode"), String.class, true, "businessUnit.code");
		addColumn("COLUMN_10", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_11", res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_12", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		WorkOrder workOrder = (WorkOrder) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(workOrder.getID()));
		row.add(workOrder.getWorkOrderNumber());
		row.add(workOrder.getActivateReplacementFlag());
		row.add(workOrder.getActivePickListNumbers());
		row.add(workOrder.getAddedToItemPickingPool());
		row.add(workOrder.getApprovalTimestamp());
		row.add(workOrder.getApprovalUser() == null ? null : workOrder.getApprovalUser().getName());
		row.add(workOrder.getAvailability());
		row.add(workOrder.getAxaptaVKONr());
		row.add(workOrder.getBusinessUnit() == null ? null : workOrder.getBusinessUnit().getCode());
		row.add(ProxyAppServer.getInstance().getSysUserName(workOrder.getSystemUserID()));
		row.add(workOrder.getTimestamp());
		row.add(workOrder);
		return row;
	}

	/**
	 * @return the helper that turns a found WorkOrder into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the WorkOrder of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
