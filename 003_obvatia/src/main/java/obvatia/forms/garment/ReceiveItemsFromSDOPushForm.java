/*
 * Hosts the JReceiveItemsFromSDOPush presentation in a data-entry panel. Its COM devices panel is
 * added to the title when there is one, and opening and closing the COM ports is passed on to it.
 * The focus, key-field and Enter hooks do nothing.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class ReceiveItemsFromSDOPushForm extends JDataEntryPanel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ReceiveItemsFromSDOPush_Res");
	private JReceiveItemsFromSDOPush presentationObject;
	
	public ReceiveItemsFromSDOPushForm(Frame ownerFrame)
	{
		this(0, ownerFrame);
	}

	public ReceiveItemsFromSDOPushForm(int accessLevel, Frame ownerFrame)
	{
	    super(accessLevel, ownerFrame, "", 0, true);
	    JPanel p = getCOMPanel();
	    if ( p != null )
	    	titleLabel.add(p, BorderLayout.EAST);
	}

	protected JABSPresentationObject createPresentationObject() 
	{
		presentationObject = new JReceiveItemsFromSDOPush();
		return presentationObject;
	}
	
	public JPanel getCOMPanel()
	{
		return ((JReceiveItemsFromSDOPush)absPresentationObject).getCOMDevicesPanel();
	}
		
	public void closeComports()
	{
		if ( absPresentationObject != null )
			((JReceiveItemsFromSDOPush)absPresentationObject).closeComPorts();
	}
		
	public void openComports() throws Exception
	{		
		if ( absPresentationObject != null )
		{
			//we should not proceed in scanning just yet if no stockroom selected yet
			if ( ((JReceiveItemsFromSDOPush)absPresentationObject).cmbStockroom.getSelectedItem() == null )
			{
				((JReceiveItemsFromSDOPush)absPresentationObject).txtIDCode.setRestartReadingAfterScanCompleted(false);
			}
			else
			{
				((JReceiveItemsFromSDOPush)absPresentationObject).openComPorts();
			}
		}
	}
	
	public void firstModifiableFieldGetFocus() { }

	public void enableKeyFields() { }
	
	public void firstKeyFieldGetFocus() { }
	
	protected void actionEnterPressed() { }
}
