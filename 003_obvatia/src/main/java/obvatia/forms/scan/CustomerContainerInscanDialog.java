package obvatia.forms.scan;

import obvatia.dto.DTONumber2;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Modal dialog around JCustomerContainer: the customer container of a cleanroom batch is scanned
 * and, on closing, becomes the current container of the inscan form.
 */
public class CustomerContainerInscanDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final InScanForm inScanForm;
	private JCustomerContainer customerContainer;

	public CustomerContainerInscanDialog(Frame parentFrame, InScanForm inScanForm, DTONumber2 cleanroomBatchInfo) {
		super(parentFrame, true);
		this.inScanForm = inScanForm;
		setTitle(ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleCustomerContainer"));
		try {
			customerContainer = new JCustomerContainer(parentFrame, cleanroomBatchInfo);
			customerContainer.setParentDialog(this);
			getContentPane().add(customerContainer, BorderLayout.CENTER);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		pack();
		setLocationRelativeTo(parentFrame);
	}

	/** Hands the container scanned to the inscan form and closes; false when the panel refuses. */
	public boolean actionClose() {
		if (customerContainer != null) {
			String containerID = customerContainer.getScannedContanerID();
			if (!customerContainer.actionDestroy()) {
				return false;
			}
			if (containerID != null && containerID.length() > 0) {
				inScanForm.setCurrentCustomerContainer(containerID);
			}
		}
		dispose();
		return true;
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING && !actionClose()) {
			return;
		}
		super.processWindowEvent(e);
	}
}
