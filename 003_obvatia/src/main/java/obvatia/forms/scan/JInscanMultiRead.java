/*
 * Hosts a multi-read scanning panel built by a factory, starting in regular inscan mode and
 * swapping to reject mode or back when the panel's content-details events ask for it. Each swap
 * shuts down the old panel, detaches this listener, clears the old device panel, then builds and
 * initializes a panel of the new type, reattaches the listener and shows it. Closing or destroying
 * this object shuts down whichever panel is current.
 */
package obvatia.forms.scan;

import obvatia.scan.multiread.SimpleMultiReadTagContainer;
import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.view.AllowConfirmRejectScanMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JInscanMultiRead extends JABSPresentationObject implements ContentDetailsPanelListener {
	
	private GeneralMultiReadPanel multiReadPanel;
	private MultiReadPanelFactory panelFactory;	
	
	public JInscanMultiRead(){
		
	}
	
	public JInscanMultiRead(DataEntryFormIC dataEntryFormIC){
		super(dataEntryFormIC);
	}
	
	protected void jbInit(){
		this.setLayout(new BorderLayout());
			
		// The factory is kept in a field so later swaps can build new panels from it.
		panelFactory = new MultiReadPanelFactory(new ClientConfigurationManager());
		// 2 = regular inscan panel
		multiReadPanel = panelFactory.getMultiReadPanel(2);
		
		// The controller is initialized with the same type number the panel was built from.
		multiReadPanel.initializeMultiReadController(2);
		
		// The listener belongs to this panel instance, so every swap must register it again on the
		// new panel.
		addContentDetailsPanelListener();
		
		this.add(multiReadPanel);
	}
	
	public void addContentDetailsPanelListener(){
		multiReadPanel.getBatchContentsDetailsPanel().addContentDetailPanelListener(this);
	}
	
	public void removeContentDetailsPanelListener(){
		multiReadPanel.getBatchContentsDetailsPanel().removeContentDetailPanelListener(this);
	}
	
	public JPanel getCOMDevicesPanel(){
		return multiReadPanel.getAddressDevicePanel();		
	}
	
	public boolean actionBeforeClosing(){
		multiReadPanel.shutdown();
		return false;
	}
	
	public void actionDestroy(){
		multiReadPanel.shutdown();
		super.actionDestroy();
	}
	
	/**
	 * Event codes other than these two are ignored.
	 */
	public void contentDetailsPanelEventOccurred(ContentDetailsPanelEvent event) {
		if ("SWITCH_REJECT_MODE".equals(event.getEventCode()))
			switchToRejectPanel();
		if ("SWITCH_REGULAR_INSCAN_MODE".equals(event.getEventCode()))
			switchToRegularInscanPanel();		
	}	
	
	public void switchToRegularInscanPanel()
	{
		switchBetweenScreens(2);
	}
		
		
	private void switchBetweenScreens(int screenType)
	{
		// The old panel is shut down and unhooked first, so none of its events reach this object
		// after the swap.
		multiReadPanel.shutdown();
		removeContentDetailsPanelListener();
		multiReadPanel.getAddressDevicePanel().removeAll();
		this.remove(multiReadPanel);
		
		
		multiReadPanel = panelFactory.getMultiReadPanel(screenType);
		
		// For type 21 the casts below expect that panel class and container class for that number.
		multiReadPanel.initializeMultiReadController(screenType);
		
		// 21 = reject panel, which allows confirming scans
		if (screenType == 21)
		{
			((AllowConfirmRejectScanMultiReadPanel)multiReadPanel).setParentPresentationObject(this);
			((SimpleMultiReadTagContainer)multiReadPanel.getController().getContainer()).setAllowConfirmScans(true);

		}
	
		addContentDetailsPanelListener();
		
		
		
	
		// Only an InscanMultiReadForm parent receives the new device panel.
		if (getParentDataEntryForm() instanceof InscanMultiReadForm)
			((InscanMultiReadForm)getParentDataEntryForm()).setComDevicePanelOnScreen(multiReadPanel.getAddressDevicePanel());
		
		
		this.add(multiReadPanel);
		this.updateUI();
	}
	
	private void switchToRejectPanel()
	{
		switchBetweenScreens(21);
	}
	
}
