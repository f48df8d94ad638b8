/*
 * Outscan panel for multi-read scanning that holds this workstation's count info and a multi-read
 * panel built by a factory. On init the count info is fetched from the configuration manager, and
 * its batch total is reset to zero with today's date when the stored date is not today. Closing or
 * destroying the panel shuts the multi-read panel down, and saveCountInfo writes the count info
 * back.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.CountInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Date;

import javax.swing.JPanel;

public class JOutscanMultiRead  extends JABSPresentationObject 
{
	private GeneralMultiReadPanel multiReadPanel;
	private CountInfo countInfo;
	
	public JOutscanMultiRead()
	{
		super();
	}
	
	public JOutscanMultiRead(DataEntryFormIC formIC)
	{
		super(formIC);
	}
	
	protected void jbInit()
	{
		// getting the count info
		countInfo = new CountInfo();
		try {
			// A failed fetch is handled and replaced by a fresh CountInfo, so countInfo is never
			// left unset.
			countInfo = ProxyAppServer.getInstance().getConfigurationMgr().getCountInfo(ABSSettings.getWorkstationSettings().getID(), 2);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			countInfo = new CountInfo();
		}
		
		// resetting only if new day
		if (ABSUtil.compareSQLDates(countInfo.getCountDate(), new Date(System.currentTimeMillis())) != 0) {
			countInfo.setCountDate(new Date(System.currentTimeMillis()));
			countInfo.setBatchTotal(0);
		}
		
		setLayout(new BorderLayout());
		
		MultiReadPanelFactory panelFactory = new MultiReadPanelFactory(new ClientConfigurationManager());
		multiReadPanel = panelFactory.getMultiReadPanel(1);
		
		multiReadPanel.initializeMultiReadController(1);
		
		add(multiReadPanel);
	}
	
	public JPanel getCOMDevicesPanel()
	{
		return multiReadPanel.getAddressDevicePanel();
	}
	
	public boolean actionBeforeClosing()
	{
		multiReadPanel.shutdown();
		// The multi-read panel is shut down before false is returned.
		return false;
	}
	
	public void saveCountInfo() {
		try {
			ProxyAppServer.getInstance().getConfigurationMgr().updateCountInfo(countInfo);
		} catch (Exception ex) {
			// A save failure is only logged, so callers carry on without an error dialog.
			ExceptionHandler.handleWithLogOnly(ex, "Cannot save count info!");
		}
	}

	public CountInfo getCountInfo() {
		return countInfo;
	}

	
	public void actionDestroy() {
		multiReadPanel.shutdown();
		super.actionDestroy();
	}
	
}
