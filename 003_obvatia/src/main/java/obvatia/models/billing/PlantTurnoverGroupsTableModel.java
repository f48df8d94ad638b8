/*
 * Lists the turnover groups linked to a plant in five columns, where only the commission
 * percentage can be edited. The constructor asks the application server whether the current
 * business unit's plant has the COMMISSION module, and isColumnSuposeToShow reads that flag to
 * hide column 4. An edit is written straight into the row's PlantTurnoverGroup object and also
 * sets isAnythingEdited, which records that there are unsaved changes.
 */
package obvatia.models.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;

/**
 * Table model for the turnover groups of a plant.
 */
public class PlantTurnoverGroupsTableModel extends ABSPOChildTableModel {
	ABSResourceBundle res;

	/**
	 * Stays false if the module lookup throws, which hides the commission column.
	 */
	private boolean commission = false;

	public PlantTurnoverGroupsTableModel(){
		try {
			// A failed lookup is passed to the exception handler, so construction still completes.
			commission = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"COMMISSION");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
	public Object getValueAtColumn(IPOChild po, int col) {
		PlantTurnoverGroup ptg = (PlantTurnoverGroup)po;
		switch(col){ 
		        case 0:
		        	return ptg.getTurnoverGroup().getCode();		   
				case 1:	
					// A turnover group with no description in the current language shows an empty
					// cell instead of failing.
					try{
						return ptg.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
					}catch (NullPointerException e) {
						return "";
					}
			case 2:
					return ProxyAppServer.getInstance().getSysUserName(ptg.getSystemUserID());
				case 3:
					return ptg.getTimestamp();
				case 4:
					return ptg.getCommissionPercentage();
		}
		// Column indexes outside 0 to 4 give null.
		return null;
	}

	public int getColumnCount() {
		return 5;
	}
	/**
	 * Commission column supposed not to show if the commission module isn't activeted. 
	 */
	public boolean isColumnSuposeToShow(int index) {
		if (index == 4) return commission;
		return true;
	}

	public String getColumnName(int col) {
		// The bundle is loaded the first time a heading is needed, because the field has no
		// initializer.
		if(res == null) 
			res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
		switch(col){
			case 0:
				return res.getString("lblCode");
			case 1:
				return res.getString("lblDescription");
			case 2:
				return res.getString("lblSystem_User");
			case 3:
				return res.getString("lblTimestamp");
			case 4:
				return res.getString("lblCommission_");
		}
		return "";
	}
	
	public Class getColumnClass(int col) {
		switch(col){ 
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return String.class;			
			case 3:
				return Timestamp.class;
			case 4:
				return Double.class;

		}
		return String.class;
	}

	// only the commission column is editable
	public boolean isCellEditable(int row, int col) {	
		if (col==4) return true;
		else return false; 
	}


	public String getColumnProperty(int col) {	
			return null;
	}

	/**
	 * The row ID is the ID of the underlying turnover group, not of the plant link object.
	 */
	public long getRowID(int row){
		return ((PlantTurnoverGroup)getObjectAt(row)).getTurnoverGroup().getID();
	}
	
	public void setValueAt(Object aValue, int row, int col) {
		PlantTurnoverGroup ptg = (PlantTurnoverGroup)getObjectAt(row);
		// A null value is ignored, which leaves both the percentage and the edit flag unchanged.
		if (aValue == null) return;
		if (col==4){
			// The value is cast to Double, matching the class reported for column 4, so the editor
			// has to supply a Double.
			ptg.setCommissionPercentage((Double)aValue);
			isAnythingEdited = true;
		}
		
	}

}
