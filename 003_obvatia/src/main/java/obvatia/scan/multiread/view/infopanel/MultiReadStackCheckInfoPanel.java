/*
 * Shows the reader's ON/OFF state and a tag count in a small Swing panel used for stack checking.
 * deviceStatusChanged sets the status label text and remembers the last status, which
 * getReadingStatus returns. doForEachScan counts each scan in an atomic counter, but the count
 * label changes only through setNewValueToTheScannedTagsValueLabel, so the caller decides what
 * number is shown. clearPanel, and resetCounterForReadItems through it, set both the counter and
 * the label back to zero. Antenna status changes are forwarded on the event dispatch thread to
 * setPanelBackGroundColor.
 */
package obvatia.scan.multiread.view.infopanel;

import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.time.LocalDateTime;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class MultiReadStackCheckInfoPanel.
 */
public class MultiReadStackCheckInfoPanel extends GenericMultiReadInfoPanel {

	/** The res. */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	private JLabel lblReaderStatusValue;
	private JLabel lblTagsScannedValue;
	/**
	 * Atomic, so increments from whichever thread calls doForEachScan are not lost; it counts
	 * scans since the last clear, independently of the number shown in the label.
	 */
	private AtomicInteger counterForReadItemsValue = new AtomicInteger(0);
	
	/**
	 * Holds the last value given to deviceStatusChanged, or null before the first call.
	 */
	private MultiReadDevice.ReadingStatus readingStatus; 

	/**
	 * Instantiates a new multi read stack check info panel.
	 */
	public MultiReadStackCheckInfoPanel() {
		super();
		// The layout must be set before initialize, because initialize adds the two rows with
		// BorderLayout constraints.
		this.setLayout(new BorderLayout());
		this.initialize();
	}

	/**
	 * Builds the labels and the layout of the panel.
	 */
	protected void initialize() {
		MultiReadLabelsFont multiReadLabelsFont = new MultiReadLabelsFont();
		// Reader Status Label and Value
		JLabel lblReaderStatus = new JLabel(res.getString("lblReaderStatus"));
		lblReaderStatus.setFont(multiReadLabelsFont.getTagsScannedLabelFont());
		// The status reads OFF until deviceStatusChanged is first called.
		lblReaderStatusValue = new JLabel(res.getString("OFF")); 
		lblReaderStatusValue.setFont(multiReadLabelsFont.getreaderStatusFont());

		// Tags Scanned Label and Value
		JLabel lblTagsScanned = new JLabel(res.getString("lblTagsScanned"));
		lblTagsScanned.setFont(multiReadLabelsFont.getTagsScannedLabelFont());
		lblTagsScannedValue = new JLabel("0");
		lblTagsScannedValue.setFont(multiReadLabelsFont.getTagsScannedValueLabelFont());

		JPanel localReaderScanInfoPanel1 = new JPanel(new BorderLayout());
		localReaderScanInfoPanel1.add(lblReaderStatus, BorderLayout.WEST);
		localReaderScanInfoPanel1.add(lblReaderStatusValue, BorderLayout.EAST);

		JPanel localReaderScanInfoPanel2 = new JPanel(new BorderLayout());
		localReaderScanInfoPanel2.add(lblTagsScanned, BorderLayout.WEST);
		localReaderScanInfoPanel2.add(lblTagsScannedValue, BorderLayout.EAST);

		// Composition of the panel: reader status on top, tags scanned in the center
		this.add(localReaderScanInfoPanel1, BorderLayout.NORTH);
		this.add(localReaderScanInfoPanel2, BorderLayout.CENTER);
		// Adds 10 pixels of empty space on the left and right only.
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		this.setPreferredSize(multiReadLabelsFont.getReaderScanInfoPanelDimension());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.scan.multiread.manager.AntennaEventsManager#antennaStatusChanged
	 * (obvatia.scan.multiread.devices.AntennaStatus)
	 */
	@Override
	public void antennaStatusChanged(AntennaStatus status) {
		try {
			// Both checked exceptions of this call are caught and passed to the shared exception
			// handler, so none reaches the caller that reported the antenna status.
			ABSUtil.executeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					setPanelBackGroundColor(status);
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			ExceptionHandlerFactory.getFactory().handle(e,
					"Problem in setting background to green after stable time");
		}
	}

	/**
	 * Sets the panel back ground color.
	 *
	 * @param status
	 *            the new panel back ground color
	 */
	public void setPanelBackGroundColor(AntennaStatus status) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel#deviceStatusChanged
	 * (obvatia.scan.multiread.devices.MultiReadDevice.ReadingStatus)
	 */
	@Override
	public void deviceStatusChanged(MultiReadDevice.ReadingStatus status) {
		// Any status other than ON, including null, is shown as OFF, but the exact value is still
		// stored in readingStatus.
		if (status == MultiReadDevice.ReadingStatus.ON) {
			lblReaderStatusValue.setText(res.getString("ON"));
		}
		else {
			lblReaderStatusValue.setText(res.getString("OFF"));
		}
		readingStatus = status;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel#showVirtualBundlesValue
	 * (int)
	 */
	@Override
	public void showVirtualBundlesValue(int value) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel#doForEachScan()
	 */
	@Override
	public void doForEachScan() {
		logger.trace("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] " + "[MultiReadStackCheckInfoPanel] -> doForEachScan()");
		// Only the counter changes here, so the label keeps its old number until a caller pushes a
		// new value.
		counterForReadItemsValue.incrementAndGet();
	}

	@Override
	public int getTotalScanned() {
		// Returns the counter, not the label text; the two differ whenever scans arrive without a
		// label update.
		return counterForReadItemsValue.get();
	}

	@Override
	public int getCurrentlyDisplayedScannedQuantity() {
		// Always 0, whatever the label or counter shows.
		return 0;
	}

	@Override
	public void setNewValueToTheScannedTagsValueLabel(int no) {
		lblTagsScannedValue.setText(String.valueOf(no));
	}

	@Override
	public void displayCustomStatusMessage(AntennaStateEvent antennaStatus) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * obvatia.scan.multiread.view.infopanel.GenericMultiReadInfoPanel#clearPanel()
	 */
	@Override
	public void clearPanel() {
		// Sets the shared counter to zero in place, so every thread keeps counting on the
		// same counter that is read.
		counterForReadItemsValue.set(0);
		// The label is reset after the counter, so both read 0 when this returns.
		lblTagsScannedValue.setText(String.valueOf(0));
	}

	
	@Override
	public void resetCounterForReadItems() {
		// Delegates so that resetting the counter also zeroes the label.
		clearPanel(); 
	}
	
	public MultiReadDevice.ReadingStatus getReadingStatus() {
		return readingStatus; 
	}
	
}
