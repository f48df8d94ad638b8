package obvatia.models.scan;

import obvatia.bl.garment.WorkOrder;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Table model of DTOUniqueItemReturnToStock rows, the items that replacement work orders are generated for: ID code,
 * product, size, finishing method, the processing stock room of the replacement work order (4, its ID, which
 * WorkOrderWizardTable shows as code and name), customer, the work order's request and needed dates (6, 7) and its
 * reference number.
 */
public class WorkOrderWizardTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnToStock_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("col0");
		case 1:
			return res.getString("col1");
		case 2:
			return res.getString("col2");
		case 3:
			return res.getString("col5");
		case 4:
			return res.getString("lblStockroom");
		case 5:
			return res.getString("col4");
		case 6:
			return res.getString("colRequestDate");
		case 7:
			return res.getString("colNeededDate");
		case 8:
			return res.getString("colReferenceNumber");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 4:
			return Long.class;
		case 6:
		case 7:
			return java.sql.Date.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof DTOUniqueItemReturnToStock)) {
			return null;
		}
		UniqueItem item = ((DTOUniqueItemReturnToStock) getObjectAt(row)).getUniqueItem();
		if (item == null) {
			return null;
		}
		WorkOrder workOrder = item.getReplacementWorkOrder();
		switch (col) {
		case 0:
			return item.getPrimaryID();
		case 1:
			return item.getProduct() == null ? null : item.getProduct().getCode();
		case 2:
			return item.getSizeDefinition() == null ? null : item.getSizeDefinition().getCode();
		case 3:
			return item.getFinishingMethod() == null ? null : item.getFinishingMethod().getCode();
		case 4:
			return workOrder == null || workOrder.getProcessingStockRoom() == null ? null : Long.valueOf(workOrder.getProcessingStockRoom().getID());
		case 5:
			return item.getCustomer() == null ? null : item.getCustomer().getName();
		case 6:
			return workOrder == null ? null : workOrder.getRequestDate();
		case 7:
			return workOrder == null ? null : workOrder.getNeededDate();
		case 8:
			return workOrder == null ? null : workOrder.getReferenceNumber();
		default:
			return null;
		}
	}
}
