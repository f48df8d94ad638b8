/*
 * Edits one step of a loss grace scheme through two fields, a whole number of days and a
 * percentage typed as free text. jbInit, run by the superclass constructor, builds both fields;
 * mapObjectToScreen fills them, and mapScreenToObject writes them back, with the percentage going
 * through parseDouble. validateObject checks the percentage text before the superclass's own
 * checks run.
 */
package obvatia.forms.scan;

import java.awt.BorderLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.LossGraceSchemeDetail;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

/**
 * A step of a loss grace scheme: from how many days after a loss and the percentage charged.
 */
public class JLossGraceSchemeDetail extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	private transient ABSResourceBundle res;
	private JABSNumberTextField txtFromDays;
	private JABSStringTextField txtPercentage;

	public JLossGraceSchemeDetail() {
		super();
		// Runs after jbInit has finished in super(), so a new form starts on a fresh detail.
		setCurrentObject(new LossGraceSchemeDetail());
	}

	@Override
	protected void jbInit() {
		res = ABSResourceBundle.getBundle("LossGraceScheme_Res");
		txtFromDays = new JABSNumberTextField();
		txtFromDays.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtPercentage = new JABSStringTextField();
		txtPercentage.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("colFromDays")), 1, 1);
		panel.addComponent(txtFromDays, 1, 2);
		panel.addComponent(new JLabel(res.getString("colPercentage")), 2, 1);
		panel.addComponent(txtPercentage, 2, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		// The cast needs a LossGraceSchemeDetail or null, and a null object leaves the fields as
		// they were.
		LossGraceSchemeDetail o = (LossGraceSchemeDetail) po;
		if (o == null) {
			return;
		}
		txtFromDays.setValue(o.getFromDays());
		txtPercentage.setText(String.valueOf(o.getPercentage()));
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		LossGraceSchemeDetail o = (LossGraceSchemeDetail) po;
		if (o == null) {
			return;
		}
		o.setFromDays((int) txtFromDays.getValue());
		// A comma is taken as the decimal sign, so "12,5" is stored as 12.5, and blank text is
		// stored as 0.
		o.setPercentage(parseDouble(txtPercentage.getText()));
	}

	/** A percentage that does not read as a number is refused, so that no zero is saved in its place. */
	@Override
	protected boolean validateObject() {
		String text = txtPercentage.getText();
		// Blank text passes this check; text such as "12%" fails to parse, shows an error naming
		// the field and the text, and puts the focus back on the field.
		try {
			if (text != null && text.trim().length() > 0)
				Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, res.getString("colPercentage") + ": " + text, res.getString("colPercentage"), JOptionPane.ERROR_MESSAGE);
			txtPercentage.requestFocus();
			return false;
		}
		// Only a readable or blank percentage reaches the superclass's checks.
		return super.validateObject();
	}

	/**
	 * Returns 0 for null, blank or unreadable text, so mapping the percentage never throws.
	 */
	private static double parseDouble(String text) {
		try {
			return text == null || text.trim().length() == 0 ? 0 : Double.parseDouble(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
