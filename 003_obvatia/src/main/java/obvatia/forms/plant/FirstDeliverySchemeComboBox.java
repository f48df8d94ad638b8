/*
 * Provides a combo box of first delivery schemes whose active flag is true, loaded from the
 * billing manager. The private constructor keeps the model, and the static factory builds both.
 * Each refresh replaces the model's data.
 */
package obvatia.forms.plant;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class FirstDeliverySchemeComboBox extends JABSComboBox {

	private FirstDeliverySchemeComboModel firstDeliverySchemeTableModel;

	private FirstDeliverySchemeComboBox(FirstDeliverySchemeComboModel firstDeliverySchemeTableModel) {
		super(firstDeliverySchemeTableModel);
		this.firstDeliverySchemeTableModel = firstDeliverySchemeTableModel;
	}

	public static FirstDeliverySchemeComboBox createComboBox() {
		FirstDeliverySchemeComboModel cmbTableModel = new FirstDeliverySchemeComboModel();
		return new FirstDeliverySchemeComboBox(cmbTableModel);
	}

	/**
	 * The finally block passes the list to the model even when the catch returns early. A failed
	 * request therefore still sets the model's data, with a null list.
	 */
	public void refresh() {
		ArrayList<FirstDeliveryScheme> activeFirstDeliverySchemes = null;
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("active", 1, true, 9);			
			activeFirstDeliverySchemes = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, FirstDeliveryScheme.class);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			firstDeliverySchemeTableModel.setDataArray(activeFirstDeliverySchemes);
		}
	}
}
