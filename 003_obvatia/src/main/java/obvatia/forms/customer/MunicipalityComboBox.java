/*
 * Combo box of municipalities backed by MunicipalityComboModel. createComboBox loads every
 * Municipality through genericGetAll right away, while createEmptyComboBox leaves the list empty
 * until refresh or setModelData fills it.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Municipality;
import obvatia.models.customer.MunicipalityComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class MunicipalityComboBox extends JABSComboBox {
	private MunicipalityComboModel model;
	/**
	 * Private, so instances come only from the two factories.
	 */
	private MunicipalityComboBox(MunicipalityComboModel model){
		super(model);
		this.model = model;
	}
	public static MunicipalityComboBox createComboBox(){
		MunicipalityComboModel ccTableModel = new MunicipalityComboModel();
		MunicipalityComboBox cmb = new MunicipalityComboBox(ccTableModel);
		cmb.refresh();
		return cmb;
	}
	public static MunicipalityComboBox createEmptyComboBox(){
		MunicipalityComboModel ccTableModel = new MunicipalityComboModel();
		MunicipalityComboBox cmb = new MunicipalityComboBox(ccTableModel);		
		return cmb;
	}
	public void refresh() {
		try {
			model.setDataArray(
				ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Municipality.class));
		}
		catch(Exception ex) {
			ExceptionHandler.handle(ex);
			// Clears the rows after a failed load so no old list remains.
			model.removeAllRows();
		}
	}
	public void setModelData(ArrayList list){
		model.setDataArray(list);
	}
	
}
