package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * The <tt>obvatia.forms.scan.CleanUpScanConfigurationForm</tt> is a wrapper for a
 * <tt>obvatia.swing.JABSPresentationObject</tt> containing one <tt>JCleanUpScanConfiguration</tt>: the plant of the
 * current business unit with the tables of its scan clean-ups, whose lines are kept in their own dialogs.
 */
public class CleanUpScanConfigurationForm extends JDataEntryPanel {

	public CleanUpScanConfigurationForm(Frame f) {
		this(0, f);
	}

	public CleanUpScanConfigurationForm(int accessType, Frame f) {
		super(accessType, f, "", 0, false);
		setTitle(ABSResourceBundle.getBundle("CleanUpScanConfiguration_Res").getString("titleCleanUpScanConfiguration"));
	}

	protected JABSPresentationObject createPresentationObject() {
		return new JCleanUpScanConfiguration();
	}

	public void enableKeyFields() {
	}

	public void firstKeyFieldGetFocus() {
	}

	public void firstModifiableFieldGetFocus() {
	}

	protected void actionEnterPressed() {
	}
}
