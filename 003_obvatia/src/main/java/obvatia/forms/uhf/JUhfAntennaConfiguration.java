/*
 * Edits one UhfAntennaConfiguration of a UHF reader. jbInit builds the number spinner, the model
 * combo box, the active check box and the power and cable loss fields. mapObjectToScreen fills
 * them from the antenna and mapScreenToObject writes them back, converting the power between the
 * hundredths the object keeps and the decimal the screen shows. load, store, create and remove go
 * through the application server's generic access manager, and create puts the new ID on the
 * current object.
 */
package obvatia.forms.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfAntennaModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Screen for one antenna of a UHF reader: its number, model, whether it is active, the transmit
 * power (in dBm, kept in hundredths) and the cable loss.
 */
public class JUhfAntennaConfiguration extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private JABSSpinField spAntennaNumber;
	private UhfAntennaModelComboBox cmbAntennaModel;
	private JABSCheckBox cbActive;
	private JABSRealTextField txtPower;
	private JABSRealTextField txtCableLoss;

	public JUhfAntennaConfiguration() {
		super();
		setCurrentObject(new UhfAntennaConfiguration());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		UhfAntennaConfiguration antenna = (UhfAntennaConfiguration) po;
		spAntennaNumber.setIntValue(antenna.getAntennaNumber());
		// The model combo box is created empty, so it is refreshed with no criteria before the
		// antenna's model is selected in it.
		cmbAntennaModel.refresh(null);
		cmbAntennaModel.setSelectedItem(antenna.getUhfAntennaModel());
		cbActive.setSelected(antenna.isActive());
		// The object keeps the power in hundredths, so 2735 is shown as 27.35.
		txtPower.setValue(antenna.getTxPowerActual() / 100.0);
		txtCableLoss.setValue(antenna.getCableLoss());
	}

	protected void mapScreenToObject(PersistentObject po) {
		UhfAntennaConfiguration antenna = (UhfAntennaConfiguration) po;
		antenna.setAntennaNumber(spAntennaNumber.getIntValue());
		antenna.setUhfAntennaModel((UhfAntennaModel) cmbAntennaModel.getSelectedItem());
		antenna.setActive(cbActive.isSelected());
		// Converts back to hundredths, rounded to the nearest whole: 27.35 on screen becomes 2735.
		// The two fraction digits the field allows match this scale.
		antenna.setTxPowerActual(Math.round(txtPower.getValue() * 100));
		antenna.setCableLoss(txtCableLoss.getValue());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, UhfAntennaConfiguration.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// Keeps the ID the server gives, so later store and remove calls address the new row.
		po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(getCurrentObject().getID(), UhfAntennaConfiguration.class);
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
		spAntennaNumber = new JABSSpinField();
		// Antenna numbers are limited to 1 through 64.
		spAntennaNumber.setMinMaxValues(1, 64);
		cmbAntennaModel = UhfAntennaModelComboBox.createEmptyComboBox();
		cmbAntennaModel.setNotNull(true);
		cmbAntennaModel.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbActive = new JABSCheckBox(res.getString("colActive"));
		txtPower = new JABSRealTextField();
		txtPower.setFractionDigits(2);
		txtPower.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCableLoss = new JABSRealTextField();
		txtCableLoss.setFractionDigits(2);
		txtCableLoss.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Each field row pairs a label in column 1 with its field in column 2. line moves on after
		// each field, and the check box takes a row of its own with no label.
		int line = 1;
		panel.addComponent(new JLabel(res.getString("colAntennaNumber")), line, 1);
		panel.addComponent(spAntennaNumber, line++, 2);
		panel.addComponent(new JLabel(res.getString("colBrandModel")), line, 1);
		panel.addComponent(cmbAntennaModel, line++, 2);
		panel.addComponent(cbActive, line++, 2);
		panel.addComponent(new JLabel(res.getString("colRealPower")), line, 1);
		panel.addComponent(txtPower, line++, 2);
		panel.addComponent(new JLabel(res.getString("colCableLoss")), line, 1);
		panel.addComponent(txtCableLoss, line++, 2);
		add(panel, BorderLayout.CENTER);
	}
}
