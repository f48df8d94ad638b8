/*
 * Combo box of contract statuses that is built empty by the factory and filled by refresh. refresh
 * clears the model, asks the application access manager for every Status matching a "type"
 * condition of "CO", and sets the result. Because the constructor is private, the factory is the
 * only way to create one.
 */
package obvatia.forms.contract;

import obvatia.bl.delivery.Status;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * <p>Title: ContractStatusComboBox</p>
 * <p>Description: </p>
 *
 */
public class ContractStatusComboBox extends JABSComboBox {

	private ContractStatusComboModel model;
	
	private ContractStatusComboBox(ContractStatusComboModel model) {
		super(model);
		this.model = model;
	}
	
	public static ContractStatusComboBox createEmptyComboBox() {
		ContractStatusComboModel csTableModel;
		csTableModel = new ContractStatusComboModel();
		ContractStatusComboBox cmb = new ContractStatusComboBox(csTableModel);
		return cmb;
	}
	
	public void refresh() {
		ArrayList<Status> data = null;
		try {
			model.removeAllRows();
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("type", 1, "CO", 9); //$NON-NLS-1$ //$NON-NLS-2$
			data = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, Status.class);
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
		} finally {
			// Runs even when the query fails; in that case data is still null, and the null
			// reaches the model after the rows were cleared.
			model.setDataArray(data);
		}
	}

}
