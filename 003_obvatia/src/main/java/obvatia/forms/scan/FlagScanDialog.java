package obvatia.forms.scan;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialog around FlagScanForm for the flag scan of a cleanroom batch; shown at once.
 */
public class FlagScanDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final FlagScanForm form;

	public FlagScanDialog(Frame parentFrame, Component parent, CleanroomBatch batch) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleFlagScan"), false);
		form = new FlagScanForm(parentFrame, batch);
		getContentPane().add(form, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/** Stops the reader of the form. */
	public void actionDestroy() {
		form.actionDestroy();
	}
}
