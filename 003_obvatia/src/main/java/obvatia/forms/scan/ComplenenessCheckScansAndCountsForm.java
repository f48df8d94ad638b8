package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Data-entry panel of the completeness check with scans and counts: JComplenenessCheckScansAndCountsForm does the
 * check with its own tabs and buttons; the panel reads the workstation's reader while it is the open form.
 */
public class ComplenenessCheckScansAndCountsForm extends JDataEntryPanel {

	private JComplenenessCheckScansAndCountsForm presentation;

	public ComplenenessCheckScansAndCountsForm(Frame frame) {
		super(0, frame, "", 0, false);
		setTitle(ABSResourceBundle.getBundle("CompletenessCheck_Res").getString("titleScansAndCounts"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JComplenenessCheckScansAndCountsForm();
		return presentation;
	}

	@Override
	public void openComports() {
		presentation.openCommPortsIfCustomerTab(false);
	}

	@Override
	public void closeComports() {
		presentation.closeCommPorts();
	}

	@Override
	public void destroyInstance() {
		presentation.closeCommPortsAndShutdown();
	}

	@Override
	public void enableKeyFields() {
	}

	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	protected void actionEnterPressed() {
	}
}
