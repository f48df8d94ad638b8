/*
 * Combo box of service teams whose model is filled at creation with all teams from the plant
 * manager, later through setModelData, or by reloading the teams for one customer and business
 * unit.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.ServiceTeam;
import obvatia.models.plant.ServiceTeamComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class ServiceTeamComboBox extends JABSComboBox {

	private ServiceTeamComboModel cmbModel;

	private ServiceTeamComboBox(ServiceTeamComboModel cmbModel) {
		super(cmbModel);
		this.cmbModel = cmbModel;
	}

	public static ServiceTeamComboBox createComboBox() {
		return createComboBox(true);
	}
	
	/**
	 * Passing false leaves the model empty; a load failure is handled here and the combo box is
	 * still returned, empty.
	 */
	public static ServiceTeamComboBox createComboBox(boolean populateOnCreate) {
		ServiceTeamComboModel cmbModel = new ServiceTeamComboModel();
		if (populateOnCreate){
			try {
				ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, ServiceTeam.class);
				cmbModel.setDataArray(dataArray);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		return new ServiceTeamComboBox(cmbModel);
	}

	public void setModelData(ArrayList data){
		cmbModel.setDataArray(data);
	}

	
	public void refreshServiceTeamForCustomersBU(long customerID, long businessUnitID){
		cmbModel.removeAllRows();
		ArrayList dataArray = null;
		try {
			dataArray = ProxyAppServer.getInstance().getPlantMgr().getAllServiceTeamsForCustomersBU(customerID,businessUnitID);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		}
		finally{
			// The finally block runs even after the catch returns, so a failed load hands null to
			// the model after its rows were cleared.
			cmbModel.setDataArray(dataArray);
		}
	}

	
}
