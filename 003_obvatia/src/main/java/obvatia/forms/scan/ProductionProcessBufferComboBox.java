/*
 * A combo box filled with ProductionProcessBuffer records fetched from the server scan manager.
 * Instances are built only through createComboBox, which loads every record with null criteria.
 * refresh later reloads the model using the given selection criteria.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.scan.ProductionProcessBufferComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class ProductionProcessBufferComboBox extends JABSComboBox {

	private ProductionProcessBufferComboModel model;

	private ProductionProcessBufferComboBox(ProductionProcessBufferComboModel iabsComboBoxModel) {
		super(iabsComboBoxModel);
		model = iabsComboBoxModel;
	}

	public static ProductionProcessBufferComboBox createComboBox() {
		ProductionProcessBufferComboModel productionProcessBufferCmbModel = new ProductionProcessBufferComboModel();
		try {
			// If this fetch throws ServerArchipelException, the exception is handled and the combo
			// box is still returned, with the model's data array left unset.
			ArrayList dataArray = ProxyAppServer.getInstance().getScanMgr().genericGetAll(null, ProductionProcessBuffer.class);
			productionProcessBufferCmbModel.setDataArray(dataArray);
		} catch (ServerArchipelException ex) {
			ExceptionHandler.handle(ex);
		}
		return new ProductionProcessBufferComboBox(productionProcessBufferCmbModel);
	}

	public void refresh(SelectionCriteria sc) {
		ArrayList lines = null;
		try {
			lines = ProxyAppServer.getInstance().getScanMgr().genericGetAll(sc, ProductionProcessBuffer.class);
		} catch (ServerArchipelException ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			// The finally block runs even after the return in the catch, so a failed refresh sets
			// the model's data array to null.
			model.setDataArray(lines);
		}
	}
	
}
