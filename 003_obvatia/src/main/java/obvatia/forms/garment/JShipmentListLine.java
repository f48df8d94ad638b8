/*
 * Edits one transport unit of a shipment list of work orders. The number field maps to the line's
 * transport unit number, and the lines table shows the work order lines of the line's list for
 * that number only. load, create and store go through the generic manager calls. mapScreenToObject
 * links a new line to the parent list when it has none.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.ShipmentListLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One transport unit of a shipment list of work orders, with the lines of the work orders on it.
 */
public class JShipmentListLine extends JABSPresentationObject {
	transient ABSResourceBundle res;
	JABSNumberTextField txtTransportUnit;
	ShipmentListLineWOTable linesTable;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ShipmentListLine_Res");
		txtTransportUnit = new JABSNumberTextField();
		// Only positive transport unit numbers are accepted in the field.
		txtTransportUnit.setPositive(true);
		linesTable = new ShipmentListLineWOTable(this);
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
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ShipmentListLine.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ShipmentListLine sll = (ShipmentListLine) po;
		if (sll == null)
			return;
		txtTransportUnit.setValue(sll.getTransportUnitNumber());
		linesTable.setParentObject(sll.getShipmentList());
		if (sll.getShipmentList() != null)
			linesTable.populate(sll.getShipmentList().getID(), sll.getTransportUnitNumber());
	}

	protected void mapScreenToObject(PersistentObject po) {
		ShipmentListLine sll = (ShipmentListLine) po;
		// The field value is narrowed to int to match the transport unit number.
		sll.setTransportUnitNumber((int) txtTransportUnit.getValue());
		// A line that has no list yet takes the parent object, and only if that parent is a
		// ShipmentList. A list link already set is never replaced.
		if (sll.getShipmentList() == null && getParentObject() instanceof ShipmentList)
			sll.setShipmentList((ShipmentList) getParentObject());
	}

	public void create() throws Exception {
		ShipmentListLine sll = (ShipmentListLine) getCurrentObject();
		// The ID returned by genericCreate marks the line as stored for later store calls.
		sll.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(sll));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}
}
