/*
 * Provides a combo box of employee functions that the server fills on request. The private
 * constructor keeps the model reference, and the static factory is the only way to build one.
 * refresh fetches the functions from the plant manager and hands the resulting list to that model.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.EmployeeFunction;
import obvatia.models.plant.EmployeeFunctionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class EmployeeFunctionComboBox extends JABSComboBox {
	
	private EmployeeFunctionComboModel model ;
	
	private EmployeeFunctionComboBox(EmployeeFunctionComboModel model){
		super(model);
		this.model = model;
	}
	
	public static EmployeeFunctionComboBox createComboBox() {
		// The model starts with null data, so the list is empty until refresh is called.
		EmployeeFunctionComboModel formTM = new EmployeeFunctionComboModel(null);
		return new EmployeeFunctionComboBox(formTM);
	}
	
	/**
	 * When activeOnly is true, the request is limited by an ACTIVE condition with the value true.
	 * Otherwise the criteria stay null and all functions are asked for. If the call fails, the
	 * error is handled and data is still null when it is passed to the model.
	 */
	public void refresh(boolean activeOnly) {
		ArrayList data = null;
		try {
			SelectionCriteria sc = null;
			if (activeOnly) {
			     sc = new SelectionCriteria();
				 sc.addCondition("ACTIVE", 1, Boolean.valueOf(true), 9);				
			}
			 data = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, EmployeeFunction.class);
		} catch (Exception ex) { 
			ExceptionHandler.handle(ex);
		} 
		model.setDataArray(data);
	}


}
