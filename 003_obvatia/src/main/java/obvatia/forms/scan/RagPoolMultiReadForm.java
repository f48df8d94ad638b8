/*
 * Hosts the multi-read rag pool presentation in a data entry panel and adds its COM devices panel
 * to the title bar. The key, focus, enter and clear hooks do nothing. Closing and destroying first
 * let the presentation run its own steps, then defer to the base class and return its result.
 */
package obvatia.forms.scan;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

public class RagPoolMultiReadForm extends JDataEntryPanel {
	private transient ABSResourceBundle res =	ABSResourceBundle.getBundle( "MultiReadScan_Res" );
	private JRagPoolMultiRead presentation;
	
	//*********************************************************************************
	// Constructors & Initialization
	//*********************************************************************************
	public RagPoolMultiReadForm() {
		// Opens against the application's main frame.
		this(MainFrame.getInstance());
	}
	
	public RagPoolMultiReadForm(Frame frame) {
		super(0, frame, "", 0, false);
		this.setTitle(res.getString("Rag_Pool_Multi_Read"));
		// presentation must already be set here by createPresentationObject, since this
		// constructor never assigns it.
		titleLabel.add(presentation.getCOMDevicesPanel(), BorderLayout.EAST);
	}
	//*********************************************************************************

	@Override
	protected JABSPresentationObject createPresentationObject() {
		presentation = new JRagPoolMultiRead(this);
		return presentation;
	}

	@Override
	public void enableKeyFields() {
	}

	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	protected void actionEnterPressed() {
	}

	@Override
	public void clearAllFields() {
	}
	
	@Override
	public boolean actionClose() {
		presentation.actionBeforeClosing();
		return super.actionClose();
	}
	
	@Override
	public boolean actionDestroy() {
		presentation.actionDestroy();
		return super.actionDestroy();
	}
}
