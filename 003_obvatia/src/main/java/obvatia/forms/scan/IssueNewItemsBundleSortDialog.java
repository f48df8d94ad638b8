package obvatia.forms.scan;

import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Modal dialog around IssueNewItemsBundleSortPanel, the bundle sort of newly issued items.
 */
public class IssueNewItemsBundleSortDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private IssueNewItemsBundleSortPanel panel;

	public IssueNewItemsBundleSortDialog(Frame frame) {
		super(frame, true);
		try {
			panel = new IssueNewItemsBundleSortPanel(frame);
			panel.setParentDialog(this);
			getContentPane().add(panel, BorderLayout.CENTER);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		pack();
		setLocationRelativeTo(frame);
	}

	/** Closes the dialog; false when the panel refuses to close. */
	public boolean actionClose() {
		if (panel != null && !panel.actionDestroy()) {
			return false;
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
