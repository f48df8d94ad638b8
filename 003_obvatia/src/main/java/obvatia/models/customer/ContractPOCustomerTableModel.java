/*
 * Maps contract purchase-order customer records into thirteen table columns, with headers from the
 * ContractPOCustomer_Res bundle and cell types from getColumnClass. The inherited
 * ABSPOChildTableModel passes each row's IPOChild to getValueAtColumn, which casts it to
 * ContractPOCustomer and picks a field by column index. getValueAtColumn, getColumnName and
 * getColumnClass must use the same index for each column, and getColumnCount must equal the
 * highest index plus one.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

public class ContractPOCustomerTableModel extends ABSPOChildTableModel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOCustomer_Res");
	
	public Object getValueAtColumn(IPOChild poChild,	int col) {
		// A row that is not a ContractPOCustomer fails here with ClassCastException.
		ContractPOCustomer contractpocustomer = (ContractPOCustomer)poChild;
		switch (col) {
		case 0:	return contractpocustomer.getStartDateContractPOCustomer();
		case 1:	return contractpocustomer.getPurchaseOrderNumber();
		case 2:	return contractpocustomer.getExpirationDate();
		case 3:	return contractpocustomer.getValue();
		// Rounds to the customer currency's decimal count when hasCurrencyLoaded accepts it, and
		// to 2 otherwise: a currency with 3 decimals gives 3, while a missing customer, a missing
		// currency or a currency with 0 decimals gives 2.
		case 4:	return ABSUtil.round(contractpocustomer.getInvoicedAmount(),
               hasCurrencyLoaded(contractpocustomer)?
               contractpocustomer.getContractCustomer().getCustomer().getCurrency().getDecimals()
               : 2);
		case 5:	return contractpocustomer.getEndDateContractPOCustomer();
		case 6:	return contractpocustomer.getWarnPercentage();
		case 7:	return contractpocustomer.getWarnDays();
		// Columns 8 and 9 return an empty string, not null, when no business unit is set.
		case 8:	return (contractpocustomer.getBusinessUnit() != null)?
				contractpocustomer.getBusinessUnit().getCode() : "";
		case 9:	return (contractpocustomer.getBusinessUnit() != null)?
				contractpocustomer.getBusinessUnit().getDescription() : "";
		// The stored user ID is turned into a name by an application-server lookup each time this
		// cell is read.
		case 10: return ProxyAppServer.getInstance().getSysUserName(contractpocustomer.getSystemUserID());
		case 11: return contractpocustomer.getTimestamp();
		case 12: return contractpocustomer.getEstimatedWeeksRemaining();
		default: return null;
		}
	}

	public int getColumnCount() {
		return 13;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:	return res.getString("txtStartDate");
		case 1: return res.getString("txtPurchaseOrderNumber");
		case 2: return res.getString("txtExpirationDate");
		case 3: return res.getString("txtPurchaseOrderValue");
		case 4: return res.getString("txtPurchaseOrderInvoiceAmount");
		case 5: return res.getString("txtEndDate");
		case 6: return res.getString("txtWarnPercentage");
		case 7: return res.getString("txtWarnDays");
		case 8: return res.getString("txtBusinessUnitCode");
		case 9: return res.getString("txtBusinessUnitDesc");
		case 10: return res.getString("txtSystemUser");
		case 11: return res.getString("txtTimestamp");
		case 12: return res.getString("colEstWeekRemaining");
		default: return "";
		}
	}

	public Class<?> getColumnClass(int col) {
    	switch (col) {
    	case 0:	return java.sql.Date.class;
    	case 1: return String.class;
    	case 2: return java.sql.Date.class;
    	case 3: return Integer.class;
    	case 4: return Double.class;
    	case 5: return java.sql.Date.class;
    	case 6: return Double.class;
    	case 7: return Integer.class;
    	case 8: return String.class;
    	case 9: return String.class;
    	case 10: return String.class;
    	case 11: return java.sql.Timestamp.class;
    	case 12: return Integer.class;
    	default: return String.class;
    	}
	}
	
	/**
	 * Returns true only when the record, its contract customer, that customer, and the currency
	 * are all non-null and the currency has more than zero decimals, so the chain in case 4 never
	 * dereferences null.
	 */
	public boolean hasCurrencyLoaded(ContractPOCustomer contractpocustomer) {
	   if ( contractpocustomer != null &&
			contractpocustomer.getContractCustomer() != null &&
			contractpocustomer.getContractCustomer().getCustomer() != null &&
			contractpocustomer.getContractCustomer().getCustomer().getCurrency() != null &&
			contractpocustomer.getContractCustomer().getCustomer().getCurrency().getDecimals() > 0)
		   return true;
	   return false;
	}
}
