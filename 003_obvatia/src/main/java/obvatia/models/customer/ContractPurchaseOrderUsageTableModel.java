/*
 * Lists the invoices that used a contract purchase order in an eight-column table, reading each
 * row as a DTOContractPurchaseOrderUsage through getObjectAt. The class of the invoice-status
 * column is chosen on each call from the server's settlement setting. It is one of two option
 * groups nested in InvoiceHeaderTableModel.
 */
package obvatia.models.customer;

import obvatia.dto.contract.DTOContractPurchaseOrderUsage;
import obvatia.models.billing.InvoiceHeaderTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class ContractPurchaseOrderUsageTableModel extends ABSPOTableModel {

	/**
	 * Marked transient, so the bundle is left out of the model's serialized form.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");

	@Override
	public int getColumnCount() {
		return 8;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case 0: return res.getString("colInvoiceNumber");
			case 1: return res.getString("colCustomerNumber");
			case 2: return res.getString("colCustomerName");
			case 3: return res.getString("lblValue");
			case 4: return res.getString("colInvoiceDate");
			case 5: return res.getString("colSystemUser");
			case 6: return res.getString("colTimestamp");
			case 7: return res.getString("colInvoiceStatus");
			default: return "";
		}
	}

	@Override
	public Class getColumnClass(int col) {
		// Queried on every getColumnClass call, for any column, so the status column's type
		// follows the server setting at the time of the call.
		boolean isSettlementActive = ProxyAppServer.getInstance().isSettlementActive();

		switch (col) {
			case 0: return Long.class;
			case 1: return Long.class;
			case 2: return String.class;
			case 3: return Double.class;
			case 4: return java.sql.Date.class;
			case 5: return String.class;
			case 6: return java.sql.Timestamp.class;
			case 7:
				return isSettlementActive ? InvoiceHeaderTableModel.InvoiceStatusRBBtnGroup.class :
						InvoiceHeaderTableModel.InvoiceStatusRBBtnGroupForEU.class;
			default: return String.class;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		DTOContractPurchaseOrderUsage dto = (DTOContractPurchaseOrderUsage)getObjectAt(rowIndex);
		switch (columnIndex) {
			case 0: return dto.getInvoiceNumber();
			case 1: return dto.getCustomerNumber();
			case 2: return dto.getCustomerName();
			case 3: return dto.getValue();
			case 4: return dto.getInvoiceDate();
			case 5: return ProxyAppServer.getInstance().getSysUserName(dto.getSystemUserID());
			case 6: return dto.getTimestamp();
			// Long.valueOf followed by intValue turns the status into an int, which is autoboxed
			// to Integer for the cell.
			case 7: return Long.valueOf(dto.getInvoiceStatus()).intValue();
			default: return null;
		}
	}
}
