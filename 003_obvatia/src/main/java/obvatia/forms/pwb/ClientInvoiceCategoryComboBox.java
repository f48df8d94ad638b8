package obvatia.forms.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.models.pwb.ClientInvoiceCategoryComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Construction goes through createComboBox so the box and its field share one model instance.
 */
public class ClientInvoiceCategoryComboBox extends JABSComboBox {

	private ClientInvoiceCategoryComboModel model;
	
	private ClientInvoiceCategoryComboBox(ClientInvoiceCategoryComboModel model){
		super(model);
		this.model = model;
	}
	
	/**
	 * use this to create the combo box
	 * always use this method to create the combo box
	 */
	public static ClientInvoiceCategoryComboBox createComboBox() {
		ClientInvoiceCategoryComboModel model = new ClientInvoiceCategoryComboModel();
		ClientInvoiceCategoryComboBox box = new ClientInvoiceCategoryComboBox(model);
		return box;
	}
	
	/**
	 * use this to refresh the combo box contents
	 * updates the contained ArrayList
	 */
	public void refresh(long customerID) {
		ArrayList lines = null;
		try 
		{
			// Pass the current customer id to restrict displayed values to customer's items only
			SelectionCriteria sc = new SelectionCriteria();
			// Restricts the list to categories of the given customer.
			sc.addCondition("customer",1,Long.valueOf(customerID),9);
			lines = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc,ClientInvoiceCategory.class);
		}
		catch (Exception ex) 
		{
			// On failure lines is still null, and the finally block still runs after this return,
			// so the combo ends up with a null list once the error is reported.
			ExceptionHandler.handle(ex);
			return;
		} finally {
			model.setDataArray(lines);
		}
	}
	
	/**
	 * Picks the first category flagged as default; if none is flagged or there is no data, the
	 * selection is left unchanged.
	 */
	public void setDefaultSelected() {
		ClientInvoiceCategoryComboModel model = (ClientInvoiceCategoryComboModel)getModel();
		ArrayList data = model.getDataArray();
		
		if (data != null) {
			Iterator it = data.iterator();
			while (it.hasNext()) {
				ClientInvoiceCategory cic = (ClientInvoiceCategory)it.next();
				if (cic.isDefaultCategory()) {
					this.setSelectedItem(cic);
					return;
				}
			}
		}
	}
	
}
