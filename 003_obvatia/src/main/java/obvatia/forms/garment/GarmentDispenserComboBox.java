/*
 * Combo box of garment dispensers that loads its items through the garment manager, either all
 * dispensers or those of one customer and, optionally, one delivery point. The last customer and
 * delivery point IDs are cached so that repeated refreshes with the same IDs skip the remote call.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.models.garment.GarmentDispenserComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class GarmentDispenserComboBox extends JABSComboBox {

	private GarmentDispenserComboModel model;
	private long customerID = -1;
	private long deliveryPointID = -1;

	public GarmentDispenserComboBox(GarmentDispenserComboModel model) {
		super(model);
		this.model = model;

	}

	public static GarmentDispenserComboBox createComboBox() {
		GarmentDispenserComboModel model = new GarmentDispenserComboModel();
		return new GarmentDispenserComboBox(model);
	}

	public void refresh() {
		ArrayList lines = null;

		try {
			lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll((SelectionCriteria) null, GarmentDispenser.class);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			// This finally block runs even after the catch returns, so a failed load leaves the
			// model set to null instead of the previous list.
			model.setDataArray(lines);
		}

	}

	public void refresh(long customerID) {
		// Only the customer is compared. After refresh(5, 7), refresh(5) returns at once and keeps
		// the list filtered by delivery point 7.
		if (this.customerID == customerID)
			return;

		refresh(customerID, 0L);
	}
	
	public void refresh(long customerID, long deliveryPointID) {
		if (this.customerID == customerID && this.deliveryPointID == deliveryPointID)
			return;

		this.customerID = customerID;
		this.deliveryPointID = deliveryPointID;

		ArrayList lines = null;

		try {
			
			SelectionCriteria sc = new SelectionCriteria();
			
			sc.addCondition("customer_id", 1, customerID, 9);
			
			// A delivery point ID of 0 or less adds no delivery point condition, so
			// refresh(customerID) lists all of the customer's dispensers.
			if(deliveryPointID > 0)
				sc.addCondition("deliveryPoint", 1, deliveryPointID, 9);
				
			
			lines = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, GarmentDispenser.class);

		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return;
		} finally {
			model.setDataArray(lines);
		}

	}

	public void removeAllItems() {
		super.removeAllItems();
		// Resetting the cached customer to -1 makes the next refresh for any customer reload.
		customerID = -1L;
	}

}
