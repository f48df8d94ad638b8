/*
 * Hosts the multi-read scanning panel that the factory builds for the value 9. When that panel
 * carries rewash content details, those details decide whether reading may start. jbInit reads
 * canStartReading once, applies it to the panel and registers this form as a listener, and each
 * later "enable scanning" event applies it again. What applying means depends on the panel's type:
 * a start button is enabled or disabled, a sensor-controlled panel ignores or accepts sensor
 * input, and a continuous panel starts reading. Closing and destroying both shut the panel down.
 */
package obvatia.forms.scan;

import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.view.AllowConfirmMultiReadPanel;
import obvatia.scan.multiread.view.ContinuousReadingMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.SensorControlledMultiReadPanel;
import obvatia.scan.multiread.view.contentdetailspanels.RewashMultiReadContentDetailsPanel;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JRewashMultiRead extends JABSPresentationObject implements ContentDetailsPanelListener {
	private GeneralMultiReadPanel multiReadPanel;
	private RewashMultiReadContentDetailsPanel details;
	private MultiReadPanelFactory panelFactory;

	public JRewashMultiRead() {
	}

	public JRewashMultiRead(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	@Override
	protected void jbInit() {
		boolean startReading = false;

		this.setLayout(new BorderLayout());
		panelFactory = new MultiReadPanelFactory(new ClientConfigurationManager());
		multiReadPanel = panelFactory.getMultiReadPanel(9);

		// Details are only used when they are the rewash kind. Otherwise details stays null, no
		// listener is registered and startReading remains false.
		if (multiReadPanel.getBatchContentsDetailsPanel() instanceof RewashMultiReadContentDetailsPanel) {
			details = (RewashMultiReadContentDetailsPanel) multiReadPanel.getBatchContentsDetailsPanel();
		}

		if (details != null) {
			startReading = details.canStartReading();
			setStartReading(startReading); // this may set start reading button to
											// not
											// enabled, or sensor scanner to ignore
											// sensor input
			details.addContentDetailPanelListener(this);
		}

		// Only continuous-reading panels take the start flag at initialisation. Without rewash
		// details it is passed as false.
		if (multiReadPanel instanceof ContinuousReadingMultiReadPanel) {
			multiReadPanel.initializeMultiReadController(9, startReading);
		} else {
			multiReadPanel.initializeMultiReadController(9);
		}

		add(multiReadPanel);
	}

	/**
	 * Enables/disables the start scan button, or makes a sensor controlled panel ignore sensor input
	 * 
	 * @param startReading
	 */
	public void setStartReading(boolean startReading) {
		if (multiReadPanel instanceof AllowConfirmMultiReadPanel) {
			((AllowConfirmMultiReadPanel) multiReadPanel).enableStartScanButton(startReading);
		}

		if (multiReadPanel instanceof SensorControlledMultiReadPanel) {
			((SensorControlledMultiReadPanel) multiReadPanel).setIgnoreSensorInput(!startReading);
		}
	}

	public JPanel getCOMDevicesPanel() {
		return multiReadPanel.getAddressDevicePanel();
	}

	/**
	 * disable the scan device before closing the form
	 */
	public boolean actionBeforeClosing() {
		multiReadPanel.shutdown();
		return false;
	}

	@Override
	public void actionDestroy() {
		multiReadPanel.shutdown();

		// Unregistering stops the details panel from calling back into this destroyed form.
		if (details != null) {
			details.removeContentDetailPanelListener(this);
		}

		super.actionDestroy();
	}

	@Override
	public void contentDetailsPanelEventOccurred(ContentDetailsPanelEvent event) {
		// Each check reads canStartReading again, so the panel follows the details' current state.
		// Continuous panels are only started here, never stopped.
		if ("enable scanning".equals(event.getEventCode())) {
			if (multiReadPanel instanceof AllowConfirmMultiReadPanel) {
				((AllowConfirmMultiReadPanel) multiReadPanel).enableStartScanButton(details.canStartReading());
			}

			if (multiReadPanel instanceof SensorControlledMultiReadPanel) {
				((SensorControlledMultiReadPanel) multiReadPanel).setIgnoreSensorInput(!details.canStartReading());
			}

			if (multiReadPanel instanceof ContinuousReadingMultiReadPanel) {
				if (details.canStartReading()) {
					multiReadPanel.getController().startReading();
				}
			}
		}
	}
}
