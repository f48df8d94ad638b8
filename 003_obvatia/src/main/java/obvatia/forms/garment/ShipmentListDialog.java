package obvatia.forms.garment;

import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Data entry window of a shipment list, opened from a {@link ShipmentListTable}; the work order
 * and the order request kinds of lists each give their presentation object and the window that
 * closes the shipment.
 */
public abstract class ShipmentListDialog extends JDataEntryDialog {

	protected transient ABSResourceBundle res = ABSResourceBundle.getBundle("ShipmentList_Res");
	protected ShipmentListTable shipmentListTable;
	private boolean successfullyClosed;

	public ShipmentListDialog(ShipmentListTable shipmentListTable, int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel);
		this.shipmentListTable = shipmentListTable;
	}

	/** Shows the window that closes the shipment list; it reports through {@link #setSuccessfullyClosed}. */
	protected abstract void showCloseShipmentDialog(long shipmentListId);

	public void setSuccessfullyClosed(boolean successfullyClosed) {
		this.successfullyClosed = successfullyClosed;
	}
}
