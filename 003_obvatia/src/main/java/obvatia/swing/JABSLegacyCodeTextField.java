package obvatia.swing;

import obvatia.util.ABSResourceBundle;

import javax.swing.JLabel;

/**
 * Text field for the code an object had in the customer's former system. It goes with its label:
 * the label gets the field's name, points to the field, and is shown or hidden with it.
 */
public class JABSLegacyCodeTextField extends JABSStringTextField {

	private final JLabel label;

	public JABSLegacyCodeTextField(JLabel label) {
		super();
		this.label = label;
		if (label != null) {
			label.setText(ABSResourceBundle.getBundle("JABSLegacyCodeTextField_Res").getString("lblLegacyCode"));
			label.setLabelFor(this);
		}
		setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (label != null) {
			label.setVisible(visible);
		}
	}
}
