/*
 * Edits a shipment list of orders (OR) between two business units, both shown read-only. The units
 * live in shipByBU and shipToBU. They are set from outside through the two setters or from the
 * loaded list, and mapScreenToObject writes only these two back. The lines are not loaded with the
 * list. mapObjectToScreen has the receive table fetch them by list ID, and only for a stored list.
 * refreshTablePermissions opens the lines for editing only once create has given the list an ID.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListOR;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A shipment list of orders (OR): the business unit that ships it, the one it goes to, and its
 * lines per transport unit.
 */
public class JShipmentListOR extends JABSPresentationObject {
	transient ABSResourceBundle res;
	JABSRedisplayField txtNumber, txtStatus, txtShipByBU, txtShipToBU;
	ShipmentListLineORReceiveTable linesTable;
	/**
	 * These two fields are what a save writes. The redisplay fields only show them, so the setters
	 * keep both in step.
	 */
	BusinessUnit shipToBU, shipByBU;

	public JShipmentListOR(DataEntryFormIC dialog) {
		super(dialog);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		txtNumber = new JABSRedisplayField();
		txtStatus = new JABSRedisplayField();
		txtShipByBU = new JABSRedisplayField();
		txtShipByBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtShipToBU = new JABSRedisplayField();
		txtShipToBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linesTable = new ShipmentListLineORReceiveTable(this);
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblShipmentListNo")), 1, 1);
		grid.addComponent(txtNumber, 1, 2);
		grid.addComponent(new JLabel(res.getString("lblStatus")), 1, 3);
		grid.addComponent(txtStatus, 1, 4);
		grid.addComponent(new JLabel(res.getString("lblShipByBU")), 2, 1);
		grid.addComponent(txtShipByBU, 2, 2, 3, 1);
		grid.addComponent(new JLabel(res.getString("lblShipToBU")), 3, 1);
		grid.addComponent(txtShipToBU, 3, 2, 3, 1);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
	}

	/** The business unit a new shipment list goes to. */
	public void setShipToBU(BusinessUnit bu) {
		shipToBU = bu;
		showBU(txtShipToBU, bu);
	}

	/** The business unit a new shipment list is shipped by. */
	public void setShipByBU(BusinessUnit bu) {
		shipByBU = bu;
		showBU(txtShipByBU, bu);
	}

	/**
	 * Shared by both setters; a null unit clears the field.
	 */
	private void showBU(JABSRedisplayField field, BusinessUnit bu) {
		if (bu != null)
			field.setText(bu.getCode(), bu.getDescription());
		else
			field.clearField();
	}

	/** Lines can be changed only on a stored list that the form may change. */
	public void refreshTablePermissions() {
		boolean stored = getCurrentObject() != null && getCurrentObject().getID() > 0;
		// The form's access level applies only to a stored list outside inquiry mode; every other
		// case gets 1. Example: a list not yet created keeps its lines at 1.
		linesTable.setAccessLevel(stored && !isInquiryMode() ? getAccessLevel() : 1);
	}

	public PersistentObject load(long id) throws Exception {
		// Unlike the work order list, no lines are attached here; the table loads them itself in
		// mapObjectToScreen.
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ShipmentListOR.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ShipmentListOR sl = (ShipmentListOR) po;
		if (sl == null)
			return;
		txtNumber.setText(sl.getShipmentListNumber() > 0 ? String.valueOf(sl.getShipmentListNumber()) : "");
		txtStatus.setText(sl.getStatus() == null ? "" : sl.getStatus().getDescription());
		// A unit missing on the loaded list leaves the one set before in place instead of clearing
		// it.
		if (sl.getShipByBusinessUnit() != null)
			setShipByBU(sl.getShipByBusinessUnit());
		if (sl.getShipToBusinessUnit() != null)
			setShipToBU(sl.getShipToBusinessUnit());
		linesTable.setParentObject(sl);
		// A list with an ID above 0 has its lines fetched. A new list clears the table, so no rows
		// of an earlier list remain.
		if (sl.getID() > 0)
			linesTable.populate(sl.getID());
		else
			linesTable.clearTable();
	}

	protected void mapScreenToObject(PersistentObject po) {
		ShipmentListOR sl = (ShipmentListOR) po;
		// Number and status are display-only and are never written back.
		sl.setShipByBusinessUnit(shipByBU);
		sl.setShipToBusinessUnit(shipToBU);
	}

	public void create() throws Exception {
		ShipmentListOR sl = (ShipmentListOR) getCurrentObject();
		// genericCreate returns the new ID. Setting it here makes the list count as stored for
		// store and refreshTablePermissions.
		sl.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(sl));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}
}
