/*
 * Chooses between two presentations, JReceiveItemsPOMultiRead and JReceiveItemsPO, from the
 * workstation settings and licensing. createPresentationObject records the choice in
 * showMultiReadScreen. getCOMPanel reads that flag to pick which presentation supplies the COM
 * devices panel. COM port handling and setPurchaseOrder go through the JReceiveItemsPO type. Save
 * always returns true, and actionOpen always returns false.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class ReceiveItemsFromPOForm extends JDataEntryPanel
{
	JABSPresentationObject presentation;
	private boolean showMultiReadScreen;
	private ABSResourceBundle res;
	
	public ReceiveItemsFromPOForm(Frame ownerFrame)
	{
		this(0, ownerFrame);
	}

	public ReceiveItemsFromPOForm(int accessLevel, Frame ownerFrame)
	{
	    super(accessLevel, ownerFrame, "", false);
	    JPanel p = getCOMPanel();
	    if ( p != null )
	    	titleLabel.add(p, BorderLayout.EAST);
	    res = ABSResourceBundle.getBundle("ReceiveItemsFromPO_Res");
	}

	public JPanel getCOMPanel()
	{
		JPanel panelCom = null;
		
		if ( showMultiReadScreen)
			panelCom = ((JReceiveItemsPOMultiRead)absPresentationObject).getCOMDevicesPanel();
		else
			panelCom = ((JReceiveItemsPO)absPresentationObject).getCOMDevicesPanel();
		
		return panelCom;
	}
	
	public void firstModifiableFieldGetFocus() { }

	public PersistentObject getParentObject() 
	{
		return null;
	}
	
	public void firstKeyFieldGetFocus() { }
	
	public boolean actionOpen(int actionType, JABSTable table, PersistentObject object) 
	{
		return false;	
	}
	
	public boolean actionSave()
	{
		return true;
    }

	public void actionEnterPressed() { }

	public void enableKeyFields() { }
	
	public void enableAllFields()
	{
		super.enableAllFields();
	}
	
	public void clearAllFields()
	{
		super.clearAllFields();
	}
	
	protected JABSPresentationObject createPresentationObject() 
	{
		
		boolean hasUHFREADER = false;		
		showMultiReadScreen = false; //Make sure the screen does not show the multis read by default
		
		Workstation workSt = ABSSettings.getWorkstationSettings();
		if ( workSt.isMultiReadScannerAttached() )
		{
			showMultiReadScreen = true;
		}
		
		// A configured network reader also selects the multi-read screen. It needs a port above 0
		// and an IP address that is not blank after trimming, so port 0 or an address of only
		// spaces does not count.
		if ( workSt.getPortNumber() > 0 && workSt.getIPAddress() != null && workSt.getIPAddress().trim().length() > 0 )
		{
			showMultiReadScreen = true;
		}
		
		// The licence check runs only when neither the scanner flag nor the network settings chose
		// multi-read. If hasModule throws, the error is reported and hasUHFREADER stays false, so
		// JReceiveItemsPO is used. Otherwise the UHFREADER module also needs a non-null
		// getUhfReaderConfiguration(1).
		if ( !showMultiReadScreen )
		{
			//check Licensing
			try
			{
				hasUHFREADER = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"UHFREADER");					
			}
			catch(Exception e)
			{
				ExceptionHandler.handle(e);
			}
			
			WorkstationUHFReader reader = ABSSettings.getUhfReaderConfiguration(1);
			showMultiReadScreen =  ( ( hasUHFREADER ) && ( reader != null )  );

		}
		
		// display UHF_READER screen 
		if ( showMultiReadScreen )
			presentation = new JReceiveItemsPOMultiRead( this );
		else
			presentation = new JReceiveItemsPO();
		
		return presentation;
	}
	
	protected PersistentObject getPersistentObject()
	{
		return null;
	}
		
	public void actionModify() { }

	public void closeComports()
	{
		if ( absPresentationObject != null )
			((JReceiveItemsPO)absPresentationObject).closeComports();
	}
		
	public void openComports() throws Exception
	{		
		if ( absPresentationObject != null )
		{
			//only start reading when the scan option is selected
			if ( (((JReceiveItemsPO)absPresentationObject).idCodesPanel.rbScanOrGenerate.getSelectedValue() != 1) )
			{
				((JReceiveItemsPO)absPresentationObject).idCodesPanel.txtIDCode.setRestartReadingAfterScanCompleted(false);
			}
			else
			{
				((JReceiveItemsPO)absPresentationObject).openComports();
			}
		}
	}
	
	public void setPurchaseOrder(PurchaseOrderHeader po)
	{
		((JReceiveItemsPO)absPresentationObject).setPurchaseOrder(po);
	}
}
