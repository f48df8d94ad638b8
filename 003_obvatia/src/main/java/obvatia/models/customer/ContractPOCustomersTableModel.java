/*
 * Shows contract purchase-order customer DTOs in a nine-column table that cannot be edited. The
 * base class passes each row's IPOChild to getValueAtColumn, which casts it to
 * DTOContractPurchaseOrderCustomers and returns one field per column index. Headers come from the
 * Contract_Res bundle.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.dto.contract.DTOContractPurchaseOrderCustomers;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;

public class ContractPOCustomersTableModel extends ABSPOChildTableModel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	
	public int getColumnCount() {
		return 9;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:	return res.getString("lblStartDate");
		case 1: return res.getString("lblCustomerNumber");
		case 2:	return res.getString("lblCustomerName");
		case 3:	return res.getString("lblEndDate");
		case 4: return res.getString("colProductCode");
		case 5: return res.getString("colProductDesc");
		case 6: return res.getString("colInvoicedAmount");
		case 7: return res.getString("colSystemUser");
		case 8: return res.getString("colTimestamp");
		default: return "";
		}
	}
	
    public Class getColumnClass(int col) {
    	switch (col) {
    	case 0:	return java.sql.Date.class;
    	// Customer numbers are typed Long, so they sort and render as numbers.
    	case 1: return Long.class;
    	case 2: return String.class;
    	case 3: return java.sql.Date.class;
    	case 4: return String.class;
    	case 5: return String.class;
    	case 6: return Double.class;
    	case 7: return String.class;
    	case 8: return java.sql.Timestamp.class;
    	default: return String.class;
    	}
    }
    
    protected Object getValueAtColumn(IPOChild poChild, int col) {
    	DTOContractPurchaseOrderCustomers dto = (DTOContractPurchaseOrderCustomers)poChild;
		switch (col) {
		case 0:	return dto.getStartDate();
		case 1: return dto.getCustomerNumber();
		case 2: return dto.getCustomerName();
		case 3: return dto.getEndDate();
		case 4: return dto.getProductCode();
		case 5: return dto.getProductDesc();
		case 6: return dto.getInvoicedAmount();
		// Each read of this cell resolves the stored user ID to a display name through the
		// application server.
		case 7: return ProxyAppServer.getInstance().getSysUserName(dto.getSystemUserID());
		case 8: return dto.getTimestamp();
		default: return null;
		}
    }
    
    /**
     * Every cell is locked, and setValueAt below discards any value, so edits from the table never
     * reach the DTOs.
     */
    public boolean isCellEditable(int row, int column) {
    	return false;
    }
    
    public void setValueAt(Object value, int row, int column) {
    }

}
