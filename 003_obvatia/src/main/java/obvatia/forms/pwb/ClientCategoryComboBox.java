package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientCategory;
import obvatia.models.pwb.ClientCategoryComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the client categories for one customer, built only through createComboBox so that
 * it always keeps its own model. refresh reloads the list from the server for a customer ID.
 */
public class ClientCategoryComboBox extends JABSComboBox {
	private ClientCategoryComboModel model;

	private ClientCategoryComboBox(ClientCategoryComboModel model) {
		super(model);
		this.model = model;
	}

	public static ClientCategoryComboBox createComboBox() {
		ClientCategoryComboModel model = new ClientCategoryComboModel();
		return new ClientCategoryComboBox(model);
	}

	public void refresh(long customerID) {
		ArrayList lines = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CUSTOMER", 1, Long.valueOf(customerID),
					9);

			lines = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc, ClientCategory.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		} finally {
			// In finally, so the model is replaced even when the load fails, with null in that
			// case in place of the previous rows.
			model.setDataArray(lines);
		}

	}
}
