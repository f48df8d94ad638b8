/*
 * Edits a sorting station: its workstation, its sorting device and its location rows.
 * mapObjectToScreen shows the station's business unit, or the one from getBusinessUnit when the
 * station has none, and fills the workstation list for that unit. mapScreenToObject sets the unit
 * only on a station that has none. Locations are shown in SortingStationLocationTable and handed
 * back to the station as the table's rows. Stored stations are loaded, created, updated and
 * deleted through the application server's generic calls.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.bl.pwb.LTXSortingStation;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one sorting station: the workstation of the business unit it stands in, the sorting
 * device it drives and its locations.
 */
public class JSortingStation extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle i18n;
	private JABSRedisplayField txtBusinessUnit;
	private WorkstationComboBox cmbWorkstation;
	private LTXSortingStationComboBox cmbSortingDevice;
	private SortingStationLocationTable locationsTable;

	public JSortingStation() {
		super();
		setCurrentObject(new LTXSortingStation());
	}

	/** The business unit of the stations being maintained; the dialog supplies it. */
	protected BusinessUnit getBusinessUnit() {
		// This method returns null, so a station without a unit of its own shows an empty unit
		// code and gets a workstation list filled for ID -1.
		return null;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		LTXSortingStation station = (LTXSortingStation) po;
		BusinessUnit bu = station.getBusinessUnit() != null ? station.getBusinessUnit() : getBusinessUnit();
		txtBusinessUnit.setText(bu != null ? bu.getCode() : "");
		// The workstation list is filled for the unit before the station's workstation is
		// selected, so that choice is among its items.
		cmbWorkstation.refreshForConnectedToBU(bu != null ? bu.getID() : -1);
		cmbWorkstation.setSelectedItem(station.getWorkstation());
		cmbSortingDevice.setSelectedItem(station.getSortingDevice());
		// The table gets the station as its parent before it is filled with the station's
		// locations.
		locationsTable.setParentObject(station);
		// the locations loaded with the station, none for a new one
		locationsTable.populate(station.getAllSortingStationLocations());
	}

	protected void mapScreenToObject(PersistentObject po) {
		LTXSortingStation station = (LTXSortingStation) po;
		// A station that already has a unit keeps it; only one without a unit takes the form's
		// unit.
		if (station.getBusinessUnit() == null) {
			station.setBusinessUnit(getBusinessUnit());
		}
		station.setWorkstation((Workstation) cmbWorkstation.getSelectedItem());
		station.setSortingDevice((LTXSortingDevice) cmbSortingDevice.getSelectedItem());
		// The station's location list is replaced by the table's rows.
		station.setAllSortingStationLocations(locationsTable.getTableModel().getDataArray());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, LTXSortingStation.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
	}

	public void remove() {
		try {
			ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), LTXSortingStation.class);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void jbInit() {
		i18n = ABSResourceBundle.getBundle("SortingStation_Res");
		txtBusinessUnit = new JABSRedisplayField();
		txtBusinessUnit.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbWorkstation = WorkstationComboBox.createComboBox();
		cmbWorkstation.setNotNull(true);
		cmbWorkstation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// the sorting devices the station can drive
		cmbSortingDevice = LTXSortingStationComboBox.createComboBox();
		cmbSortingDevice.setNotNull(true);
		cmbSortingDevice.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// The device list is filled once, when the form is built, and not again for each station
		// shown.
		cmbSortingDevice.refresh();
		locationsTable = new SortingStationLocationTable();
		locationsTable.setParentPresentationObject(this);

		ABSGridBagPanel panel = new ABSGridBagPanel();
		int line = 1;
		panel.addComponent(new JLabel(i18n.getString("lblBusinessUnit")), line, 1);
		panel.addComponent(txtBusinessUnit, line++, 2);
		panel.addComponent(new JLabel(i18n.getString("lblWorkstation")), line, 1);
		panel.addComponent(cmbWorkstation, line++, 2);
		panel.addComponent(new JLabel(i18n.getString("lblSortingDevice")), line, 1);
		panel.addComponent(cmbSortingDevice, line++, 2);
		panel.addFilledComponent(locationsTable, line, 1, 2, 1, 1);
		add(panel, BorderLayout.CENTER);
	}
}
