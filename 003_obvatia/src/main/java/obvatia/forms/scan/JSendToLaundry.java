/*
 * Embeds the multi-read scanning panel that the factory builds for the value 12 and initialises
 * its controller with the same value, with no start gating. The panel is shut down before closing,
 * where true is returned, and again on destroy before the superclass clean-up.
 */
package obvatia.forms.scan;

import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JSendToLaundry extends JABSPresentationObject {
	private GeneralMultiReadPanel multiReadPanel;

	public JSendToLaundry() {
	}

	/**
	 * Constructs a new instance
	 */
	public JSendToLaundry(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}

	protected void jbInit() {
		this.setLayout(new BorderLayout());
		MultiReadPanelFactory panelFactory = new MultiReadPanelFactory(new ClientConfigurationManager());
		multiReadPanel = panelFactory.getMultiReadPanel(12);
		multiReadPanel.initializeMultiReadController(12);
		add(multiReadPanel);
	}

	/**
	 * Exposes the panel's address device panel for showing COM devices. It is only valid after
	 * jbInit has created multiReadPanel.
	 */
	public JPanel getCOMDevicesPanel() {
		return multiReadPanel.getAddressDevicePanel();
	}

	/**
	 * disable the scan device before closing the form
	 */
	public boolean actionBeforeClosing() {
		multiReadPanel.shutdown();
		return true;
	}

	/**
	 * disable the scan device before destroying the form
	 */
	public void actionDestroy() {
		multiReadPanel.shutdown();
		super.actionDestroy();
	}
}
