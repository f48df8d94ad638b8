/*
 * Shows Erp_I_CustomerEntity transfer rows in five columns that cannot be edited, turning the
 * numeric transfer status into a Boolean cell. The class is abstract but declares no abstract
 * method. Erp_I_CostCenterTableModel and Erp_I_DeliveryPointTableModel extend it without changes,
 * so both share these columns and the ErpCustomerIntegration_Res headers.
 */
package obvatia.models.erp;

import obvatia.bl.erp.Erp_I_CustomerEntity;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Read-only table of the ERP transfer rows of a customer's objects (cost centers, delivery points): customer number,
 * code, description, transfer ID and whether the transfer is done (status 1).
 */
public abstract class Erp_I_CustomerEntityTableModel extends ABSPOTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ErpCustomerIntegration_Res");

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colCustomerNo");
		case 1:
			return res.getString("colCode");
		case 2:
			return res.getString("colDescription");
		case 3:
			return res.getString("colTransferId");
		case 4:
			return res.getString("colTransferStatus");
		default:
			return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
		case 3:
			return Long.class;
		case 4:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// There is no type check here: every row must be an Erp_I_CustomerEntity, and a null row
		// fails on the first getter.
		Erp_I_CustomerEntity entity = (Erp_I_CustomerEntity) getObjectAt(row);
		switch (col) {
		case 0:
			return entity.getCustomerNumber();
		case 1:
			return entity.getCode();
		case 2:
			return entity.getDescription();
		case 3:
			return entity.getID();
		case 4:
			// Status 1 gives true; any other status, such as 0 or 2, gives false.
			return entity.getTransfer_status() == 1;
		default:
			return null;
		}
	}

	@Override
	public String getColumnProperty(int col) {
		// Customer number, code and description map to upper-case property names; transfer ID and
		// status return null.
		switch (col) {
		case 0:
			return "CUSTOMERNUMBER";
		case 1:
			return "CODE";
		case 2:
			return "DESCRIPTION";
		default:
			return null;
		}
	}
}
