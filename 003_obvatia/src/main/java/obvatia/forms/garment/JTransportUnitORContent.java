package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

/**
 * The contents of one transport unit of a shipment list of orders (OR): the lines packed in it.
 */
public class JTransportUnitORContent extends JABSPresentationObject {
	ShipmentListLineORReceiveTable linesTable;

	public JTransportUnitORContent(DataEntryFormIC dialog) {
		super(dialog);
	}

	protected void jbInit() {
		linesTable = new ShipmentListLineORReceiveTable(this);
		setLayout(new BorderLayout());
		add(linesTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ShipmentListLineOR.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ShipmentListLineOR sll = (ShipmentListLineOR) po;
		if (sll == null || sll.getShipmentListOR() == null) {
			linesTable.clearTable();
			return;
		}
		linesTable.setParentObject(sll.getShipmentListOR());
		linesTable.populate(sll.getShipmentListOR().getID(), sll.getTransportUnitNumber());
	}

	/** The lines are changed through the table; the transport unit itself is not edited here. */
	protected void mapScreenToObject(PersistentObject po) {
	}
}
