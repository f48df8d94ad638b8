package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Multi-read scan of clean returns: items returned unused are read in a batch (multi-read screen 23, inscan contents with the rewash details).
 */
public class JMultiReadCleanReturnScan extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private static final int SCREEN = 23;

	/* Set while jbInit runs (from the superclass constructor), so it carries no initializer. */
	private GeneralMultiReadPanel multiReadPanel;

	public JMultiReadCleanReturnScan(DataEntryFormIC parent) {
		super(parent);
	}

	@Override
	protected void jbInit() {
		setLayout(new BorderLayout());
		MultiReadPanelFactory panelFactory = new MultiReadPanelFactory(new obvatia.scan.multiread.configuration.ClientConfigurationManager());
		multiReadPanel = panelFactory.getMultiReadPanel(SCREEN);
		multiReadPanel.initializeMultiReadController(SCREEN);
		add(multiReadPanel);
	}

	public JPanel getCOMDevicesPanel() {
		return multiReadPanel.getAddressDevicePanel();
	}

	/** Stops reading before the form closes; the closing itself is left to the form. */
	public boolean actionBeforeClosing() {
		multiReadPanel.shutdown();
		return false;
	}

	@Override
	public void actionDestroy() {
		multiReadPanel.shutdown();
		super.actionDestroy();
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}
}
