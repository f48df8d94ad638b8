/*
 * Edits one transport unit of a shipment list of orders (OR). The number field maps to the line's
 * transport unit number, and the receive table shows the lines of the line's ShipmentListOR for
 * that number only. load, create and store use the generic manager calls. mapScreenToObject links
 * a new line to the parent list when it has none.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.bl.garment.ShipmentListOR;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One transport unit of a shipment list of orders (OR), with the lines on it.
 */
public class JShipmentListLineOR extends JABSPresentationObject {
	transient ABSResourceBundle res;
	JABSNumberTextField txtTransportUnit;
	ShipmentListLineORReceiveTable linesTable;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ShipmentListLine_Res");
		txtTransportUnit = new JABSNumberTextField();
		// Only positive transport unit numbers are accepted in the field.
		txtTransportUnit.setPositive(true);
		linesTable = new ShipmentListLineORReceiveTable(this);
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("colTransportUnitNumber")), 1, 1);
		grid.addComponent(txtTransportUnit, 1, 2);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ShipmentListLineOR.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ShipmentListLineOR sll = (ShipmentListLineOR) po;
		if (sll == null)
			return;
		txtTransportUnit.setValue(sll.getTransportUnitNumber());
		linesTable.setParentObject(sll.getShipmentListOR());
		if (sll.getShipmentListOR() != null)
			linesTable.populate(sll.getShipmentListOR().getID(), sll.getTransportUnitNumber());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ShipmentListLineOR sll = (ShipmentListLineOR) po;
		// The field value is narrowed to int to match the transport unit number.
		sll.setTransportUnitNumber((int) txtTransportUnit.getValue());
		// The parent is used only when it is a ShipmentListOR and the line has no list yet, so an
		// existing link is kept.
		if (sll.getShipmentListOR() == null && getParentObject() instanceof ShipmentListOR)
			sll.setShipmentListOR((ShipmentListOR) getParentObject());
	}

	public void create() throws Exception {
		ShipmentListLineOR sll = (ShipmentListLineOR) getCurrentObject();
		// Putting the returned ID on the line marks it as stored for later store calls.
		sll.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(sll));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}
}
