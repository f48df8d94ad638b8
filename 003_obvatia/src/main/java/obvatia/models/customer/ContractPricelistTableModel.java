/*
 * Lists general price lists in a nine-column, non-editable table, with one GeneralPriceList per
 * row. Each row's optional contract price list supplies the agreed flag and the dates. Column 2 is
 * typed as the nested PriceTypeRBBtnGroup. That group's constructor asks the application server
 * which modules are active for the current plant and builds the price-type options from the
 * answer.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

public class ContractPricelistTableModel extends ABSPOChildTableModel {
	
	ABSResourceBundle res = ABSResourceBundle.getBundle("Contract_Res");
	
	public int getColumnCount() {
		return 9;
	}

	public String getColumnName(int col) {
		switch (col) {
		case 0:	return res.getString("colCode");
		case 1: return res.getString("colDescription");
		case 2: return res.getString("colPriceType");
		case 3: return res.getString("colIsGeneral");
		case 4: return res.getString("colAgreed");
		case 5: return res.getString("colStartDate");
		case 6: return res.getString("colEndDate");
		case 7: return res.getString("colSystemUser");
		case 8: return res.getString("colTimestamp");
		default: return "";
		}
	}

	/**
	 * Only code, description and price type have property names; every other index returns null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:	return "code";
		case 1: return "description";
		case 2: return "pricetype";
		default: return null;
		}
	}
	
    public Class getColumnClass(int col) {
    	switch (col) {
    	case 0:	return String.class;
    	case 1: return String.class;
    	// Column 2 is typed as the nested option group, which holds the table from price-type
    	// numbers to labels.
    	case 2: return PriceTypeRBBtnGroup.class;
    	case 3: return Boolean.class;
    	case 4: return Boolean.class;
    	case 5: return String.class;
    	case 6: return String.class;
    	case 7: return String.class;
    	case 8: return String.class;
    	default: return String.class;
    	}
    }
    
    protected Object getValueAtColumn(IPOChild poChild, int col) {
    	GeneralPriceList gpl = (GeneralPriceList)poChild;
		switch (col) {
		case 0:	return gpl.getCode();
		case 1: return gpl.getDescription();
		case 2: return gpl.getPriceType();
		// A price list counts as general when its usage is 0; any other usage gives false.
		case 3: return (gpl.getUsage() == 0);
		// Without a contract price list, the agreed flag is false and the start and end dates are
		// null.
		case 4: return (gpl.getContractPriceList() != null)? gpl.getContractPriceList().isAgreed() : false;
		case 5: return (gpl.getContractPriceList() != null)? gpl.getContractPriceList().getStartDate() : null;
		// An end date equal to the ABS maximum date is returned as null, so the cell stays empty;
		// any earlier end date is shown as stored.
		case 6: return (gpl.getContractPriceList() != null && ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(), gpl.getContractPriceList().getEndDate()) != 0)?
				gpl.getContractPriceList().getEndDate() : null;
		case 7: return ProxyAppServer.getInstance().getSysUserName(gpl.getSystemUserID());
		case 8: return gpl.getTimestamp();
		default: return null;
		}
    }
    
    public boolean isCellEditable(int row, int column) {
    	return false;
    }
    
    public void setValueAt(Object value, int row, int column) {
    }

    /**
     * optionValues and optionText are parallel arrays inherited from ABSRBBtnGroupModel. The
     * constructor fills them once, and the module flags decide the label in slot 7 and whether
     * slot 9 exists.
     */
    public static class PriceTypeRBBtnGroup extends ABSRBBtnGroupModel {
    	ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    	private boolean hasImageCare = false;
    	private boolean hasEasyCare;
		private boolean hasOneOffSpecialSizeCharge;
		private boolean hasContractManagement;

		public PriceTypeRBBtnGroup() {
    		// Each module lookup has its own try block, so a failed lookup is reported and leaves
    		// only that flag false while the remaining lookups still run.
    		try {
				hasImageCare = obvatia.proxy.ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGECARE");
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
    		hasEasyCare = false;
    		try {
    			hasEasyCare = obvatia.proxy.ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EASYCARE");
    		} catch (Exception ex) {
    			ExceptionHandler.handle(ex);
    		}
    		try {
    			hasOneOffSpecialSizeCharge = obvatia.proxy.ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ONEOFFSPECIALSIZECHARGE");
    		} catch (Exception ex) {
    			ExceptionHandler.handle(ex);
    		}
    		
    		try {
    			hasContractManagement = obvatia.proxy.ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTMANAGEMENT");
    		} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
    		
    		// Slot 9 is only allocated and filled when both special-size modules are present;
    		// otherwise nine slots are allocated.
    		int optionCount = (hasOneOffSpecialSizeCharge && hasContractManagement) ? 10 : 9;
    		optionValues = new int[optionCount];
    		optionText = new String[optionCount];

    		// Display order differs from value order: slot 5 holds value 7 and slot 6 holds value
    		// 6, and values 8 and 11 never appear.
    		optionValues[0] = 1;
    		optionText[0] = res.getString("priceTypeWash");
	   		optionValues[1] = 2;
    		optionText[1] = res.getString("priceTypeRent");
    		optionValues[2] = 3;
    		optionText[2] = res.getString("priceTypeReplacement");
    		optionValues[3] = 4;
    		optionText[3] = res.getString("priceTypeSales");
    		optionValues[4] = 5;
    		optionText[4] = res.getString("priceTypeWeight");
    		optionValues[5] = 7;
    		optionText[5] = res.getString("priceTypeEmblem");
    		optionValues[6] = 6;
    		optionText[6] = res.getString("priceTypeRepair");

    		// Slot 7 always holds value 9, but its label depends on the modules: ImageCare wins
    		// over EasyCare, and with neither module the insurance text is used.
    		optionValues[7] = 9;
    		if(hasImageCare){
        		optionText[7] = res.getString("priceTypeImageCare");
    		}else{
    			if(hasEasyCare){
    				optionText[7] = res.getString("priceTypeEasyCare");
    			}else{
        			optionText[7] = res.getString("priceTypeInsurance");
    			}
    		}

    		optionValues[8] = 10;
    		optionText[8] = res.getString("priceTypeSpecialCharge");
    		
    		// Must test the same condition as optionCount, because writing slot 9 into a nine-slot
    		// array would throw ArrayIndexOutOfBoundsException.
    		if(hasOneOffSpecialSizeCharge && hasContractManagement){
    			optionValues[9] = 12;
    			optionText[9] = res.getString("priceTypeSpecialSizeCharge");
    		}
    	}
    }
}
