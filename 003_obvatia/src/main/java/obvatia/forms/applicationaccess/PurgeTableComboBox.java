/*
 * Combo box listing the purge tables that a given plant can still use, as returned by the
 * application-access manager. Instances come only from createEmptyComboBox.
 * refreshAvailableTablesForPlant replaces the model's contents.
 */
package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.PurgeTableComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class PurgeTableComboBox extends JABSComboBox {

	private PurgeTableComboModel purgeTableComboModel;
	
	private PurgeTableComboBox(PurgeTableComboModel pcModel) {
		super(pcModel);
		this.purgeTableComboModel = pcModel;
	}

	public static PurgeTableComboBox createEmptyComboBox() {
		PurgeTableComboBox cmbPurgeTable = new PurgeTableComboBox(new PurgeTableComboModel());
        return cmbPurgeTable;
	}
	
	public void refreshAvailableTablesForPlant(long plantId){
		// A plant ID of 0 or less empties the list without calling the server.
		if (plantId <= 0) {
			purgeTableComboModel.setDataArray(null);
			return;
		}		

		ArrayList data = null;
		try {
			//tables which already have purge plant records with other plants are not excluded
			data = ProxyAppServer.getInstance().getApplicationAccessMgr().getAvailablePurgeTablesForPlant(plantId, false);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return;
		} finally {
			// Runs on both paths: if the call throws, data is still null, so the combo is emptied
			// after the error has been handled.
			purgeTableComboModel.setDataArray(data);
		}	            	
	}
	
}
