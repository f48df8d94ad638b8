package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * The items packed on one shipment list line (a work order line in a transport unit).
 */
public class JTransportUnitContent extends JABSPresentationObject {
	ItemsOnShipmentListTable itemsTable;

	protected void jbInit() {
		itemsTable = new ItemsOnShipmentListTable(this);
		setLayout(new BorderLayout());
		add(itemsTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ShipmentListLine.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (po != null)
			ids.add(po.getID());
		itemsTable.populate(ids);
	}

	/** The items are removed through the table; the line itself is not edited here. */
	protected void mapScreenToObject(PersistentObject po) {
	}
}
