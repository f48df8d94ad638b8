/*
 * Combo box of activities whose model is created with activities from the product manager and can
 * later be reloaded with the activities of one customer or of one business unit.
 */
package obvatia.forms.product;

import obvatia.bl.product.Activity;
import obvatia.models.product.ActivityComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class ActivityComboBox extends JABSComboBox {

	private ActivityComboModel activityTableModel;

	private ActivityComboBox(ActivityComboModel tm){
		super(tm);
		activityTableModel = tm; 
	}

	public static ActivityComboBox createComboBox(){
		// A null criteria is passed straight on to genericGetAll.
		return createComboBox(null);
	}

	public void refresh(long customerID){
		ArrayList activities = null;
		try {
			// On failure the exception is handled and activities stays null, which is still handed
			// to the model.
			activities = ProxyAppServer.getInstance().getCustomerMgr().getAllCustomerActivitiess(customerID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		activityTableModel.setDataArray(activities);
	}
	
	public void refreshForBusinessUnitActivities(long businessUnitID){
		ArrayList activities = null;
		try {
			activities = ProxyAppServer.getInstance().getPlantMgr().getAllBusinessUnitActivitiesForCombo(businessUnitID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}

		activityTableModel.setDataArray(activities);
	}
	
	
	

	public static ActivityComboBox createComboBox(SelectionCriteria sc){
		Collection activities = null;
		try {
			activities = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, Activity.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		} 

		// The cast requires genericGetAll to return an ArrayList; after a failed load the model is
		// built from null.
		ActivityComboModel atm = new ActivityComboModel((ArrayList) activities);
		return new ActivityComboBox(atm);
	}

	
	
	
}
