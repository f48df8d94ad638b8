/*
 * Keeps two tag counts apart: doForEachScan raises an atomic counter that concurrent callers can
 * raise without a lock, while the label shows only the number a caller passes to
 * setNewValueToTheScannedTagsValueLabel. getTotalScanned and getCurrentlyDisplayedScannedQuantity
 * can therefore differ until a caller copies one into the other. Antenna colours, reader on/off
 * text and reader messages are applied on the event dispatch thread. clearPanel, and
 * resetCounterForReadItems through it, zero both counts together.
 */
package obvatia.scan.multiread.view.infopanel;

import obvatia.scan.multiread.adapters.UDoorStatusToAntennaStatusMessageAdapter;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.devices.MultiReadDevice;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.exceptions.ExceptionHandlerFactory;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The information panel of the multi-read screens: reader status, tags scanned, virtual bundles
 * and the reader's own status messages. Its colour follows the antennas: yellow while reading,
 * green when done.
 */
public class MultiReadInfoPanel extends GenericMultiReadInfoPanel {

	private static final long serialVersionUID = 1L;

	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");

	private JLabel lblReaderStatusValue;
	private JLabel lblTagsScannedValue;
	private JLabel lblVirtualBundles;
	private JLabel lblStatusMessage;
	/**
	 * Raised once per tag by doForEachScan and read by getTotalScanned; only clearPanel sets it
	 * back to zero.
	 */
	private AtomicInteger counterForReadItems = new AtomicInteger(0);
	/**
	 * Mirrors the number last written to lblTagsScannedValue, so the shown count can be read back
	 * without parsing the label.
	 */
	private int displayedScanned;
	private Color defaultBackground;

	public MultiReadInfoPanel() {
		MultiReadLabelsFont fonts = new MultiReadLabelsFont();
		// Zero rows means as many rows as needed, two columns, so the six labels added below form
		// three caption/value rows in add order.
		setLayout(new GridLayout(0, 2, 5, 5));

		JLabel lblReaderStatus = new JLabel(res.getString("lblReaderStatus"));
		lblReaderStatus.setFont(fonts.getTagsScannedLabelFont());
		lblReaderStatusValue = new JLabel(res.getString("OFF"));
		lblReaderStatusValue.setFont(fonts.getreaderStatusFont());

		JLabel lblTagsScanned = new JLabel(res.getString("lblTagsScanned"));
		lblTagsScanned.setFont(fonts.getTagsScannedLabelFont());
		lblTagsScannedValue = new JLabel("0");
		lblTagsScannedValue.setFont(fonts.getTagsScannedValueLabelFont());

		lblVirtualBundles = new JLabel();
		lblVirtualBundles.setFont(fonts.getLabelFont());
		lblStatusMessage = new JLabel();
		lblStatusMessage.setFont(fonts.getLabelFont());
		// A JLabel is not opaque by default, and without this the background set in
		// displayCustomStatusMessage would not be painted.
		lblStatusMessage.setOpaque(true);

		add(lblReaderStatus);
		add(lblReaderStatusValue);
		add(lblTagsScanned);
		add(lblTagsScannedValue);
		add(lblVirtualBundles);
		add(lblStatusMessage);
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		setPreferredSize(fonts.getReaderScanInfoPanelDimension());
		// Taken once the border and size are set and before any status change, so IDLE and
		// messages without a colour return to this colour.
		defaultBackground = getBackground();
	}

	@Override
	public void antennaStatusChanged(AntennaStatus status) {
		try {
			// Failures of this call go to the shared exception handler instead of being dropped as
			// in the silent variant used elsewhere.
			ABSUtil.executeOnEventDispatchThread(() -> setPanelBackGroundColor(status));
		} catch (Exception e) {
			ExceptionHandlerFactory.getFactory().handle(e);
		}
	}

	private void setPanelBackGroundColor(AntennaStatus status) {
		// A status other than READING, DONE or IDLE leaves the background as it was.
		if (status == AntennaStatus.READING)
			setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
		else if (status == AntennaStatus.DONE)
			setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
		else if (status == AntennaStatus.IDLE)
			setBackground(defaultBackground);
	}

	@Override
	public void deviceStatusChanged(MultiReadDevice.ReadingStatus status) {
		// Only ON shows the "ON" text; any other reading status shows "OFF".
		ABSUtil.executeOnEventDispatchThreadSilently(() -> lblReaderStatusValue
				.setText(res.getString(status == MultiReadDevice.ReadingStatus.ON ? "ON" : "OFF")));
	}

	/** A value of 0 hides the virtual bundles. */
	@Override
	public void showVirtualBundlesValue(int value) {
		// For a value of 3 the text is the caption, a space and 3; zero or a negative value
		// empties the label.
		lblVirtualBundles.setText(value > 0 ? res.getString("lblVirtualBundles") + " " + value : "");
	}

	@Override
	public void doForEachScan() {
		counterForReadItems.incrementAndGet();
	}

	@Override
	public int getTotalScanned() {
		return counterForReadItems.get();
	}

	@Override
	public int getCurrentlyDisplayedScannedQuantity() {
		return displayedScanned;
	}

	@Override
	public void setNewValueToTheScannedTagsValueLabel(int no) {
		displayedScanned = no;
		lblTagsScannedValue.setText(String.valueOf(no));
	}

	@Override
	public void displayCustomStatusMessage(AntennaStateEvent antennaStatus) {
		// An event without a scan event leaves the previous message and colours in place.
		if (antennaStatus.getScanEvent() == null)
			return;
		UDoorStatusToAntennaStatusMessageAdapter adapter = new UDoorStatusToAntennaStatusMessageAdapter(antennaStatus.getScanEvent());
		ABSUtil.executeOnEventDispatchThreadSilently(() -> {
			lblStatusMessage.setText(adapter.getAntennaStatus());
			// An adapter without colours falls back to the panel's own background and black text.
			lblStatusMessage.setBackground(adapter.getBackgroundColor() != null ? adapter.getBackgroundColor() : defaultBackground);
			lblStatusMessage.setForeground(adapter.getForegroundColor() != null ? adapter.getForegroundColor() : Color.BLACK);
		});
	}

	@Override
	public void clearPanel() {
		// The counter is zeroed before the label, so both report zero once this returns.
		counterForReadItems.set(0);
		setNewValueToTheScannedTagsValueLabel(0);
	}

	@Override
	public void resetCounterForReadItems() {
		clearPanel();
	}
}
