package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentListOR;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Status control of shipment lists: tab 0 the lists of work orders that a stock room ships (new or
 * in progress, and completed), tab 1 the lists of order requests that the current business unit
 * ships to another one. The tables read their selection from the fields of the selected tab.
 */
public class JShipmentListStatusControl extends JABSPresentationObject {

	private ABSResourceBundle res;
	private JTabbedPane mainPanel;
	private JTabbedPane woPanel;
	private JLabel lblStockroom;
	private StockRoomComboBox cmbStockRoom;
	private JLabel lblShipByBU;
	private JABSRedisplayField txtShipByBU;
	private JLabel lblShipToBU;
	private BusinessUnitComboBox cmbShipToBU;
	private ShipmentListNewWOTable newWOTable;
	private ShipmentListCompletedTable completedWOTable;
	private ShipmentListNewORTable newORTable;
	private JABSButton btnReceiveWithScan;

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	public PersistentObject load(long id) {
		return null;
	}

	public void store() {
	}

	public void create() {
	}

	public void remove() {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		lblStockroom = new JLabel(res.getString("lblStockroom"));
		cmbStockRoom = StockRoomComboBox.createComboBox();
		cmbStockRoom.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbStockRoom.addActionListener(e -> refreshSelectedTable());
		lblStockroom.setLabelFor(cmbStockRoom);
		lblShipByBU = new JLabel(res.getString("lblShipByBU"));
		txtShipByBU = new JABSRedisplayField();
		txtShipByBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblShipToBU = new JLabel(res.getString("lblShipToBU"));
		cmbShipToBU = BusinessUnitComboBox.createComboBox();
		cmbShipToBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbShipToBU.addActionListener(e -> refreshSelectedTable());
		lblShipToBU.setLabelFor(cmbShipToBU);
		newWOTable = new ShipmentListNewWOTable(this);
		completedWOTable = new ShipmentListCompletedTable(this);
		newORTable = new ShipmentListNewORTable(this);
		btnReceiveWithScan = new JABSButton(res.getString("titleReceiveWithScan"));
		btnReceiveWithScan.addActionListener(e -> actionReceiveWithScan());
	}

	/** The order request list selected is received by scanning its packs (ReceiveShipmentListORWithScanDialog). */
	void actionReceiveWithScan() {
		if (newORTable.getTable().getSelectedRow() < 0) {
			return;
		}
		ShipmentListOR list = (ShipmentListOR) newORTable.getTableModel()
				.getObjectAt(newORTable.getTable().convertViewRowToModelRow(newORTable.getTable().getSelectedRow()));
		try {
			new ReceiveShipmentListORWithScanDialog(list, getAccessLevel()).setVisible(true);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		newORTable.populate(null);
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel woHeader = new ABSGridBagPanel();
		woHeader.addComponent(lblStockroom, 1, 1);
		woHeader.addComponent(cmbStockRoom, 1, 2);
		woPanel = new JTabbedPane();
		woPanel.addTab(res.getString("tabNewInProgress"), newWOTable);
		woPanel.addTab(res.getString("tabCompleted"), completedWOTable);
		woPanel.addChangeListener(e -> refreshSelectedTable());
		JPanel woTab = new JPanel(new BorderLayout());
		woTab.add(woHeader, BorderLayout.NORTH);
		woTab.add(woPanel, BorderLayout.CENTER);

		ABSGridBagPanel orHeader = new ABSGridBagPanel();
		orHeader.addComponent(lblShipByBU, 1, 1);
		orHeader.addComponent(txtShipByBU, 1, 2);
		orHeader.addComponent(lblShipToBU, 2, 1);
		orHeader.addComponent(cmbShipToBU, 2, 2);
		JPanel orTab = new JPanel(new BorderLayout());
		orTab.add(orHeader, BorderLayout.NORTH);
		orTab.add(newORTable, BorderLayout.CENTER);
		JPanel orButtons = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		orButtons.add(btnReceiveWithScan);
		orTab.add(orButtons, BorderLayout.SOUTH);

		mainPanel = new JTabbedPane();
		mainPanel.addTab(res.getString("tabWorkOrders"), woTab);
		mainPanel.addTab(res.getString("tabOrderRequests"), orTab);
		mainPanel.addChangeListener(e -> refreshSelectedTable());
		addChildObject(newWOTable);
		addChildObject(completedWOTable);
		addChildObject(newORTable);
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}

	/** Fills the stock rooms and business units of the current business unit and shows the lists. */
	public void fillDefaultValues() {
		cmbStockRoom.refreshCurrentBU();
		BusinessUnit bu = ABSSettings.getCurrentBusinessUnit();
		txtShipByBU.setText(bu.getCode(), bu.getDescription());
		cmbShipToBU.refresh();
		refreshSelectedTable();
	}

	/** The tables may change lists only with the access of the form. */
	public void refreshTablePermissions() {
		newWOTable.setAccessLevel(getAccessLevel());
		completedWOTable.setAccessLevel(getAccessLevel());
		newORTable.setAccessLevel(getAccessLevel());
	}

	/** @return 0 for the work order lists, 1 for the order request lists */
	public int getSelectedTab() {
		return mainPanel.getSelectedIndex();
	}

	public StockRoom getSelectedStockRoom() {
		return (StockRoom) cmbStockRoom.getSelectedItem();
	}

	public BusinessUnit getSelectedShipToBUOR() {
		return (BusinessUnit) cmbShipToBU.getSelectedItem();
	}

	public BusinessUnit getSelectedShipByBU() {
		return ABSSettings.getCurrentBusinessUnit();
	}

	/** An order request list needs a business unit to ship to other than the shipping one. */
	public boolean canAddShipmentListsOR() {
		BusinessUnit shipTo = getSelectedShipToBUOR();
		return shipTo != null && shipTo.getID() != getSelectedShipByBU().getID();
	}

	/**
	 * @return the selection of the selected tab: the supplying stock room, or the business units
	 *         shipped by and to; null when the stock room or the business unit to ship to is not
	 *         chosen
	 */
	public SelectionCriteria getSelectionCriteriaFromFields() {
		SelectionCriteria sc = new SelectionCriteria();
		if (getSelectedTab() == 0) {
			if (getSelectedStockRoom() == null) {
				return null;
			}
			sc.addCondition("supplyingstockroom_id", 1, Long.valueOf(getSelectedStockRoom().getID()), 9);
		} else {
			if (getSelectedShipToBUOR() == null) {
				return null;
			}
			sc.addCondition("shipbybusinessunit_id", 1, Long.valueOf(getSelectedShipByBU().getID()), 9);
			sc.addCondition("shiptobusinessunit_id", 1, Long.valueOf(getSelectedShipToBUOR().getID()), 9);
		}
		return sc;
	}

	/** @return the table that is shown */
	public JABSTablePanel getTableToExport() {
		if (getSelectedTab() == 1) {
			return newORTable;
		}
		return woPanel.getSelectedIndex() == 0 ? newWOTable : completedWOTable;
	}

	private void refreshSelectedTable() {
		if (mainPanel != null && woPanel != null) {
			((ShipmentListTable) getTableToExport()).populate(null);
		}
	}
}
