/*
 * Shows contract products in a fifteen-column table. Each row is a ContractProduct read through
 * getObjectAt, and a null product, size, finishing method or product group becomes an empty
 * string. The constructor asks the server once whether the CONTRACTMANAGEMENTBRAND module is
 * active for the current plant. isColumnSuposeToShow uses that flag to show or hide the brandless
 * column.
 */
package obvatia.models.customer;

import obvatia.bl.contract.ContractProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

public class ContractProductsTableModel extends ABSPOTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
	/**
	 * Stays false when the module lookup fails, which hides column 14.
	 */
	private boolean hasContractManagementBrand;
	
	public ContractProductsTableModel() {
		super();
		try {
			hasContractManagementBrand = ProxyAppServer.getInstance().hasModuleForCurrentPlant("CONTRACTMANAGEMENTBRAND");
		} catch (Exception e) {
			// send exception message to the log only
			ExceptionHandler.handleWithLogOnly(e, "Couldn't read CONTRACTMANAGEMENTBRAND module");
		}
	}
	
	public int getColumnCount() {
		return 15;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:	return res.getString("colProductCode");
		case 1: return res.getString("colProductDesc");
		case 2: return res.getString("colSizeCode");
		case 3: return res.getString("colSizeDesc");
		case 4: return res.getString("colFinishingMethodDesc");
		case 5: return res.getString("colStartDate");
		case 6: return res.getString("colEndDate");
		case 7: return res.getString("colFinishingMethodCode");
		case 8: return res.getString("colProductGroupCode");
		case 9: return res.getString("colProductGroupDesc");
		case 10: return res.getString("colSystemUser");
		case 11: return res.getString("colTimestamp");
		case 12: return res.getString("colRelease");
		case 13: return res.getString("colNotAllCust");
		case 14:
			return res.getString("colBrandless");
		default:
			return "";
		}
	}
	
    /**
     * Columns 12 to 14 are flags typed Boolean; every other column, dates included, is typed
     * String.
     */
    public Class getColumnClass(int col) {
    	if (col!=12 &&
    		col!=13 &&
			col!=14) {
    		return String.class;
		} else
			return Boolean.class;
			
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
    	ContractProduct cp = (ContractProduct)getObjectAt(rowIndex);
		switch (columnIndex) {
		case 0:	return (cp.getProduct() != null) ? cp.getProduct().getCode() : "";
		case 1: return (cp.getProduct() != null) ? cp.getProduct().getDescription() : "";
		case 2: return (cp.getSizeDefinition() != null) ? cp.getSizeDefinition().getCode() : "";
		case 3: return (cp.getSizeDefinition() != null) ? cp.getSizeDefinition().getDescription() : "";
		case 4: return (cp.getFinishingMethod() != null) ? cp.getFinishingMethod().getDescription() : "";
		// A start or end date equal to the ABS maximum date comes back as null, so the cell is
		// blank; any other date is returned as stored.
		case 5: return (ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), cp.getStartDate()) == 0)? null : cp.getStartDate();
		case 6: return (ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), cp.getEndDate()) == 0)? null : cp.getEndDate();
		case 7: return (cp.getFinishingMethod() != null) ? cp.getFinishingMethod().getCode() : "";
		// The product and its group must both be present; a product without a group also yields an
		// empty string.
		case 8: return (cp.getProduct() != null && cp.getProduct().getProductGroup() != null) ? cp.getProduct().getProductGroup().getCode() : "";
		case 9: return (cp.getProduct() != null && cp.getProduct().getProductGroup() != null) ? cp.getProduct().getProductGroup().getDescription() : "";
		// Each read of this cell resolves the user ID to a name through the application server.
		case 10: return ProxyAppServer.getInstance().getSysUserName(cp.getSystemUserID());
		case 11: return cp.getTimestamp();
		case 12: return cp.isReleased();
		case 13: return cp.isNotDefinedForAllCustomers();
		case 14: return cp.isBrandless();
		default: return null;
		}
	}

	/**
	 * Only column 14 depends on the module flag; every other index, including indexes past the
	 * last column, returns true.
	 */
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		
		if (columnIndex == 14) {
			return hasContractManagementBrand;
		} else {
			return true;
		}

	}
}
