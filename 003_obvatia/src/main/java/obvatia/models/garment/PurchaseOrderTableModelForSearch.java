package obvatia.models.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.ArrayList;

/**
 * Search table of PurchaseOrderHeader rows. Each row holds the ID (hidden), the shown values and, hidden at its
 * end, the PurchaseOrderHeader itself, which getObjectAt hands back.
 */
public class PurchaseOrderTableModelForSearch extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

	public PurchaseOrderTableModelForSearch() {
		addColumn("COLUMN_0", "ID", Long.class, false, null);
		addColumn("COLUMN_1", res.getString("colBusinessUnitCode"), String.class, true, "businessUnit.code");
		addColumn("COLUMN_2", res.getString("colPurchaseOrderNumber"), Long.class, true, "purchaseOrderNumber");
		addColumn("COLUMN_3", res.getString("colAllowPhasedDelivery"), String.class, true, "allowPhasedDelivery");
		addColumn("COLUMN_4", res.getString("colApprovalDate"), Date.class, true, "approvalDate");
		addColumn("COLUMN_5", res.getString("colApprovalEmployeeName"), String.class, true, "approvalEmployee.name");
		addColumn("COLUMN_6", res.getString("colApprovalUser_id"), Long.class, true, "approvalUser_id");
		addColumn("COLUMN_7", res.getString("colBillToCompany"), Integer.class, true, "billToCompany");
		addColumn("COLUMN_8", res.getString("colSystemUser"), String.class, true, null);
		addColumn("COLUMN_9", res.getString("colTimestamp"), Timestamp.class, true, null);
		addColumn("COLUMN_10", "OBJECT", Object.class, false, null);
	}

	@Override
	protected ArrayList mapObjectToRow(Object obj) {
		PurchaseOrderHeader purchaseOrderHeader = (PurchaseOrderHeader) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(purchaseOrderHeader.getID()));
		row.add(purchaseOrderHeader.getBusinessUnit() == null
				? null : purchaseOrderHeader.getBusinessUnit().getCode());
		row.add(purchaseOrderHeader.getPurchaseOrderNumber());
		row.add(purchaseOrderHeader.getAllowPhasedDelivery());
		row.add(purchaseOrderHeader.getApprovalDate());
		row.add(purchaseOrderHeader.getApprovalEmployee() == null
				? null : purchaseOrderHeader.getApprovalEmployee().getName());
		row.add(purchaseOrderHeader.getApprovalUser_id());
		row.add(purchaseOrderHeader.getBillToCompany());
		row.add(ProxyAppServer.getInstance().getSysUserName(purchaseOrderHeader.getSystemUserID()));
		row.add(purchaseOrderHeader.getTimestamp());
		row.add(purchaseOrderHeader);
		return row;
	}

	/**
	 * @return the helper that turns a found PurchaseOrderHeader into its row, as the search dialog asks for it
	 */
	@Override
	public ITableRowHelper getRowHelper() {
		return this::mapObjectToRow;
	}

	/**
	 * @return the PurchaseOrderHeader of the row, or null for a row that is not there
	 */
	@Override
	public Object getObjectAt(int row) {
		ArrayList values = (ArrayList) super.getObjectAt(row);
		return values == null || values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
