/*
 * Edits a shipment list of work orders. jbInit builds the header fields and a lines table and
 * starts on a new ShipmentList. load fetches the list and attaches its lines with extra work order
 * info, and mapObjectToScreen fills the header and the table from it. mapScreenToObject writes
 * back only the supplying stockroom and the business unit chosen in the combo, while number and
 * status stay display-only. create stores a new list and puts the returned ID on it, which is what
 * lets refreshTablePermissions open the lines for editing.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.plant.BusinessUnitComboBox;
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
 * A shipment list of work orders: the stockroom that ships, the business unit it goes to, and its
 * lines per transport unit.
 */
public class JShipmentList extends JABSPresentationObject {
	transient ABSResourceBundle res;
	JABSRedisplayField txtNumber, txtStatus, txtStockroom;
	BusinessUnitComboBox cmbShipToBU;
	ShipmentListLineWOTable linesTable;
	/**
	 * The stockroom that mapScreenToObject writes; txtStockroom only displays it, so the value has
	 * to be held here and kept in step with the field.
	 */
	StockRoom supplyingStockRoom;

	public JShipmentList(DataEntryFormIC dialog) {
		super(dialog);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		txtNumber = new JABSRedisplayField();
		txtStatus = new JABSRedisplayField();
		txtStockroom = new JABSRedisplayField();
		txtStockroom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbShipToBU = BusinessUnitComboBox.createComboBox();
		cmbShipToBU.refresh();
		cmbShipToBU.setNotNull(true);
		linesTable = new ShipmentListLineWOTable(this);
		ABSGridBagPanel grid = new ABSGridBagPanel();
		grid.addComponent(new JLabel(res.getString("lblShipmentListNo")), 1, 1);
		grid.addComponent(txtNumber, 1, 2);
		grid.addComponent(new JLabel(res.getString("lblStatus")), 1, 3);
		grid.addComponent(txtStatus, 1, 4);
		grid.addComponent(new JLabel(res.getString("lblStockroom")), 2, 1);
		grid.addComponent(txtStockroom, 2, 2, 3, 1);
		JLabel lblShipToBU = new JLabel(res.getString("lblShipToBU"));
		lblShipToBU.setLabelFor(cmbShipToBU);
		grid.addComponent(lblShipToBU, 3, 1);
		grid.addComponent(cmbShipToBU, 3, 2, 3, 1);
		JPanel north = new JPanel(new BorderLayout());
		north.add(grid, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(linesTable, BorderLayout.CENTER);
		// The form starts on an unsaved list, so refreshTablePermissions keeps the lines table at
		// level 1 until create has given the list an ID.
		setCurrentObject(new ShipmentList());
	}

	/** The stockroom a new shipment list ships from. */
	public void setSupplyingStockRoom(StockRoom stockRoom) {
		// Field and display change together, so a save writes exactly the stockroom the user sees;
		// null clears both.
		supplyingStockRoom = stockRoom;
		if (stockRoom != null)
			txtStockroom.setText(stockRoom.getCode(), stockRoom.getName());
		else
			txtStockroom.clearField();
	}

	/** Lines can be changed only on a stored list that the form may change. */
	public void refreshTablePermissions() {
		boolean stored = getCurrentObject() != null && getCurrentObject().getID() > 0;
		// The table gets the form's own access level only for a stored list outside inquiry mode,
		// and level 1 in every other case. Example: a new list in edit mode still has an ID that
		// is not above 0, so it gets 1.
		linesTable.setAccessLevel(stored && !isInquiryMode() ? getAccessLevel() : 1);
	}

	public PersistentObject load(long id) throws Exception {
		ShipmentList sl = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ShipmentList.class);
		// -1 sits where JShipmentListLine passes a transport unit number, and here the lines of
		// the whole list are loaded.
		if (sl != null)
			sl.setShipmentListLines(ProxyAppServer.getInstance().getGarmentMgr().getShipmentListLinesWithWOExtraInfo(id, -1));
		return sl;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ShipmentList sl = (ShipmentList) po;
		if (sl == null)
			return;
		txtNumber.setText(sl.getShipmentListNumber() > 0 ? String.valueOf(sl.getShipmentListNumber()) : "");
		txtStatus.setText(sl.getStatus() == null ? "" : sl.getStatus().getDescription());
		// A list without a stockroom leaves the one set earlier through setSupplyingStockRoom in
		// place.
		if (sl.getSupplyingStockroom() != null)
			setSupplyingStockRoom(sl.getSupplyingStockroom());
		cmbShipToBU.setSelectedItem(sl.getShipToBusinessUnit());
		linesTable.setParentObject(sl);
		// Only a stored list has lines to fetch. A new one clears the table, so no rows of the
		// list shown before remain.
		if (sl.getID() > 0)
			linesTable.populate(sl.getID(), -1);
		else
			linesTable.clearTable();
	}

	protected void mapScreenToObject(PersistentObject po) {
		ShipmentList sl = (ShipmentList) po;
		sl.setSupplyingStockroom(supplyingStockRoom);
		sl.setShipToBusinessUnit((BusinessUnit) cmbShipToBU.getSelectedItem());
	}

	public void create() throws Exception {
		ShipmentList sl = (ShipmentList) getCurrentObject();
		// genericCreate returns the new ID. Setting it on the current object makes the list count
		// as stored for store and refreshTablePermissions.
		sl.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(sl));
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
	}
}
