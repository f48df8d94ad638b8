package obvatia.forms.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.models.billing.BankInstitutionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * BankInstitutionComboBox class 
 * To get a ComboBox for the bank institutions:
 *    BankInstitutionComboBox cmbBank = BankInstitutionComboBox.createComboBox();
 */
public class BankInstitutionComboBox extends JABSComboBox {
	private BankInstitutionComboModel model;
	private BankInstitutionComboBox(BankInstitutionComboModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * This method creates a BankInstitutionComboBox with an empty model
	 */
	public static BankInstitutionComboBox createComboBox(){
		BankInstitutionComboModel ccTableModel = new BankInstitutionComboModel();
		BankInstitutionComboBox cmb = new BankInstitutionComboBox(ccTableModel);
		return cmb;
	}
	
	/**
	 * This method will be called when data is modified in the database and we have to update the table
	 */
	public void refresh(){
		try {
			model.setDataArray(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null,BankInstitution.class));
		} catch (Exception ex){ 
			// On any load failure the combo is emptied so no stale banks stay selectable.
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

	/**
	 * Filters by the laundryBank flag, stored as "Y" or "N".
	 */
	public void refresh(boolean laundryBank){
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("laundryBank",1,(laundryBank?"Y":"N"),9);
			model.setDataArray(ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,BankInstitution.class));
		} catch (Exception ex){ 
			ExceptionHandler.handle(ex);
			model.removeAllRows();
		}
	}

	
	/**
	 * This method lets the user to set the data
	 */
	public void setModelData(ArrayList data){
		model.setDataArray(data);
	}
	
	
}
