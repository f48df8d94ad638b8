/*
 * Edits one turnover-group row of a customer special charge in memory: a turnover group and its
 * percentage. load, store, create and remove do nothing, so the row reaches the database only
 * through its parent, guided by the flag that mapScreenToObject sets. The group can be changed
 * only in modes 1 and 4. validateObject accepts a percentage above 0 and up to 100.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.CustomerSpecialChargeTogDef;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * One turnover group with its percentage of a customer special charge; the rows are stored with their parent.
 */
public class JCustomerSpecialChargeTurnover extends JABSPresentationObject {

	ABSResourceBundle res;
	JLabel lblTurnoverGroup;
	TurnoverGroupComboBox cmbTurnoverGroup;
	JLabel lblPercentage;
	JABSRealTextField txtPercentage;

	public JCustomerSpecialChargeTurnover() {
		setCurrentObject(new CustomerSpecialChargeTogDef());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		CustomerSpecialChargeTogDef def = (CustomerSpecialChargeTogDef) (Object) po;
		cmbTurnoverGroup.setSelectedItem(def.getTurnoverGroup());
		// In every other mode the group of an existing row stays fixed, and only the percentage
		// can change.
		cmbTurnoverGroup.setEnabled(getMode() == 1 || getMode() == 4);
		txtPercentage.setValue(def.getPercentage());
	}

	protected void mapScreenToObject(PersistentObject po) {
		CustomerSpecialChargeTogDef def = (CustomerSpecialChargeTogDef) (Object) po;
		def.setTurnoverGroup((TurnoverGroup) cmbTurnoverGroup.getSelectedItem());
		def.setPercentage(txtPercentage.getValue());
		// An inserted row stays an insert, so each row is written once.
		if ((getMode() == 1 || getMode() == 4) && def.getDbFlag() != 'U') {
			// In mode 1 or 4, a row already flagged 'U' keeps that flag; every other flag, 'D'
			// included, becomes 'I'.
			def.setDbFlag('I');
		}
		// In mode 2, a row flagged 'I' keeps 'I'; any other flag becomes 'U'. In other modes the
		// flag is left as it is.
		if (getMode() == 2 && def.getDbFlag() != 'I') {
			def.setDbFlag('U');
		}
	}

	public PersistentObject load(long oID) throws Exception {
		return null;
	}

	public void store() throws Exception {
	}

	public void create() {
	}

	public void remove() {
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("SpecificTaxTurnoverDefinition_Res");
		lblTurnoverGroup = new JLabel(res.getString("lblTurnoverGroup_Text1"));
		cmbTurnoverGroup = TurnoverGroupComboBox.createComboBox();
		cmbTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbTurnoverGroup.setNotNull(true);
		lblTurnoverGroup.setLabelFor(cmbTurnoverGroup);
		lblPercentage = new JLabel(res.getString("lblPercentage_Text"));
		txtPercentage = new JABSRealTextField();
		// Allows up to six characters with two decimals, such as 100.00, and positive values only.
		txtPercentage.setNoOfChars(6);
		txtPercentage.setFractionDigits(2);
		txtPercentage.setPositive(true);
		txtPercentage.setNotNull(true);
		txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblPercentage.setLabelFor(txtPercentage);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblTurnoverGroup, 1, 1);
		panel.addComponent(cmbTurnoverGroup, 1, 2, 2, 1);
		panel.addComponent(lblPercentage, 2, 1);
		panel.addComponent(txtPercentage, 2, 2);
		panel.addComponent(new JLabel("%"), 2, 3);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	protected void jbInit() {
		initialize();
	}

	protected boolean validateObject() {
		if (!super.validateObject()) {
			return false;
		}
		// Runs only after the base validation passes. For example, 0 and 120 are rejected with a
		// message, while 0.01 and 100 pass.
		if (txtPercentage.getValue() <= 0 || txtPercentage.getValue() > 100) {
			JOptionPane.showMessageDialog(this, res.getString("Percentage_should_be"));
			return false;
		}
		return true;
	}
}
