/*
 * Maps one ResValSchemeDefinition to spin fields, a text field and a check box, and back.
 * mapObjectToScreen presets a new definition from the parent ResValSchemeDefinitionDialog, fills
 * the fields, then calls enableFields. The check box chooses which percentage fields are enabled
 * and which values mapScreenToObject keeps. create and store only set the definition's db flag and
 * do not call the server.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ResValSchemeDefinition;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one definition of a residual value scheme: its age range and either a fixed percentage
 * (definition type 1) or a start and an end percentage (type 2). A new definition starts right
 * after the last one. Definitions are saved with their scheme.
 */
public class JResValSchemeDefinition extends JABSPresentationObject {
	private JABSSpinField spRangeStart;
	private JABSSpinField spRangeEnd;
	private JABSCheckBox cbFixed;
	private JABSRealTextField txtFixedPercentage;
	private JABSSpinField spStartPercentage;
	private JABSSpinField spEndPercentage;

	public JResValSchemeDefinition() {
		setCurrentObject(new ResValSchemeDefinition());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		ResValSchemeDefinition def = (ResValSchemeDefinition) po;
		// Only in mode 1 and inside a ResValSchemeDefinitionDialog is the range preset. For
		// example, a last definition ending at 12 gives a start of 13, and with no earlier
		// definition the start is 0.
		if (getMode() == 1 && getParentDataEntryForm() instanceof ResValSchemeDefinitionDialog) {
			ResValSchemeDefinition last = ((ResValSchemeDefinitionDialog) getParentDataEntryForm()).getLastDefinition();
			def.setRangeStart(last == null ? 0 : last.getRangeEnd() + 1);
			// A preset definition opens as type 1, with the fixed percentage check box ticked.
			def.setDefinitionType(1);
		}
		spRangeStart.setIntValue(def.getRangeStart());
		spRangeEnd.setIntValue(def.getRangeEnd());
		cbFixed.setSelected(def.getDefinitionType() == 1);
		txtFixedPercentage.setValue(def.getFixedPercentage());
		spStartPercentage.setIntValue(def.getStartPercentage());
		spEndPercentage.setIntValue(def.getEndPercentage());
		// Runs after the check box is set, so the enabled fields match the loaded type.
		enableFields();
	}

	protected void mapScreenToObject(PersistentObject po) {
		ResValSchemeDefinition def = (ResValSchemeDefinition) po;
		def.setRangeStart(spRangeStart.getIntValue());
		def.setRangeEnd(spRangeEnd.getIntValue());
		// The percentages of the type not chosen are stored as 0. A fixed definition keeps only
		// its fixed percentage, with start and end 0, and a type 2 definition gets a fixed
		// percentage of 0.
		def.setDefinitionType(cbFixed.isSelected() ? 1 : 2);
		def.setFixedPercentage(cbFixed.isSelected() ? txtFixedPercentage.getValue() : 0);
		def.setStartPercentage(cbFixed.isSelected() ? 0 : spStartPercentage.getIntValue());
		def.setEndPercentage(cbFixed.isSelected() ? 0 : spEndPercentage.getIntValue());
	}

	private void enableFields() {
		// Access level 1 disables all three percentage fields, whatever the check box shows.
		boolean editable = getAccessLevel() != 1;
		txtFixedPercentage.setEnabled(editable && cbFixed.isSelected());
		spStartPercentage.setEnabled(editable && !cbFixed.isSelected());
		spEndPercentage.setEnabled(editable && !cbFixed.isSelected());
	}

	/**
	 * Marks the definition with flag 'I'.
	 */
	public void create() {
		((ResValSchemeDefinition) getCurrentObject()).setDbFlag('I');
	}

	public void store() {
		ResValSchemeDefinition def = (ResValSchemeDefinition) getCurrentObject();
		// A definition already flagged 'I' keeps that flag through later stores; any other flag
		// becomes 'U'.
		if (def.getDbFlag() != 'I') {
			def.setDbFlag('U');
		}
	}

	public void remove() {
	}

	protected void jbInit() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ResidualValueScheme_Res");
		spRangeStart = new JABSSpinField();
		// The range start can never be typed in. In mode 1 it comes from the last definition.
		spRangeStart.setEnabled(false);
		spRangeEnd = new JABSSpinField();
		cbFixed = new JABSCheckBox();
		cbFixed.setText(res.getString("colFixedPercentage"));
		// Each toggle of the check box enables the fixed field or the start and end fields again.
		cbFixed.addActionListener(e -> enableFields());
		txtFixedPercentage = new JABSRealTextField();
		txtFixedPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		spStartPercentage = new JABSSpinField();
		// Start and end percentages are limited to 0 through 100.
		spStartPercentage.setMinMaxValues(0, 100);
		spEndPercentage = new JABSSpinField();
		spEndPercentage.setMinMaxValues(0, 100);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colRangeStartWeeks")), 1, 1);
		panel.addComponent(spRangeStart, 1, 2);
		panel.addComponent(new JLabel(res.getString("colRangeEndWeeks")), 2, 1);
		panel.addComponent(spRangeEnd, 2, 2);
		panel.addComponent(cbFixed, 3, 1);
		panel.addComponent(txtFixedPercentage, 3, 2);
		panel.addComponent(new JLabel(res.getString("colStartPercentage")), 4, 1);
		panel.addComponent(spStartPercentage, 4, 2);
		panel.addComponent(new JLabel(res.getString("colEndPercentage")), 5, 1);
		panel.addComponent(spEndPercentage, 5, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
	}
}
