/*
 * Hosts the multi-read clean-return scan screen as a data entry panel whose presentation object is
 * a JMultiReadCleanReturnScan, with that object's COM devices panel at the east of the title.
 * Closing runs the presentation's pre-close step, and destroying destroys the presentation; each
 * happens before the superclass action. The key-field, focus, clearing and Enter hooks do nothing.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

@SuppressWarnings("serial")
public class MultiReadCleanReturnScanForm extends JDataEntryPanel
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("MultiReadScan_Res");
	private JMultiReadCleanReturnScan presentation;	
	
	public MultiReadCleanReturnScanForm() throws Exception
	{
		this(MainFrame.getInstance());
	}
	
	public MultiReadCleanReturnScanForm(Frame frame) throws Exception
	{
		super(0, frame, "", 0, false);
		setTitle(res.getString("MultiReadCleanReturnScan"));		
		// This line depends on createPresentationObject having already assigned presentation.
		titleLabel.add(presentation.getCOMDevicesPanel(),BorderLayout.EAST);
		
	}
	
	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JMultiReadCleanReturnScan(this);			
		return presentation;
	}

	@Override
	public void enableKeyFields()
	{
		
	}

	@Override
	public void firstKeyFieldGetFocus()
	{				
	}

	@Override
	public void firstModifiableFieldGetFocus()
	{
	}

	@Override
	public void clearAllFields()
	{	
		
	}

	@Override
	public boolean actionClose()
	{
		presentation.actionBeforeClosing();		
		return super.actionClose();
	}
	
	public boolean actionDestroy()
	{	
		presentation.actionDestroy();
		return super.actionDestroy();
	}

	@Override
	protected void actionEnterPressed()
	{	
		
	}
	
	

}
