package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Dialog of a transport unit of a shipment list of work orders, opened from the list's lines.
 */
public class ShipmentListLineWODialog extends JDataEntryDialog {
	protected final ShipmentListLineTable shipmentListLineTable;

	public ShipmentListLineWODialog(ShipmentListLineTable shipmentListLineTable, int accessLevel, IABSTableModel myModel)
			throws Exception {
		super(accessLevel, myModel);
		this.shipmentListLineTable = shipmentListLineTable;
		setTitleForm(ABSResourceBundle.getBundle("ShipmentListStatusControl_Res").getString("titleShipmentListLines"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JShipmentListLine();
	}
}
