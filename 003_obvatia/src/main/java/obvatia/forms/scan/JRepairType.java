/*
 * Edits a repair type through text fields for its code and legacy code, number fields for default
 * time, default-for value and repair pointer sequence, and check boxes for active and for auto-add
 * on repair scan. mapObjectToScreen and mapScreenToObject copy these seven values one to one, and
 * both skip a null object. The nested RepairTypeComboModel supplies the eight default-for choices,
 * 0 to 7, each labelled from the same resource bundle.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.RepairType;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

/**
 * A repair type: its code, legacy code, default time, what it is the default for and whether it is active and added automatically on a repair scan.
 */
public class JRepairType extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	private JABSStringTextField txtCode;
	private JABSStringTextField txtLegacyCode;
	private JABSNumberTextField txtDefaultTime;
	private JABSNumberTextField txtDefaultFor;
	private JABSNumberTextField txtSequence;
	private JABSCheckBox cbActive;
	private JABSCheckBox cbAutoAdd;

	/**
	 * What a repair type is the default for: 0 for nothing, 1 to 7 for the repair pointer icon of
	 * that number (a repair scan on a pointer with that icon adds the repair type).
	 */
	public static class RepairTypeComboModel extends ABSRBBtnGroupModel {
		/**
		 * A static nested class has no outer instance to borrow res from, so it loads its own copy
		 * of the bundle.
		 */
		private final ABSResourceBundle res = ABSResourceBundle.getBundle("RepairType_Res");

		public RepairTypeComboModel() {
			// Index and value are the same: option i gets value i and the text under the key
			// "optDefaultFor" plus i. Keys optDefaultFor0 to optDefaultFor7 must therefore exist
			// in the bundle.
			optionValues = new int[8];
			optionText = new String[8];
			for (int i = 0; i < 8; i++) {
				optionValues[i] = i;
				optionText[i] = res.getString("optDefaultFor" + i);
			}
		}
	}

	public JRepairType() {
		super();
		// Starts on a new RepairType so the fields have an object to map to before a stored one is
		// loaded.
		setCurrentObject(new RepairType());
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("RepairType_Res");
		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtLegacyCode = new JABSStringTextField();
		txtLegacyCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDefaultTime = new JABSNumberTextField();
		txtDefaultTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDefaultFor = new JABSNumberTextField();
		txtDefaultFor.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtSequence = new JABSNumberTextField();
		txtSequence.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		cbActive = new JABSCheckBox(res.getString("colActive"));
		cbAutoAdd = new JABSCheckBox(res.getString("colAutoAddOnRepairScan"));
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colCode")), 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(new JLabel(res.getString("lblLegacyCode")), 2, 1);
		panel.addComponent(txtLegacyCode, 2, 2);
		panel.addComponent(new JLabel(res.getString("colDefault_Time")), 3, 1);
		panel.addComponent(txtDefaultTime, 3, 2);
		panel.addComponent(new JLabel(res.getString("colDefault_for")), 4, 1);
		panel.addComponent(txtDefaultFor, 4, 2);
		panel.addComponent(new JLabel(res.getString("colSequence")), 5, 1);
		panel.addComponent(txtSequence, 5, 2);
		panel.addComponent(cbActive, 6, 2);
		panel.addComponent(cbAutoAdd, 7, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// Null passes the cast and is returned on below, so the fields keep the values of the
		// previous repair type.
		RepairType o = (RepairType) po;
		if (o == null) {
			return;
		}
		txtCode.setText(o.getCode());
		txtLegacyCode.setText(o.getLegacyCode());
		txtDefaultTime.setValue(o.getDefaultTime());
		txtDefaultFor.setValue(o.getDefaultFor());
		// The sequence field shows the type's repair pointer sequence.
		txtSequence.setValue(o.getRepairPointerSequence());
		cbActive.setSelected(o.isActive());
		cbAutoAdd.setSelected(o.isAutoAddRepairScan());
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		RepairType o = (RepairType) po;
		if (o == null) {
			return;
		}
		o.setCode(txtCode.getText());
		o.setLegacyCode(txtLegacyCode.getText());
		// Each number field's value is narrowed to int by the cast before it is stored on the
		// repair type.
		o.setDefaultTime((int) txtDefaultTime.getValue());
		o.setDefaultFor((int) txtDefaultFor.getValue());
		o.setRepairPointerSequence((int) txtSequence.getValue());
		// The two check boxes map straight to the active flag and the auto-add-on-repair-scan
		// flag.
		o.setActive(cbActive.isSelected());
		o.setAutoAddRepairScan(cbAutoAdd.isSelected());
	}
}
