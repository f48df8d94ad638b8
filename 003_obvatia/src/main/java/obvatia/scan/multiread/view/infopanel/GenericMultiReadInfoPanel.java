package obvatia.scan.multiread.view.infopanel;

import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.listeners.DeviceReadingStatusListener;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The panel of a multi-read screen that shows the reader's state and the number of tags scanned.
 */
public abstract class GenericMultiReadInfoPanel extends JPanel implements DeviceReadingStatusListener {

	private static final long serialVersionUID = 1L;

	protected Logger logger = Logger.getLogger(getClass());

	/** Shows the state of the antennas (idle, reading, done). */
	public abstract void antennaStatusChanged(AntennaStatus status);

	/** Shows the number of bundles the server added as virtual bundles to the batch. */
	public abstract void showVirtualBundlesValue(int value);

	/** Counts one more scanned tag. */
	public abstract void doForEachScan();

	/** @return the number of tags counted since the panel was last cleared */
	public abstract int getTotalScanned();

	/** @return the number of scanned tags that the panel shows */
	public abstract int getCurrentlyDisplayedScannedQuantity();

	public abstract void setNewValueToTheScannedTagsValueLabel(int no);

	/** Shows a status message that the reader sent. */
	public abstract void displayCustomStatusMessage(AntennaStateEvent antennaStatus);

	/** Sets the count of scanned tags back to zero. */
	public abstract void clearPanel();

	public abstract void resetCounterForReadItems();
}
