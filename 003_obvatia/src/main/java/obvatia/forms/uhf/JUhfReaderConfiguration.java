/*
 * Edits one UhfReaderConfiguration together with its antennas. jbInit builds the text fields, the
 * brand, model, region and workstation combo boxes, the single/multi radio buttons, the antennas
 * grid and a test button. mapObjectToScreen fills them from the reader and mapScreenToObject
 * writes them back, taking the antennas from the grid's table model and filling a missing plant
 * from the current business unit. The model list depends on the chosen brand through
 * refreshReaderModels, which both the brand combo box's listener and mapObjectToScreen call. The
 * test dialog is kept in testDialog; the test button closes it through closeUhfReaderConnection
 * before opening a new one.
 */
package obvatia.forms.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.forms.applicationaccess.WorkstationComboBox;
import obvatia.models.uhf.UhfReaderConfigurationTableModel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Screen for one UHF reader: its address, model, region, kind (single or multi reads) and workstation, and its antennas. The
 * connection to the reader can be tried from here; it is closed with the dialog.
 */
public class JUhfReaderConfiguration extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSTextField txtDescription;
	private JABSTextField txtIpAddress;
	private JABSNumberTextField txtPortNumber;
	private UhfReaderBrandComboBox cmbReaderBrand;
	private UhfReaderModelComboBox cmbReaderModel;
	private UhfRegionComboBox cmbRegion;
	private WorkstationComboBox cmbWorkstation;
	/** the kind of the reader, as the grid shows it: 0 single, 1 multi reads */
	private ABSRBBtnGroup btnGroupSingleMulti;
	private UhfAntennaConfigurationTable antennasTable;
	/**
	 * The open test dialog, or null when none is open. The test button sets it and
	 * closeUhfReaderConnection clears it.
	 */
	private TestReaderConnectionDialog testDialog;

	public JUhfReaderConfiguration(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new UhfReaderConfiguration());
	}

	/** Hook: whether the grid that opened the form lists the readers of all plants. */
	protected boolean isAllPlantsShownInParentTable() {
		return false;
	}

	/** Closes the test connection to the reader, if one is open. */
	public void closeUhfReaderConnection() {
		// Does nothing when no test dialog is open. Otherwise it closes the dialog's reader
		// connection before disposing of it, and clears the field so a second call does nothing.
		if (testDialog != null) {
			testDialog.closeUhfReaderConnection();
			testDialog.dispose();
			testDialog = null;
		}
	}

	/** Whether the antennas grid counts the tags read while the form is shown. */
	public void setDoCountInAntennaTable(boolean count) {
		// Only works after jbInit has created the antennas grid.
		antennasTable.setDoCountTagsInTable(count);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		UhfReaderConfiguration reader = (UhfReaderConfiguration) po;
		txtDescription.setText(reader.getDescription());
		txtIpAddress.setText(reader.getIpAddress());
		txtPortNumber.setValue(reader.getPortNumber());
		// the reader's model among the models of its brand
		cmbReaderBrand.refresh(null);
		// A reader without a model selects no brand, so refreshReaderModels then lists all models.
		cmbReaderBrand.setSelectedItem(reader.getUhfreadermodel() == null ? null : reader.getUhfreadermodel().getUhfBrand());
		// The models must be refreshed for the brand just selected before the reader's model can
		// be found among them.
		refreshReaderModels();
		cmbReaderModel.setSelectedItem(reader.getUhfreadermodel());
		cmbRegion.refresh(null);
		cmbRegion.setSelectedItem(reader.getUhfRegion());
		// With the hook's default of false this passes true; a subclass whose grid lists all
		// plants passes false.
		cmbWorkstation.refresh(!isAllPlantsShownInParentTable());
		cmbWorkstation.setSelectedItem(reader.getAttachedWorkstation());
		// Only "S" shows as single (0). Any other value, null included, shows as multi (1) and is
		// saved back as "M".
		btnGroupSingleMulti.setSelectedValue("S".equals(reader.getSingleMulti()) ? 0 : 1);
		antennasTable.populate(reader);
	}

	protected void mapScreenToObject(PersistentObject po) {
		UhfReaderConfiguration reader = (UhfReaderConfiguration) po;
		reader.setDescription(txtDescription.getText());
		reader.setIpAddress(txtIpAddress.getText());
		reader.setPortNumber((int) txtPortNumber.getValue());
		reader.setUhfreadermodel((UhfReaderModel) cmbReaderModel.getSelectedItem());
		reader.setUhfRegion((UhfRegion) cmbRegion.getSelectedItem());
		reader.setAttachedWorkstation((Workstation) cmbWorkstation.getSelectedItem());
		reader.setSingleMulti(btnGroupSingleMulti.getSelectedValue() == 0 ? "S" : "M");
		// the antennas as the grid holds them, saved with the reader
		reader.setAllUhfAntennaConfiguration(antennasTable.getTableModel().getDataArray());
		// Only a reader without a plant gets the current business unit's plant, so an existing
		// reader keeps its own.
		if (reader.getPlant() == null) {
			reader.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
		}
	}

	/** The models of the brand chosen, all models while no brand is chosen. */
	private void refreshReaderModels() {
		SelectionCriteria sc = null;
		// The instanceof test also covers no selection (null), which leaves the criteria null.
		if (cmbReaderBrand.getSelectedItem() instanceof UhfReaderBrand) {
			sc = new SelectionCriteria();
			// Adds a condition on the uhfBrand property with the chosen brand's ID.
			sc.addCondition("uhfBrand", 1, Long.valueOf(((UhfReaderBrand) cmbReaderBrand.getSelectedItem()).getID()), 9);
		}
		cmbReaderModel.refresh(sc);
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, UhfReaderConfiguration.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID from the server goes on the current object, so later store and remove calls
		// address the new reader.
		po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), UhfReaderConfiguration.class);
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
		txtDescription = new JABSStringTextField();
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(40);
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtIpAddress = new JABSStringTextField();
		txtIpAddress.setNotNull(true);
		txtIpAddress.setNoOfChars(40);
		txtIpAddress.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		txtPortNumber = new JABSNumberTextField();
		txtPortNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cmbReaderBrand = UhfReaderBrandComboBox.createEmptyComboBox();
		cmbReaderBrand.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Choosing another brand reloads the model list for that brand.
		cmbReaderBrand.addActionListener(e -> refreshReaderModels());
		cmbReaderModel = UhfReaderModelComboBox.createEmptyComboBox();
		cmbReaderModel.setNotNull(true);
		cmbReaderModel.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbRegion = UhfRegionComboBox.createEmptyComboBox();
		cmbRegion.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbWorkstation = WorkstationComboBox.createComboBox();
		cmbWorkstation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		btnGroupSingleMulti = new UhfReaderConfigurationTableModel.SingleMultiRBBtnGroup().createABSRBBtnGroup();
		antennasTable = new UhfAntennaConfigurationTable(this);
		JButton btnTest = new JButton(res.getString("titleTestUHFReaderConfiguration"));
		btnTest.addActionListener(e -> {
			// Closes any earlier test dialog and its connection first, so only the newest one
			// stays open.
			closeUhfReaderConnection();
			// The dialog gets the current object as it stands, or null if it is not a reader. This
			// listener does not copy the screen's fields into it first. The dialog's owner is the
			// window that holds this form.
			testDialog = new TestReaderConnectionDialog((Frame) SwingUtilities.getWindowAncestor(this), getCurrentObject() instanceof UhfReaderConfiguration
					? (UhfReaderConfiguration) getCurrentObject() : null);
		});
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Labels go in column 1 and fields in column 2. line moves on after each field, so the two
		// radio buttons, the test button and the grid each take their own row.
		int line = 1;
		panel.addComponent(new JLabel(res.getString("colDescription")), line, 1);
		panel.addComponent(txtDescription, line++, 2);
		panel.addComponent(new JLabel(res.getString("colAddress")), line, 1);
		panel.addComponent(txtIpAddress, line++, 2);
		panel.addComponent(new JLabel(res.getString("colPortNumber")), line, 1);
		panel.addComponent(txtPortNumber, line++, 2);
		panel.addComponent(new JLabel(res.getString("colReaderBrand")), line, 1);
		panel.addComponent(cmbReaderBrand, line++, 2);
		panel.addComponent(new JLabel(res.getString("colReaderModel")), line, 1);
		panel.addComponent(cmbReaderModel, line++, 2);
		panel.addComponent(new JLabel(res.getString("colReaderRegion")), line, 1);
		panel.addComponent(cmbRegion, line++, 2);
		panel.addComponent(new JLabel(res.getString("colSingleMulti")), line, 1);
		panel.addComponent(btnGroupSingleMulti.getRBButton(0), line++, 2);
		panel.addComponent(btnGroupSingleMulti.getRBButton(1), line++, 2);
		panel.addComponent(new JLabel(res.getString("colWorkstation")), line, 1);
		panel.addComponent(cmbWorkstation, line++, 2);
		panel.addComponent(btnTest, line++, 2);
		// The antennas grid comes last, on the row after the test button.
		panel.addFilledComponent(antennasTable, line, 1, 2, 1, 1);
		add(panel, BorderLayout.CENTER);
	}
}
