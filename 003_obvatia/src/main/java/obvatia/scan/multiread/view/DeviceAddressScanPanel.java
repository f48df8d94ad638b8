/*
 * Small transparent status strip for one device, showing two input indicators and the device
 * address. The address turns green, red or yellow for connected, disconnected or reconnecting.
 * Each input indicator shows green when its sensor port is high and black when it is low.
 */
package obvatia.scan.multiread.view;

import obvatia.scan.ABSScanSettings;
import obvatia.scan.multiread.events.DeviceConnectionStatusEvent;
import obvatia.scan.multiread.events.SensorStateEvent;
import obvatia.scan.multiread.listeners.DeviceConnectionListener;
import obvatia.scan.multiread.listeners.DeviceSensorStateListener;
import obvatia.util.ABSStyleProperties;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeviceAddressScanPanel extends JPanel implements DeviceConnectionListener, DeviceSensorStateListener {

	/**
	 * Both indicators use the same fixed text and show state only through colour. When
	 * sensorInputVisible is false they are hidden but still receive colour updates.
	 */
	private JLabel inputStatus1 = new JLabel("IIIIII");
	private JLabel inputStatus2 = new JLabel("IIIIII");
	private JLabel addressLabel = new JLabel();

	public DeviceAddressScanPanel(final String address, final boolean sensorInputVisible) {
		addressLabel.setText(address);
		addressLabel.setFont(ABSScanSettings.COM_LABEL_FONT);
		inputStatus1.setFont(ABSScanSettings.COM_LABEL_FONT);
		inputStatus2.setFont(ABSScanSettings.COM_LABEL_FONT);

		this.add(inputStatus1);
		this.add(inputStatus2);
		this.add(addressLabel);

		inputStatus1.setVisible(sensorInputVisible);
		inputStatus2.setVisible(sensorInputVisible);

		this.setOpaque(false);
		this.setBorder(null);
	}

	@Override
	public void connectionStatusChanged(final DeviceConnectionStatusEvent event) {
		// Any other connection status leaves the colour unchanged.
		switch (event.getConnectionStatus()) {
			case CONNECTED:
				addressLabel.setForeground(ABSStyleProperties.MULTIREAD_GREEN);
				break;
			case DISCONNECTED:
				addressLabel.setForeground(ABSStyleProperties.NEW_RED_COLOR);
				break;
			case RECONNECTING:
				addressLabel.setForeground(ABSStyleProperties.NEW_YELLOW_COLOR);
				break;
		}
	}

	@Override
	public void sensorStateChanged(final SensorStateEvent event) {
		// Only ports 1 and 2 are shown; events for other ports are ignored.
		final int input = event.getPortBasedOnConfiguration();
		if (input == 1)
			setInputPort1(event.isHigh());
		if (input == 2)
			setInputPort2(event.isHigh());
	}

	private void setInputPort1(final boolean high) {
		if (high)
			inputStatus1.setForeground(ABSStyleProperties.MULTIREAD_GREEN);
		else
			inputStatus1.setForeground(Color.BLACK);
	}

	private void setInputPort2(final boolean high) {
		if (high)
			inputStatus2.setForeground(ABSStyleProperties.MULTIREAD_GREEN);
		else
			inputStatus2.setForeground(Color.BLACK);
	}

}
