package obvatia.util;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import obvatia.callback.CallbackObject;

/**
 * A small window with one progress bar, moved by increment() or by the server's progress through
 * a CallbackThread.
 */
public class JABSProgressBar extends JDialog implements IProgressListener {

	private static final long serialVersionUID = 1L;

	private final JProgressBar bar = new JProgressBar();
	private CallbackObject callbackObj;
	private boolean started;
	private boolean ended;

	public JABSProgressBar(Window owner) {
		super(owner);
		bar.setStringPainted(true);
		getContentPane().add(bar, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLocationRelativeTo(owner);
	}

	public void setNoOfUnitsBar(int noOfUnits) {
		SwingUtilities.invokeLater(() -> {
			bar.setMaximum(Math.max(noOfUnits, 0));
			bar.setValue(0);
		});
	}

	/** One more unit done. */
	public void increment() {
		SwingUtilities.invokeLater(() -> bar.setValue(bar.getValue() + 1));
	}

	public void setCurrentNoOfUnitsBar(int currentNoOfUnits) {
		SwingUtilities.invokeLater(() -> bar.setValue(currentNoOfUnits));
	}

	public void setNoOfSubunitsBar(int noOfSubunits) {
	}

	public void setCurrentNoOfSubunitsBar(int currentNoOfSubunits) {
	}

	public void startProcess() {
		started = true;
		SwingUtilities.invokeLater(() -> setVisible(true));
	}

	public void endProcess() {
		setProcessEnded(true);
	}

	/** Marks the process as ended (or not); subclasses hook in here to react to the end. */
	public void setProcessEnded(boolean ended) {
		this.ended = ended;
	}

	public boolean isProcessStarted() {
		return started;
	}

	public boolean isProcessEnded() {
		return ended;
	}

	public boolean isProcessCancelled() {
		return false;
	}

	/** The bar shows the last message as its text. */
	public void appendMessagesToWindow(ArrayList msgLines) {
		if (msgLines != null && !msgLines.isEmpty()) {
			String last = String.valueOf(msgLines.get(msgLines.size() - 1)).trim();
			SwingUtilities.invokeLater(() -> bar.setString(last));
		}
	}

	public void setProcessedObjects(ArrayList processedObjects) {
	}

	public void setCallbackObject(CallbackObject callbackObj) {
		this.callbackObj = callbackObj;
	}

	public CallbackObject getCallbackObject() {
		return callbackObj;
	}
}
