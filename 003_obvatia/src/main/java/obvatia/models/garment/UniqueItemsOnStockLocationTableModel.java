package obvatia.models.garment;

import obvatia.bl.scan.UniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

/**
 * Table model of UniqueItem rows: primary id, scanned correction, batch number, business unit
 * code, code label layout code, customer name, department description, system user, timestamp.
 */
public class UniqueItemsOnStockLocationTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrectionUnique_Res");

	@Override
	public int getColumnCount() {
		return 9;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPrimaryID");
		case 1:
			return res.getString("colScannedCorrection");
		case 2:
			return res.getString("colBatchNumber");
		case 3:
			return res.getString("colBusinessUnitCode");
		case 4:
			return res.getString("colCodeLabelLayoutCode");
		case 5:
			return res.getString("colCustomerName");
		case 6:
			return res.getString("colDepartmentDescription");
		case 7:
			return res.getString("colSystemUser");
		case 8:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return Boolean.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return Timestamp.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (!(getObjectAt(row) instanceof UniqueItem)) {
			return null;
		}
		UniqueItem uniqueItem = (UniqueItem) getObjectAt(row);
		switch (col) {
		case 0:
			return uniqueItem.getPrimaryID();
		case 1:
			return uniqueItem.isScannedCorrection();
		case 2:
			return uniqueItem.getBatchNumber();
		case 3:
			return uniqueItem.getBusinessUnit() == null ? null : uniqueItem.getBusinessUnit().getCode();
		case 4:
			return uniqueItem.getCodeLabelLayout() == null ? null : uniqueItem.getCodeLabelLayout().getCode();
		case 5:
			return uniqueItem.getCustomer() == null ? null : uniqueItem.getCustomer().getName();
		case 6:
			return uniqueItem.getDepartment() == null ? null : uniqueItem.getDepartment().getDescription();
		case 7:
			return ProxyAppServer.getInstance().getSysUserName(uniqueItem.getSystemUserID());
		case 8:
			return uniqueItem.getTimestamp();
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return "primaryID";
		case 1:
			return "scannedCorrection";
		case 2:
			return "batchNumber";
		case 3:
			return "businessUnit.code";
		case 4:
			return "codeLabelLayout.code";
		case 5:
			return "customer.name";
		case 6:
			return "department.description";
		default:
			return null;
		}
	}
}
